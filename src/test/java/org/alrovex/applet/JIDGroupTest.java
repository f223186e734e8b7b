/*
 * Checks JIDGroup alone, with no connection: member order, the count in the collapsed label,
 * masked lookup and removal.
 */
package org.alrovex.applet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class JIDGroupTest {

  @Test
  void membersSortByNickAndAreCounted() {
    JIDGroup g = new JIDGroup("Friends");
    g.jidAdd(new JID("carl", "h", "Carl", "Friends", "", "online"));
    g.jidAdd(new JID("al", "h", "al", "Friends", "", "unavailable"));
    g.jidAdd(new JID("bob", "h", "Bob", "Friends", "", "away"));
    g.jidAdd(new JID("bob2", "h", "bob", "Friends", "", "online"));
    // Members are expected in nick order ignoring case, with "Bob" ahead of "bob".
    assertEquals("al Bob bob Carl", g.getJID(0).getNick() + " " + g.getJID(1).getNick() + " " + g.getJID(2).getNick() + " " + g.getJID(3).getNick());
    // An index past the end gives null.
    assertEquals(null, g.getJID(4));
    g.toggleExpanded();
    // Collapsed with al unavailable, the label counts three of four members.
    assertEquals(" + Friends ( 3 of 4 )", g.toString());
    // The masked lookup matches "BOB2"/"H" to bob2 regardless of case, at index 2.
    assertEquals(2, g.getJIDIndex(new JID("BOB2", "H"), JID.MSK_USERNAME + JID.MSK_SERVER));
    g.jidRemove(new JID("carl", "h"), JID.MSK_USERNAME);
    // Removing carl a second time finds nothing and returns false.
    assertFalse(g.jidRemove(new JID("carl", "h"), JID.MSK_USERNAME));
    g.setExpanded();
    assertEquals(" - Friends", g.toString());
    assertEquals(3, g.getJIDCount());
  }
}
