/*
 * Each test drives a freshly hosted applet against the in-memory server that JobSupport starts on
 * ports 5222 and 5280 before every test and stops after it, so the seven accounts exist but every
 * roster starts empty. The tests read the user interface only through window titles, label text
 * and roster rows. They act by filling text fields and dispatching button, menu and click events,
 * then wait up to ten seconds for each expected state. Several tests stop or replace the server to
 * reach failure paths; a replaced server is stored back in the field so that teardown stops it.
 */
package org.alrovex.applet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** Jobs 1, 2, 3, 12, 13 and 14: start, log on, new account, log off and on, keep-alive, polling. */
class LogonTest extends JobSupport {

  @Test
  void startShowsTheContactPanelAndTheLogonDialog() throws Exception {
    start();
    // text() joins each Label's text a line at a time, so the contact panel must hold exactly
    // three labels, the menu names, and no other label.
    assertEquals("Jabber\nUser\nHelp\n", text(applet));
    // window() waits for the logon dialog, titled with the server host, and fails after ten
    // seconds if it never shows.
    assertTrue(text(window("Logon to localhost")).contains("Password:"));
  }

  @Test
  void logonDialogLogsOnAndShowsTheRoster() throws Exception {
    // Both sides subscribe to each other and then disconnect, leaving alice and bob at
    // subscription both on the server; bob's kept peer session then makes him online when alice's
    // roster arrives.
    contacts("alice", "bob");
    Peer bob = peer("bob");
    start();
    Window logon = window("Logon to localhost");
    fill(logon, "alice", "secret");
    press(logon, "Log On");
    waitForRow("    bob <Online: Online>");
    // Bob's raw input must hold alice's presence from a resource beginning with JabberApplet,
    // which shows that the applet announced itself after logging on.
    bob.await("<presence from='alice@localhost/JabberApplet");
  }

  @Test
  void pageLogsOnThroughSetUserPwdOnly() throws Exception {
    start("autoLogonOnly=TRUE");
    // showing() checks once without waiting, so this assertion holds only if no logon dialog is up
    // right after start().
    assertEquals(null, showing("Logon to localhost", ""));
    applet.setUserPwd("alice", "secret");
    waitFor("logged on", () -> !applet.isLoggedOff());
  }

  @Test
  void logonErrorsBringTheDialogBack() throws Exception {
    start();
    Window logon = window("Logon to localhost");
    fill(logon, "alice", "wrong");
    press(logon, "Log On");
    // The server answers the wrong password with error 401, and the dialog must come back carrying
    // the problem text.
    logon = window("Logon to localhost", "There was a problem with your username and/or password.");
    fill(logon, "", "secret");
    press(logon, "Log On");
    Window again = window("Logon to localhost");
    // With an empty user name, the dialog that comes back must be a new window and must no longer
    // hold the earlier problem text.
    assertTrue(again != logon && !text(again).contains("There was a problem"));
    // Stopping the server closes port 5222, so the next attempt cannot connect and the error
    // window names the host.
    server.stop();
    fill(again, "alice", "secret");
    press(again, "Log On");
    window("Error Encountered", "Problem connecting to the jabber server: localhost");
  }

  @Test
  void logonGivesUpWhenTheServerSendsNoStreamId() throws Exception {
    server.stop();
    // The connection can open but is never served, so no stream header and no stream id ever
    // arrive; start() must still return within 30 seconds and bring back the logon dialog with the
    // logon problem text.
    try (ServerSocket silent = new ServerSocket(5222)) {
      assertTimeoutPreemptively(Duration.ofSeconds(30), () -> start("user=alice", "pwd=secret"));
      window("Logon to localhost", "Problem logging onto the jabber server with username: alice");
    }
  }

  @Test
  void hostPlaceholderConnectsToTheCodeBaseHost() throws Exception {
    server.stop();
    // The new server opens no polling port, so the socket logon reaches port 5222 only if the
    // placeholder is turned into the codebase's host.
    server = server(5222, 0);
    logon("alice", "xmlhostname=-host-");
  }

  /** Jabber > Create New Account, filled in and sent; returns the dialog that answers. */
  Window newAccount(String user, String password, String answer) throws Exception {
    start();
    menu("Create New Account");
    Window form = window("Create New Account");
    fill(form, user, password);
    press(form, "OK");
    return window("Create New Account", answer);
  }

  @Test
  void newAccountIsRegisteredThenLoggedOn() throws Exception {
    // dave is not among the accounts JobSupport creates, so registration succeeds and the applet
    // must then log on with the new account.
    newAccount("dave", "pw", "Your account has been activated. Your new jabber address is: dave@localhost");
    waitFor("logged on", () -> !applet.isLoggedOff());
  }

  @Test
  void newAccountErrorsBringTheFormBack() throws Exception {
    // bob already exists, so the server answers 409; sending the form back with both fields empty
    // must then name both fields as invalid.
    Window form = newAccount("bob", "pw", "This username already exists - please try another name.");
    fill(form, "", "");
    press(form, "OK");
    window("Create New Account", "Invalid fields: Username, Password");
  }

  @Test
  void logOffClearsAndLogOnComesBack() throws Exception {
    contacts("alice", "bob");
    Peer bob = peer("bob");
    logon("alice");
    waitForRow("    bob <Online: Online>");
    // The connection thread must be asleep before Log Off stops it.
    settle();
    menu("Log Off");
    bob.await("type='unavailable'");
    // After log off the contact list must be empty, not merely show bob as offline.
    assertEquals(Arrays.asList(), rows());
    menu("Log On");
    Window logon = window("Logon to localhost");
    fill(logon, "alice", "secret");
    press(logon, "Log On");
    waitForRow("    bob <Online: Online>");
  }

  @Test
  void keepAliveLogsOnAgainWhenTheServerComesBack() throws Exception {
    contacts("alice", "bob");
    logon("alice");
    // stop() ends alice's session but keeps accounts and rosters in memory, and start() reopens
    // the same ports; bob's new session sees alice's presence only if the applet logs on again by
    // itself.
    server.stop();
    server.start();
    Peer bob = peer("bob");
    bob.await("<presence from='alice@localhost/JabberApplet");
  }

  @Test
  void pollingCarriesTheSessionWhenTheSocketCannotConnect() throws Exception {
    server.stop();
    server = server(0, 5280);
    // No socket listener is open, so this first applet, with its polling URL emptied, can only
    // fail to connect; its error window must be dismissed.
    start("pollingURL=", "user=alice", "pwd=secret");
    press(window("Error Encountered", "Problem connecting to the jabber server: localhost"), "OK");
    // logon() hosts a second applet with the sample parameters, which must reach the server
    // through HTTP polling on port 5280 alone.
    logon("alice");
    menu("Add Contact");
    Window add = window("Add Contact");
    fill(add, "bob@localhost");
    press(add, "OK");
    // bob has not answered the subscribe request, so the server's push carries ask='subscribe' and
    // the row must read as pending.
    waitForRow("    bob <pending: Pending>");
  }
}
