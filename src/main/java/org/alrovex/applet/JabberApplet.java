package org.alrovex.applet;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.alrovex.applet.awt.ListRosterComponent;
import org.alrovex.applet.communication.Constants;
import org.alrovex.applet.communication.IJabberClient;
import org.alrovex.applet.communication.IQItem;
import org.alrovex.applet.communication.JabberComm;
import org.alrovex.applet.tools.InputDialog;
import org.alrovex.applet.tools.MiniXMLParser;
import org.alrovex.applet.tools.StringCleanup;

/**
* Java Applet client for Jabber.  A Web browser based Instant Messaging client.
* <pre>
*		Chatting
*		Contact List
*		User Login
*		Create New Account
*		Request Agents Functionality
*		Contact Authorization/Subscription
*		Group Chat
*		Status Updates
* </pre>
* @see		JabberComm
* @see		MiniXMLParser
* @see		InputDialog
* @see		ListRosterComponent
**/
public class JabberApplet extends Applet implements Config, IJabberClient
{
	public		String 			VERSION_NUMBER 		="1.1.0.36";

	/**
	 * 3 means fresh or destroyed, 4 initialising, and 1 stopped. init() only tears down an earlier
	 * session when the state is not 3.
	 */
	public		static int			appletState					= 3;
	public 		static int			MAX_GROUP_CHAT_TRIES = 120;
				String			strGroupChatServer=  "conference.intranet.example";
				Hashtable		GroupChats			= new Hashtable();
				int				grpVersion				= 1;
				public static ChatWindows	 Chats;

	private		boolean				bDebug = true;  // set the debug status    
	private 	static boolean			bNetscapeSpecial = false;
	public 		static 	JabberComm 		moJabberComm  	= null;
	public		static  TestConnect	testConnect = null;
	private		Vector				vUnsubscribers 	= new Vector();

	// these offsets are used in with displaying child windows in slightly offset positions
	private		int					nDlgOffsetTop 	= 0;
	private		int					nDlgOffsetLeft  = 0;

	private		JIDList				rosterList = new JIDList();
	private		String				txtPassword = "";
	private 	boolean				autoLogonOnly = false;
	public 		JID					jidMe = new JID("@");
	public		Color				clientColor;
	Hashtable	agents = new Hashtable();		//Store the users agents
	private 	StringCleanup		moStringCleanup = new StringCleanup();	//To remove character entities

	private Properties props;
	private URL pollingURL = null;
	private String streamID = "";

	//for access to API
	private static JabberApplet _self = null;

  /**
   * Run
   */
  public void run() {
    init();
  }

	/**
	* Constructor of the JabberApplet Object, and sets default variables.
	* @see			org.alrovex.applet.JabberApplet
	**/ 
	public JabberApplet()
	{
	   // The instance built last is the one getAppletInstance() returns.
	   this._self = this;
	   this.setSize(400,500);
	}
	
	/**
	* Returns access to the JabberApplet, for API operation
	* @return		Instance of the JabberApplet
	*/
	public static JabberApplet getAppletInstance()
	{
		return(JabberApplet._self);
	}
	

  /**
   * Wrapper for setSize
   */
  public void setSize(int width, int height) {
    super.setSize(width,height);
    this.validate();
  }
  

  
  /**
   * Sets the user- and password-value
   * @param username username to set
   * @param txtPassword password to set
   */
	public void setUserPwd( String username, String txtPassword) {
	  // Credentials from the page are only accepted in autoLogonOnly mode, and they log on at
	  // once.
	  if( this.autoLogonOnly == true) {
	    this.txtPassword = txtPassword;
		  this.jidMe.setUsername( username); 					
			this.logonUser(this.jidMe.getUsername(), this.txtPassword);
	  }
	}

  /**
   * Sets the properties
   * @param params properties to be set
   */
	public void setProperties( Properties params) {
	  this.props = params;
	}

  /**
   * Returns the properties
   * @return properties
   */
	public Properties getProperties( ) {
	  return( this.props);
	}
	
	
  /**
   * Returns value of a parameter
   * @param name parametername
   * @return parametervalue
   */
	public String getParameter( String name) {
	  String result = null;
	  try {
	    // Without an applet stub, for example when started through run(), the base method throws
	    // NullPointerException. The supplied Properties are then used instead. A page parameter
	    // always wins over a property of the same name.
	    result = super.getParameter( name);
	  }
	  catch( NullPointerException e) {
	    ;
	  }
	  if( (result == null) && (this.getProperties() != null)) {
	    result = this.getProperties().getProperty( name);
	  }
	  return( result);
	}
	

	
	/**
	* Creates the list aka roster that shows all contacts and adds it to the applet.
	* @see			org.alrovex.applet.JIDList
	**/

  private void createContactsPanel() { 
	  // appletParamGet() turns a missing value into "", so equals() is never called on null.
	  final boolean	isAdvanced = !this.appletParamGet( this.getParameter( "toolbar")).equals( "none");

	  // Show the toolbar unless the toolbar parameter is "none".
	  final ListRosterComponent listRosterComp = new ListRosterComponent( this.rosterList);
	  listRosterComp.setProperties( props);
	  this.add( listRosterComp.getWrapper( isAdvanced));
	}
	

 

	/**
	* Parses an "r,g,b" string into the given array. Falls back to 195,195,195
	* if the string is missing or invalid.
	**/

	private void rgbInputParse( String _s, int[] rgb) {
		int j = 0;
		int k = 0;
		boolean flag = false;
		
		if( (_s != null) && (_s.length() > 0)) {
		  j = _s.indexOf(",");
		  k = _s.lastIndexOf(",");
			// Needs two different commas with text before the first. For example, "10,20,30" gives
			// 10,20,30. "10,20", ",1,2", "300,0,0" and "a,b,c" all fall back to 195,195,195,
			// including after a partial parse.
			if( (j > 0) && (k > j)) {
				try {
   				rgb[0] = ((Integer.valueOf(_s.substring(0, j))).intValue());
					rgb[1] = ((Integer.valueOf(_s.substring(j + 1, k))).intValue());
					rgb[2] = ((Integer.valueOf(_s.substring(k + 1, _s.length()))).intValue());
					if( (0 <= rgb[0]) && (rgb[0] <= 255) && (0 <= rgb[1]) && (rgb[1] <= 255) && (0 <= rgb[2]) && (rgb[2] <= 255)) {
						flag = true;
					}
				} catch(NumberFormatException numberformatexception) {
					flag = false;
				}
			}
		}
		if( !flag) {
			rgb[0] = 195;
			rgb[1] = 195;
			rgb[2] = 195;
		}
	}
	
	
	
	/**
	* Marks the applet as stopped and notes whether it runs in Netscape.
	**/

	public void stop()
	{
		this.appletState = 1;
		if(System.getProperty("java.vendor").indexOf("Netscape") > -1)
		{
			bNetscapeSpecial = true;
		}
	}
	
	
	
	/**
	* Marks the applet as destroyed and logs off.
	**/
	
	public void destroy()
	{
		this.appletState = 3;
		this.logOff();
		this.bNetscapeSpecial = false;
	}
	
	
	
 /**
  * Normalizes a parameter value: null, "undefined" or blank become "".
  */
	private String appletParamGet( String parameter) {
		String tmp = parameter;
		if( (tmp == null) || tmp.equals( "undefined") || (tmp.trim().length() == 0)) {
			tmp = "";
		}
		return( tmp);
	}

	
	
	/**
	 * An empty xmlhostname falls back to the code base host, or "" without a stub. Unlike
	 * xmlHost(), the value "-host-" is returned unchanged.
	 */
	private String getServer()
	{
	  String result = this.appletParamGet( this.getParameter( "xmlhostname"));
	  if( result.length() == 0) {
	    try {
	      result = this.getCodeBase().getHost();
	    }
	    catch( NullPointerException e) { result = ""; }
	  }
	  return( result);
	}
	
	
	/**
	 * Returns "" when xmlhostname is not set. Only the placeholder "-host-" is replaced by the
	 * code base host.
	 */
	private  String xmlHost()
	{
	  String result = this.appletParamGet( this.getParameter( "xmlhostname"));
	  if( (result.length() > 0) && result.equals("-host-")){
	    try {
        result = this.getCodeBase().getHost();
      }
      catch( NullPointerException e) { }
	  }
	  return( result);
	}

	
	
