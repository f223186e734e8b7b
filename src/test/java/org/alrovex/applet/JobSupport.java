package org.alrovex.applet;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.alrovex.applet.awt.ListRosterComponent;
import org.alrovex.applet.communication.IJabberClient;
import org.alrovex.applet.communication.JabberComm;
import org.alrovex.applet.connection.Connection;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.AppletHost;
import standin.JabberServer;

/** Starts the stand-in server and the applet as the host stand-in does, and acts and reads as a user. */
abstract class JobSupport {
  static {
    // Set in a static block so the value is in place before the first applet of any subclass is
    // created.
    TestConnect.INTERVAL = 500;
  }

  JabberServer server;
  JabberApplet applet;
  /**
   * Only peers made by peer() land here and are disconnected after each test; contacts()
   * disconnects its own.
   */
  final List<Peer> peers = new ArrayList<>();

  @BeforeEach
  void startServer() throws Exception {
    // The same fixed ports serve every test, so the previous server must be stopped first; stop()
    // returns only once the client port is free.
    server = server(5222, 5280);
  }

  static JabberServer server(int clientPort, int pollPort) throws Exception {
    JabberServer s = new JabberServer("localhost", clientPort, pollPort);
    // Every account has the password "secret", which logon() and Peer send.
    for (String user : new String[] {"alice", "bob", "carol", "b1", "b2", "b3", "b4"}) s.addAccount(user, "secret");
    s.start();
    return s;
  }

  @AfterEach
  void stopAll() throws Exception {
    if (applet != null) {
      // Waits for the connection threads to be idle before stopping, for the reason given at
      // settle().
      settle();
      applet.stop();
      applet.destroy();
    }
    for (Peer p : peers) p.comm.disconnect();
    server.stop();
    // Windows left over would still match window() by title in the next test.
    for (Window w : Window.getWindows()) w.dispose();
  }

  /** The applet hosted with the sample parameters plus the given name=value pairs, after init() and start(). */
  JabberApplet start(String... params) throws Exception {
    Properties p = new Properties();
    // The path is relative, so tests must run with the project root as working directory.
    try (FileInputStream in = new FileInputStream("stubs/localhost.params")) {
      p.load(in);
    }
    // The limit of 2 keeps '=' inside a value. "pollingURL=" gives the name pollingURL and an
    // empty value. A parameter without '=' throws.
    for (String param : params) p.setProperty(param.split("=", 2)[0], param.split("=", 2)[1]);
    return applet = AppletHost.start(p);
  }

  /** The applet logged on by its parameters, once its own presence went out. */
  JabberApplet logon(String user, String... params) throws Exception {
    List<String> all = new ArrayList<>(Arrays.asList(params));
    all.add("user=" + user);
    all.add("pwd=secret");
    start(all.toArray(new String[0]));
    waitFor("logged on", () -> !applet.isLoggedOff());
    return applet;
  }

