package org.alrovex.applet.communication;

import java.net.URL;
import java.util.StringTokenizer;

import org.alrovex.applet.Config;
import org.alrovex.applet.JID;
import org.alrovex.applet.connection.Connection;
import org.alrovex.applet.connection.ConnectionState;
import org.alrovex.applet.connection.ContinuousConnection;
import org.alrovex.applet.connection.IConnectionClient;
import org.alrovex.applet.connection.PollingConnection;
import org.alrovex.applet.tools.SHA1;

/**
	Class to communicate to Jabber servers using either a continuous connection, 
	or a polling HTTP connection.
*/
public class JabberComm implements IConnectionClient
{
	// Client that receives the parsed messages
	private IJabberClient moClient = null;
	
	// Our connection object
	private Connection moConn = null;
	
	// XML parser
	private MiniJabberParser moJabberParser = null;
	
	// true to echo sent XML
	private boolean mbEchoXML = false;
	
	/**
	 * This is the closing tag of the stream opened in connect(); disconnect() and logoff() both
	 * send it.
	 */
	private static final String STREAM_END	= "</stream:stream>";
	private static final String DEFAULT_HOST= "alrovex.org";
	private static final int DEFAULT_PORT	= 5222;
	
	
	public JabberComm( IJabberClient newClient )
	{
		// Keep the client and create the parser
		moClient		= newClient;
		// The parser gets the same client, so parsed tags go straight to it and not back through
		// this class.
		moJabberParser	= new MiniJabberParser( newClient );
	}
	
	/**
		Sets mbEchoXML
		@param <code>bEcho</code>true if echo'ing
	*/
	public void setDebug( boolean bEcho )
	{
		mbEchoXML = bEcho;
	}
	
	/**
		Overloaded from IConnectionClient
	*/
	public void dataReceived( String sData )
	{
		// The raw text reaches the client before parsing, so the client sees it even when the
		// parser only buffers a partial tag.
		moClient.rawXML( sData );
	
		// Check against xml parser
		moJabberParser.ProcessJabber( sData, mbEchoXML );
	}
	
	
	/**
		Overloaded function from IConnectionClient
	*/
	public void connectionClosed()
	{		
		// Pass this along to our client
		moClient.connectionClosed();
		// The client is told the connection closed before this marker text is shown.
		moClient.rawXML( "\nDisconnected" );
	}

	/**
		Overloaded function from IConnectionClient
		Just pass it along
		@param <code>message</code> error message
	*/
	public void error( String message )
	{
		// Show the error as raw XML
		moClient.rawXML( message );	
		
		// send along error
		moClient.error( message );
	}		

	/**
	* Connects to the server and opens the stream
	* @param sServer server to connect to
	* @param sDomain domain for the stream
	* @param port port to connect to
	* @param codeBase base URL for the polling connection, or null
	* @return result of sendRawXML()
	*/
	public int connect( String sServer, String sDomain, int port, URL codeBase )
	{
		System.out.println( "Connecting to " + sServer + " / " + sDomain );
		// The stream header is built before the connection attempt. The domain is escaped because
		// it sits inside a double-quoted attribute.
		String sSendStream = "<?xml version=\"1.0\" ?><stream:stream " +
										  "to=\"" + escapeXML( sDomain ) + "\" " +
										  "xmlns=\"jabber:client\" " +
										  "xmlns:stream=\"http://etherx.alrovex.org/streams\">";
		// Try to create a connection
		if ( moConn != null )
			moConn.disconnect();
			
		// A new stream gets a new parser: the old one may still be busy with the callback that
		// called connect(), e.g. the reply to the new account, and it would block the new stream.
		moJabberParser = new MiniJabberParser( moClient );
		// First try continuous connection
		moConn = new ContinuousConnection( this );
		// start() must come before connect(). Only the OPEN state counts as connected.
		moConn.start();
		
		// If connected
		if ( moConn.connect( sServer, port ).state() == ConnectionState.OPEN )
			return sendRawXML( sSendStream );
		else
		{
			// Nulling the field makes sendRawXML() return NOT_CONNECTED until a later connect
			// succeeds.
			moConn.cleanup();
			moConn = null;
			
			// Didn't work to try polling
			if ( codeBase != null )
			{
				// The polling fallback is tried only when a codeBase is given. It uses the same
				// server and port.
				moConn = new PollingConnection( this, codeBase );
				moConn.start();					
				
				if ( moConn.connect( sServer, port ).state() == ConnectionState.OPEN )
				{
					return sendRawXML( sSendStream );										
				}
				else
				{
					moConn.cleanup();
					moConn = null;
				}
			}
		}
		
		// Reached when both attempts fail, or when the continuous attempt fails and there is no
		// codeBase. moConn is null here.
		return Constants.UNABLE_TO_CONNECT;			
	}
	
