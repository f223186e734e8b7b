/*
 * Covers the contact list as alice sees it, where rows() gives the shown row texts: a group row
 * starts " - " when expanded or " + " with a count when collapsed, and a member row is indented
 * four spaces with its presence in angle brackets. Other clients act as the contacts, sending
 * subscription and presence traffic, and each check waits until the list has caught up.
 */
package org.alrovex.applet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Window;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** Jobs 4 to 7: the contact list, adding and authorising, editing and removing contacts. */
class ContactsTest extends JobSupport {

  @Test
  void everyRosterEntryIsListed() throws Exception {
    Peer owner = peer("alice");
    // The owner's own client writes four roster items before the applet logs on.
    for (String contact : new String[] {"b1", "b2", "b3", "b4"}) owner.comm.sendRosterSet(contact + "@localhost", contact, "Friends");
    // Waiting for b4's item means all four are stored before logon reads the roster.
    owner.await("jid='b4@localhost'");
    logon("alice");
    // Contacts with no presence show by nick only, in order, under their group.
    waitFor("four contacts", () -> rows().equals(Arrays.asList(" - Friends", "    b1", "    b2", "    b3", "    b4")));
  }

  @Test
  void groupsCollapseAndOfflineContactsHide() throws Exception {
    contacts("alice", "bob");
    contacts("alice", "carol");
    Peer bob = peer("bob");
    logon("alice");
    waitForRow("    bob <Online: Online>");
    bob.comm.disconnect();
    // After bob disconnects his row goes away while carol's stays.
    waitFor("bob hidden", () -> rows().equals(Arrays.asList(" - Friends", "    carol")));
    menu("Show All Users");
    // Show All Users brings bob back, marked unavailable.
    assertEquals(Arrays.asList(" - Friends", "    bob <unavailable>", "    carol"), rows());
    click(" - Friends", 2);
    // A double click collapses the group to one row; with bob unavailable and carol not, the count
    // reads ( 1 of 2 ).
    assertEquals(Arrays.asList(" + Friends ( 1 of 2 )"), rows());
    click(" + Friends ( 1 of 2 )", 2);
    assertEquals(3, rows().size());
    menu("Show Online Users");
    // Show Online Users hides bob again while carol stays.
    assertEquals(Arrays.asList(" - Friends", "    carol"), rows());
  }

  @Test
  void addedContactAcceptsAndBothSeeEachOther() throws Exception {
    Peer bob = peer("bob");
    logon("alice");
    menu("Add Contact");
    Window add = window("Add Contact");
    fill(add, "bob@localhost", "Bobby", "Friends");
    press(add, "OK");
    // The new contact shows under the nick typed in the dialog and stays pending until bob
    // answers.
    waitForRow("    Bobby <pending: Pending>");
    bob.await("type='subscribe'");
    // Bob both grants and asks for subscription, so alice shows him online, the server ends at
    // subscription both, and alice's presence reaches bob.
    bob.comm.sendPresence("alice@localhost", "", "subscribed", "", "1", "");
    bob.comm.sendPresence("alice@localhost", "", "subscribe", "", "1", "");
    waitForRow("    Bobby <Online: Online>");
    bob.await("subscription='both'");
    bob.await("<presence from='alice@localhost/JabberApplet");
  }

  @Test
  void incomingRequestIsAcceptedOrDeclined() throws Exception {
    logon("alice");
    Peer bob = peer("bob"), carol = peer("carol");
    bob.comm.sendPresence("alice@localhost", "", "subscribe", "", "", "");
    // A subscription request opens an Add Contact window naming the requester; Accept answers with
    // subscribed.
    press(window("Add Contact", "bob@localhost"), "Accept");
    bob.await("type='subscribed'");
    bob.comm.sendPresence("alice@localhost", "", "subscribed", "", "", "");
    waitForRow("    bob <Online: Online>");
    carol.comm.sendPresence("alice@localhost", "", "subscribe", "", "", "");
    // Decline answers with unsubscribed, and carol never enters the list.
    press(window("Add Contact", "carol@localhost"), "Decline");
    carol.await("type='unsubscribed'");
    assertFalse(rows().toString().contains("carol"));
  }

  @Test
  void declinedOrUnknownSubscriptionIsReported() throws Exception {
    Peer bob = peer("bob");
    logon("alice");
    // presenceSubscribe takes the contact as tagged text with JID, Nick and Group.
    applet.presenceSubscribe("<JID>bob@localhost</JID><Nick>bob</Nick><Group>Friends</Group>");
    waitForRow("    bob <pending: Pending>");
    bob.await("type='subscribe'");
    bob.comm.sendPresence("alice@localhost", "", "unsubscribed", "", "", "");
    // A denial is reported in a dialog and the pending row is then dropped.
    press(window("Subscription Denied", "bob@localhost denied your subscription request."), "OK");
    waitFor("bob dropped", () -> !rows().toString().contains("bob"));
    bob.comm.sendPresence("alice@localhost", "", "unsubscribed", "", "", "");
    // A second denial, with bob no longer listed, still brings up the same dialog.
    window("Subscription Denied", "bob@localhost denied your subscription request.");
    applet.presenceSubscribe("<JID>nobody@localhost</JID><Nick>nobody</Nick><Group>Friends</Group>");
    // An address with no such user gives the User not found dialog.
    window("User not found", "We were unable to add nobody@localhost to your contact list.");
  }

  @Test
  void editContactChangesNickAndGroup() throws Exception {
    contacts("alice", "bob");
    logon("alice");
    menu("Edit Contact");
    // Edit Contact with nothing selected gives an error instead of the edit dialog.
    window("Error Encountered", "Please select a contact prior to attempting the function.");
    waitForRow("    bob");
    click("    bob", 1);
    menu("Edit Contact");
    Window edit = window("Edit Contact", "Jabber ID: bob@localhost");
    fill(edit, "Bobby", "Work");
    press(edit, "OK");
    // Renaming and moving bob leaves Friends empty, and JIDList drops a group left empty, so only
    // Work remains.
    waitFor("edited", () -> rows().equals(Arrays.asList(" - Work", "    Bobby")));
  }

  @Test
  void removedContactLeavesBothLists() throws Exception {
    contacts("alice", "bob");
    contacts("alice", "carol");
    Peer bob = peer("bob"), carol = peer("carol");
    logon("alice");
    waitForRow("    bob <Online: Online>");
    click("    bob <Online: Online>", 1);
    menu("Remove Contact");
    press(window("Remove Contact", "Jabber ID: bob@localhost"), "OK");
    bob.await("type='unsubscribe'");
    bob.await("type='unsubscribed'");
    // Removal sends both unsubscribe and unsubscribed, and the server ends at subscription none.
    bob.await("subscription='none'");
    carol.comm.sendUnsubscribe("alice@localhost", "alice");
    window("User Unsubscribe", "is being dropped from your contact list.");
    // After carol drops alice too, no rows remain, not even the group row, since emptied groups
    // are removed.
    waitFor("both gone", () -> rows().isEmpty());
  }
}