  static void waitFor(String what, BooleanSupplier condition) {
    // Ten seconds in all, with the condition tested every 50 ms.
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
      try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }
  }

  /**
   * Waits until every connection thread sleeps between reads, twice 100 ms apart, so that the
   * contact list is no longer rebuilt under a click. Logging off stops the applet's connection
   * thread (Thread.stop); stopped inside AWT, it would leave AWT's lock held for good.
   */
  static void settle() throws InterruptedException {
    // A thread with no stack frames counts as busy. With no Connection threads at all, allMatch
    // gives true.
    BooleanSupplier idle = () -> Thread.getAllStackTraces().entrySet().stream()
        .filter(e -> e.getKey() instanceof Connection)
        .allMatch(e -> e.getValue().length > 0 && e.getValue()[0].getMethodName().equals("sleep"));
    waitFor("connections idle", idle);
    // One sample can catch a thread in a sleep while work is still to come; a second sample after
    // 100 ms must agree.
    Thread.sleep(100);
    waitFor("connections idle", idle);
  }

  // ------------------------------------------------------------ what the user sees and does

  ListRosterComponent roster() {
    // The first roster component in the applet's tree. If there is none, get(0) throws.
    return find(applet, ListRosterComponent.class).get(0);
  }

  List<String> rows() {
    return Arrays.asList(roster().getItems());
  }

  void waitForRow(String row) {
    waitFor("row '" + row + "' in " + rows(), () -> rows().contains(row));
  }

  /** Clicks the row once, or twice for a double click. */
  void click(String row, int clicks) throws InterruptedException {
    settle();
    ListRosterComponent list = roster();
    // A row that is not listed gives index -1.
    list.select(rows().indexOf(row));
    // The click count runs 1, 2, so the last event of a double click carries count 2, as AWT
    // reports it.
    for (int count = 1; count <= clicks; count++)
      list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, count, false, MouseEvent.BUTTON1));
  }

  /** Chooses a menu item of the Jabber, User or Help menu. */
  void menu(String label) {
    // The popups are static, shared by every ListRosterComponent. The first label found wins,
    // searched in the order Jabber, User, Help.
    for (PopupMenu popup : new PopupMenu[] {ListRosterComponent.POPUP_JABBER, ListRosterComponent.POPUP_USER, ListRosterComponent.POPUP_HELP})
      for (int i = 0; i < popup.getItemCount(); i++) {
        MenuItem item = popup.getItem(i);
        if (item.getLabel().equals(label)) {
          // dispatchEvent runs the listeners on the test thread rather than queueing the event.
          item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
          return;
        }
      }
    fail("no menu item " + label);
  }

  static Window window(String title) {
    return window(title, "");
  }

  /** Waits for a shown window with the title whose labels hold the text. */
  static Window window(String title, String text) {
    waitFor("window " + title + " with " + text, () -> showing(title, text) != null);
    return showing(title, text);
  }

  static Window showing(String title, String text) {
    for (Window w : Window.getWindows()) {
      // Windows that are neither Dialog nor Frame have no title and never match.
      String shown = w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : null;
      // An empty text matches any window with the title.
      if (w.isShowing() && title.equals(shown) && text(w).contains(text)) return w;
    }
    return null;
  }

  /** The labels' text, a line each. */
  static String text(Container c) {
    StringBuilder sb = new StringBuilder();
    // For example, labels "Jabber", "User" and "Help" give "Jabber\nUser\nHelp\n".
    for (Label l : find(c, Label.class)) sb.append(l.getText().trim()).append('\n');
    return sb.toString();
  }

  /** Types the values into the dialog's input fields, in order. */
  static void fill(Window w, String... values) {
    List<TextField> fields = find(w, TextField.class);
    // Fields are taken in the depth-first order of find(). Fields beyond the values keep their
    // text; more values than fields throw.
    for (int i = 0; i < values.length; i++) fields.get(i).setText(values[i]);
  }

  static void press(Window w, String label) {
    for (Button b : find(w, Button.class))
      if (b.getLabel().equals(label)) {
        b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
        return;
      }
    fail("no button " + label);
  }

  /** Types a line into a chat window and sends it. */
  static void say(Window chat, String line) {
    fill(chat, line);
    press(chat, Config.SEND);
  }

  static String transcript(Window chat) {
    return find(chat, TextArea.class).get(0).getText();
  }

  /**
   * Pre-order and depth-first. A matching Container is both listed and searched.
   */
  static <T> List<T> find(Container c, Class<T> type) {
    List<T> found = new ArrayList<>();
    for (Component child : c.getComponents()) {
      if (type.isInstance(child)) found.add(type.cast(child));
      if (child instanceof Container) found.addAll(find((Container) child, type));
    }
    return found;
  }

  // ------------------------------------------------------------ the other party

  /** Another user, through the project's own JabberComm. */
  Peer peer(String user) {
    Peer p = new Peer(user);
    peers.add(p);
    return p;
  }

  /** Makes two users contacts of each other, as two clients agreeing. */
  void contacts(String one, String two) {
    Peer a = new Peer(one), b = new Peer(two);
    a.comm.sendPresence(two + "@localhost", "", "subscribe", "", "", "");
    // in holds all XML received so far, so await also matches stanzas that arrived before the
    // call.
    b.await("type='subscribe'");
    b.comm.sendPresence(one + "@localhost", "", "subscribed", "", "", "");
    b.comm.sendPresence(one + "@localhost", "", "subscribe", "", "", "");
    a.await("type='subscribe'");
    a.comm.sendPresence(two + "@localhost", "", "subscribed", "", "", "");
    // bob reaches "both" only after alice's final subscribed has been handled, so the server is
    // done before both disconnect.
    b.await("subscription='both'");
    a.comm.disconnect();
    b.comm.disconnect();
  }

  static class Peer implements IJabberClient {
    final JabberComm comm = new JabberComm(this);
    /**
     * Appended by the client callback and searched by await().
     */
    final StringBuffer in = new StringBuffer();
    /**
     * Written by gotStreamID and polled by waitFor().
     */
    volatile String streamId = "";
    int grpVersion = 1;

    Peer(String user) {
      comm.connect("localhost", "localhost", 5222, null);
      waitFor("stream", () -> streamId.length() > 0);
      // The server checks the logon against the stream ID plus the password, so logon has to wait
      // for the ID.
      comm.logon(user, "secret", "peer", streamId);
      // Matches the server's reply with this id, whether a result or a 401 error.
      await("id='logon'");
      comm.sendRosterRequest("roster");
      comm.sendPresence("", "", "", "Online", "1", "");
      await("id='roster'");
    }

    void await(String xml) {
      waitFor(xml, () -> in.indexOf(xml) >= 0);
    }

    public void rawXML(String xml) { in.append(xml); }
    public void gotStreamID(String id) { streamId = id; }
    public int getGrpVersion() { return grpVersion; }
    public void msgReceived(String from, String type, String subject, String body, String thread, String x) { }
    public void presenceReceived(String to, String from, String type, String status, String priority, String show, String error, String code) { }
    public void infoQueryReceived(String to, String from, String id, String type, String query, String error, String code) { }
    public void unsupportedTag(String name, String xml) { }
    public void error(String message) { }
    public void connectionClosed() { }
  }
}
