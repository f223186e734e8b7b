/*
 * Keeps at most one MsgChat window per bare JID (username@server) in the chats table. startChatn
 * opens and registers a window only when none exists for the sender. Incoming messages, system
 * text, reply notices and status changes go to the matching window and are dropped when there is
 * none. statusSet also records each JID's last status in jidStatus, whether or not a window is
 * open, so statusGet can read it later. clearAll and closing dispose windows and drop them from
 * the table.
 */
package org.alrovex.applet;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;

import org.alrovex.applet.awt.MsgChat;

//******************************************************************************************
/*
 *  ChatWindows - faciliates management of MsgChat windows, keyed by the bare JID.
 *
 */
class ChatWindows {

  /**
   * Bare JID string to MsgChat. Because the key has no resource, every resource of one account
   * shares a single window.
   */
  Hashtable chats = new Hashtable();
  /**
   * Bare JID string to the last status passed to statusSet. It is kept apart from chats, so it
   * survives a window being closed.
   */
  Hashtable jidStatus = new Hashtable();
  private Color clientColor;

  ChatWindows(Color clientColor) {
    this.clientColor = clientColor;
  }

  protected void startChatn(String message, JID to, JID from, int x, int y) {
    startChatn(message, to, from, x, y, false);
  } 

  protected void startChatn(String message, JID to, JID from, int x, int y, boolean showTime) {
    // When a window already exists for this sender, the call does nothing: the title, size and
    // position are not applied to it.
    if(!chats.containsKey(from.getJID())) {
    // The nickname shown comes from the to JID, while the window is keyed by the from JID.
    MsgChat chat = new MsgChat(this.clientColor, Config.CLIENT_FONT,
                               to.getNick(), from, true, showTime);
      chat.setSize(300, 220);
      chat.setLocation(x, y);

      chat.setTitle(message);
      chat.show();
      chats.put(from.getJID(),chat);
    }
  }

  protected void startGroupChatn(String title, String group, String server ) {
  }

  protected boolean find(JID from) {
    if(chats.containsKey(from.getJID())) {
      return true;
    } else {
      return false;
    }
  }

  protected void clearAll() {
    Object key;
    Enumeration e;
    MsgChat temp;

    // Each window is disposed before the table is cleared, so no window is left open without an
    // entry.
    e = chats.keys();
    while(e.hasMoreElements()) {
      key = e.nextElement();
      temp = (MsgChat)chats.get(key);
      temp.dispose();
    }
    chats.clear();
  }

  protected void closing(JID from) {
    Object chat = chats.get(from.getJID());
    if (chat != null) ((MsgChat)chat).dispose();
    // The remove runs even when no window was found, which leaves the table unchanged.
    chats.remove(from.getJID());
  }

  protected void msgReceived(JID from, String msg) {
    Object chat = chats.get(from.getJID());
    if(chat != null)
      ((MsgChat)chat).msgReceived(from,msg);
  }

  protected void systemMsg(JID from, String msg) {
    Object chat = chats.get(from.getJID());
    if(chat != null)
      ((MsgChat)chat).systemMsg(msg);
  }

  protected void msgReplyStarted(JID from, String msg){
    Object chat = chats.get(from.getJID());
    if(chat != null)
      ((MsgChat)chat).msgReplyStarted(from,msg);
  }

  protected void statusSet(JID from, String status) {
    Object chat = chats.get(from.getJID());

    // The status is stored before the window check, so it is kept even when no chat is open.
    jidStatus.put(from.getJID(),status);

    if(chat != null) {
      ((MsgChat)chat).changeStatus(from, status);
    }
  }

  /**
   * Hands a room member's status to the room's window, keyed by the room's bare JID.
   */
  protected void grpstatusSet(JID member, String status) {
    // getJID drops the resource, so a member such as room@server/alice resolves to the window
    // registered under room@server.
    Object chat = chats.get(member.getJID());
    if(chat != null)
      ((MsgChat)chat).changeStatus(member, status);
  }

  protected String statusGet(JID from) {
    String temp="";
    // Returns "" both for a JID never seen and for one whose stored status is empty.
    if(jidStatus.containsKey(from.getJID()) ) {
      temp = (String)jidStatus.get(from.getJID());
      if(temp.length() > 0) {
        return temp;
      } else {
        return "";
      }
    } else
      return "";
  }

} // class ChatWindows
//******************************************************************************************
