package org.alrovex.applet.communication;

import org.alrovex.applet.tools.MiniXMLParser;

/**
	Class
	Mini parser to parse through incoming Jabber messages
*/
public class MiniJabberParser
{
	// Parser
	private MiniXMLParser	moXMLParser = null;
	
	// Need a client to pass the messaging on to
	private IJabberClient	moClient  = null;
	
	// When starting to get XML, need to lop off crap from the front
	private boolean mbLookingForBeginTag = true;
	
	// Normal private class vars
	private String msXMLDoc			= "";
	private String msTagName		= "";
	private int miBracketNbr		= 0;
	

	// Static strings to store below
	static private String MESSAGE		= "message";
	static private String PRESENCE		= "presence";
	static private String INFO_QUERY	= "iq";
	/**
	 * The stream tag stays open for the whole session, so it is handled as soon as its opening tag
	 * is seen.
	 */
	static private String STREAM		= "stream:stream";
	
	public MiniJabberParser( IJabberClient newClient )
	{
		// Created some private objects to make this easier to debug
		moClient		= newClient;
		moXMLParser		= new MiniXMLParser();
	}
	
	/** 
		@brief Function to parse Jabber XML coming in from a push connection.
		
		This function may be called one or more times with bits of XML from this connection.  The data is
		appended to a buffer; as soon as a top level tag is complete, it is cut from the buffer and sent to
		the listener.  The stream:stream tag is sent as soon as its opening tag is seen.  Incomplete data
		stays in the buffer for the next call.
		@param sXMLStream the input data.
		@param bEcho	true if need to echo what was parsed.
	*/
	public synchronized void ProcessJabber( String sXMLStream, boolean bEcho )
	{
		// Append the new data to whatever is in the buffer
		msXMLDoc += sXMLStream;
		
		// Be sure first char is a begin bracket
		while ( msXMLDoc.length() > 0 && msXMLDoc.charAt( 0 ) != '<' )
			msXMLDoc = msXMLDoc.substring( 1 );
		
		// Scan a copy of the buffer; completed tags are cut from the front of msXMLDoc
		String sRest		= msXMLDoc;
		String sTopTagName	= "";
		
		// Depth starts at zero on every call. Scanning always restarts at the front of the buffer,
		// so a partly received tag is rescanned in full on the next call.
		int nBrackets	= 0;
		int nBegin		= 0;
		int nEnd		= 0;
		int nTagBegin;
	
		// sRest is always a suffix of msXMLDoc, which lets a cut point be computed from sRest's
		// remaining length.
		while ( ( nTagBegin = sRest.indexOf( '<' ) ) != -1 )
		{
			sRest = sRest.substring( nTagBegin + 1 );
			
			int nTagEnd	= sRest.indexOf( '>' );		// find the matching brack
			
			// With no closing '>' yet, the buffer is kept as is and the rest waits for the next
			// call.
			if ( nTagEnd == -1 )
				return;
			
			// Grab the tag name and peel it to return the first char whatever was in the xml; a line
			// break after the name separates it like a space
			String sTagName	= sRest.substring( 0, nTagEnd ).replace( '\n', ' ' ).replace( '\r', ' ' );
			
			if ( sTagName.charAt( 0 ) == '/' )
				sTagName = sTagName.substring( 1 );
			
			// <tag/> without attributes
			if ( sTagName.endsWith( "/" ) )
				sTagName = sTagName.substring( 0, sTagName.length() - 1 );
				
			// For cases of stream:stream id=xyz... only take the first param here - parser will check id=xyz
			int nFirstSpace = sTagName.indexOf( ' ' );
			
			if ( nFirstSpace != -1 )
				sTagName = sTagName.substring( 0, nFirstSpace );
			
			// same for tab char
			int nFirstTab = sTagName.indexOf( '\t' );
			
			if ( nFirstTab != -1 )
				sTagName = sTagName.substring( 0, nFirstTab );
				
			// <?xml is not good here
			if ( sTagName.toLowerCase().equals( "?xml" ) )
				continue;
			
			// Remember the name of the top level tag
			if ( nBrackets == 0 )
				sTopTagName = sTagName;
								
			// Check and see how deep we are nested
			if ( sRest.charAt( 0 ) == '/' )
				--nBrackets;
			else if ( sRest.charAt( nTagEnd - 1 ) != '/' )	// <tag/> does not nest
				++nBrackets;
			
			// Keep parsing until the top level tag is complete; the stream tag is handled right away
			if ( nBrackets != 0 && !sTopTagName.equals( STREAM ) )
				continue;
			
			// Cut the completed tag from the buffer
			int nLengthLeft = sRest.length() - nTagEnd - 1;
			// nLengthLeft is the number of chars after this '>'. For buffer "<a/><b>", sRest is
			// "a/><b>", nTagEnd 2, nLengthLeft 3, and the cut is the first 4 chars, "<a/>". The
			// cut starts at the buffer front, so a skipped <?xml prolog or text between tags ends
			// up in the next tag's text.
			String sTag	= msXMLDoc.substring( 0, msXMLDoc.length() - nLengthLeft );
			msXMLDoc	= msXMLDoc.substring( msXMLDoc.length() - nLengthLeft );
			
			// Process the tag
			if ( sTopTagName.equals( MESSAGE ) )
			{
				processMessage( sTag );
				continue;
			}
			
			if ( sTopTagName.equals( PRESENCE ) )
			{
				processPrescence( sTag );
				continue;
			}
			
			if ( sTopTagName.equals( INFO_QUERY ) )
			{
				processInfoQuery( sTag );
				continue;
			}
			
			if ( sTopTagName.equals( STREAM ) )
			{
				// The closing stream tag at session end carries no id
				if ( sRest.charAt( 0 ) != '/' )
					processStreamTag( sTag );
				// Depth is reset because the stream's closing tag only arrives when the session
				// ends.
				nBrackets = 0;
				continue;
			}
			
			// Any other top-level tag is handed over whole with its name.
			if ( moClient != null )
				moClient.unsupportedTag( sTopTagName, sTag );
		}
	}
	
