/*
 * Connects JabberComm to a local ServerSocket on a free port and checks, character for character,
 * the stream header and each stanza it writes, including how values are escaped in attributes and
 * in text.
 */
package org.alrovex.applet.communication;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.alrovex.applet.JID;
import org.junit.jupiter.api.Test;

class JabberCommTest {

  /**
   * Reads one byte at a time as a char, so only ASCII text compares correctly; after 5 seconds it
   * returns whatever it has, so the assertion shows the partial text.
   */
  static String read(InputStream in, String end) throws Exception {
    StringBuilder got = new StringBuilder();
    long until = System.currentTimeMillis() + 5000;
    while (!got.toString().endsWith(end) && System.currentTimeMillis() < until) {
      if (in.available() > 0) got.append((char) in.read()); else Thread.sleep(10);
    }
    return got.toString();
  }

  @Test
  void stanzasAreBuiltAndEscaped() throws Exception {
    MiniJabberParserTest.Recorder client = new MiniJabberParserTest.Recorder();
    JabberComm comm = new JabberComm(client);
    // Before connect(), sending returns NOT_CONNECTED.
    assertEquals(Constants.NOT_CONNECTED, comm.sendMsg("bob@localhost", "", "", "hi", ""));
    try (ServerSocket server = new ServerSocket(0)) {
      // The server name holds an apostrophe so that escaping in the stream's to attribute is
      // tested.
      assertEquals(Constants.SEND_SUCCEEDED, comm.connect("localhost", "o'host", server.getLocalPort(), null));
      try (Socket peer = server.accept()) {
        InputStream in = peer.getInputStream();
        assertEquals("<?xml version=\"1.0\" ?><stream:stream to=\"o&apos;host\" xmlns=\"jabber:client\" "
            + "xmlns:stream=\"http://etherx.alrovex.org/streams\">", read(in, "streams\">"));
        comm.sendPresence("a&b@localhost", "", "subscribe", "<hi>", "", "");
        // '&' is escaped in the attribute, and '<' and '>' are escaped in the status text.
        assertEquals("<presence to='a&amp;b@localhost' type='subscribe'><status>&lt;hi&gt;</status></presence>", read(in, "</presence>"));
        comm.setAvailable(false);
        assertEquals("<presence type='unavailable'></presence>", read(in, "</presence>"));
        comm.sendRosterSet("bob@localhost", "Bob \"B\"", null);
        // A null group becomes Friends, and the quotes in the name are escaped.
        assertEquals("<iq type=\"set\"><query xmlns=\"jabber:iq:roster\"><item jid=\"bob@localhost\" name=\"Bob &quot;B&quot;\">"
            + "<group>Friends</group></item></query></iq>", read(in, "</iq>"));
        comm.groupChatNick("GroupChatNick", "den", "rooms", "al,,al1", "", false);
        // The nick list is split on commas, and the empty entry between them is dropped.
        assertEquals("<iq type=\"get\" id=\"GroupChatNick\" to=\"den@rooms\"><query xmlns=\"jabber:iq:conference\">"
            + "<nick>al</nick><nick>al1</nick></query></iq>", read(in, "</iq>"));
        comm.groupChatJoin("GroupChatJoin", "den", "rooms", new JID("al@localhost"), "al");
        assertEquals("<iq type=\"get\" id=\"GroupChatJoin\" to=\"den@rooms\"><query xmlns=\"jabber:iq:conference\"/></iq>", read(in, "</iq>"));
        comm.groupChatInvite("den", "rooms", "bob@localhost", "join");
        assertEquals("<message to='den@rooms'><subject>invite:bob@localhost</subject><body>join</body></message>", read(in, "</message>"));
        comm.disconnect();
      }
    }
  }
}
