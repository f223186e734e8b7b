/*
 * Checks the Help menu's dialogs and help link, and the public methods a web page calls on the
 * applet, against the in-memory server. The help link can be seen only through the line the host
 * prints for showDocument, so that test captures standard output. The last test builds the applet
 * with no host at all and feeds it properties directly.
 */
package org.alrovex.applet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** Jobs 15 and 16: the help menu and the page's API. */
class PageTest extends JobSupport {

  @Test
  void helpMenuShowsWhoVersionAndPages() throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // AppletHost prints each showDocument call, so the help link is read from captured output; the
    // finally block restores System.out even when an assertion fails.
    System.setOut(new PrintStream(printed, true));
    try {
      start("user=alice", "help=help.html");
      menu("Who Am I");
      window("Who Am I", "In chat windows you are alice.  Your Jabber ID is alice@localhost");
      menu("Version");
      window("Jabber Applet", "Version 1.1.0.36");
      menu("Help");
      // The help parameter must be resolved against the codebase and opened with target _blank.
      waitFor("the help page", () -> printed.toString().contains("showDocument: http://localhost:5280/help.html _blank"));
      applet.newUserRegistration();
      window("Create New Account", "This function is not supported on the server hosting this jabber session.");
    } finally {
      System.setOut(out);
    }
  }

  @Test
  void pageApiActsOnTheLiveSession() throws Exception {
    contacts("alice", "bob");
    Peer bob = peer("bob");
    // Bob is in room den first, so the room presences that alice's actions send reach his raw
    // input.
    GroupChatTest.join(bob, "den", "bob");
    logon("alice", "grpVersion=1");
    waitForRow("    bob <Online: Online>");
    // The XML must carry the server's default group Friends and bob's show and status as the
    // applet holds them.
    assertEquals("<roster nick=\"alice\"><group name=\"Friends\"><jid jid=\"bob@localhost\" nick=\"bob\" show=\"Online\" status=\"Online\"/></group></roster>",
        applet.rosterListToXML());
    boolean debug = applet.isDebug();
    applet.toggleDebug();
    assertEquals(!debug, applet.isDebug());
    applet.groupChatEnter("den");
    bob.await("<presence from='den@conference.localhost/alice'>");
    applet.groupChatDestroy("den");
    bob.await("<presence from='den@conference.localhost/alice' type='unavailable'/>");
    // Destroying the room must also close its window, which is titled with the room's JID.
    assertEquals(null, showing("den@conference.localhost", ""));
    applet.sendMessage(new JID("bob@localhost"));
    // A prompt must be dismissed with OK before the chat window titled bob opens.
    press(window("Enter Chat Room", "bob is currently offline."), "OK");
    window("bob");
  }

  @Test
  void runWithPropertiesAndNoHostStubLogsOn() {
    // No AppletStub is set, so the applet gets everything from setProperties(), and run() is
    // called where the host would call init() and start().
    applet = new JabberApplet();
    Properties props = new Properties();
    props.setProperty("xmlhostname", "localhost");
    props.setProperty("pollingURL", "poll");
    props.setProperty("user", "alice");
    props.setProperty("pwd", "secret");
    applet.setProperties(props);
    applet.run();
    waitFor("logged on", () -> !applet.isLoggedOff());
  }
}