	/**
		Called to disconnect from the jabber server
	*/	
	public int disconnect()
	{
		if ( moConn != null )
		{	
			// The stream end is sent while the connection is still open, and the result of that
			// send is what this method returns. moConn is left non-null afterwards.
			int nSent = sendRawXML( STREAM_END );
			moConn.disconnect();
			moConn.stop();
			return nSent;
		}
		else
			return Constants.NOT_CONNECTED;
	}

	/**
		Called to login to jabber server
		@param name username
		@param password password
		@param resource resource
		@param streamId stream id received from the server
		@return result of sendRawXML()
	*/
	public int logon(String name, String password, String resource, String streamId )
	{
		// The digest is SHA-1 over streamId followed by the password, so the password itself is
		// never put in the logon XML. Any exception is printed, and the method then returns 0,
		// which equals none of the Constants codes.
		try
		{
			// Sha encode
			SHA1 sha = new SHA1();
			sha.init();			
			
			// Digest of stream id and password
			sha.updateASCII(streamId + password );
			
			// last part
			sha.finish();
	
			// Send this
			String sendLogon = "<iq id=\"logon\" type=\"set\"><query xmlns=\"jabber:iq:auth\"><username>" + 
							escapeXML( name ) + "</username>" +
							"<digest>" + sha.digout() + "</digest>" +
							"<resource>" + escapeXML( resource ) + "</resource></query></iq>"; 

			return sendRawXML( sendLogon );
		}
		catch ( Exception e )
		{
			System.out.println( e );
		}
		
		return 0;
	}

	/**
		Called to create a new account on username server
		@param name username
		@param password password
		@param resource name of resource
		@return result of sendRawXML()
	*/
	public int createNewAccount(String name, String password, String resource)
	{
		// try to create a new account
		String newAcct = "<iq id=\"Create New Account\" type=\"set\">" + 
			"<query xmlns=\"jabber:iq:register\">" +
			"<username>" + escapeXML( name ) + "</username>" + "<password>" + escapeXML( password ) + "</password>" +
			"<resource>" + escapeXML( resource ) + "</resource></query>" + "</iq>";
		// Here the password goes in escaped element text, not as a digest.
		return sendRawXML( newAcct );
	}


	/**
		Called to log off from the server by ending the stream
		@return result of sendRawXML()
	*/
	public int logoff()
	{
		// Unlike disconnect(), the connection stays open.
		return sendRawXML( STREAM_END );
	}

	/**
		Sends an available or unavailable presence
		@param bAvailable	true if setting available, false otherwise
		@return result of sendRawXML()
	*/
	public int setAvailable(boolean bAvailable )
	{
		String presenceStr = "";
		
		if( bAvailable ) 
			presenceStr = "available";
		else
			presenceStr = "unavailable";
				
		String setAvail = "<presence type='" + presenceStr + "'></presence>";
		return sendRawXML( setAvail );
	}

