/*
 * Exercises group chat against rooms on ROOMS, with logon arguments picking the older room
 * handling (grpVersion=1), extra rooms (xtra) or the conference server. join() puts a peer in a
 * room and waits for the room's presence echo; joinByTheDialog() enters a room through the menu
 * and returns its window, titled room@ROOMS. Room members show in the contact list under a group
 * row for the room, " - Room:den" in version 1 and " - den" otherwise.
 */
package org.alrovex.applet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.TextField;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** Jobs 10 and 11: group chat in both room versions, and the conference server setting. */
class GroupChatTest extends JobSupport {

  static final String ROOMS = "conference.localhost";

  static void join(Peer peer, String room, String nick) {
    peer.comm.groupChatJoin("", room, ROOMS, new JID(nick + "@localhost"), nick);
    // Waiting for the room's own presence for room@ROOMS/nick makes sure the peer is inside before
    // the next step.
    peer.await("<presence from='" + room + "@" + ROOMS + "/" + nick + "'>");
  }

  Window joinByTheDialog(String room) {
    menu("Join Group Chat");
    Window join = window("Enter Chat Room");
    // The dialog's fields take room name and nick, in that order.
    fill(join, room, "alice");
    press(join, "OK");
    return window(room + "@" + ROOMS);
  }

  @Test
  void versionOneRoomListsMembersCarriesMessagesAndLeavesOnClose() throws Exception {
    logon("alice", "grpVersion=1");
    Peer bob = peer("bob");
    join(bob, "den", "bob");
    Window room = joinByTheDialog("den");
    waitForRow("    bob");
    bob.comm.groupChatMsg("den", ROOMS, "bob@localhost", "", "hi all");
    waitFor("bob's line", () -> transcript(room).contains(" bob: hi all\n"));
    say(room, "hi bob");
    // Alice's line reaches bob from her room address as a groupchat message.
    bob.await("<message from='den@conference.localhost/alice' type='groupchat'><body>hi bob</body>");
    // Closing is sent as a window event so the window's close handler runs as if closed by hand.
    room.dispatchEvent(new WindowEvent(room, WindowEvent.WINDOW_CLOSING));
    bob.await("<presence from='den@conference.localhost/alice' type='unavailable'/>");
    // Leaving removes both the room's group row and its member rows.
    waitFor("den's rows gone", () -> !rows().contains(" - Room:den") && !rows().contains("    bob"));
  }

  @Test
  void memberWhoLeavesAndReturnsIsListedAgain() throws Exception {
    logon("alice", "grpVersion=1");
    applet.groupChatEnter("den");
    Peer bob = peer("bob");
    join(bob, "den", "bob");
    waitForRow("    bob");
    bob.comm.groupChatLeave("den", ROOMS, "bob");
    waitFor("bob gone", () -> !rows().contains("    bob"));
    join(bob, "den", "bob");
    // A member who left and joins again is listed again.
    waitForRow("    bob");
  }

  @Test
  void versionTwoRoomListsMembersCarriesMessagesAndLeavesOnClose() throws Exception {
    logon("alice");
    Peer bob = peer("bob"), carol = peer("carol");
    join(bob, "den", "bob");
    // Carol first takes a room nick containing &, which comes back escaped as &amp;.
    carol.comm.groupChatNick("CarolNick", "den", ROOMS, "Carol & Co", "", false);
    carol.await("name='Carol &amp; Co'");
    // The lazy pattern takes the res value of the first item tag in all text carol has received;
    // she subscribes with it.
    String carolRes = carol.in.toString().replaceAll("(?s).*?<item res='([^']*)'.*", "$1");
    carol.comm.groupChatSubscribe("den", ROOMS, carolRes);
    carol.await("<presence from='den@" + ROOMS + "/" + carolRes + "'");
    Window room = joinByTheDialog("den");
    // In this version alice is listed among the members and carol shows under her room nick,
    // unescaped.
    waitFor("members", () -> rows().equals(Arrays.asList(" - den", "    alice", "    bob", "    Carol & Co")));
    bob.comm.groupChatMsg("den", ROOMS, "bob@localhost", "", "hi all");
    waitFor("bob's line", () -> transcript(room).contains(" bob: hi all\n"));
    say(room, "hi bob");
    bob.await("type='groupchat'><body>hi bob</body>");
    carol.comm.groupChatLeave("den", ROOMS, carolRes);
    // Carol leaving removes only her row.
    waitFor("carol gone", () -> rows().equals(Arrays.asList(" - den", "    alice", "    bob")));
    room.dispatchEvent(new WindowEvent(room, WindowEvent.WINDOW_CLOSING));
    bob.await("type='unavailable'/>");
  }

