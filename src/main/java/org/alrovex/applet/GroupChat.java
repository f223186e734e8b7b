package org.alrovex.applet;

import java.util.Hashtable;

import org.alrovex.applet.communication.Constants;
import org.alrovex.applet.communication.JabberComm;

//*****************************************************************************************************
/*
 *  GroupChat - keeps the state of one Group Chat session: room, server, nick, password and
 *              the mapping of room resources to nicknames. Contains no user interface code.
 *
 */
class GroupChat {

String myResource = "";  // my resource in a multiuser chat - this is vital to know, and
                            // important to store.
String room = "";
String server = "";
String nick = "";
String secret = "";
JID jidMe;
/**
 * Maps a room resource to its nick. Entries are added only by userJoin, so getNick returns null
 * for a resource never seen.
 */
Hashtable resourceNicks = new Hashtable();

   // room: "chatroom_name" server: "server.name.example" myNick: "my nick name in the chatroom"
   // roomPassword: "chat room password required for entrance to the chat room".
   GroupChat(String room_name, String server, String myNick, String roomPassword, JID myJid) {
    room = room_name;
    this.server = server;
    nick = myNick;
    secret = roomPassword;
    jidMe = myJid;
  }

  //******* NETWORK MANAGEMENT FUNCTIONS						*****************************************

  // join - interface function to request joining the group chat room on the given server.
  public void join(JabberComm apComm) {
    // Only SEND_SUCCEEDED counts as success. Any other value is just logged, and no state changes.
    if(apComm.groupChatJoin("GroupChatJoin", room, server, jidMe, nick) != Constants.SEND_SUCCEEDED)
      System.out.println("Trouble with groupChatJoin");
  }

  public void nick(JabberComm apComm) {
  // With nick "bob" the string is "bob,bob1,bob2". The pre-increment makes the third entry use 2
  // after the second used 1.
  int x=1;
  // offers the nick plus two numbered alternatives
  String nicks = this.nick + "," + this.nick + x + "," + this.nick + ++x;

    if(apComm.groupChatNick("GroupChatNick", room, server,nicks, secret, false) != Constants.SEND_SUCCEEDED)
      System.out.println("Trouble with groupChatNick");

  }

  public void presence(JabberComm comm, String resource) {
    // Stored before the request is sent, so it is kept even if entering the room fails.
    this.myResource = resource;

    if(comm.groupChatEnter("GroupChatEnter", room, server, this.myResource, nick) != Constants.SEND_SUCCEEDED)
      System.out.println("problem joining chatroom");
  }

  /**
   * Sends whatever myResource holds, so presence or a matching userJoin should run first.
   */
  public void leave(JabberComm comm) {
    if(comm.groupChatLeave(room, server,myResource) != Constants.SEND_SUCCEEDED)
      System.out.println("problem leaving chatroom");
  }

  public String getNick(String resource) {
    return (String)resourceNicks.get(resource);
  }

  public String getMyResource() {
    return myResource;
  }


  //******* USER/NICKNAME MANAGEMENT		**************************************************
  public void userLeave(String resource) {
    resourceNicks.remove(resource);
  }

  public void userJoin(String resource, String aNick) {
    if(resource.length() == 0) return;
    System.out.println("Resource: " + resource);
    System.out.println("Nick: " + aNick);
    // Exact, case-sensitive match. A later join under our own nick overwrites myResource.
    if(aNick.equals(nick))
      this.myResource = resource;

    resourceNicks.put(resource,aNick);
  }

  public void presenceChange(JabberComm comm, String newStatus) {
    // The presence is addressed to the room as room@server.
    if(comm.sendPresence(room + "@" +server ,"", "", newStatus, "1", newStatus) != Constants.SEND_SUCCEEDED){
    System.out.println("problem sending presence");
    }
  }

} // class GroupChat
//*****************************************************************************************************
