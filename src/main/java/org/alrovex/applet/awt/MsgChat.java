/*
 * Builds one AWT chat frame per partner JID and keeps its transcript locally: typed text is handed
 * to the applet instance for sending and then echoed under myNick, while received lines, status
 * changes and system notes go through the same append helper, which may prefix the time. The
 * partner is fixed for the frame's life and is what the close handler reports back.
 */
package org.alrovex.applet.awt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.alrovex.applet.Config;
import org.alrovex.applet.JID;
import org.alrovex.applet.JabberApplet;

/**
 * The chat window with one partner or room: a read-only transcript, an input line and a Send
 * button. Enter or Send hands the text to the applet's msgSend(); closing the window calls the
 * applet's chatWindowClosing().
 */
public class MsgChat extends Frame implements ActionListener
{
    /**
     * Made read-only in the constructor, so append() is the only way lines get in; 8 rows by 30
     * columns, vertical scrollbar only.
     */
    private TextArea transcript = new TextArea( "", 8, 30, TextArea.SCROLLBARS_VERTICAL_ONLY );
    private TextField input = new TextField();
    private Button send = new Button( Config.SEND );

    private String myNick;
    private JID partner;
    private boolean showTime;

    /**
     * showTime is read on every append, so it stamps sent, received and system lines alike;
     * resizable goes straight to Frame.setResizable.
     */
    public MsgChat( Color color, Font font, String myNick, JID partner, boolean resizable, boolean showTime )
    {
        this.myNick = myNick;
        this.partner = partner;
        this.showTime = showTime;
        setBackground( color );
        setFont( font );
        setResizable( resizable );

        transcript.setEditable( false );
        input.addActionListener( this );
        send.addActionListener( this );

        Panel bottom = new Panel( new BorderLayout() );
        bottom.add( input, BorderLayout.CENTER );
        bottom.add( send, BorderLayout.EAST );
        add( transcript, BorderLayout.CENTER );
        add( bottom, BorderLayout.SOUTH );

        addWindowListener( new WindowAdapter() {
            public void windowClosing( WindowEvent e ) {
                JabberApplet.getAppletInstance().chatWindowClosing( MsgChat.this.partner );
            }
        });
    }

    /**
     * Sends the typed text, from the input line's Enter or the Send button.
     */
    public void actionPerformed( ActionEvent aev )
    {
        String text = input.getText();
        // An empty line is dropped, so Enter on a blank field sends nothing.
        if ( text.length() == 0 )
            return;
        // The field is cleared before msgSend, so a second Enter finds it empty.
        input.setText( "" );
        JabberApplet.getAppletInstance().msgSend( partner, text );
        // The echo uses the nick given at construction, e.g. myNick "alice" and text "hi" give
        // "alice: hi".
        append( myNick + ": " + text );
    }

    public void msgReceived( JID from, String msg )
    {
        append( from.getNick() + ": " + msg );
    }

    public void systemMsg( String msg )
    {
        append( msg );
    }

    public void msgReplyStarted( JID from, String msg )
    {
        // The reply notice is shown like a system line, with no nick in front.
        systemMsg( msg );
    }

    public void changeStatus( JID from, String status )
    {
        // For nick "bob" and status "away" the line reads "* bob is away".
        append( "* " + from.getNick() + " is " + status );
    }

    private void append( String line )
    {
        if ( showTime )
            line = new SimpleDateFormat( "HH:mm" ).format( new Date() ) + " " + line;
        transcript.append( line + "\n" );
    }
}