	/******************************************************************************************************************************************************
		 * Private Functions
	 ******************************************************************************************************************************************************/

	/** 
		Process a message tag
		@param <code>sXML</code>XML for this tag
	*/
	private void processMessage( String sXML )
	{
		if ( moClient != null )
		{
			String sFrom	= moXMLParser.parseTag( sXML, "from" );
			String type	 	= moXMLParser.parseTag( sXML, "type" );
			String subject 	= moXMLParser.parseTag( sXML, "subject" );
			String body 	= moXMLParser.parseTag( sXML, "body" );
			String thread	= moXMLParser.parseTag( sXML, "thread" );
			String sConferenceJid = null;
			String x		= moXMLParser.parseTag( sXML, "x", true );
			
			System.out.print( "x tag in msg = " + x + "\n" );
			
			// Conference invitation carries the room jid
			if ( x.length() > 0 && moXMLParser.parseTag( x, "xmlns" ).equalsIgnoreCase( "jabber:x:conference" ) )
				sConferenceJid = moXMLParser.parseTag( x, "jid" );
			
			// sConferenceJid stays null unless the x element has xmlns equal to
			// jabber:x:conference, compared without case.
			moClient.msgReceived( sFrom, type, subject, body, thread, sConferenceJid );

		}
	}

	/** 
		Process a presence tag
		@param sXML	XML to process
	*/
	private void processPrescence( String sXML )
	{
		if ( moClient != null )
		{
			String sTo		= moXMLParser.parseTag( sXML, "to" );
			String sFrom	= moXMLParser.parseTag( sXML, "from" );
			String type		= moXMLParser.parseTag( sXML, "type" );
			String status	= moXMLParser.parseTag( sXML, "status" );
			String priority	= moXMLParser.parseTag( sXML, "priority" );
			String show		= moXMLParser.parseTag( sXML, "show" );
			String error	= moXMLParser.parseTag( sXML, "error" );
			String code		= moXMLParser.parseTag( sXML, "code" );

			moClient.presenceReceived( sTo, sFrom, type, status, priority, show, error, code );
		}
	}
	
	/** 
		Process a info query tag
		@param <code>sXML</code>XML for this tag
	*/
	private void processInfoQuery( String sXML )
	{
		if ( moClient != null )
		{
			String sTo		= moXMLParser.parseTag( sXML, "to" );
			String sFrom	= moXMLParser.parseTag( sXML, "from" );
			String id		= moXMLParser.parseTag( sXML, "id" );
			String type		= moXMLParser.parseTag( sXML, "type" );
			String query	= moXMLParser.parseTag( sXML, "query" );
			String error	= moXMLParser.parseTag( sXML, "error" );
			String code		= moXMLParser.parseTag( sXML, "code" );

			String sUserList = "";
			
			// Try out another choice
			if ( query.length() == 0 )
			{
				// When there is no query element, the conference element is tried, then iq, as the
				// query text passed on.
				sUserList = moXMLParser.parseTag( sXML, "conference" );
			
				if ( sUserList.length() == 0 )
					sUserList = moXMLParser.parseTag( sXML, "iq" );
				
				if ( sUserList.length() > 0 )
				{
					System.out.println( "User: " + sUserList );
					query = sUserList;
				}
			}
				
			moClient.infoQueryReceived( sTo, sFrom, id, type, query, error, code );
		}
	}
	
	/** 
		Processed a stream tag
		@param <code>sXML</code>XML for this tag
	*/
	private void processStreamTag( String sXML )
	{	
		// Only the id attribute of the opening stream tag is passed on.
		if ( moClient != null )
			moClient.gotStreamID( moXMLParser.parseTag( sXML, "id" ) );
	}
}