	/**
  * Reads all applet html parameters.
	**/
	private void appletParamsProcess() {
		int[] rgb = new int[3];
		
		this.rgbInputParse( this.getParameter( "defaultColor"), rgb);
		this.clientColor = new Color( rgb[0], rgb[1], rgb[2]);
		
		//Determine if this server supports group chat version 1 or version 2
		String vr = this.getParameter( "grpVersion");
		// No or an empty grpVersion parameter means version 2. A value that is not a number means
		// version 1.
		if( (vr != null) && (vr.length() != 0)) {
      try {
        this.grpVersion = Integer.parseInt( vr);
      }
      catch( NumberFormatException nfe) {
        this.grpVersion = 1;
      }
		}
		else {
		  this.grpVersion = 2;
		}
		this.setGrpChatServer( this.appletParamGet( this.getParameter( "grpServer")));
		
		String str = this.appletParamGet( this.getParameter( "user"));
		if( (str == null) || (str.length() == 0)) {
			str = "";
		}
		this.jidMe.setUsername( str);
		this.jidMe.setServer( this.getServer());
		
		str = this.appletParamGet( this.getParameter( "nick"));
		if( (str == null) || (str.length() == 0)) {
			this.jidMe.setNick( this.jidMe.getUsername());
		}
		else {
			this.jidMe.setNick( str.trim());
		}
		
		// The password is only overwritten when the page gives one, so setUserPwd() or a dialog
		// can supply it instead.
		str = this.appletParamGet( this.getParameter( "pwd"));
		if( str.length() != 0) {
			this.txtPassword = str;
		}
		
		str = this.appletParamGet( this.getParameter( "autoLogonOnly"));
		if( (str != null) && str.equalsIgnoreCase("TRUE")) {
			this.autoLogonOnly = true;
		}
		
		str = this.appletParamGet( this.getParameter( "pollingURL"));
		// Only a given parameter is appended to the code base. For example, "poll" gives code
		// base + "poll".
		if( str.length() != 0)
		{
			try {
			  this.pollingURL = new URL(this.getCodeBase().toString() + str);
			}
			catch(MalformedURLException e) {}
			catch(NullPointerException e) {}
		}
		
		str = this.appletParamGet( this.getParameter( "dbg")).toString();
		// Any non-empty dbg value turns debug on.
		if( str.length() > 0)
		{
			this.bDebug = true;
		}
	}


	
	/**
	* Triggered immediately after applet initialization.  This loads and instantiates
  * any JabberApplet global variables.
	**/
  public void init( ) {
   	// Re-initialising a live or stopped applet first logs off and resets the vendor flag through
   	// destroy().
   	if(this.appletState != 3) {
    	this.destroy();
    }
    this.appletState = 4;

		if(this.testConnect == null) {
			this.testConnect = new TestConnect();
		}
		
		// Must run before the UI is built: clientColor, grpVersion and the user, nick and password
		// values below all come from it.
		this.appletParamsProcess();			//to find all the parameters in the applet html code

		this.setFont( CLIENT_FONT);
		// After stop() under the vendor check, bNetscapeSpecial stays true until destroy(). A
		// restart then keeps the existing connection and UI instead of building new ones.
		if(!bNetscapeSpecial) {
			this.moJabberComm 		= new JabberComm( this);
			this.moJabberComm.setDebug(bDebug);
			this.setBackground( this.clientColor);										//background of applet
			this.setLayout(new GridLayout(1,1));
			this.Chats = new ChatWindows( this.clientColor);
			this.createContactsPanel();
			this.jidMe.setStatus("LoggedOff", "unavailable");

			// Automatic logon needs username, password and server all non-empty. Otherwise the
			// logon dialog is shown, which does nothing in autoLogonOnly mode, leaving
			// setUserPwd() as the only way in.
			if((this.jidMe.getUsername().length()>0) && (this.txtPassword.length()>0) && (this.jidMe.getServer().length()>0))
			{	
				this.logonUser(this.jidMe.getUsername(), this.txtPassword);
			}
			else
			{
				this.logonDialog();
			}
		}
  }


  /**
   * Wrapper for message box in InputDialog
   */
  private void msgDialogLaunch( String strCaption, String strMessage) {
    this.msgDialogLaunch( strCaption, strMessage, CLIENT_FONT);
  }


	/**
	* a quick function to launch the InputDialog box with an
	* OK button.
	* @see		InputDialog
	**/
	private void msgDialogLaunch( String strCaption, String strMessage, Font font) {
		InputDialog moMsgDialog;
		int[] dlgLoc;
		
		moMsgDialog = new InputDialog( this, this.clientColor, font, strCaption);
		// place the error dialog somewhere visible
		dlgLoc = new int[2];
		this.childWindowPlacement( dlgLoc, 400, 300);
		moMsgDialog.setLocation( dlgLoc[0], dlgLoc[1]);
		moMsgDialog.msgboxOK( strMessage);
	}
	

	/**
	* Sends a message to the given contact or group chat room.
	* Also specifies what type of message (chat or no-chat)
	* @param		jid is the receiver of the message.
	* @param		text is the message text string to be sent.
	* @see			ChatWindows
	* @see			JabberApplet
	**/
	
	public void msgSend(JID jid, String text)
	{
		String type = "";
		boolean find = this.Chats.find(jid);
		GroupChat groupChat = (GroupChat)this.GroupChats.get(jid.getUsername());
		
		// "chat" type is used only for an open window whose partner is online. Otherwise the type
		// stays empty. Room windows always go through groupChatMsg().
		if(find && groupChat == null)
		{
			type = "chat";
			if(!this.Chats.statusGet(jid).equalsIgnoreCase("online"))
			{
				type = "";
			}
		}
		if(groupChat != null)  
		{
			// SEND_SUCCEEDED means success throughout JabberComm. Anything else is treated as
			// failure.
			if(moJabberComm.groupChatMsg( jid.getUsername(), jid.getServer(), this.jidMe.getJID(), "", text) != Constants.SEND_SUCCEEDED)
			{
				this.msgDialogLaunch("Error Encountered", "Message not sent, please insure you're still connected.");
			}
		}
    else if(moJabberComm.sendMsg(jid.getUsername()+"@"+jid.getServer(), type, "", text, "") != Constants.SEND_SUCCEEDED)
		{
			this.msgDialogLaunch("Error Encountered", "Message not sent, please insure you're still connected.");
		}
	}
	
	

	/**
	* Called when a chat window closes. Leaves the group chat if the
	* window belongs to one.
	* @param		jid is the partner or room of the chat window.
	* @see			ChatWindows
	* @see			JabberApplet
	**/
	public void chatWindowClosing( JID jid) {
	  // Leaving the room also drops its entry from GroupChats and the contact list group named
	  // after it ("Room:<room>" in version 1), so later presence from that room is no longer
	  // treated as room presence.
	  Object obj = this.GroupChats.get( jid.getUsername());
	  if( obj != null) {
	    GroupChat groupChat = (GroupChat)obj;
	    groupChat.leave( this.moJabberComm);
	    this.GroupChats.remove( jid.getUsername());
	    this.rosterList.groupRemove( (this.grpVersion == 1 ? "Room:" : "") + jid.getUsername());
	  }

    this.Chats.closing( jid);
  }

	/**
	 * A room name starting with "." marks a room joined only to show its members in the contact
	 * list (see processXtraParam). No chat window is opened for such rooms.
	 */
	private boolean bUsingGroupChatAsRoster( JID jid) {
		if (jid.getJID().indexOf(".") == 0)  {
			return true;
		}
		else {
			return false;
		}
	}
	
	
	/**
	* Sends the changed presence to all joined group chats.
	* @param		arg is the new status of the user.
	* @see			ChatWindows
	* @see			JIDList
	* @see			JabberApplet
	**/
	public void groupChatPresence( String arg) {
	  Enumeration enumeration = this.GroupChats.keys();
	  GroupChat gc;
	  while( enumeration.hasMoreElements()) {
	    gc = (GroupChat)this.GroupChats.get( enumeration.nextElement());
      gc.presenceChange( this.moJabberComm, arg);
    }
	}

/*---------------------------------------------------------------#
	Group Chat
#---------------------------------------------------------------*/


	/**
	* Asks for a room to join, with an empty room name.
	* @see			ChatWindows
	* @see			JIDList
	* @see			JabberApplet
	**/
	public void groupChatPrompt() {
	  System.out.print("groupChatPromt Room nicht vorhanden");
	  this.groupChatPrompt( "");
	}


	/**
	* Asks for a room to join and the nickname to use there.
	* @see			ChatWindows
	* @see			JIDList
	* @see			JabberApplet
	**/
	public void groupChatPrompt( String room) {
	  System.out.print("groupChatPromt Room: "+room);
		InputDialog moGroupChatDialog;
		int[] dlgLoc;

		if( this.strGroupChatServer.length() == 0) {
		  this.msgDialogLaunch("Group Chat not supported", "The Group Chat module has not been installed for the " + this.jidMe.getServer() + " Jabber Server.");
		}
		else {
		  moGroupChatDialog = new InputDialog( this, this.clientColor, CLIENT_FONT, "Enter Chat Room");
		  moGroupChatDialog.addQuestion("Room Name (example: Shopping):", "Room", room, true, false, ":@ \"<>'&");
		  moGroupChatDialog.addQuestion("Nickname:", "Nick",  this.jidMe.getNick());
		  moGroupChatDialog.addButton("OK", "groupChatCreate");
		  moGroupChatDialog.setDefaultButton("OK");
		  moGroupChatDialog.addButton("Cancel");
		  dlgLoc = new int[2];
		  this.childWindowPlacement( dlgLoc, 240, 250);
		  moGroupChatDialog.setLocation( dlgLoc[0], dlgLoc[1]);
		  moGroupChatDialog.inputbox();
		}
	}


	/**
	* Joins the room entered in the group chat dialog.
	* @param xml represents the xml data sent from the client.
	* @see			ChatWindows
	* @see			JIDList
	* @see			JabberApplet
	**/
	public void groupChatCreate( String xml) {
	  System.out.print("groupChatCreate");
		MiniXMLParser moXMLParser = new MiniXMLParser();
		String  room;
		String  nick;
		String  password;
		
	  room	= moXMLParser.parseTag(xml, "Room");
		nick	= moXMLParser.parseTag(xml, "Nick");
		password	= "";

		// Both Room and Nick must be non-blank. Rooms joined from this dialog never carry a
		// password.
		if((nick.trim().length() != 0) && (room.trim().length() != 0)) {
			this.groupChatEnter( room, nick, password);
		}
		else {
			this.msgDialogLaunch("Invalid Entry", "Joining a groupchat requires both Room and Nickname inputs");
		}
	}



	/**
	* Joins the given room with the user's own nickname.
	* @param room is the name of the room.
	* @see			ChatWindows
	* @see			JIDList
	* @see			JabberApplet
	**/
	public void groupChatEnter( String room) {
	  System.out.print("groupChatEnter");
		this.groupChatEnter( room, this.jidMe.getNick(), "");
	}

