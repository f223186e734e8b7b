package org.alrovex.applet;

import java.util.Enumeration;
import java.util.EventObject;
import java.util.Vector;

import org.alrovex.applet.tools.StringCleanup;

//*****************************************************************************************************
/*
 *  JIDList - the contact list model: plain text rows, then each JIDGroup (ordered by name,
 *            ignoring case) followed by its members while it is expanded.
 *
 */
public class JIDList {

  private Vector vText = new Vector();       // plain text rows ("Please wait...", hints)
  private Vector vGroups = new Vector();     // JIDGroups in name order
  private Vector vListeners = new Vector();  // RosterListeners
  private int selected = -1;

  public void addRosterListener(RosterListener l) {
    vListeners.addElement(l);
  }

  /** tells every listener that the list changed
  */
  public void display() {
    // Notifies from a copy, so a listener added or removed during the callbacks does not disturb
    // this loop.
    Vector listeners = (Vector)vListeners.clone();
    for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
      ((RosterListener)e.nextElement()).rosterChanged(new EventObject(this));
    }
  }

  /** the rows as shown: the text rows, then each group and, while expanded, its members
  */
  private synchronized Vector rows() {
    // Rebuilt on every call, so a row index is only valid for the current groups and expansion
    // state.
    Vector rows = (Vector)vText.clone();
    for (Enumeration e = vGroups.elements(); e.hasMoreElements();) {
      JIDGroup group = (JIDGroup)e.nextElement();
      rows.addElement(group);
      if (group.getExpanded()) {
        for (Enumeration m = group.getJIDs().elements(); m.hasMoreElements();) {
          rows.addElement(m.nextElement());
        }
      }
    }
    return rows;
  }

  public int getSize() {
    return rows().size();
  }

  /** returns the row, or null when there is none
  */
  public Object getElementAt(int index) {
    Vector rows = rows();
    // An out-of-range index, including -1 for no selection, gives null instead of throwing.
    if (index < 0 || index >= rows.size()) {
      return null;
    }
    return rows.elementAt(index);
  }

  public void setSelectedIndex(int index) {
    // Stores a row position, not the item, so after rows are added or a group collapses the same
    // index may name a different row.
    this.selected = index;
  }

  public Object getSelectedItem() {
    return getElementAt(selected);
  }

  public JID getSelectedJID() {
    Object o = getSelectedItem();
    return (o instanceof JID) ? (JID)o : null;
  }

  public boolean isJIDSelected() {
    return getSelectedItem() instanceof JID;
  }

  public boolean isGroupSelected() {
    return getSelectedItem() instanceof JIDGroup;
  }

  /** collapses or expands the selected group
  */
  public void toggleGroup() {
    Object o = getSelectedItem();
    if (o instanceof JIDGroup) {
      ((JIDGroup)o).toggleExpanded();
      display();
    }
  }

  public synchronized void setAllExpanded() {
    for (Enumeration e = vGroups.elements(); e.hasMoreElements();) {
      ((JIDGroup)e.nextElement()).setExpanded();
    }
  }

  public void jidAdd(String group, JID j) {
    jidAdd(group, j, true);
  }

  /** adds the JID to the named group, making the group if needed; false leaves the display
      to the caller
  */
  public void jidAdd(String group, JID j, boolean show) {
    synchronized (this) {
      // The first contact added clears the plain text rows, such as "Please wait...".
      vText.removeAllElements();
      JIDGroup g = getGroup(group);
      if (g == null) {
        g = new JIDGroup(group);
        int idx = 0;
        // Groups are placed by name, ignoring case, after any group that compares equal. For
        // example, with "Alpha" and "beta" present, "Beta" goes after "beta".
        while (idx < vGroups.size()
               && ((JIDGroup)vGroups.elementAt(idx)).getName().compareToIgnoreCase(group) <= 0) {
          idx++;
        }
        vGroups.insertElementAt(g, idx);
      }
      // The lock is released before display(), so listeners are never called while this list is
      // locked.
      g.jidAdd(j);
    }
    if (show) {
      display();
    }
  }

  /** as specified by mask - 'true' if found and removed; a group left empty goes away
  */
  public boolean jidRemove(JID j, int mask) {
    boolean removed = false;
    synchronized (this) {
      // Walks a copy because groups are removed from vGroups inside the loop, which would skip the
      // next group.
      for (Enumeration e = ((Vector)vGroups.clone()).elements(); e.hasMoreElements();) {
        JIDGroup g = (JIDGroup)e.nextElement();
        // Keeps going after a match, so a JID held in several groups is removed from each.
        if (g.jidRemove(j, mask)) {
          removed = true;
          if (g.getJIDCount() == 0) {
            // A group left with no members is dropped, so no empty headers stay in the rows.
            vGroups.removeElement(g);
          }
        }
      }
    }
    display();
    return removed;
  }

  public void groupRemove(String group) {
    synchronized (this) {
      // An unknown name makes getGroup return null, and the list stays unchanged.
      vGroups.removeElement(getGroup(group));
    }
    display();
  }

  private synchronized JIDGroup getGroup(String name) {
    for (Enumeration e = vGroups.elements(); e.hasMoreElements();) {
      JIDGroup g = (JIDGroup)e.nextElement();
      // The match is case-sensitive, unlike the ordering, so "friends" and "Friends" are separate
      // groups.
      if (g.getName().equals(name)) {
        return g;
      }
    }
    return null;
  }

  /** returns the group holding the matching JID, or null if none matches
  */
  private synchronized JIDGroup findGroup(JID j, int mask) {
    for (Enumeration e = vGroups.elements(); e.hasMoreElements();) {
      JIDGroup g = (JIDGroup)e.nextElement();
      // The first group in name order that holds a match wins.
      if (g.getJID(j, mask) != null) {
        return g;
      }
    }
    return null;
  }

  /** returns the matching JID record, or null if none matches
  */
  public JID getJID(JID j, int mask) {
    JIDGroup g = findGroup(j, mask);
    return (g == null) ? null : g.getJID(j, mask);
  }

  /** returns the name of the group holding the matching JID, or "" if none matches
  */
  public String getGroupName(JID j, int mask) {
    JIDGroup g = findGroup(j, mask);
    return (g == null) ? "" : g.getName();
  }

  /** sets status and show of every matching JID; 'true' if any matched
  */
  public boolean jidUpdate(JID j, String status, String show, int mask) {
    boolean found = false;
    synchronized (this) {
      for (Enumeration e = vGroups.elements(); e.hasMoreElements();) {
        // Every matching entry in every group is updated, not just the first one.
        for (Enumeration m = ((JIDGroup)e.nextElement()).getJIDs().elements(); m.hasMoreElements();) {
          JID member = (JID)m.nextElement();
          if (member.isEqual(j, mask)) {
            member.setStatus(status, show);
            found = true;
          }
        }
      }
    }
    display();
    return found;
  }

  public void removeAll() {
    synchronized (this) {
      vText.removeAllElements();
      vGroups.removeAllElements();
      // The selection is reset, since no old row index stays valid.
      selected = -1;
    }
    display();
  }

  public void insertElementAt(Object o, int index) {
    synchronized (this) {
      // The index counts text rows only. It must lie within 0..number of text rows, or Vector
      // throws.
      vText.insertElementAt(o, index);
    }
    display();
  }

  public void add(String text) {
    synchronized (this) {
      vText.addElement(text);
    }
    display();
  }

  /** the list as XML for the page, e.g.
      &lt;roster nick="me"&gt;&lt;group name="Friends"&gt;&lt;jid jid="a@b" nick="A" show="online" status="Online"/&gt;&lt;/group&gt;&lt;/roster&gt;
  */
  public synchronized String toXML(String nick) {
    StringCleanup sc = new StringCleanup();
    StringBuffer sb = new StringBuffer("<roster nick=\"" + sc.Cleanup(nick, false) + "\">");
    // Lists every member even of a collapsed group, unlike rows().
    for (Enumeration e = vGroups.elements(); e.hasMoreElements();) {
      JIDGroup g = (JIDGroup)e.nextElement();
      sb.append("<group name=\"" + sc.Cleanup(g.getName(), false) + "\">");
      for (Enumeration m = g.getJIDs().elements(); m.hasMoreElements();) {
        JID j = (JID)m.nextElement();
        sb.append("<jid jid=\"" + sc.Cleanup(j.getJID(), false)
                  + "\" nick=\"" + sc.Cleanup(j.getNick(), false)
                  + "\" show=\"" + sc.Cleanup(j.getShow(), false)
                  + "\" status=\"" + sc.Cleanup(j.getStatus(), false) + "\"/>");
      }
      sb.append("</group>");
    }
    return sb.append("</roster>").toString();
  }

} // class JIDList
//*****************************************************************************************************
