/*
 * Contract for containers whose title can be set and read back.
 */
package com.uc4.be.guibuilder.screen;

public interface IXmlContainerInfo {

    public String getTitle();

    public void setTitle(String title);
}
