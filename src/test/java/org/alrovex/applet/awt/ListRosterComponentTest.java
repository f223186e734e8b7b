/*
 * Builds a JIDList with a ListRosterComponent on it and checks the rows the list shows as text
 * rows and contacts are added, all users are shown, groups are collapsed and expanded, and a
 * contact is removed.
 */
package org.alrovex.applet.awt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.alrovex.applet.JID;
import org.alrovex.applet.JIDList;
import org.alrovex.applet.JabberApplet;
import org.junit.jupiter.api.Test;

/** JIDList's rows as the contact list shows them. */
class ListRosterComponentTest {

  /**
   * Unavailable contacts get an empty status and all others the status Online, so an away contact
   * reads '    al <away: Online>'.
   */
  private static JID contact(String user, String show) {
    JID j = new JID(user, "localhost", user, "");
    j.setStatus(show.equals("unavailable") ? "" : "Online", show);
    return j;
  }

  @Test
  void groupsSortTextRowsClearAndGroupsCollapse() {
    new JabberApplet();
    JIDList model = new JIDList();
    ListRosterComponent list = new ListRosterComponent(model);

    model.insertElementAt("Please wait...", 0);
    // A string inserted into the model shows as a row of its own.
    assertArrayEquals(new String[] {"Please wait..."}, list.getItems());

    model.jidAdd("~Gateways~", contact("icq", "online"));
    model.jidAdd("work", contact("bob", "online"));
    model.jidAdd("Friends", contact("carl", "unavailable"));
    model.jidAdd("Friends", contact("al", "away"));
    // The text row is gone once contacts arrive; groups are ordered Friends, work, ~Gateways~, and
    // the unavailable carl is not listed.
    assertArrayEquals(new String[] {" - Friends", "    al <away: Online>", " - work",
        "    bob <online: Online>", " - ~Gateways~", "    icq <online: Online>"}, list.getItems());

    // Show All Users lists the offline contact too, in nick order
    list.actionPerformed(new java.awt.event.ActionEvent(new java.awt.MenuItem(), 0, "Show All Users"));
    // Show All Users puts carl after al within Friends, in nick order.
    assertEquals("    carl <unavailable>", list.getItem(2));

    model.setSelectedIndex(0);
    assertTrue(model.isGroupSelected());
    model.toggleGroup();
    // Collapsed, the header counts shown contacts against all contacts: al out of al and carl
    // gives 1 of 2.
    assertEquals(" + Friends ( 1 of 2 )", list.getItem(0));
    assertEquals(" - work", list.getItem(1));
    model.setSelectedIndex(1);
    assertFalse(model.isJIDSelected());
    model.setSelectedIndex(0);
    model.toggleGroup();
    assertEquals("    al <away: Online>", list.getItem(1));

    // Expanded again, the rows are Friends, al, carl, work, bob, so index 4 is bob.
    model.setSelectedIndex(4);
    assertEquals("bob", model.getSelectedJID().getUsername());
    assertEquals("work", model.getGroupName(model.getSelectedJID(), JID.MSK_USERNAME + JID.MSK_SERVER));
    assertTrue(model.jidRemove(contact("bob", ""), JID.MSK_USERNAME + JID.MSK_SERVER));
    // Removing bob, matched by user name and server only, empties work and removes its header too,
    // so ~Gateways~ moves up to index 3.
    assertEquals(" - ~Gateways~", list.getItem(3));
  }
}
