package org.alrovex.applet.communication;

/**
	Interface
	Represents the defined interface that the Jabber communication classes call to
	notify the client of incoming messages.
 */
public interface IJabberClient
{
	/**
		Notifies client of incoming messages
		@param <code>sFrom</code>sender's Jabber name
		@param <code>sType</code>Jabber message type
		@param <code>sSubject</code>message subject
		@param <code>sBody</code>message body
		@param <code>sThread</code>message thread
		@param <code>sX</code>conference jid from a jabber:x:conference tag, or null
	*/
	public void msgReceived( String sFrom, String sType, String sSubject, String sBody, String sThread, String sX );

	/**
		Notifies of a Jabber Roster presence message
		@param <code>sTo</code>who the message is to
		@param <code>sFrom</code>who the message is from
		@param <code>sType</code>the type of message
		@param <code>sStatus</code>the status for a who
		@param <code>sPriority</code>the sPriority for a who
		@param <code>sShow</code>the show for a who
		@param <code>sError</code>an error 
		@param <code>sCode</code>the code 
	*/
	public void presenceReceived( String sTo, String sFrom, String sType, String sStatus, String sPriority, String sShow, String sError, String sCode );
	
	
	/**
		Notifies of a Jabber Information Query message
		@param <code>sTo</code>who the message is to
		@param <code>sFrom</code>who the message is from
		@param <code>sID</code>the id of the message
		@param <code>sType</code>the type of query
		@param <code>sQuery</code>the query
		@param <code>sError</code>an error
		@param <code>sCode</code>the code 
	*/
	public void infoQueryReceived( String sTo, String sFrom, String sID, String sType, String sQuery, String sError, String sCode );
		
	/**
		Returns raw XML received from calls... so the client can verify what was sent.
		@param <code>sXML</code>raw XML
	*/
	public void rawXML( String sXML );
	
	/**
		Notifies the client of an incoming raw XML node that is not supported
		@param <code>sName</code>name of node
		@param <code>sXML</code>raw XML
	*/
	public void unsupportedTag( String sName, String sXML );	
	
	/**
		Called to let the client know about an error.
		@param <code>message</code>error mesage
	*/
	public void error( String message );
	
	/**
		Called to let caller know that connection has closed
	*/	
	public void connectionClosed();
	
	/**
		Called to let caller know that stream ID was received
	*/	
	public void gotStreamID( String sStreamID );
	
	/**
		Called to get the group chat server version.  This is so any module 
		using JabberComm can detect what sver version to send to.
		@returns <code>int<code>version number
	*/
	public int getGrpVersion();
}
