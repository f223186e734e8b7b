/*
 * Holds the applet's shared constants: interface fields are implicitly public, static and final.
 * Most are user-facing labels and messages, and the rest are a font, a port, toolbar rectangles
 * and a per-load resource name. RESOURCE is computed once, when the interface is initialised. It
 * appends a random int to a fixed prefix, so separate loads normally get different resource names.
 */
package org.alrovex.applet;

import java.awt.Font;
import java.awt.Rectangle;
import java.util.Random;

//*****************************************************************************************************
/*
 *  Config contains constant literals and sizes etc.
 *
 */
public interface Config {

  //** CLIENT VALUES			********************** **** ****
  static final Random randomizerObj = new Random();
  /**
   * Label text with tilde delimiters, unlike the plain labels around it.
   */
  static final String Transports = "~Gateways~";
  /**
   * Passed by ChatWindows to each MsgChat it opens.
   */
  static final Font CLIENT_FONT = new Font("Dialog", Font.PLAIN, 12);
  /**
   * 5222 is the standard XMPP client-to-server port.
   */
  static final public int DEFAULT_CONNECT_PORT = 5222;
  /**
   * nextInt can be negative, so a value of -42 gives "JabberApplet-42", while 42 gives
   * "JabberApplet42".
   */
  static final public String RESOURCE = new StringBuffer("JabberApplet").append(randomizerObj.nextInt()).toString();

  //****** GENERIC ITEMS						*******************************************
  static final String FRIENDS = "Friends";
  static final String JABBER_ADDRESS = "Jabber Address";
  static final String NICKNAME = "Nickname";
  static final String GROUP = "Join Group Chat";
  static final String PROBLEM_ERROR = "Error Encountered";
  /**
   * Ends in a colon and space, so a detail such as the server name can be appended.
   */
  static final String PROBLEM_CONNECT = "Problem connecting to the jabber server: ";
  /**
   * Ends in a colon and space, so the username can be appended.
   */
  static final String PROBLEM_LOGON = "Problem logging onto the jabber server with username: ";
  static final String PROBLEM_AUTH = "There was a problem with your username and/or password.";
  static final String PROBLEM_SET_STATUS = "Problem informing the jabber server of our presence";
  static final String PROBLEM_MODIFY_SUBSCRIBE = "Problem changing subscription";
  static final String PROBLEM_REGISTER = "This username already exists - please try another name.";

//****** TOOL BAR ITEMS						*******************************************
  static final String TOOLBAR = "Jabber   User   Help";
  /**
   * The three toolbar rectangles share y = 0 and height 20. Jabber spans x 0 to 40, User 45 to 75
   * and Help 81 to 111, leaving gaps of 5 and 6 pixels.
   */
  static final Rectangle JABBER_RECT = new Rectangle(0,0,40,20);
  static final Rectangle USER_RECT = new Rectangle(45,0,30,20);
  static final Rectangle HELP_RECT = new Rectangle(81,0,30,20);

//****** LOG-ON SCREEN						*******************************************
  static final String CREATE_NEW_ACCOUNT = "Create New Account";
  static final String LOG_OFF = "Log Off";
  static final String LOGON = "logon";
  /**
   * AVAIL and UNAVAIL are the two presence labels, and UNAVAIL reads "Away".
   */
  static final String AVAIL = "Available";
  static final String UNAVAIL = "Away";
  /**
   * Written without a space, unlike LOG_OFF and MSG_LOGGED_OFF.
   */
  static final String LOGGED_OFF = "LoggedOff";

//****** CONTROL PANEL			***************************************************************
  static final String SEND_MSG = "Send Message";
  static final String GROUP_CHAT = "Group Chat";
  static final String ADD_USER = "Add Contact";
  static final String EDIT_USER = "Edit Contact";
  static final String REMOVE_USER = "Remove Contact";
  static final String HELP = "Help Topics";
  static final String HELP_HELP = "Help";
  static final String ABOUT = "About Jabber";
  static final String VERSION = "Version";
  static final String WHOAMI = "Who Am I";
  static final String ADVANCED = "Advanced Settings";

//*****************  GENERIC BUTTONS 				****************************************************
  static final String OK = "OK";
  static final String CANCEL = "Cancel";
  static final String SEND = "Send";

  //****** NEW USER SCREEN						*******************************************
  static final String NEW_USER = "New User";
  static final String NEW_ACCOUNT = "New Account";
  static final String SIGN_ON = "Log On";
  static final String USERNAME = "Username";
  static final String PASSWORD = "Password";
  static final String JABBER_SERVER = "Jabber Server";
  static final String NEW_USER_REGISTRATION = "Create New Account";
  /**
   * Ends in a colon and space so the new address can be appended.
   */
  static final String NEW_USER_REGISTRED = "Your account has been activated. Your new jabber address is: ";
  static final String MSG_CONNECTED = "Connected to server";
  static final String MSG_SIGNON_WAIT = "Waiting for signon ack";
  static final String MSG_CONNECTING = "Connecting to server";
  static final String MSG_CONNECT_PROBLEMS = "Unable to connect to server";
  static final String MSG_LOGGED_OFF = "Logged off server";
  static final String MSG_NOUSERNAME = "No username";
  static final String MSG_ENTER_USERNAME_PASSWORD = "Please enter your username and password";
  static final String MSG_NOUSERS = "No users in your list";
  static final String MSG_NOUSERS_DETAIL = "Prior to pressing the send button you must have at least one person in your list.";
  /**
   * Shares its title with MSG_NOUSERS, so only the detail text tells the two cases apart.
   */
  static final String MSG_USER_NOT_SELECTED = "No users in your list";
  static final String MSG_USER_NOT_SELECTED_DETAIL = "Prior to pressing the send button you must select a person to chat with.";
  static final String PLEASE_TRY_AGAIN = "Please try again.";
  static final String MSG_SEND_ROSTER_FAIL = "Send Roster failed.";
  static final String MSG_NOT_SENT = "Message not sent, please insure you're still connected.";
  /**
   * The text carries no trailing space, so any name joined to it needs its own separator.
   */
  static final String CHAT_WITH = "Chat with";
  static final String CHAT = "Chat";
  static final String CHAT_TIME = "Time";
  //*****************************************************************************************************

} // interface Config
//*****************************************************************************************************