	/**
	* Joins the given room, waiting for the conference server to be known first.
	**/
	public void groupChatEnter( String room, String nick, String password) {
		JID jidRoom = null;
		GroupChat groupChat = null;
		boolean failed = false;
		int tries = 0;
		
		// Waits up to 120 × 500 ms = 60 s for the conference server, which agentsProcessing() may
		// set after logon. An interruption ends the wait early. The join is attempted whatever the
		// server value is at that point.
		tries = MAX_GROUP_CHAT_TRIES;
		while((tries > 0) && (this.strGroupChatServer.length() == 0) && !failed) {
			try {
				Thread.currentThread().sleep(500);
				tries--;
			} 
			catch(Exception e) {
				failed = true;
			}
		}
    System.out.print( "GroupChatServer ="+this.strGroupChatServer+"\n");
		groupChat = new GroupChat( room, this.strGroupChatServer, nick, password, this.jidMe);
		jidRoom = new JID(room, this.strGroupChatServer);
		groupChat.join( this.moJabberComm);
		// GroupChats is keyed by the bare room name. Replies, presence and messages look the room
		// up by the username part of the sender's JID.
		this.GroupChats.put( room, groupChat);
		
		int dlgLoc[] = new int[2];
		this.childWindowPlacement( dlgLoc, 200, 200);
		System.out.print("The room jid = "+jidRoom.getJID());
		// A group chat window is keyed and titled by the room JID, whereas one-to-one windows use
		// the contact's nick (see startChat).
		this.Chats.startChatn( jidRoom.getJID(), this.jidMe, jidRoom, dlgLoc[0], dlgLoc[1], true);
	}
	


	/**
	* Closes the given group chat room.
	* @param room is the name of the room.
	* @see			ChatWindows
	* @see			JIDList
	* @see			JabberApplet
	**/
	public void groupChatDestroy( String room) {
		// Builds the room JID so that chatWindowClosing() finds the room by its username part.
		JID jidRoom = new JID(room + "@" + this.strGroupChatServer);
		this.chatWindowClosing( jidRoom);
	}
	

  
  /**
   * Wrapper for logon-dialog in InputDialog
   */
  public void logonDialog() {
    this.logonDialog( null);
  }

	public void logonDialog(String caption) {
		if(this.autoLogonOnly) {
		 	return;
		}
		InputDialog moLogonDialog;
		int[] dlgLoc;
		String sServer = this.getServer();
		
		
		// ask for the server only if none was given in the html
		if((sServer == null) || (sServer.length() == 0)) {
		  moLogonDialog = new InputDialog( this, this.clientColor, CLIENT_FONT, "Logon");
		  if((caption != null) && (caption.length() > 0)) {
		    moLogonDialog.addCaption( caption, true);
		  }
	    String username = this.jidMe.getUsername();
	    if( username == null) {
	      username = "";
      }
      moLogonDialog.addQuestion("Username:", "username", username, true, false, ":@ \"<>'&");
		  moLogonDialog.addQuestion("Password:", "password", "", true, true);
	  	moLogonDialog.addQuestion("Jabber Server:", "server", this.jidMe.getServer(), true, false);


		}
		else {
  			moLogonDialog = new InputDialog( this, this.clientColor, CLIENT_FONT, "Logon to "+xmlHost());
  			if((caption != null) && (caption.length() > 0)) {
  			 	moLogonDialog.addCaption( caption, true);
    	}
    		String username = this.jidMe.getUsername();
	    	if (username == null) {
	     		username = "";
    		}
    		moLogonDialog.addQuestion( "Username:", "username", username, true, false);
		  	moLogonDialog.addQuestion( "Password:", "password", "", true, true);
	  		moLogonDialog.addHidden( "server", sServer);
		}

		// The button actions name public methods of this class (logon, newAccount) that take the
		// dialog's xml string.
		moLogonDialog.addButton("Log On", "logon");
		moLogonDialog.setDefaultButton("Log On");
		moLogonDialog.addButton("Cancel");
		moLogonDialog.addButton( "New Account", "newAccount");
		dlgLoc = new int[2];
		this.childWindowPlacement(dlgLoc, 240, 250);
		moLogonDialog.setLocation(dlgLoc[0],dlgLoc[1]);
		moLogonDialog.inputbox();
	}

	
	
	
	/**
	* performs logonUser() with parameters extracted from the xml argument
	* string.
	* @param xml is the xmlstring from the InputDialog box. 
	* @see			InputDialog
	* @see			JabberApplet
	**/
	public void logon(String xml) {
	  MiniXMLParser moXMLParser = new MiniXMLParser();

		String server;
		String username;
		String password;
		server = moXMLParser.parseTag(xml, "server");
		// The server must be set before logonUser(), which connects to jidMe's server.
		this.jidMe.setServer( server);
		username = moXMLParser.parseTag(xml, "username");
		password = moXMLParser.parseTag(xml, "password");
		this.txtPassword = password;
		this.logonUser(username, password);
	}

	
	
	/**
	* Sets the username, password and Server fields from the xml cmd
	* string called from a typical InputDialog post.
	* @param xml The xml statement from the clientWindow post.
	* @see			JabberApplet
	* @see			InputDialog
	**/
	
	public void newAccount(String xml) {
	  MiniXMLParser moXMLParser = new MiniXMLParser();

		this.jidMe.setUsername( moXMLParser.parseTag(xml, "username"));
		this.txtPassword = moXMLParser.parseTag(xml, "password");
		this.jidMe.setServer( moXMLParser.parseTag( xml, "server"));
		this.createNewAccount( this.jidMe.getUsername(), this.txtPassword, this.jidMe.getServer());
	}

 public void newAccountDialogNoCaption(String str) {
  this.newAccountDialog(null);
 }

	public void newAccountDialog( String caption) {
		InputDialog		moNewAccountDialog;
		int[]			dlgLoc;
		
		moNewAccountDialog = new InputDialog( this, this.clientColor, CLIENT_FONT, "Create New Account");
		if( (caption != null) && (caption.length() > 0)) {
		  moNewAccountDialog.addCaption( caption);
	  }
		
		String username = this.jidMe.getUsername();
		String server = this.getServer();
		if(username == null) {
			username = "";
	  }
		moNewAccountDialog.addQuestion("Username:", "username", username, true, false);
		moNewAccountDialog.addQuestion("Password:", "password", "", true, true);
		if((server != null) && (server.length() != 0)) {	
			moNewAccountDialog.addQuestion("Jabber Server:", "server", server, false, false);
		}
		else {
		  moNewAccountDialog.addQuestion("Jabber Server:", "server", this.jidMe.getServer(), true, false);
		}

		moNewAccountDialog.addButton("OK", "newAccount");
		moNewAccountDialog.addButton("Cancel");
		// place the dialog somewhere visible
		dlgLoc = new int[2];
		this.childWindowPlacement(dlgLoc, 240, 250);
		moNewAccountDialog.setLocation( dlgLoc[0], dlgLoc[1]);
		moNewAccountDialog.inputbox();
	}
	
 