	/**
		Sends a presence message
		@param sTo to whom it is going
		@param sFrom from whom it is coming
		@param sType type of message
		@param sStatus status of recipient
		@param sPriority priority of recipient
		@param sShow show value
		@return result of sendRawXML()
	*/
	public int sendPresence( String sTo, String sFrom, String sType, String sStatus, String sPriority, String sShow )
	{
		// Start building the tag
		String sSend = "<presence";
										  
		// An empty string leaves out that attribute or element. Every argument must be non-null,
		// since length() is called on each.
		if ( sTo.length() > 0 )
			sSend += " to='" + escapeXML( sTo ) + "'";
			
		if ( sFrom.length() > 0 )
			sSend += " from='" + escapeXML( sFrom ) + "'";
			
		if ( sType.length() > 0 )
			sSend += " type='" + escapeXML( sType ) + "'";
		
		sSend += ">";
		
		if ( sStatus.length() > 0 )
			sSend += "<status>" + escapeXML( sStatus ) + "</status>";	
	
		if ( sPriority.length() > 0 )
			sSend += "<priority>" + escapeXML( sPriority ) + "</priority>";	
	
		if ( sShow.length() > 0 )
			sSend += "<show>" + escapeXML( sShow ) + "</show>";	
		sSend += "</presence>";	
																														
		return sendRawXML( sSend );						
	}
	
	
	/**
		Sends Jabber request for the rosters
		@param id the id representing the caller
	*/
	public int sendRosterRequest( String id )
	{
		String sendRoster = "";
		
		// The id is used as given; an empty id is sent as id="".
		sendRoster = "<iq type=\"get\" id=\"" + escapeXML( id ) + "\">" +
			 "<query xmlns=\"jabber:iq:roster\"/>" +
			 "</iq>";
			 
		// Get Roster
		return sendRawXML( sendRoster );						
	}
	
	/**
		Sets a roster item
		@param userID jid of the item
		@param username name of the item
		@param group group of the item, "Friends" if null
		@return result of sendRawXML()
	*/
	public int sendRosterSet( String userID, String username, String group )
	{
		// Only null becomes "Friends"; an empty group is sent as an empty group element.
		if (group == null)
		{ 
			group = "Friends"; 
		}
		
		// Create a set key message and send this
		String sendRosterSet = "<iq type=\"set\"><query xmlns=\"jabber:iq:roster\"><item jid=\"" + 
			escapeXML( userID ) + "\" name=\"" + escapeXML( username ) + "\"><group>" + escapeXML( group ) + "</group></item></query>" +
			"</iq>";
			
		return sendRawXML( sendRosterSet );
	}	

	/**
		Sends Jabber unsubscribe
		@param userID to whom it is going
		@param username to whom it is going
		@return result of sendRawXML()
	*/
	public int sendUnsubscribe(String userID, String username)
	{
		// subscription="remove" asks the server to drop this roster item.
		String sendUnsub = "<iq type=\"set\"><query xmlns=\"jabber:iq:roster\"><item jid=\"" + 
			escapeXML( userID ) + "\" name=\"" + escapeXML( username ) + "\" subscription=\"remove\"/>" +
			"</query>" + "</iq>";
			
		return sendRawXML( sendUnsub );
	}


	/**
		Sends a Jabber message
		@param sTo to whom it is going
		@param sType type of message
		@param sSubject subject
		@param sBody body
		@param sThread thread
		@return result of sendRawXML()
	*/
	public int sendMsg( String sTo, String sType, String sSubject, String sBody, String sThread )
	{
		// Create a init string for the forward message
		String sMsg = "<message to='" + escapeXML( sTo ) + "'";

		// The to attribute is always written, even when empty. Empty type, subject, body or thread
		// is left out, and null for any of these throws.
		if ( sType.length() > 0 )
			sMsg += " type='" + escapeXML( sType ) + "'";
														
		sMsg += ">";
		
		if ( sSubject.length() > 0 )
			sMsg += "<subject>" + escapeXML( sSubject ) + "</subject>";
	 		
	 	if ( sBody.length() > 0 )
			sMsg += "<body>" + escapeXML( sBody ) + "</body>";		        	 

	 	if ( sThread.length() > 0 )
			sMsg += "<thread>" + escapeXML( sThread ) + "</thread>";		        	 
						                 
		sMsg += "</message>";
							
	   	return sendRawXML( sMsg );
	}


