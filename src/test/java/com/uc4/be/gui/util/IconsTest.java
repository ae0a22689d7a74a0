/*
 * Checks that each requested icon loads and is 16 pixels wide, and that an unknown name yields
 * null. It also checks that getImage finds a name already loaded as an icon.
 */
package com.uc4.be.gui.util;

import static org.junit.Assert.*;

import javax.swing.Icon;
import org.junit.Test;

public class IconsTest {

  @Test
  public void requestedIconsShip() {
    for (String n : new String[] {"ok", "exit", "assign", "assignall", "unassign", "unassignall", "help"}) {
      Icon i = Icons.getIcon(n);
      assertNotNull(n, i);
      assertEquals(n, 16, i.getIconWidth());
    }
    assertNull(Icons.getIcon("no-such-icon"));
    assertNotNull(Icons.getImage("ok")); // cached as an icon above
  }
}
