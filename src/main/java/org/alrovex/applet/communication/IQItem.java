/*
 * Holds one contact entry as strings, all empty by default: a name and server split from a jid,
 * plus nick, group, subscription, ask and type. Each constructor fills a different subset, and the
 * XML constructor reads its tags through MiniXMLParser. Setters later change the nick, name or
 * group.
 */
package org.alrovex.applet.communication;

import org.alrovex.applet.tools.MiniXMLParser;

public class IQItem 
{

    private String name = "", server = "", subscription = "", type = "", group = "";
    // ask holds pending subscription state
    private String nick = "", ask = "";

    public IQItem(String in_name, String in_server, String in_type) 
    {
        name = in_name;
        server = in_server;
        type = in_type;
        // the nickname defaults to the name
        nick = in_name;
    }

    /**
     * This constructor leaves type, subscription and ask empty.
     */
    public IQItem(String in_name, String in_server, String in_nick, String in_group) 
    {
        name = in_name;
        server = in_server;
        nick = in_nick;
        group = in_group;
    }

    public IQItem(String xml) 
    {
        MiniXMLParser mxp = new MiniXMLParser();
        String tmp = mxp.parseTag(xml, "jid");
        int atIndex = tmp.indexOf("@");

        if (atIndex > -1) 
        {
            name = tmp.substring(0, atIndex);
            server = tmp.substring(atIndex + 1);
        } 
        else 
        {
            // A jid with a "/" but no "@" keeps only the part before the slash as server and
            // returns early, leaving the other fields empty. A jid with neither keeps name and
            // server empty but still parses the remaining tags.
            int slashIndex = tmp.indexOf("/");
            if (slashIndex > -1) 
            {
                server = tmp.substring(0, slashIndex);
                return;
            }
        }
        subscription = mxp.parseTag(xml, "subscription");
        ask = mxp.parseTag(xml, "ask");
        nick = mxp.parseTag(xml, "name");
        group = mxp.parseTag(xml, "group");
        // An empty group falls back to "Friends", but only in this constructor.
        if (group.length() == 0) {
            group = "Friends";
        }
    }

    public String getName() 
    {
        return name;
    }

    public String getServer() 
    {
        return server;
    }

    public String getNick() 
    {
        return nick;
    }

    public String getSubscription() 
    {
        return subscription;
    }

    public String getGroup() 
    {
        return group;
    }

    public String getType() 
    {
        return type;
    }

    public String getAsk() 
    {
        return ask;
    }

    public void setNick(String nick) 
    {
        this.nick = nick;
    }

    public void setName(String name) 
    {
        this.name = name;
    }

    public void setGroup(String grp) 
    {
        this.group = grp;
    }
}