	/**
		Puts user into a group chat
		@param id id to track in response
		@param room the chat room
		@param host hostname of where chat is
		@param myJid the caller's id
		@param nick nick to use in the room
		@return result of sendRawXML()
	*/
	public int groupChatJoin( String id, String room, String host, JID myJid, String nick )
	{
		String sSend = null;
		
		// Version 1 joins with a presence to room@host/nick. Any other version sends an iq get in
		// the jabber:iq:conference namespace to room@host.
		if ( moClient.getGrpVersion() == 1 )
		{
			sSend = "<presence " +
											  "to=\"" + escapeXML( room + "@" + host + "/" + nick ) + "\" " +
											  "from=\"" + escapeXML( myJid.getJID() + "/" + Config.RESOURCE ) + "\" " +
											  "id=\"" + escapeXML( getID( id ) ) + "\" " +
											   " type=\"available\"> <status>online</status>"+
										   "</presence>";											  
		}
		else
		{
			 sSend = "<iq type=\"get\" id=\"" + escapeXML( getID( id ) ) + "\" to=\"" + escapeXML( room + "@" + host ) + "\">" +
										"<query xmlns=\"jabber:iq:conference\"/>" +
										"</iq>";
		}
			
		return sendRawXML( sSend );
	}
	

	/**
		Sends nickname for the group chat
		@param id what user id to tag message with
		@param room room to set nick for
		@param host host for group chat
		@param nicks comma separated nicks to set
		@param secret secret code for this
		@param bUseCant not used
		@return result of sendRawXML()
	*/
	public int groupChatNick( String id, String room, String host, String nicks, String secret, boolean bUseCant )
	{
		// StringTokenizer skips empty tokens, so "a,,b" yields two nick elements and an empty
		// nicks string yields none. secret must be non-null.
		String sendNick = "<iq type=\"get\" id=\"" + escapeXML( getID( id ) ) + "\" to=\"" + escapeXML( room + "@" + host ) + "\">" +
		                "<query xmlns=\"jabber:iq:conference\">";
		                
		// Put on nicks
		StringTokenizer st = new StringTokenizer( nicks, "," );
		
		while ( st.hasMoreTokens() )
			sendNick += "<nick>" + escapeXML( st.nextToken() ) + "</nick>";	
			                
		                	
		if ( secret.length() > 0 )
			sendNick += "<secret>" + escapeXML( secret ) + "</secret>";
			
		sendNick += "</query></iq>";							
		return sendRawXML( sendNick );
	}

	/**
		Enters the group chat
		@param id tack message with this id
		@param room room name
		@param host host entering room
		@param nick nick to use
		@param nicks comma separated nicks for the conference query
		@return result of sendRawXML()
	*/
	public int groupChatEnter( String id, String room, String host, String nick, String nicks )
	{
		String sSend = "<iq type=\"set\" id=\"" + escapeXML( getID( id ) ) + "\" to=\"" + escapeXML( room + "@" + host ) + "\">" +
		                "<query xmlns=\"jabber:iq:conference\">";
		
		// Put on nicks
		StringTokenizer st = new StringTokenizer( nicks, "," );
		
		while ( st.hasMoreTokens() )
			sSend += "<nick>" + escapeXML( st.nextToken() ) + "</nick>";	
	                	
		sSend += "</query></iq>";
							
		// The presence to room@host/nick goes out first. The iq set is sent only if that presence
		// succeeded; otherwise SEND_FAILED is returned and no iq is sent.
		if ( sendPresence( room + "@" + host + "/" + nick, "", "", "", "", "" ) == Constants.SEND_SUCCEEDED )
			return sendRawXML( sSend );
		else
		{
			System.out.println( "Trouble with groupChatEnter" );
			return Constants.SEND_FAILED;
		}															
	}
	
	
	/**
		Leaves the group chat
		@param room group chat room to leave
		@param host host to leave from
		@param nick nick to use when leaving 
		@return result of sendRawXML()
	*/
	public int groupChatLeave( String room, String host, String nick )
	{
		String sSend = room + "@" + host + "/" + nick;
		// An unavailable presence to room@host/nick; nothing is sent to the server otherwise.
		return sendPresence( sSend, "", "unavailable", "", "", "" );
	}
	
