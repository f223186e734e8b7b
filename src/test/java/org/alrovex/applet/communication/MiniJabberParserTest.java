/*
 * Feeds MiniJabberParser a whole server stream in seven-character pieces. A recorder of the client
 * callbacks checks that each stanza is reported once and whole, with the fields the applet uses.
 */
package org.alrovex.applet.communication;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class MiniJabberParserTest {

  /** Writes each callback as a line. */
  static class Recorder implements IJabberClient {
    /**
     * Each callback adds one line of space-separated fields; rawXML, error and connectionClosed
     * record nothing.
     */
    final List<String> calls = new ArrayList<>();
    public void msgReceived(String from, String type, String subject, String body, String thread, String x) { calls.add("message " + from + " " + type + " " + body + " " + x); }
    public void presenceReceived(String to, String from, String type, String status, String priority, String show, String error, String code) { calls.add("presence " + from + " " + type + " " + status + " " + show + " " + code); }
    public void infoQueryReceived(String to, String from, String id, String type, String query, String error, String code) { calls.add("iq " + id + " " + type + " " + query + " " + code); }
    public void rawXML(String xml) { }
    public void unsupportedTag(String name, String xml) { calls.add("unsupported " + name); }
    public void error(String message) { }
    public void connectionClosed() { }
    public void gotStreamID(String id) { calls.add("stream " + id); }
    public int getGrpVersion() { return 2; }
  }

  @Test
  void stanzasSplitAcrossReadsComeOutWhole() {
    Recorder client = new Recorder();
    MiniJabberParser parser = new MiniJabberParser(client);
    String stream = "<?xml version='1.0'?><stream:stream from='localhost' id='ab12' xmlns='jabber:client'>"
        + "<message from='bob@localhost/home' type='chat'><body>hi</body>"
        + "<x xmlns='jabber:x:conference' jid='den@rooms'/></message>"
        + "<presence from='bob@localhost/home' type='unavailable'/>"
        + "<iq type='error' id='logon'><error code='401'>Unauthorized</error></iq>"
        + "<iq type='result' id='AppletRoster'><query xmlns='jabber:iq:roster'><item jid='a@b'/></query></iq>"
        + "<stream:error>conflict</stream:error>";
    // Seven-character pieces cut tags and attributes mid-word; the first piece is '<?xml v'.
    for (int i = 0; i < stream.length(); i += 7) parser.ProcessJabber(stream.substring(i, Math.min(stream.length(), i + 7)), false);
    // Empty fields leave runs of spaces, as in the presence with no status, show or code. The
    // error iq gives code 401 with its error element as the query, the roster result gives the
    // query's inner XML, and stream:error is reported as unsupported.
    assertEquals(List.of("stream ab12",
        "message bob@localhost/home chat hi den@rooms",
        "presence bob@localhost/home unavailable   ",
        "iq logon error <error code='401'>Unauthorized</error> 401",
        "iq AppletRoster result <item jid='a@b'/> ",
        "unsupported stream:error"), client.calls);
  }
}