	/**
	* Resets the cursor to the default one.
	* @param xmlargs are not used.
	* @see			InputDialog
	* @see			JabberApplet
	**/
	private void setDefaultCursor(String xmlargs) {
		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
	
	
	

	/**
	* Computes a centered position for a child window, shifted a bit further
	* for every new window while it still fits on the screen.
	* @param dlgLoc receives the x and y position.
	* @see			InputDialog
	* @see			JabberApplet
	**/
	
	private void childWindowPlacement(int[] dlgLoc, int dlgWidth, int dlgHeight)
	{
	    // Centres the window on the screen, then shifts each new one by 20 px while it still fits.
	    // For example, on a 1024×768 screen a 240×250 dialog centres at (392,259), and the first
	    // call places it at (412,279). Once top + offset + height would exceed 768 (offset above
	    // 259), the offsets return to 0.
	    Dimension mainFrameSize = Toolkit.getDefaultToolkit().getScreenSize();
	    
	    int top = (mainFrameSize.getSize().height/2)-(dlgHeight/2);
	    int left = (mainFrameSize.getSize().width/2)-(dlgWidth/2);
	    
	    // increase the offsets so the windows don't overlapp each other
	    if(top + nDlgOffsetTop + dlgHeight <= mainFrameSize.getSize().height) {
		    if(left + nDlgOffsetLeft + dlgWidth <= mainFrameSize.getSize().width) {
	    		// The offset grows before it is used, so even the first window sits 20 px off
	    		// centre.
	    		nDlgOffsetTop += 20;
			    nDlgOffsetLeft += 20;
		    }
		    else {
		    	nDlgOffsetTop = 0;
			    nDlgOffsetLeft = 0;
		    }
		}
		else {
			nDlgOffsetTop = 0;
			nDlgOffsetLeft = 0;
	    }

	    dlgLoc[0] = left + nDlgOffsetLeft;
  	    dlgLoc[1] = top + nDlgOffsetTop;
	}

/*---------------------------------------------------------------#
	Logoff
#---------------------------------------------------------------*/
	
	/**
	* Logs off and disconnects from the jabber server, then clears the
	* chat windows and the contact list.
	* @see			JabberComm
	**/

	public void logOff() {
		// Must come first: disconnecting below closes the connection, and with testing still on,
		// connectionClosed() would start a reconnect.
		this.testConnect.testing( false);
		
		int ccode = this.moJabberComm.logoff();
		// SEND_FAILED is only logged. Disconnect and the local cleanup run regardless, so the UI
		// always ends in the LoggedOff state that isLoggedOff() checks.
		if( ccode == Constants.SEND_FAILED) {
		  System.out.println( "JabberApplet.logOff:connection logoff failed");
		}
		ccode = this.moJabberComm.disconnect();
		if( ccode == Constants.SEND_FAILED) {
		  System.out.println("JabberApplet.logOff:disconnect failed");
		}
		this.Chats.clearAll();
		this.rosterList.removeAll();
		this.jidMe.setStatus("LoggedOff", "unavailable");
	}


/*---------------------------------------------------------------#
	Buddy & Roster Information
#---------------------------------------------------------------*/

	private void launchURL( String path, String caption, String target) {
	  // An empty path means the page did not configure this link. Relative paths are resolved
	  // against the document base.
	  if( path.length() == 0) {
	    this.msgDialogLaunch( caption, "This function is not supported on the server hosting this jabber session.  Server hosting this session: "+this.jidMe.getServer());
		}
		else {
		  URL url = null;
		  try {
		    url = new URL( this.getDocumentBase(), path);
		    this.getAppletContext().showDocument( url, target);
		  }
		  catch( MalformedURLException e) {
		    ;
		  }
		}
	}



	/**
	* Shows the dialog for adding a new contact.
	* @see			InputDialog
	* @see			JabberComm
	**/
	public void presenceSubscribeInfo() {
		InputDialog moPresenceUpdateDialog;
		int[] dlgLoc;
		
		moPresenceUpdateDialog = new InputDialog( this, this.clientColor, CLIENT_FONT, "Add Contact");
		
		moPresenceUpdateDialog.addQuestion("Add a new contact to your list (example: jsmith@jabber.com)", "JID");
		moPresenceUpdateDialog.addQuestion("Nickname: (this name will appear in your contact list)", "Nick");
		moPresenceUpdateDialog.addQuestion("Group to add this contact to:", "Group", "Friends"); 
		moPresenceUpdateDialog.addButton("OK", "presenceSubscribe");
		moPresenceUpdateDialog.setDefaultButton("OK");
		moPresenceUpdateDialog.addButton("Cancel");
		
		// place the dialog somewhere visible
		dlgLoc = new int[2];
		this.childWindowPlacement( dlgLoc, 240, 250);
		moPresenceUpdateDialog.setLocation( dlgLoc[0], dlgLoc[1]);
		moPresenceUpdateDialog.inputbox();
	}
	

	/**
	* Shows the dialog for editing the selected contact.
	**/
	public void presenceUpdateInfo() {
		InputDialog moPresenceUpdateDialog;
		int[] dlgLoc;
		JID jid;
		
		if( rosterList.isJIDSelected() ) {
			jid = rosterList.getSelectedJID();
			jid.setGroup( rosterList.getGroupName( jid, JID.MSK_USERNAME+JID.MSK_SERVER));	
		}
		else {
			this.msgDialogLaunch("Error Encountered", "Please select a contact prior to attempting the function.");
			return;
		}
		
		moPresenceUpdateDialog = new InputDialog( this, this.clientColor, CLIENT_FONT, "Edit Contact");
		moPresenceUpdateDialog.addCaption("Edit this contact in your list:");
		moPresenceUpdateDialog.addCaption("Jabber ID: "+jid.getJID());
		moPresenceUpdateDialog.addHidden("JID", jid.getJID());
		moPresenceUpdateDialog.addQuestion("Nickname: ", "Nick", jid.getNick());		
		
		String str = jid.getGroup();
		if( str.length() == 0) {
			str = "Friends";
		}
		moPresenceUpdateDialog.addQuestion("Group to add this contact to:", "Group", str);
		moPresenceUpdateDialog.addButton("OK", "presenceSubscribe");
		moPresenceUpdateDialog.setDefaultButton("OK");
		moPresenceUpdateDialog.addButton("Cancel");
		
		// place the dialog somewhere visible
		dlgLoc = new int[2];
		this.childWindowPlacement( dlgLoc, 240, 250);
		moPresenceUpdateDialog.setLocation( dlgLoc[0], dlgLoc[1]);
		moPresenceUpdateDialog.inputbox();
	}
	
	
	
	/**
	* Shows the dialog for removing the selected contact.
	**/
	public void presenceUnsubscribeRequest() {
		InputDialog moPresenceUpdateDialog;
		int[] dlgLoc;
		JID jid;

		if(!rosterList.isGroupSelected() && rosterList.isJIDSelected()) {
			jid = rosterList.getSelectedJID();
		}
		else {
			this.msgDialogLaunch("Error Encountered","Please select a contact prior to attempting the function.");
			return;
		}
		
		moPresenceUpdateDialog = new InputDialog( this, this.clientColor, CLIENT_FONT, "Remove Contact");
		moPresenceUpdateDialog.addCaption("Remove this contact from your list:");
		moPresenceUpdateDialog.addCaption("Jabber ID: "+jid.getJID());
		moPresenceUpdateDialog.addHidden("JID", jid.getJID());	  		
		moPresenceUpdateDialog.addCaption("Nickname: "+jid.getNick());
		moPresenceUpdateDialog.addHidden("Nick", jid.getNick());
		moPresenceUpdateDialog.addButton("OK", "presenceUnsubscribe");
		moPresenceUpdateDialog.setDefaultButton("OK");
		moPresenceUpdateDialog.addButton("Cancel");
		
		// place the dialog somewhere visible
		dlgLoc = new int[2];
		this.childWindowPlacement(dlgLoc, 240, 220);	  
		moPresenceUpdateDialog.setLocation(dlgLoc[0], dlgLoc[1]);
		moPresenceUpdateDialog.inputbox();
	}
	


	/**
	* Starts a chat with the given contact directly if online, otherwise
	* informs about the contact's status first. Gateways are skipped.
	**/
	public void launchChat( JID jid) {
		InputDialog moChatDialog;
		int[] dlgLoc;
		
		// Gateway entries never open a chat. Online contacts open one at once, and do-not-disturb
		// contacts only get a notice.
		if(!this.rosterList.getGroupName(jid, JID.MSK_USERNAME+JID.MSK_SERVER).equals("~Gateways~")) {
		  moChatDialog = new InputDialog( this, this.clientColor, CLIENT_FONT, "Enter Chat Room");
		    if( (jid.getShow() == null) || jid.getShow().equals("")) {
					moChatDialog.addCaption(" ");
					moChatDialog.addCaption(jid.getNick() + " is currently offline. Messages will be stored until they come back online.");
				}
				else if( jid.getShow().equalsIgnoreCase( "online")) {
				  this.startChat("<JID>"+jid.getJID()+"</JID>"+"<Nick>"+jid.getNick()+"</Nick>");
					return;
				}
    		else if( jid.getShow().equalsIgnoreCase( "away")) {
					moChatDialog.addCaption(" ");
					moChatDialog.addCaption(jid.getNick() + " is currently Away. Messages will be displayed immediately.");
				}
				else if (jid.getShow().equalsIgnoreCase("xa")) {
					moChatDialog.addCaption(" ");
					moChatDialog.addCaption(jid.getNick() + " is currently Away. Messages will be displayed immediately.");
				}
				else if (jid.getShow().equalsIgnoreCase("dnd")) {
					this.msgDialogLaunch("Do Not Disturb", jid.getNick() + " is currently Do Not Disturb. Messages will NOT be delivered. Please try to contact them again when their status changes.");
					return;
	     	}
				else {
					moChatDialog.addCaption(" ");
					moChatDialog.addCaption(jid.getNick() + " is currently " + jid.getShow() + ". Messages will be displayed immediately.");
				}

			moChatDialog.addHidden("JID", jid.getJID());
			moChatDialog.addHidden("Nick", jid.getNick());

			moChatDialog.addButton("OK", "startChat");
			moChatDialog.setDefaultButton("OK");
			moChatDialog.addButton("Cancel");
			dlgLoc = new int[2];
			this.childWindowPlacement(dlgLoc, 240, 250);
			moChatDialog.setLocation(dlgLoc[0], dlgLoc[1]);
			moChatDialog.inputbox();
		}
	}


	/**
	* Opens a chat window for the contact given in the xml string.
	* @param xml holds the JID and Nick of the contact.
	* @see			InputDialog
	* @see			JabberComm
	**/
	public void startChat(String xml) {
		JID	jidBuddy = this.getJIDFromXML(xml);
		int	dlgLoc[] = new int[2];

		this.childWindowPlacement(dlgLoc, 200, 200);
		this.Chats.startChatn(jidBuddy.getNick(), this.jidMe, jidBuddy, dlgLoc[0], dlgLoc[1]);

	}


	public void newUserRegistration() {
		this.launchURL( this.appletParamGet( this.getParameter( "userReg")), "Create New Account", "_self");
	}


	public void launchHelp() {
		this.launchURL( this.appletParamGet( this.getParameter( "help")), "Jabber Applet Help", "_blank");
	}


	public void displayVersion() {
		this.msgDialogLaunch("Jabber Applet", "Version " +this.VERSION_NUMBER);
	}

	public void displayWhoami() {
		String sServer = this.xmlHost();

		if((sServer == null) || (sServer.equals(""))) {
			sServer = this.jidMe.getServer();
		}
		this.msgDialogLaunch("Who Am I", "In chat windows you are " + this.jidMe.getUsername() + ".  Your Jabber ID is " + this.jidMe.getUsername() + "@" + sServer);
	}


	/**
	* Toggles the debug i/o output.
	**/
	public void toggleDebug() {
		this.bDebug = !this.bDebug;
		this.moJabberComm.setDebug( this.bDebug);
		if( this.bDebug) {
  	System.out.println("Debug i/o on");
		}
		else {
		  System.out.println("Debug i/o off");
		}
	}




/*--------------------------------------------------------------------------*/
	
	private void agentsProcessing(String query) {
		String	jid = "";
		String	service = "";
	    MiniXMLParser moXMLParser = new MiniXMLParser();
	    MiniXMLParser moXMLParserSub = new MiniXMLParser();
		rosterList.getElementAt(0);
	    String strXML = moXMLParser.parseTag(query, "agent", true);
	    while( strXML.length() > 0) {
			jid = moXMLParserSub.parseTag( strXML, "jid");
			service = moXMLParserSub.parseTag( strXML, "service");
			
			// Runs once per agent, but the value does not depend on the agent. The result is that
			// the conference server is only reset when at least one agent is listed, and it then
			// overrides the grpServer parameter read at startup.
			this.strGroupChatServer = this.appletParamGet( this.getParameter( "conferenceserver"));
			if( strGroupChatServer.length() == 0) {
         strGroupChatServer = "conference.alrovex.org";
			}
			moXMLParserSub.parseTag( strXML, "name");
			
			// Conference services are kept out of the agents map, so they never appear as gateways
			// in the contact list.
			if(!service.equals("conference")) {
				this.agents.put(jid, service);
			}
      strXML = moXMLParser.parseNextTag( query, "agent", true);    
    }

		// Keep-alive testing starts only once agents arrived. The thread is started once, and
		// later logons only switch testing back on.
		this.testConnect.testing( true);
		if( !this.testConnect.getStarted()) {
			this.testConnect.start();
		}
	}
	
	/**
	* Logs the client onto the jabber server with just their username and password
	* @param sUsername is the username, anything from "@" on is dropped.
	* @param sPassword is the password.
	* @see			InputDialog
	* @see			JabberComm
	**/
	private boolean logonUser(String sUsername, String sPassword) {
        int nRetVal;

		// Anything from "@" on is dropped, so "alice@host" logs on as "alice" at jidMe's server.
		if( sUsername.indexOf("@") > -1) {
         sUsername = sUsername.substring(0, sUsername.indexOf("@"));
		}

		this.jidMe.setUsername( sUsername);
		this.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR));
		if( this.jidMe.getUsername().length() == 0) {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		  this.logonDialog();
			return( false);
		}
		System.out.println("Start of connect ...");

