package org.alrovex.applet.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import org.alrovex.applet.Config;
import org.alrovex.applet.JID;
import org.alrovex.applet.JabberApplet;
import org.alrovex.applet.communication.JabberComm;
import org.junit.jupiter.api.Test;

import standin.AppletHost;

class MsgChatTest {

  static Component find(Container c, Class<?> type) {
    for (Component child : c.getComponents()) {
      if (type.isInstance(child)) return child;
      if (child instanceof Container) {
        Component found = find((Container) child, type);
        if (found != null) return found;
      }
    }
    return null;
  }

  @Test
  void typedTextGoesToMsgSendAndTheTranscript() throws Exception {
    Properties params = new Properties();
    params.load(new java.io.FileInputStream("stubs/localhost.params"));
    JabberApplet applet = AppletHost.start(params);
    try (ServerSocket server = new ServerSocket(0)) {
      JabberApplet.moJabberComm = new JabberComm(applet);
      JabberApplet.moJabberComm.connect("localhost", "localhost", server.getLocalPort(), null);
      Socket peer = server.accept();
      MsgChat chat = new MsgChat(Color.gray, Config.CLIENT_FONT, "me", new JID("bob@localhost"), true, false);
      ((TextField) find(chat, TextField.class)).setText("hi & bye");
      Button send = (Button) find(chat, Button.class);
      send.dispatchEvent(new ActionEvent(send, ActionEvent.ACTION_PERFORMED, Config.SEND));

      StringBuilder got = new StringBuilder();
      InputStream in = peer.getInputStream();
      long end = System.currentTimeMillis() + 5000;
      while (!got.toString().contains("</message>") && System.currentTimeMillis() < end) {
        if (in.available() > 0) got.append((char) in.read()); else Thread.sleep(10);
      }
      assertTrue(got.toString().contains("<message to='bob@localhost'><body>hi &amp; bye</body></message>"), got.toString());
      assertEquals("me: hi & bye\n", ((TextArea) find(chat, TextArea.class)).getText());
      chat.dispose();
      peer.close();
    }
  }
}
