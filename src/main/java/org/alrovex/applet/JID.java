package org.alrovex.applet;

//******************************************************************************************************
/*
 *  JID - Jabber ID - basically the account someone signs onto a jabber server. This class manages
 *         such activities as keeping track of attributes (group, nickname, etc.)
 *
 */
public class JID {

  private String username  = "",
                 server    = "",
                 resource  = "",
                 status    = "",  // status message
                 show      = "",  // specified status of the account (available, chat, away, xa, dnd, unavailable)
                 nick      = "",
                 group     = "";

  /**
   * Distinct powers of two, so they can be OR'd together. For example, MSK_USERNAME | MSK_SERVER =
   * 3 compares bare JIDs only.
   */
  public static int MSK_USERNAME = 1, MSK_SERVER = 2, MSK_RESOURCE = 4
      , MSK_NICKNAME = 8, MSK_GROUP = 16; // use when requesting a logical compare of two JIDs

  /**
   * These shorter constructors set show to "unavailable", so isActive is false until setStatus is
   * called.
   */
  public JID(String username, String server) {
    this(username, server, "", "", "", "unavailable");
  }

  public JID(String username, String server, String nickName) {
    this(username, server, nickName, "", "", "unavailable");
  }

  public JID(String username, String server, String nickName, String group) {
    this(username, server, nickName, group, "", "unavailable");
  }

  /**
   * The value of dummy is never read; it only gives this constructor a signature distinct from
   * (username, server, nickName, group).
   */
  public JID(String jid, String nickName, String group, boolean dummy) {
    this(jid);
    if ((nickName.length() != 0))
      this.nick = nickName;
    else
      this.nick = username;
    this.group = group;
  }


  /**
   * A blank or null server or username throws a RuntimeException. nickName must not be null, and
   * an empty nick falls back to the username.
   */
  public JID(String username, String server, String nickName, String group,
             String resource, String show) {

    if (server == null || server.trim().equals(""))
      throw new RuntimeException("illegal null server");
    this.server = server;

    if (username == null || username.trim().equals(""))
      throw new RuntimeException("illegal username");
    this.username = username;

    if (nickName.length() > 0)
      this.nick = nickName;
    else
      this.nick = username;

    this.group = group;
    this.resource = resource;
    this.show = show;
  }

  /** translates jid as a string into this object.
   */
  public JID(String jid) {

    /***  If the string starts with "jabber:" (any case), these 7 characters are skipped. */

    String tmp = "",tmp2 = "";
    int jabOffset=0;
    int strOffset=0;
    int atIndex;

      int jab = jid.toUpperCase().indexOf("JABBER:");
      if (jab == 0) {
        jabOffset = 7;
      }

      // The username is the part before the "@".
      atIndex = jid.indexOf("@",jabOffset);
      // Example: "jabber:bob@host/home" gives username "bob", server "host", resource "home".
      // Without an "@", atIndex is -1, so the username is the whole string and the server is read
      // from index 0. "host/res" gives username "host/res", server "host", resource "res".
      if(atIndex > -1) {
          tmp = jid.substring(jabOffset,atIndex);
      }
      else {
        // We have a funny string we don't know how to deal with.
        tmp = jid;
      }

      this.username = tmp;

      // The search for "/" starts at the "@", so a "/" before it is never taken as the resource
      // separator.
      strOffset = jid.indexOf("/", atIndex);
      if (strOffset > -1) {
        tmp = jid.substring(atIndex + 1, strOffset);
        tmp2 = jid.substring(strOffset + 1);
      } else {
        tmp = jid.substring(atIndex + 1);
        tmp2 = "";
      }

      this.server = tmp;
      this.resource = tmp2;

      // status and show stay "" here, so isActive reports a parsed JID as active.
      this.nick = username;
  }


  /**
   * Only the exact string "unavailable" counts as inactive.
   */
  public boolean isActive() {
    if (show.equals("unavailable")) {
      return false;
    } else
      return true;
  }


  public void setStatus(String status, String show) {
    this.status = status;
    this.show = show;
  }

  public void setGroup(String group) {
    this.group = group;
  }

  public void setNick(String nick) {
    this.nick = nick;
  }
  
  public void setUsername(String user) {
    this.username = user;
  }
  
  public void setServer(String server) {
    this.server = server;
  }

  public String getStatus() {
    return status;
  }

  public String getShow() {
    return show;
  }

  public String getJID() {
    return username + "@" + server;
  }

  public String getUsername() {
    return username;
  }


  public String getNick() {
    if("".equals(nick))
      return username;
    else
      return nick;
  }

  public String getServer() {
    return server;
  }

  public String getGroup() {
    return group;
  }

  public String getResource() {
    return resource;
  }

  /**
   * Applies the same blank checks the six-argument constructor enforces by throwing.
   */
  public static boolean validJID(String serverName, String username) {
    if (serverName == null || serverName.trim().equals(""))
      return false;
    if (username == null || username.trim().equals(""))
      return false;
    return true;
  }

  /** returns true if the specified bits in mask are the same for this jid and jid j.
      bits that are 0 in the mask are ignored.
   */
  public boolean isEqual(JID j, int mask) {
    // Username and server are compared case-insensitively, while resource, nick and group are
    // case-sensitive. A mask of 0 matches any JID.
    if ((mask & MSK_USERNAME) > 0) {
      if (!this.getUsername().equalsIgnoreCase(j.getUsername())) {
        return false;
      }
    }
    if ((mask & MSK_SERVER) > 0) {
      if (!this.getServer().equalsIgnoreCase(j.getServer())) {
        return false;
      }
    }
    if ((mask & MSK_RESOURCE) > 0) {
      if (!this.getResource().equals(j.getResource())) {
        return false;
      }
    }
    if ((mask & MSK_NICKNAME) > 0) {
      if (!this.getNick().equals(j.getNick())) {
        return false;
      }
    }
    if ((mask & MSK_GROUP) > 0) {
      if (!this.getGroup().equals(j.getGroup())) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Always includes the "/", e.g. "bob@host/" when the resource is empty.
   */
  public String toString() {
      return getUsername() + "@" + getServer() + "/" + getResource();
  }


}  // JID
//******************************************************************************************************