		// Begin the jabber session by connecting to the server.  This does 
		// not log on...
    String actualHost;
    if( (actualHost = this.xmlHost()).equals("")) {
      actualHost = this.jidMe.getServer();
    }
		this.streamID = "";
		// The domain is jidMe's server, while the socket goes to actualHost: the xmlhostname
		// parameter if set, else the same server.
		nRetVal = this.moJabberComm.connect( actualHost, this.jidMe.getServer(), DEFAULT_CONNECT_PORT, this.pollingURL);
		if ( nRetVal != Constants.SEND_SUCCEEDED)  {
      System.out.println("Connect failed ...");
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      this.msgDialogLaunch( "Error Encountered", "Problem connecting to the jabber server: " + actualHost);
			return( false);
		}
    // Connect has succeeded so logon now
		System.out.println("Connect succeeded ...");
		this.rosterList.removeAll();
		this.rosterList.insertElementAt("Please wait...", 0);
		
		// Do this since reading should be done on separate thread. Without a stream id after
		// 100 × 100 ms = 10 s, the logon fails.
		int tries = 100;
		while(this.streamID.equals("") && tries-- > 0) {
			  try {
			    Thread.currentThread().sleep( 100);
        }
        catch( Exception e) {
          System.out.println(e);
        }
		}
		
		nRetVal = this.streamID.equals("") ? Constants.UNABLE_TO_CONNECT : this.moJabberComm.logon( sUsername, sPassword, Config.RESOURCE, this.streamID);
		if((nRetVal != Constants.SEND_SUCCEEDED))
		{
			this.rosterList.removeAll();
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			this.logonDialog("Problem logging onto the jabber server with username: "+ this.jidMe.getUsername());
			return( false);
		}
    // Logon has succeeded,  request the agents
		nRetVal = this.moJabberComm.sendAgentsRequest( actualHost, "Agents");
    if( nRetVal != Constants.SEND_SUCCEEDED) {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      this.msgDialogLaunch( "Error Encountered", "Request Agents failed");
      // Logon itself succeeded, so true is returned even though no agents reply, and therefore no
      // roster, will follow.
      return( true);
	  }
		
		return true;
	}


	

	/**
	* Creates a new account on the current server.
	* @param username is the new username.
	* @param password is the new password.
	* @see			InputDialog
	* @see			JabberApplet
	**/
	private boolean createNewAccount( String username, String password) {
		return( this.createNewAccount( username, password, this.jidMe.getServer()));
	}



	/**
	* Creates a new account on the given server.
	* @param username is the new username.
	* @param password is the new password.
	* @param server is the jabber server.
	* @see			InputDialog
	* @see			JabberApplet
	**/
	private boolean createNewAccount( String username, String password, String server) {
		int nRetVal;
		
		// Need to handle if there is an @ symbol, we really want to only use the username
		if( username.indexOf("@") > -1) {
      username = username.substring(0, username.indexOf("@"));
		}

		// Before doing anything, check if all the input fields have values
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Collects the empty fields for the caption. For example, empty username and server give
		// "Invalid fields: Username,Jabber Server".
		boolean bInputProblem = false;
		StringBuffer textBuffer = new StringBuffer();
		if( username.length() == 0) {
			bInputProblem = true;
			textBuffer.append(" Username");
		}
		if( password.length() == 0) {
			if( bInputProblem) {
				textBuffer.append( ",");
			}
			else {
				bInputProblem = true;
			}
			textBuffer.append( " Password");
		}

		if( server.length() == 0) {
			if( bInputProblem) {
				textBuffer.append( ",");
			}
			else {
				bInputProblem = true;
			}
			textBuffer.append( "Jabber Server");
		}

		if( bInputProblem) {
		  this.newAccountDialog( "Invalid fields:" + textBuffer.toString());
			return( false);
		}
      System.out.println(" *** *** Connect to server");

		// Begin the jabber session by connecting to the server.  This does 
		// not log on...
		nRetVal = this.moJabberComm.connect( server, server, DEFAULT_CONNECT_PORT, this.pollingURL);
		if ( nRetVal != Constants.SEND_SUCCEEDED) {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		  this.msgDialogLaunch( "Error Encountered", "Problem connecting to the jabber server: " + this.jidMe.getServer());
			return( false);
		}
		System.out.println(" *** *** Create new account");

    // Connect has succeeded so create a new account now
    nRetVal = this.moJabberComm.createNewAccount( username, password, Config.RESOURCE);
		if( nRetVal != Constants.SEND_SUCCEEDED) {
		  this.rosterList.removeAll();
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		  this.msgDialogLaunch( "Error Encountered", "This username already exists - please try another name." + this.jidMe.getUsername());
			return( false);
		}
		return( true);
	}
	
	

