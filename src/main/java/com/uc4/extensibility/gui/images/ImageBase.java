/*
 * Empty class with no members, so it adds nothing beyond Object.
 */
package com.uc4.extensibility.gui.images;

public class ImageBase {

}