  @Test
  void groupChatBeforeLogonIsNotSupported() throws Exception {
    start();
    press(window("Logon to localhost"), "Cancel");
    menu("Join Group Chat");
    // With logon cancelled, Join Group Chat only reports that group chat is not installed for the
    // server.
    window("Group Chat not supported", "The Group Chat module has not been installed for the localhost Jabber Server.");
  }

  @Test
  void versionOneInvitationJoinsTheRoom() throws Exception {
    logon("alice", "grpVersion=1");
    Peer bob = peer("bob");
    join(bob, "den", "bob");
    bob.comm.groupChatInvite("den", ROOMS, "alice@localhost", "bob@localhost", "join us");
    // A version 1 invitation opens the room window straight away, and alice's presence then
    // reaches the room.
    window("den@conference.localhost");
    bob.await("<presence from='den@conference.localhost/alice'>");
    applet.inviteUser("den", "carol@localhost", "come too");
    // A version 1 invitation goes out with a jabber:x:conference element naming the room, and the
    // reason as body.
    peer("carol").await("<x xmlns='jabber:x:conference' jid='den@conference.localhost'/><body>come too</body>");
  }

  @Test
  void versionTwoInvitationOffersTheJoinDialog() throws Exception {
    logon("alice");
    Peer bob = peer("bob");
    bob.comm.groupChatInvite("den", ROOMS, "alice@localhost", "join us");
    Window join = window("Enter Chat Room");
    // A version 2 invitation opens the join dialog with the room name already filled in.
    assertEquals("den", find(join, TextField.class).get(0).getText());
    fill(join, "", "alice");
    press(join, "OK");
    // Clearing the room field makes OK refuse with Invalid Entry.
    window("Invalid Entry", "Joining a groupchat requires both Room and Nickname inputs");
    applet.inviteUser("den", "bob@localhost", "come");
    // A version 2 invitation is a groupchat message from the room with the subject "invite:" plus
    // the invitee.
    bob.await("<message from='den@conference.localhost' to='bob@localhost' type='groupchat'><subject>invite:bob@localhost</subject><body>come</body>");
  }

  @Test
  void xtraRoomListsItsMembers() throws Exception {
    Peer bob = peer("bob");
    join(bob, ".sales", "bob");
    // Bob is in ".sales" before logon, and the xtra argument lists that room's members.
    logon("alice", "xtra=<imgroup>sales</imgroup>");
    waitFor("room members", () -> rows().containsAll(Arrays.asList(" - .sales", "    bob")));
  }

  @Test
  void conferenceServerSettingIsUsedForLaterRooms() throws Exception {
    logon("alice", "grpVersion=1", "conferenceserver=rooms.elsewhere");
    Peer bob = peer("bob");
    join(bob, "den", "bob");
    menu("Advanced Settings");
    Window settings = window("Advanced Settings");
    // The logon argument shows up as the first field of Advanced Settings.
    assertEquals("rooms.elsewhere", find(settings, TextField.class).get(0).getText());
    fill(settings, ROOMS);
    press(settings, "OK");
    applet.groupChatEnter("den");
    // After the setting is changed back to ROOMS, the next room entered goes to that server.
    bob.await("<presence from='den@conference.localhost/alice'>");
  }
}