	/**
		Subscribes to the group chat
		@param room group chat room
		@param host host for the chat 
		@param nick nick for sbscriber
		@return result of sendRawXML()
	*/
	public int groupChatSubscribe( String room, String host, String nick )
	{
		String sSend = room + "@" + host + "/" + nick;
		return sendPresence( sSend, "", "", "", "", "" );
	}	
	
	/**
		Invite user to the group chat
		@param room chat room for the invitation
		@param host host for the chat
		@param invitee the person being invited
		@param reason reason for the invitation
		@return result of sendRawXML()
	*/
	public int groupChatInvite( String room, String host, String invitee, String reason )
	{
		// The invitee travels in the subject as "invite:" plus the name, and the reason is the
		// body. No message type is set.
		return sendMsg( room + "@" + host, "", "invite:" + invitee, reason, "" );
	}
											   
	/**
		Invite user to the group chat with a jabber:x:conference tag
		@param room to room to invite to
		@param host host for chat
		@param to recipient
		@param from sender
		@param body body of message
		@return result of sendRawXML()
	*/
	public int groupChatInvite(String room, String host, String to, String from, String body)
	{
		// xml to invite
		String sSend = "<message to='" + escapeXML( to ) + "' from='" + escapeXML( from ) + "' >" +
		"<x xmlns='jabber:x:conference' jid='" + escapeXML( room + "@" + host ) + "' />" +
		"<body>" + escapeXML( body ) + "</body></message>";
	
		return sendRawXML( sSend );		
	}
	
	
	/**
		Sends a message in the group chat
		@param sTo to which group chat room
		@param sHost which host for the chat
		@param sFrom the sender's jid
		@param sNick not used
		@param sBody the message body
		@return result of sendRawXML()
	*/
	public int groupChatMsg( String sTo, String sHost, String sFrom, String sNick, String sBody )
	{
		// The subject is always empty
		String sSubject = "";
		
		// Create a init string for the forward message
		String sSend = "<message to='" + escapeXML( sTo + "@" + sHost ) + "' from='" + escapeXML( sFrom + "/" + Config.RESOURCE ) + "'";
		// sSubject is always empty, so the subject check below never adds an element, and sNick is
		// not used in the message.
		sSend += " type='groupchat'>";
		
		if ( sSubject.length() > 0 )
			sSend += "<subject>" + escapeXML( sSubject ) + "</subject>";
	 		
	 	if ( sBody.length() > 0 )
			sSend += "<body>" + escapeXML( sBody ) + "</body>";		        	 
		
		sSend += "</message>";
							
	   	return sendRawXML( sSend );
	}
	
	
	/**
		Sends a private message in the group chat
		@param sTo to which group chat room
		@param sHost which host for the chat
		@param sSubject what subject
		@param sBody the message body
		@param sNick nick for the private message
		@return result of sendRawXML()
	*/
	public int groupChatMsgPrivate( String sTo, String sHost, String sSubject, String sBody, String sNick )
	{
		// A private room message is a "chat" message to the full room@host/nick address.
		return sendMsg( sTo + "@" + sHost + "/" + sNick, "chat", sSubject, sBody, "" );
	}
	
