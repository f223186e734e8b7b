/*
 * Checks how JID splits an address string into its parts and how mask bits choose which parts
 * isEqual compares.
 */
package org.alrovex.applet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class JIDTest {

  @Test
  void addressesAreSplitIntoUserServerAndResource() {
    // The "jabber:" prefix is dropped, and the resource keeps everything after the first slash,
    // here "home/desk".
    JID j = new JID("jabber:Bob@Host/home/desk");
    assertEquals("Bob@Host/home/desk", j.getUsername() + "@" + j.getServer() + "/" + j.getResource());
    assertTrue(j.isActive());
    JID room = new JID("den@rooms");
    // An address with no slash has an empty resource, and the nick falls back to the username.
    assertEquals("", room.getResource());
    assertEquals("den", room.getNick());
    JID bare = new JID("host/res");
    // Without @ the username is expected to be the whole string "host/res", while server and
    // resource are still split out.
    assertEquals("host/res|host|res", bare.getUsername() + "|" + bare.getServer() + "|" + bare.getResource());
    // A blank username is refused with a RuntimeException.
    assertThrows(RuntimeException.class, () -> new JID(" ", "host"));
    assertFalse(new JID("bob", "host").isActive());
    assertFalse(JID.validJID("", "bob"));
  }

  @Test
  void masksCompareOnlyTheirParts() {
    JID a = new JID("bob", "Host", "Bobby", "Friends", "home", "online");
    JID b = new JID("BOB", "host", "bobby", "Work", "Home", "away");
    // Username and server match despite their case, so this mask gives true.
    assertTrue(a.isEqual(b, JID.MSK_USERNAME + JID.MSK_SERVER));
    // With username equal, the false here comes from the resource, "home" against "Home".
    assertFalse(a.isEqual(b, JID.MSK_USERNAME + JID.MSK_RESOURCE));
    assertFalse(a.isEqual(b, JID.MSK_NICKNAME));
    assertFalse(a.isEqual(b, JID.MSK_SERVER + JID.MSK_GROUP));
    // Mask 0 compares no parts, so any two JIDs are equal.
    assertTrue(a.isEqual(new JID("x", "y"), 0));
  }
}