/*--------------------------------------------------------------------------*/


	/**
	* Sends an unsubscribed presence to the given contact.
	**/
	public void presenceUnsubscribed(JID jid) {
    int nRetVal;    
		nRetVal = this.moJabberComm.sendPresence( jid.getJID(), "", "unsubscribed", "", "1", "");
		if( nRetVal != Constants.SEND_SUCCEEDED) {
  	  System.out.println( "failed unsubscribed");
		}
	}


	/**
	* Sets the status to available
	* @see			InputDialog
	* @see			JabberApplet
	**/
	public void presenceSetAvail() {
   	int nRetVal;    
    String status = "Online";
		// Rooms are told first. The local status changes only when the server accepted the
		// presence.
		this.groupChatPresence( status);
		nRetVal = this.moJabberComm.sendPresence( "", "", "", status, "1", "");
		if( nRetVal == Constants.SEND_SUCCEEDED) {
		  this.jidMe.setStatus("Available", "online");
    }
		else {
    	this.msgDialogLaunch("Error Encountered", "Problem informing the jabber server of our presence");
		}
	}


	/**
	* Sets the status to away and sends it to the server.
	* @see			JabberComm
	**/
	public void presenceSetUnavail() {
	    int nRetVal;

		this.groupChatPresence("Away");
		nRetVal = this.moJabberComm.sendPresence( "", "", "", "Away", "1", "away");
		if( nRetVal == Constants.SEND_SUCCEEDED) {
			this.jidMe.setStatus( "Away", "unavailable");
		}
    else {
      	this.msgDialogLaunch( "Error Encountered", "Problem informing the jabber server of our presence");
		}
	}
	



	/**
	* Subscribes the client to a new presence container
	* @param xml is the XMLString containing presence information
	* @see			InputDialog
	* @see			JabberComm
	**/
	public void presenceSubscribe(String xml) {
		JID jid = this.getJIDFromXML(xml);
		presenceSubscribe(jid);
	}

	public void presenceSubscribe(JID x) {
    int nRetVal;
	x.setNick( x.getNick().trim());

		// Subscribing to oneself is refused, with the full JIDs compared ignoring case.
		if( x.getJID().equalsIgnoreCase( this.jidMe.getJID())) {
		  this.msgDialogLaunch( "Invalid Entry", "Adding yourself to the contact list is not allowed.");
		}
		else {
		  nRetVal = this.moJabberComm.sendPresence( x.getJID(), "", "subscribe", "Normal Subscription Request", "1", "");
      if( nRetVal != Constants.SEND_SUCCEEDED) {
  			System.out.println( "failed sending subscribed presence");
      }

			// The roster entry is written even when the subscribe presence failed, and the failure
			// is only logged.
			nRetVal = this.moJabberComm.sendRosterSet( x.getJID(), x.getNick(), x.getGroup(), "subscribe");
      if( nRetVal != Constants.SEND_SUCCEEDED) {
  			System.out.println( "failed sendRosterSet");
      }
		}
	}

	/**
	* Adds a user to the roster and accepts the subscription.
	* @param x is the xml string describing the contact to be added.
	* @see			JIDList
	* @see			JabberApplet
	**/
	public void rosterAddUser(String x)
	{
		JID jid = this.getJIDFromXML(x);
		rosterAddUser(jid);
	}

	public void rosterAddUser(JID x)
	{
	    int nRetVal;
		
		// Accepting is mutual: subscribed, roster entry, then a subscribe back. Failures are only
		// logged.
		nRetVal = this.moJabberComm.sendPresence( x.getJID(), "", "subscribed", "", "1", "");
		if( nRetVal != Constants.SEND_SUCCEEDED)
		{
			System.out.println( "failed sending subscribed presence");
		}

		nRetVal = this.moJabberComm.sendRosterSet( x.getJID(), x.getNick(), x.getGroup());
        if( nRetVal != Constants.SEND_SUCCEEDED) {
      	  System.out.println( "failed sendRosterSet");
        }

		nRetVal = this.moJabberComm.sendPresence( x.getJID(), "", "subscribe", "", "1", "");
		if( nRetVal != Constants.SEND_SUCCEEDED)
		{
			System.out.println("failed sending subscribe back");
		}
	}

	public void declineSubscription(String x) {
		JID jid = this.getJIDFromXML(x);
		declineSubscription(jid);
	}

	public void declineSubscription(JID x) {
	    int nRetVal;
		// The roster entry is only removed locally when the unsubscribe also succeeded.
		nRetVal = this.moJabberComm.sendPresence(x.getJID(), this.jidMe.getJID(), "unsubscribed", "", "", "");
		if( nRetVal != Constants.SEND_SUCCEEDED)
		{
			this.msgDialogLaunch("Error Encountered", "Problem changing subscription");
		}
			
		nRetVal = moJabberComm.sendUnsubscribe(x.getJID(), x.getNick());
		if( nRetVal != Constants.SEND_SUCCEEDED) {
			this.msgDialogLaunch("Error Encountered", "Problem changing subscription");
		}
		else {
			this.rosterList.jidRemove( x, JID.MSK_USERNAME+JID.MSK_SERVER);
		}
	}
	
	/**
	* Unsubscribes from a contact and removes it from the contact list.
	* @param xml is the cmd xml string passed through the routines
	* @see			JabberComm
	* @see			JabberApplet
	**/

	public void presenceUnsubscribe(String xml) {
		JID jid = this.getJIDFromXML( xml);
		presenceUnsubscribe(jid);
	}
	
	public void presenceUnsubscribe(JID x) {
	    int nRetVal;
		
		nRetVal = moJabberComm.sendUnsubscribe(x.getJID(), x.getNick());
		if( nRetVal != Constants.SEND_SUCCEEDED) {
			this.msgDialogLaunch("Error Encountered", "Problem changing subscription");
		}
		else {
		  this.rosterList.jidRemove( x, JID.MSK_USERNAME+JID.MSK_SERVER);
    }
	}



	/**
	* Sends the message
	* @see			ChatWindows
	* @see			JabberApplet
	**/

	public void sendMessage() {	
		JID jidBuddy;
		if(rosterList.isJIDSelected()) {
			jidBuddy=(JID)rosterList.getSelectedItem();
			this.sendMessage(jidBuddy);
		}
	}
	public void sendMessage(JID buddy) {
			// Direct sends also go through launchChat(), so offline and do-not-disturb contacts
			// get the status notice first.
			this.launchChat(buddy);
	}


	/**
	* Enters the group chat named in the imgroup tag of the given xml.
	* @see			JabberComm
	* @see			JIDList
	**/
	
	private void processXtraParam( String xml) {
	  MiniXMLParser parser = new MiniXMLParser();
	  String group = parser.parseTag( xml, "imgroup", false);
    if( group.length() > 0) {
    	// For example, imgroup "sales" joins room ".sales". The leading dot makes
    	// bUsingGroupChatAsRoster() true, so the members land in the contact list without a chat
    	// window.
    	this.groupChatEnter(".".concat(group));
    }
	}

