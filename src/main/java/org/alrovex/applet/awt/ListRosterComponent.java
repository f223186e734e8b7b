/*
 * Shows a roster model as rows of an AWT list and drives the applet's Jabber, User and Help menus.
 * The model calls rosterChanged, which rebuilds the rows through display and records in indexes
 * which model position each row came from, so clicks can be mapped back to model selections.
 * getWrapper can place the list under a strip of three labels that open popup menus, and
 * setAvailable and setUnavailable swap that strip for a single button. Menu items and the button
 * report to actionPerformed, which maps their command text to applet calls.
 */
package org.alrovex.applet.awt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventObject;
import java.util.Properties;
import java.util.Vector;

import org.alrovex.applet.Config;
import org.alrovex.applet.JID;
import org.alrovex.applet.JIDGroup;
import org.alrovex.applet.JIDList;
import org.alrovex.applet.JabberApplet;
import org.alrovex.applet.RosterListener;

public class ListRosterComponent
        extends List
        implements RosterListener, MouseListener, ActionListener 
{
    private final String groupExpandable = "+ ";
    private final String groupShrinkable = "-  ";

    private Label jabberMenu = new Label( " Jabber " );
    private Label userMenu = new Label( " User " );
    private Label helpMenu = new Label( " Help " );
    /**
     * The label text doubles as the action command, and actionPerformed matches this exact string,
     * leading space included.
     */
    private Button unavailable = new Button( " Set Status To Available" );

    /**
     * Static menus that each constructor call replaces, so every instance shows the menus built by
     * the most recent one.
     */
    public static PopupMenu POPUP_JABBER;
    public static PopupMenu POPUP_USER;
    public static PopupMenu POPUP_HELP;

    private MenuItem logOn;
    private MenuItem logOff;
    private MenuItem newAccount;
    private MenuItem advanced;
    private MenuItem groupMenuItem;

    private static JabberApplet applet;
    /**
     * Built only by getWrapper(true); setUnavailable reads it, so that call must come first.
     */
    private Panel available;
    private Container wrapper;

    JIDList model;

    /**
     * While false, addJID skips inactive contacts; the SHOW_ALL and SHOW_ACTIVE commands flip it.
     */
    private boolean showAll = false;
    /**
     * These labels also serve as action commands; actionPerformed swaps both on the clicked item,
     * so one menu item toggles between the two modes.
     */
    private static String SHOW_ALL = "Show All Users";
    private static String SHOW_ACTIVE = "Show Online Users";

    // maps rows of this list to indexes in the model
    private Vector indexes = new Vector();

    public ListRosterComponent( JIDList model )
    {
       applet = JabberApplet.getAppletInstance();
       model.addRosterListener( this );
       addMouseListener( this );
       this.model = model;
       
       // Runs after applet is set because createPopupMenu reads an applet parameter and adds the
       // menus to the applet.
       createPopupMenu();

    }

    /**
     * Puts the menu strip back at the top of the button's parent and re-enables the list; if the
     * button has no parent, only the enabling happens.
     */
    public void setAvailable(){
        unavailable.setVisible( false );
        Container p = unavailable.getParent();
        if ( p != null )    {
            p.remove( unavailable );
            // Validating after the removal and again after the add keeps the layout in step with
            // each change.
            p.validate();
            p.add( available, BorderLayout.NORTH );
            p.validate();
            p.repaint();
       }
       setEnabled( true );
    }

    /**
     * Copies the strip's background so the button matches it, then disables the list, which makes
     * the list's mouse handlers return early.
     */
    public void setUnavailable(){
        Container p = available.getParent();
        if ( p != null )    {
            unavailable.setBackground( available.getBackground() );
            p.remove( available );
            p.add( unavailable, BorderLayout.NORTH   );
            unavailable.setVisible( true );
            wrapper.repaint();
            wrapper.validate();
        }
        setEnabled( false );
    }

    /**
     * With false the bare list is returned and no strip is built, leaving available and wrapper
     * null.
     */
    public Component getWrapper( boolean present ) {
        if ( present ) {

            wrapper = new Panel();
            // The popup menus get this panel as a parent in addition to the applet they were added
            // to in createPopupMenu.
            wrapper.add( POPUP_JABBER );
            wrapper.add( POPUP_USER );
            wrapper.add( POPUP_HELP );

            wrapper.setLayout( new BorderLayout() );
            jabberMenu.addMouseListener( this );
            userMenu.addMouseListener( this );
            helpMenu.addMouseListener( this );
            unavailable.addActionListener( this );

            jabberMenu.setFont ( Config.CLIENT_FONT );
            userMenu.setFont ( Config.CLIENT_FONT );
            helpMenu.setFont ( Config.CLIENT_FONT );
            available = new Panel();
            // Zero gaps pack the three labels together against the left edge.
            FlowLayout flayout = new FlowLayout( FlowLayout.LEFT );
            flayout.setVgap( 0 );
            flayout.setHgap( 0 );
            available.setLayout( flayout );
            available.add( jabberMenu );
            available.add( userMenu );
            available.add( helpMenu );
            wrapper.add( available, BorderLayout.NORTH );
            wrapper.add( this, BorderLayout.CENTER );
            return wrapper;
        }
        return this;
    }

    public void rosterChanged( EventObject ev )    {
        display();
    }

    /**
     * Clears rows and indexes together so their positions stay aligned. For example, a model of
     * [group A, inactive contact, active contact] with showAll false gives rows "A" and the
     * indented active nick, with indexes [0, 2], so row 1 maps to model index 2.
     */
    protected void display() {

        indexes.removeAllElements();


        this.removeAll();
        for ( int i = 0; i < model.getSize(); i++ ) {

            Object o = model.getElementAt( i );

            if ( o instanceof JIDGroup ) {

                if ( addGroup( (JIDGroup)o ) ) {
                    indexes.addElement( new Integer( i ));
                }
            }
            else if ( o instanceof JID ) {
                if ( addJID( (JID)o ) ) {
                    indexes.addElement( new Integer( i ));
                }
            }
            else if ( o != null ) {
                // Other non-null objects are shown by toString; null entries get neither a row nor
                // an index.
                this.add( o.toString() );                
                indexes.addElement( new Integer( i ));
            }
        }
    }

    /**
     * Returns false only for a null group, so display records no index for it.
     */
    private boolean addGroup( JIDGroup group ) {
        if ( group == null )
            return false;

            add( group.toString() );
       return true;
    }

    private boolean addJID( JID jid ) {
        // Because && binds tighter than ||, this rejects a null contact, or an inactive one while
        // showAll is false.
        if ( jid == null || !showAll && !jid.isActive() )
            return false;

        String username = jid.getUsername();
        String nick = jid.getNick();
        String status = jid.getStatus();
        String show = jid.getShow();
        // The show value is appended only when it is non-empty, with the status text when there
        // is one.
        if ( show != null && show.length()> 0 )
        {
            // With show "away" and status "lunch" the row reads "nick <away: lunch>"; with an
            // empty status it reads "nick <away>".
            if ( status == null || status.equals ( "" ) )
            nick += " <" + show + ">";
            else
            nick += " <" + show + ": " + status + ">";
        }


        // The four-space indent sets contacts apart from group rows.
        add( "    " + nick );
        return true;

    }

    /**
     * Popup triggers fire on press on some platforms and on release on others, so mousePressed and
     * mouseReleased both test isPopupTrigger. The empty label branches keep presses on the labels
     * from reaching that test.
     */
    public void mousePressed( MouseEvent mev ){

        Component c = mev.getComponent();
        if ( c == jabberMenu )
        {          
        }
        else if ( c == userMenu )
        {          
        }
        else if ( c == helpMenu )
        {          
        }
        else if ( mev.isPopupTrigger() && model.isJIDSelected())
        {
            if( !isEnabled() ) return;

            // Join Group Chat is disabled in the context menu on a contact; opening the menu from
            // the User label enables it again.
            groupMenuItem.setEnabled( false );
            // popMe adds the rectangle's height to its y, so the menu opens at x 40, 10 pixels
            // below the pointer.
            popMe( POPUP_USER, c,
                new Rectangle( 40, mev.getY(), 0, 10 ) );
        }
    }

    public void mouseReleased( MouseEvent mev ){

        Component c = mev.getComponent();
        if ( c == jabberMenu )
        {          
        }
        else if ( c == userMenu )
        {          
        }
        else if ( c == helpMenu )
        {          
        }
        else if ( mev.isPopupTrigger() && model.isJIDSelected())
        {
            if( !isEnabled() ) return;

            groupMenuItem.setEnabled( false );
             popMe( POPUP_USER, c,
                 new Rectangle( 40, mev.getY(), 0, 10 ) );
           
        }

    }

    /**
     * Handles the menu labels first, then list clicks: a popup trigger on a contact, a double
     * click to chat or toggle a group, or a single click to sync the model's selection.
     */
    public void mouseClicked( MouseEvent mev ) {

        Component c = mev.getComponent();

        if ( c == unavailable )    {
            setAvailable();
            applet.presenceSetAvail();
        }
        if ( c == jabberMenu )
        {
            // Opens the menu unless the modifiers are exactly the right-button mask.
            if ( mev.getModifiers() != MouseEvent.BUTTON3_MASK ){
                Rectangle r = new Rectangle( jabberMenu.getBounds() );
                // show takes coordinates relative to the label, so x is reset to its left edge; y
                // keeps the label's offset within its parent, and popMe adds the height.
                r.x = 0;
                popMe( POPUP_JABBER, jabberMenu, r );
            }
        }
        else if ( c == userMenu )
        {
            if ( mev.getModifiers() != MouseEvent.BUTTON3_MASK )
            {
                Rectangle r = new Rectangle( userMenu.getBounds() );
                r.x = 0;
                groupMenuItem.setEnabled( true );
                popMe( POPUP_USER, userMenu, r );
            }
        }
        else if ( c == helpMenu )
        {
            if ( mev.getModifiers() != MouseEvent.BUTTON3_MASK )
            {
                Rectangle r = new Rectangle( helpMenu.getBounds() );
                r.x = 0;
                popMe( POPUP_HELP, helpMenu, r );
            }
        }
        else if ( mev.isPopupTrigger() && model.isJIDSelected() )
        {
            if ( !isEnabled() ) return;

            groupMenuItem.setEnabled( false );
            popMe( POPUP_USER, c,
                new Rectangle( 40, mev.getY(), 0, 10 ) );
        }
        else if ( mev.getClickCount() >= 2 &&
                            mev.getModifiers() != MouseEvent.BUTTON3_MASK )                 {

            // A disabled list ignores double clicks, which is what setUnavailable relies on.
            if ( !isEnabled() ) return;

            if( model.isJIDSelected() )  {
                // A double click on a contact opens a chat with it, and one on a group expands or
                // collapses it.
                applet.launchChat( (JID)model.getSelectedItem() );
            }
            else if ( model.isGroupSelected() )    {
                model.toggleGroup();
            }

        }
        else if ( mev.getClickCount() <= 1 && mev.getModifiers() != MouseEvent.BUTTON3_MASK)
        {
            if ( !isEnabled() ) return;

            // Translates the list row to a model index through indexes, so with indexes [0, 2] row
            // 1 selects model index 2.
            model.setSelectedIndex( getSelectedIndex( getSelectedIndex() ) );
        }
    }

    public void mouseEntered( MouseEvent mev ) { }
    public void mouseExited( MouseEvent mev ) {  }

    /**
     * Any row without an entry, including -1 when nothing is selected, makes elementAt throw, and
     * the result is -1.
     */
    private int getSelectedIndex( int selected ) {

        try
        {
            return( (Integer)indexes.elementAt( selected )).intValue();
        }
        catch ( Exception e ) { }
        return -1;
    }

    public void setProperties( Properties props ){  }

    /**
     * The same menu items are reused on every showing, so Log On, Log Off and Advanced Settings
     * are re-enabled from the applet's current state first. The menu opens at the bottom-left of
     * r, relative to p.
     */
    private void popMe( PopupMenu pop, Component p, Rectangle r )
    {
        if ( applet.isLoggedOff() )
        {
            logOn.setEnabled( true );
            logOff.setEnabled( false );
        }
        else
        {
            logOn.setEnabled( false );
            logOff.setEnabled( true );
        }
        if ( applet.isGroupChatting() )
        {
            advanced.setEnabled( false );
        }
        else
            advanced.setEnabled( true );
        pop.show( p, r.getLocation().x, r.getLocation().y +
                                            r.getSize().height );
    }

    public void actionPerformed( ActionEvent aev ) {

        // This test sits outside the else-if chain below and uses equals, so the button's command
        // is still compared against the rest of the chain afterwards.
        if ( aev.getActionCommand().equals( " Set Status To Available" ) )    {
             setAvailable();
            applet.presenceSetAvail();
        }
        if ( aev.getActionCommand() == "New User" )
        {
            applet.newUserRegistration();
        }
        else if ( aev.getActionCommand() == "Create New Account" )
        {
            if ( !applet.isLoggedOff() )
                applet.logOff();
            applet.newAccountDialog( null );
        }
        else if ( aev.getActionCommand() == "Log On" )
            applet.logonDialog();
        else if ( aev.getActionCommand() == "Log Off" )
            applet.logOff();
        else if ( aev.getActionCommand() == "Advanced Settings" )
            applet.advancedSettings();
        else if ( aev.getActionCommand() == "Help" )
            applet.launchHelp();
        else if ( aev.getActionCommand() == "Version" )
           applet.displayVersion();
        else if ( aev.getActionCommand() == "Who Am I" )
           applet.displayWhoami();
        else if ( aev.getActionCommand() == "Available" )
        {
            setAvailable();
            applet.presenceSetAvail();
        }
        else if ( aev.getActionCommand() == "Away" )
        {
            setUnavailable();
            applet.presenceSetUnavail();
        }
        else if ( aev.getActionCommand() == "Join Group Chat" )
        {
            applet.groupChatPrompt();
        }
        else if ( aev.getActionCommand() == "Send Message" )
            applet.sendMessage();
        else if ( aev.getActionCommand() == "Add Contact" )
            applet.presenceSubscribeInfo();
        else if ( aev.getActionCommand() == "Edit Contact" )
            applet.presenceUpdateInfo();
        else if ( aev.getActionCommand() == "Remove Contact" )
            applet.presenceUnsubscribeRequest();
        else if ( aev.getActionCommand().equals( SHOW_ACTIVE ) ) {

        showAll = false;
        // Expands every group before the list is rebuilt.
        model.setAllExpanded();
        try
        {
                MenuItem item = (MenuItem)aev.getSource();
                item.setLabel( SHOW_ALL );
                item.setActionCommand( SHOW_ALL );
                Object o = model.getSelectedItem();
                // Clears the model selection if the selected contact is inactive and about to be
                // hidden.
                if ( o != null && o instanceof JID && !((JID)o).isActive()
)
                    model.setSelectedIndex( -1 );
            // If the source is not a MenuItem, the cast throws and display is skipped, although
            // showAll has already changed.
            display();
        }
        catch (Exception e ) { }

        }
        else if ( aev.getActionCommand().equals( SHOW_ALL ) )
        {
            showAll = true;
            model.setAllExpanded();
            try
            {
                MenuItem item = (MenuItem)aev.getSource();
                item.setLabel( SHOW_ACTIVE );
                item.setActionCommand( SHOW_ACTIVE );
            display();
            }
            catch (Exception e ) { }
        }



    }

    /**
     * Builds the three menus with this as every item's listener; each item's label is the command
     * that actionPerformed compares.
     */
    private void createPopupMenu()
    {
        POPUP_JABBER = new PopupMenu( "Jabber" );
        MenuItem away = new MenuItem("Away");
        POPUP_JABBER.add( away );
        away.addActionListener( this );
        POPUP_JABBER.addSeparator();
        newAccount = new MenuItem( "Create New Account" );
        POPUP_JABBER.add( newAccount );
        newAccount.addActionListener( this );
        POPUP_JABBER.addSeparator();
        logOn = new MenuItem( "Log On" );
        POPUP_JABBER.add( logOn );
        logOn.addActionListener( this );
        logOff = new MenuItem( "Log Off" );
        POPUP_JABBER.add( logOff );
        logOff.addActionListener( this );
        POPUP_JABBER.addSeparator();
        advanced = new MenuItem( "Advanced Settings" );
        POPUP_JABBER.add( advanced );
        advanced.addActionListener( this );

        POPUP_USER = new PopupMenu( "User" );
        groupMenuItem = new MenuItem( "Join Group Chat" );
        POPUP_USER.add( groupMenuItem );
        groupMenuItem.addActionListener( this );
        MenuItem mi = new MenuItem( "Send Message" );
        POPUP_USER.add( mi );
        mi.addActionListener( this );
        POPUP_USER.addSeparator();
        mi = new MenuItem( "Add Contact" );
        POPUP_USER.add( mi );
        mi.addActionListener( this );
        mi = new MenuItem( "Edit Contact" );
        POPUP_USER.add( mi );
        mi.addActionListener( this );
        mi = new MenuItem( "Remove Contact" );
        POPUP_USER.add( mi );
        mi.addActionListener( this );
        POPUP_USER.addSeparator();
        // showAll is still false when the constructor calls this, so the SHOW_ALL item is the one
        // added.
        if ( showAll ) {
            mi = new MenuItem( SHOW_ACTIVE );
            POPUP_USER.add( mi );
            mi.addActionListener( this );
        }
        else    {
            mi = new MenuItem( SHOW_ALL );
            POPUP_USER.add( mi );
            mi.addActionListener( this );
        }

        POPUP_HELP = new PopupMenu( "Help" );
        // The Help item appears only when the applet's "help" parameter is present and non-empty.
        String help = applet.getParameter( "help" );
        if ( help != null && help.length() > 0 ) {
            mi = new MenuItem( "Help" );
            POPUP_HELP.add( mi );
            mi.addActionListener( this );
        }

        mi = new MenuItem( "Who Am I" );
        POPUP_HELP.add( mi );
        mi.addActionListener( this );
        mi = new MenuItem( "Version" );
        POPUP_HELP.add( mi );
        mi.addActionListener( this );


        // Adding the menus to the applet gives them a parent component.
        applet.add( POPUP_JABBER );
        applet.add( POPUP_USER );
        applet.add( POPUP_HELP );

    }
}
