/*
 * Drives the running applet end to end for chat and status: peers are second clients whose
 * received XML text can be awaited, while the JobSupport helpers click, type and read windows and
 * rows. Checks compare that raw text on the peer side and the plain transcript on alice's side.
 */
package org.alrovex.applet;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;

import org.junit.jupiter.api.Test;

/** Jobs 8 and 9: chat and status. */
class ChatTest extends JobSupport {

  @Test
  void chatReachesTheOtherSideAndBack() throws Exception {
    contacts("alice", "bob");
    contacts("alice", "carol");
    Peer bob = peer("bob"), carol = peer("carol");
    logon("alice");
    waitForRow("    bob <Online: Online>");
    click("    bob <Online: Online>", 2);
    Window chat = window("bob");
    // The typed markup characters must arrive escaped in the body, as awaited next, while alice's
    // own transcript keeps them as typed.
    say(chat, "hello <bob> & co");
    bob.await("<body>hello &lt;bob&gt; &amp; co</body>");
    bob.comm.sendMsg("alice@localhost", "chat", "", "hi alice &lt;3", "");
    // Bob's already escaped "&lt;3" is expected to show in the transcript as those literal
    // characters, after alice's echoed line.
    waitFor("reply", () -> transcript(chat).equals("alice: hello <bob> & co\nbob: hi alice &lt;3\n"));
    carol.comm.sendMsg("alice@localhost", "chat", "", "are you there?", "");
    // A message from carol, with no window open for her, must open one holding only her line.
    waitFor("carol's window", () -> showing("carol", "") != null && transcript(showing("carol", "")).equals("carol: are you there?\n"));
  }

  @Test
  void messageToAnOfflineContactWaitsForIt() throws Exception {
    contacts("alice", "carol");
    logon("alice");
    waitForRow("    carol");
    click("    carol", 1);
    menu("Send Message");
    // Messaging an offline contact first shows a notice that has to be confirmed before the chat
    // window appears.
    press(window("Enter Chat Room", "carol is currently offline. Messages will be stored until they come back online."), "OK");
    say(window("carol"), "see you later");
    // Carol's client connects only after the message was sent and still receives it.
    Peer carol = peer("carol");
    carol.await("<body>see you later</body>");
  }

  @Test
  void awayIsSeenByTheOtherSide() throws Exception {
    contacts("alice", "bob");
    Peer bob = peer("bob");
    logon("alice");
    waitForRow("    bob <Online: Online>");
    menu("Away");
    bob.await("<status>Away</status><show>away</show>");
    // While away the contact list is disabled.
    assertFalse(roster().isEnabled());
    // The length of bob's received text is kept so the next check looks only at what arrives after
    // going away.
    int away = bob.in.length();
    press((Window) applet.getParent(), " Set Status To Available");
    waitFor("available again", () -> bob.in.indexOf("<status>Online</status>", away) > 0);
    assertTrue(roster().isEnabled());
  }
}