/*-----------------------------------------------------------*/

	public void infoQueryReceived(String sTo, String sFrom, String sId, String sType, 
										String sQuery, String sError, String sErrorCode) {
		System.out.println("infoQueryReceived: To: [" + sTo + "] From: [" + sFrom + "] ID: [" + sId + "] Type: [" + sType + "] Query: [" + sQuery + "] Error: [" + sError + "] Code: [" + sErrorCode + "]");
        int nRetVal;
		
		// Replies are dispatched by the id given when the request was sent: "Agents", "logon",
		// "Create New Account", "AppletRoster", the group chat ids, then plain roster items. The
		// order matters because the earlier branches return.
		if(sId.equals("Agents")) {
            // Create request to get the ROSTER
			this.agentsProcessing( sQuery);
            nRetVal = this.moJabberComm.sendRosterRequest( "AppletRoster");
            if( nRetVal != Constants.SEND_SUCCEEDED) {
          this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
          this.msgDialogLaunch( "Error Encountered", "Send Roster failed.");
  				return;
			}
			// Presence goes out only after the roster request was sent, and the xtra room is
			// entered last, when the conference server is known.
			this.presenceSetAvail();
			String param = this.appletParamGet( this.getParameter( "xtra"));
			if( (param != null) && (param.length() != 0)) {
			  this.processXtraParam( param);
			}
			return;
		}

		this.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR));

		if( sId != null && sId.equalsIgnoreCase("logon") && sErrorCode.equals("401")) {
			this.rosterList.removeAll();
			this.logonDialog("There was a problem with your username and/or password.");			
			return;
		}
		
		if( sId != null && sId.equalsIgnoreCase("Create New Account")) {
			// 409 means the name is taken. Any other reply is treated as success, and the new
			// account is logged on with the stored password.
			if( sErrorCode.equals("409")) {
        this.rosterList.removeAll();
  			this.newAccountDialog("This username already exists - please try another name.");
  			return;
  	  }
  	  else {
  			this.logonUser( this.jidMe.getUsername(), this.txtPassword);
  			this.msgDialogLaunch( "Create New Account", "Your account has been activated. Your new jabber address is: " + this.jidMe.getUsername() + "@" +  this.jidMe.getServer());
      }
			return;
		}
		
		if( sType != null && sType.equalsIgnoreCase( "ERROR")) {
			return;
		}

		if( sId != null && sId.equalsIgnoreCase("AppletRoster")) {
			System.out.print("iqRecived Roster 0\n\n\n");
			MiniXMLParser moXMLParser = new MiniXMLParser();
			String sJID = "";
			String sName ="";
			String sGroup = "";
			int		i = 0;
			sJID = moXMLParser.parseTag(sQuery, "jid", true);
			sName = moXMLParser.parseTag( sQuery, "name", true);
			sGroup = moXMLParser.parseTag( sQuery, "group");
			JID jid = new JID(sJID);
			// An entry is added only if no entry with the same username, server, resource and group
			// exists.
			while(sJID != "") {
				jid.setGroup( sGroup);
				jid.setNick( sName);
        if( this.rosterList.getJID( jid, JID.MSK_USERNAME+JID.MSK_SERVER+JID.MSK_RESOURCE+JID.MSK_GROUP) == null) {
				  this.rosterList.jidAdd( jid.getGroup(), jid);
        }
				System.out.print("iqReceived "+"1 sJID="+sJID+" sName="+sName+" sGroup="+sGroup+"\n");
				sJID = moXMLParser.parseNextTag( sQuery, "jid", true);
				sName = moXMLParser.parseNextTag( sQuery, "name", true);
				sGroup = moXMLParser.parseNextTag( sQuery, "group");
				jid = new JID(sJID);
			}
			return;
		}

		if( sQuery == null) {
			sQuery = "";		
		}

    String sCleanQuery = moStringCleanup.Cleanup( sQuery);
		// Parse the response to the info query																																														
	    MiniXMLParser moXMLParser = new MiniXMLParser();
        MiniXMLParser moXMLParserSub = new MiniXMLParser();
	    String strXML = "";
	    

      //It might be from the group chat part	    
	  JID jidFrom = new JID(sFrom);
	  GroupChat groupChat = (GroupChat)GroupChats.get(jidFrom.getUsername());
	  if(groupChat != null) {
	    // GroupChatJoin answers the join, and only the nick is sent next. GroupChatNick sends room
	    // presence and opens the window unless the room is used as a roster.
	    if(sId.equals("GroupChatJoin")) {
	      if( groupChat != null) {
          groupChat.nick( this.moJabberComm);
        }
        return;
      }
      
	    strXML = moXMLParser.parseTag(sCleanQuery, "item", true);
	    String res = moXMLParser.parseTag( strXML, "res", true);
	    String nick = moXMLParserSub.parseTag( sCleanQuery, "name", true);
	    if( nick.length() == 0) {
	      nick = moXMLParserSub.parseTag( sCleanQuery, "nick", true);
	    }
	    String sJID = moXMLParserSub.parseTag( sCleanQuery,"jid",true);
	    
	              if(sId.equals("GroupChatNick")) {
                  if(groupChat != null)  {
	                  groupChat.presence(this.moJabberComm,res);
                  }
	                  int dlgLoc[] = new int[2];
	                  this.childWindowPlacement(dlgLoc, 200, 200);
	                  if(!bUsingGroupChatAsRoster(jidFrom)) {
   	                  this.Chats.startChatn( jidFrom.getJID(), this.jidMe, jidFrom, dlgLoc[0], dlgLoc[1], true);
	                  }               
	              }
	     
          	  // add every listed room member that has a resource
          	  JID jidNick = new JID(sJID);
	    	    // Members are read until a jid without resource appears. Each one is listed under
	    	    // a group named after the room, with its nick as username, so room members can
	    	    // share the room server.
	    	    while(jidNick.getResource().length() > 0) {
				      	if( groupChat != null && nick.length()>0) {
                  groupChat.userJoin( jidNick.getResource(), nick);
			          }
				      	if(sJID.length()>0)  {
			 	        jidNick.setGroup(jidFrom.getUsername());
			 	        jidNick.setNick(nick);
			 	        jidNick.setUsername(jidNick.getNick());
			 	        jidNick.setServer(jidFrom.getServer());
          			if( this.rosterList.getJID( jidNick, JID.MSK_USERNAME+JID.MSK_SERVER+JID.MSK_RESOURCE+JID.MSK_GROUP) == null) {
				          this.rosterList.jidAdd( jidNick.getGroup(), jidNick);
        			  }
				        }

				      	sJID = moXMLParserSub.parseNextTag( sCleanQuery, "jid", true);
				  	  	nick = moXMLParserSub.parseNextTag( sCleanQuery, "name", true);
				     	if( nick.length() == 0) {
                		nick = moXMLParserSub.parseNextTag( sCleanQuery, "nick", true);
                	}
				      	jidNick = new JID(sJID);
				    }
              return;
	  }

	    if( sCleanQuery.length() == 0) {
	      // An empty reply to the RESOURCE request shows first-time hints instead of contacts.
	      if( sId.equals( Config.RESOURCE)) {
			    this.rosterList.removeAll();
          this.rosterList.add( "First Time User?");
      		this.rosterList.add( "1) Click User");
      		this.rosterList.add( "     from the Main Menu");
      		this.rosterList.add( "2) Click Add Contact");
      		this.rosterList.add( "3) Complete the form");
      		this.rosterList.add( "     to add a new contact");
      	}
        return;
      }
	    strXML = moXMLParser.parseTag( sCleanQuery, "item", true);
	    while( strXML.length() > 0)	{
		  IQItem item = new IQItem( strXML);

		       	// Items without a name whose server is a known agent are shown as gateways.
		       	// launchChat() skips that group.
		       	if(item.getName().equals("") && agents.containsKey( item.getServer())) {
				item.setNick((String)agents.get( item.getServer()));
				item.setName((String)agents.get( item.getServer()));
				item.setGroup("~Gateways~");

			}
		        if( item.getNick().length() == 0) {
			      item.setNick( item.getName()+"@"+item.getServer());
		      }
		      if( JID.validJID( item.getName(), item.getServer())) {
			      JID x = new JID( item.getName(), item.getServer(), item.getNick(), item.getGroup());

			// "remove" drops the contact. "none" with no pending ask is unsubscribed. Everything
			// else replaces the entry but keeps its last status, marked Pending while a subscribe
			// is outstanding.
			if( item.getSubscription().equals("remove")) {
	                  if( this.rosterList.getJID( x, JID.MSK_USERNAME+JID.MSK_SERVER) != null) {
		            this.rosterList.jidRemove( x, JID.MSK_USERNAME+JID.MSK_SERVER);
		          }
	              }
	             else if( item.getSubscription().equals("none") && item.getAsk().equals("")) {
		           this.presenceUnsubscribe(x);
		      }
		             else {
			           try {
                  if( item.getAsk().equals( "subscribe")) {
                    x.setStatus( "Pending", "pending");
                  }
				          JID xTemp = rosterList.getJID( x, JID.MSK_USERNAME + JID.MSK_SERVER);
                  if( xTemp != null) {
	              		x.setStatus( xTemp.getStatus(), xTemp.getShow());
			            this.rosterList.jidRemove( x, JID.MSK_USERNAME + JID.MSK_SERVER);
                  }
				          this.rosterList.jidAdd( item.getGroup(), x, false);
		            }
		           catch( RuntimeException e) {
			          }
              }
		      }
		      strXML = moXMLParser.parseNextTag( sCleanQuery, "item", true);
	      }
	      this.rosterList.display();
	}
	
	
	
	
	
	public void unsupportedTag(String tag, String content) {
		System.out.println("unsupported tag: " + tag);
	}
	

	

	public void msgReceived( String sFrom, String sType, String sSubject, String sBody, String sThread, String roomJID) {
		System.out.println("sFrom:" + sFrom + " sType:" + sType + " sThread:" + sThread + " sSubject:" + sSubject + " sBody:" + sBody + " roomJID" + roomJID);
 
		// An invitation is followed only for rooms on the current conference server. It is joined
		// with the username as nick and no password.
		if(roomJID != null)  {
			JID r = new JID(roomJID);
		       	if(!r.getServer().equalsIgnoreCase(this.strGroupChatServer)) {
		               return;
		       	}
			this.groupChatEnter(r.getUsername(), this.jidMe.getUsername(),null);
			return;
		}



		JID jid = new JID(sFrom);
		GroupChat gc = null;

		boolean isGroupChat = false;
		boolean isSystemMsg = false;

		if(sType.equals("groupchat")) {
			isGroupChat = true;
			gc = (GroupChat)GroupChats.get(jid.getUsername());
			if(gc == null) {
				// A groupchat message for an unknown room whose subject starts with "invite:"
				// opens the join dialog for that room instead of being shown.
				if(sSubject.indexOf("invite:") == 0) {
					this.groupChatPrompt(jid.getUsername());
					return;
				}
			}
			else if(jid.getResource().length() == 0) {
				isSystemMsg = true;
				jid.setNick("");
			}
			else {
			     // Our own messages echoed back by the room are dropped.
			     if(gc.getMyResource().equals(jid.getResource()))  { return; }
			     jid.setNick(gc.getNick(jid.getResource()));
			     System.out.println("Msg From Nick: "+jid.getNick());
			}	
		}

		if(!this.Chats.find(jid)) {
			JID xTemp = this.rosterList.getJID( jid, JID.MSK_USERNAME+JID.MSK_SERVER);
			if( xTemp == null) {
				// Unknown senders are added to "Friends". Senders without a username and roster
				// rooms are not added.
				if( jid.getUsername().length() == 0) {
					return;
        }
    			if(bUsingGroupChatAsRoster(jid)) {
	  			return;
    			}

				this.rosterList.jidAdd( "Friends", jid);
  				xTemp = jid;
          }
      		int dlgLoc[] = new int[2];
		  	this.childWindowPlacement(dlgLoc, 200, 200);
			if( isGroupChat) {
	    			if(!bUsingGroupChatAsRoster(xTemp)) {
					this.Chats.startChatn(xTemp.getJID(), this.jidMe, xTemp, dlgLoc[0], dlgLoc[1], true);
	    			}
			}
			else {
	  			this.Chats.startChatn(xTemp.getNick(), this.jidMe, xTemp, dlgLoc[0], dlgLoc[1]);
   			}
    		}
    
		if( isSystemMsg) {
			if( isGroupChat) {
				this.Chats.systemMsg(jid, this.moStringCleanup.Cleanup(sBody));
			}
      			else {
		  		this.Chats.statusSet(jid, this.moStringCleanup.Cleanup(sBody));
      			}
		}
		else {
      			this.Chats.msgReceived(jid, this.moStringCleanup.Cleanup(sBody));
    		}
	}
	
	

	
	public void presenceReceived(String sTo, String sFrom, String sType, String sStatus, String sPriority, String sShow, String sError, String sErrorCode) {
		System.out.println("presenceReceived:To:" + sTo + " From:" + sFrom + " Type:" + sType + " Status:" + sStatus + " Show:" + sShow + " Code:" + sErrorCode);
		JID p;
		GroupChat gc;

		if(sErrorCode.equals("401")) {
			return;
		}

		JID xFrom = new JID(sFrom);

		// Skip own status update
		if( xFrom.getJID().equals( this.jidMe.getJID())) {
			return;
		}
		gc = (GroupChat)GroupChats.get( xFrom.getUsername());
		// Typed presence, presence with neither status nor show, and anything from a joined room
		// are handled here. Other presence falls through to the plain status update at the end.
		if( sType != null && sType != "" || (sStatus == null && sShow == null) || gc != null) {
			if(sType.equals("subscribe")) {
		       	JID p1 = rosterList.getJID( xFrom, JID.MSK_USERNAME+JID.MSK_SERVER);
				// If the item already exists... by chance
		       	if(p1 != null) {
					p1.setGroup( this.rosterList.getGroupName( p1, JID.MSK_USERNAME+JID.MSK_SERVER));
					this.rosterAddUser( p1);
					return;
		  	}
				InputDialog moPresenceUpdateDialog;
				int[] dlgLoc;
		
				moPresenceUpdateDialog = new InputDialog( this, this.clientColor, CLIENT_FONT, "Add Contact");
				moPresenceUpdateDialog.addQuestion("Add contact to your list", "JID", xFrom.getJID(), false, false);
				moPresenceUpdateDialog.addQuestion("Nickname: (this name will appear in your contact list)", "Nick", xFrom.getNick());
				String str = xFrom.getGroup();
				if( str.length() == 0) {
					str = "Friends";
				}
				moPresenceUpdateDialog.addQuestion("Group to add this contact to:", "Group", str);
				// Accept and Decline call rosterAddUser() and declineSubscription() with the
				// dialog's JID, Nick and Group.
				moPresenceUpdateDialog.addButton("Accept", "rosterAddUser");
				moPresenceUpdateDialog.setDefaultButton("Accept");
				moPresenceUpdateDialog.addButton("Decline", "declineSubscription");
				
				// place the dialog somewhere visible
				dlgLoc = new int[2];
				this.childWindowPlacement(dlgLoc, 240, 220);
				moPresenceUpdateDialog.setLocation(dlgLoc[0],dlgLoc[1]);
				moPresenceUpdateDialog.inputbox();
			}
			else if( sType.equals("unsubscribe")) {
		         	JID p1 = this.rosterList.getJID( xFrom, JID.MSK_USERNAME+JID.MSK_SERVER);
		         	if( p1 != null) {
                  // The sender is remembered so that the "unsubscribed" that follows is not
                  // reported as a denied request.
                  this.vUnsubscribers.addElement( xFrom.getUsername()+"@"+xFrom.getServer());
  				this.msgDialogLaunch( "User Unsubscribe", p1.getUsername()+"@"+p1.getServer()+"\nis unsubscribing from your presence information"+"\nand is being dropped from your contact list.");
  	  		}
        	}
			else if(sType.equals("unsubscribed")) {
		        JID unsub = this.rosterList.getJID( xFrom, JID.MSK_USERNAME+JID.MSK_SERVER);
				if (this.vUnsubscribers.contains(xFrom.getJID())) {
					this.vUnsubscribers.removeElement(xFrom.getJID());
				}
				else {
                    String nbr = "\n";
					// The status "Not Found" means the address could not be reached or does not
					// exist.
					if (sStatus.equals("Not Found")) {
						msgDialogLaunch("User not found", "We were unable to add " + xFrom.getJID() + " to your contact list." + nbr + "Possible reasons:" + nbr  + "  (1) We were unable to contact the users " + "Jabber server." + nbr + "  (2) The Jabber address you supplied " + "does not exist.");
					}
					else {
            					msgDialogLaunch("Subscription Denied", (unsub != null ? unsub : xFrom).getJID() + " denied your subscription request.");
					}
				}
				if( this.rosterList.jidRemove( xFrom, JID.MSK_USERNAME+JID.MSK_SERVER)) {
				}
			}
			else if( gc != null && sType.equals( "unavailable")) {
				gc.userLeave( xFrom.getResource());
				// Version 1 rooms list members with the resource as username under "Room:<room>".
				// Version 2 rooms list members under the room name, and are removed by that group and the
				// resource.
				if( this.grpVersion == 1) {
				  xFrom.setGroup( "Room:"+ xFrom.getUsername());
				  xFrom.setNick( xFrom.getResource());
				  xFrom.setUsername( xFrom.getResource());
				  System.out.print("Room: unavailable jid="+xFrom.getJID()+" Group="+xFrom.getGroup()+"\n");
				  if( !this.rosterList.jidRemove( xFrom, JID.MSK_USERNAME+JID.MSK_GROUP+JID.MSK_SERVER)) {
            return;
          }
        }
				else {
  					xFrom.setGroup( xFrom.getUsername());
  					if( !this.rosterList.jidRemove( xFrom, JID.MSK_GROUP+JID.MSK_RESOURCE)) {
              return;
            }
        }
      }
      else if( !sType.equals("unavailable") && !sType.equals("error")) {
        // Presence from an agent without a username is listed under the agent's service name.
        if( xFrom.getUsername().length() == 0 && this.agents.containsKey( xFrom.getServer())) {
          xFrom.setUsername( (String)agents.get(xFrom.getServer()));
        }

        if( sStatus == null) {
          sStatus = "";
        }
        if( sStatus.equals("")) {
          sStatus = "Online";
        }
        sStatus = this.moStringCleanup.Cleanup(sStatus);
        if( gc != null)  {
          xFrom.setGroup( xFrom.getJID());
          // chat
          if( !(bUsingGroupChatAsRoster( xFrom))) {
            // Version 1 rooms send no member list, so a member is registered and listed on its
            // first presence.
            if( this.grpVersion == 1 && (gc.getNick( xFrom.getResource()) == null)) {
              gc.userJoin( xFrom.getResource(), xFrom.getResource());
              p = new JID( "@");
              p.setGroup( "Room:" + xFrom.getUsername());
              p.setNick( xFrom.getResource());
              p.setUsername( xFrom.getResource());
              p.setServer( xFrom.getServer());

              // Add the room member if it is not listed yet
    					if( this.rosterList.getJID( p, JID.MSK_USERNAME+JID.MSK_SERVER+JID.MSK_RESOURCE+JID.MSK_GROUP) == null) {
        					this.rosterList.jidAdd( p.getGroup(), p);
              }
            }
            xFrom.setNick( gc.getNick( xFrom.getResource()));
            // In rooms, show takes precedence over status text.
            if( sStatus == null || sShow != null) {
              sStatus = sShow;
            }
            if (sStatus == null || sStatus == "" ) {
              sStatus = "online";
            }
        
            this.Chats.grpstatusSet( xFrom,  sStatus);
            p = new JID("@");
            p.setGroup("Room:" + xFrom.getUsername());
            p.setNick(xFrom.getResource());
            p.setUsername(xFrom.getResource());
            p.setServer(xFrom.getServer());

            if( !this.rosterList.jidUpdate( p, sStatus, sShow, JID.MSK_USERNAME+JID.MSK_SERVER+JID.MSK_GROUP+JID.MSK_RESOURCE)) {
              return;
            }
          }
        }
        else {
          System.out.print( "objGroupChats == null ");
              // Not chat
          this.Chats.statusSet( xFrom, sStatus);
          if( !this.rosterList.jidUpdate( xFrom, sStatus, sShow, JID.MSK_USERNAME+JID.MSK_SERVER+JID.MSK_GROUP)) {
            return;
          }
        }
		  }
		  else {
  		  sStatus = this.moStringCleanup.Cleanup(sStatus);
  		  this.Chats.statusSet( xFrom, sStatus);
		    // Unavailable or error presence from outside a room marks the contact unavailable.
		    if( !this.rosterList.jidUpdate( xFrom, "", "unavailable", JID.MSK_USERNAME+JID.MSK_SERVER)) {
          return;
        }
	    }
      return;
     }
	    // Process as buddy information
  	    p = new JID(sFrom);
  	    if( sStatus == null || sStatus == "") {
  	      sStatus = "Online";
  	    }
  	    if( sShow == null || sShow == "") {
  	      sShow = "Online" ;
  	    }

  	    System.out.print("PresenceReceived "+"sStatus="+sStatus+" sShow="+sShow+" jid="+p.getJID()+"\n");
  	    if( !this.rosterList.jidUpdate( p, sStatus, sShow, JID.MSK_USERNAME+JID.MSK_SERVER)) {
          return;
        }

	}
	

	///////////////////////////////////////////////////////

	public void connectionClosed() {
		// Only reacts while testing is on. logOff() turns testing off first, so a deliberate
		// logoff does not trigger a reconnect.
		if(this.testConnect.testing()) {
			this.connectionTest();
		}
	}

	public void gotStreamID(String streamID) {
		this.streamID = streamID;
	}

	public void connectionTest() {
		// A single space is sent as a whitespace keep-alive, which the XMPP stream allows between
		// stanzas. If it cannot be sent, the session is rebuilt with the stored username and
		// password. Testing stays off until agentsProcessing() turns it on again after the new
		// logon.
		int result = moJabberComm.sendRawXML(" ");
    	if(result != Constants.SEND_SUCCEEDED) {
    		System.out.println("sendRawXML for connectionTest() failed");
    		this.testConnect.testing(false);	//No more testing until we re-connect and check vs. the new agents
			this.logOff();
			this.logonUser( this.jidMe.getUsername(), this.txtPassword);
    	}
	}

	/**
	* Received raw xml is ignored.
	* @see			IJabberClient
	**/


	public void rawXML(String str) {
	}

	public void error(String str) {
		System.out.println("XML error: "+str);
	}

	public String rosterListToXML()	{
		return rosterList.toXML( this.jidMe.getNick());
	}
	
	/**
	* Sends a group chat invite to the given user.
	**/
	public int inviteUser( String room, String jid, String reason) {
      // Version 1 invites carry our own JID as sender, and version 2 invites do not.
      if( this.grpVersion == 1) {
        return( this.moJabberComm.groupChatInvite( room, this.strGroupChatServer, jid, this.jidMe.getJID(), reason));
      }
      else {
				return( this.moJabberComm.groupChatInvite( room, this.strGroupChatServer, jid, reason));
      }
	}

	private JID getJIDFromXML( String xml) {
		MiniXMLParser moXMLParser = new MiniXMLParser();
		JID jid;
		String sJID;
		String sNick;
		String sGroup;
		sJID = moXMLParser.parseTag(xml, "JID");  
		sNick = moXMLParser.parseTag( xml, "Nick");
		sGroup = moXMLParser.parseTag( xml, "Group");
		// Reads the JID, Nick and Group fields every contact dialog posts.
		jid = new JID( sJID, sNick, sGroup, true);	
		
		return jid;
	}

	public boolean isDebug() {
		return bDebug;
	}

	public boolean isLoggedOff() {
		// "LoggedOff" is the status set by init() and logOff().
		String sStatus = this.jidMe.getStatus();
		return sStatus != null && sStatus.equals("LoggedOff");
	}

	public boolean isGroupChatting() {
		if( this.GroupChats.isEmpty()) 		return false;
		else 								return true;
	}

  /**
  * For setting advanced settings
  */
  public void advancedSettings() {
    InputDialog moSettingsDialog;
    int[] dlgLoc;
    
    moSettingsDialog = new InputDialog(this, this.clientColor, CLIENT_FONT, "Advanced Settings");
    moSettingsDialog.addQuestion("Conferencing Server: ", "Server",this.strGroupChatServer, true, false, ":@ \"<>'&");
	  moSettingsDialog.addButton("OK", "setGroupChatServer");
	  moSettingsDialog.setDefaultButton("OK");
	  moSettingsDialog.addButton("Cancel");
	  // place the dialog somewhere visible
	  dlgLoc = new int[2];
	  this.childWindowPlacement(dlgLoc, 240, 250);
	  moSettingsDialog.setLocation(dlgLoc[0],dlgLoc[1]);
	  moSettingsDialog.inputbox();
  }
  
  public void setGroupChatServer( String xml) {
    MiniXMLParser parser = new MiniXMLParser();
    String server = parser.parseTag( xml, "Server");
    // Empty input keeps the current conference server.
    if( server.length() > 0) {
      System.out.println( "New GroupChatServer: "+server);
      this.setGrpChatServer( server);
    }
  }

	public void setGrpChatServer(String grpChatServer) {
		this.strGroupChatServer = grpChatServer;
	}

	public int getGrpVersion() {
		return this.grpVersion;
	}
}