	public int sendRosterSet(String userID, String username, String sGroup, String sInviteU )
	{
		if (sGroup == null)
		{ 
			sGroup = "Friends"; 
		}
		
		// Create a set key message and send this
		String sendRosterSet = "<iq type=\"set\"><query xmlns=\"jabber:iq:roster\"><item jid=\"" + 
			escapeXML( userID ) + "\" name=\"" + escapeXML( username ) + "\" ask=\"" + escapeXML( sInviteU ) + "\"><group>" + escapeXML( sGroup ) + "</group></item></query>" +
			"</iq>";
			
		return sendRawXML( sendRosterSet );
	}	

	/**
		Sends request to get available agents from a server
		@param userID to whom it is going
		@param id id to help id request
		@return result of sendRawXML()
	*/
	public int sendAgentsRequest(String userID, String id )
	{
		// Create a get agent key message and send this
		String sendAgents = "<iq id=\"" + escapeXML( id ) + "\" type=\"get\" to=\"" + escapeXML( userID ) + "\">" +
			"<query xmlns=\"jabber:iq:agents\"/>" +
			"</iq>";

		return sendRawXML( sendAgents );
	}

/********************************************************************************************************************/
											  
	/**
		Actual workhorse to send the xml to the server and/or display the results
		@param sXML what xml to send
		@return error code
	*/
	public int sendRawXML( String sXML )
	{
		// With no connection, nothing is echoed and the client is not called.
		int nError = Constants.SEND_SUCCEEDED;
		if (moConn == null)
		{
			System.out.println( "JabberComm.sendRawXML() called but not connected" );
			return Constants.NOT_CONNECTED;
		}
	
		if ( mbEchoXML )
			System.out.println( "SENT: " + sXML );
		
		// Send to server
		boolean bSent = moConn.send( sXML );
	
		if ( mbEchoXML )
		{
			// The markers set outgoing XML apart from incoming data in the client's raw view.
			sXML = "\n==>\n" + sXML + "\n<==\n";
			moClient.rawXML( sXML );
		}
		
		if ( bSent )
			nError = Constants.SEND_SUCCEEDED;
		else
		{
			nError = Constants.SEND_FAILED;
			System.out.println( "JabberComm.sendRawXML() failed" );
		}
		
		return nError;
	}
	
	private static String escapeXML( String s )
	{
		// null is returned unchanged, so a caller that concatenates it gets the text "null".
		if ( s == null )
			return s;
		
		// The buffer is sized to the input length and grows as entities are added.
		StringBuffer sb = new StringBuffer( s.length() );
		
		for ( int i = 0; i < s.length(); i++ )
		{
			char c = s.charAt( i );
			
			switch ( c )
			{
				// Each input char is handled once, so an existing "&amp;" becomes "&amp;amp;" and
				// is never left as is.
				case '&':	sb.append( "&amp;" );	break;
				case '<':	sb.append( "&lt;" );	break;
				case '>':	sb.append( "&gt;" );	break;
				// Both quote characters are escaped because the builders above use both ' and " to
				// delimit attributes.
				case '"':	sb.append( "&quot;" );	break;
				case '\'':	sb.append( "&apos;" );	break;
				default:	sb.append( c );
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * A non-empty id is returned unchanged. An empty id becomes a random number from 1000 to
	 * 10999: random() is in [0,1), times 10000 plus 1000 is [1000,11000), and the int cast
	 * truncates. Two calls can give the same number. A null id throws.
	 */
	private String getID( String sID )
	{
		String sGoodID = "";
	
		// If not blank, send back what was sent
		if ( sID.length() > 0 )
			sGoodID = sID;
		else		
		{
			//unique id
			sGoodID += (int) ( Math.random() * 10000.0 + 1000 );
		}
		
		return sGoodID;
	}
}
