package org.alrovex.applet;

import java.util.Enumeration;
import java.util.Vector;

//*****************************************************************************************************
/*
 *  JIDGroup Class - Contains all info about one group - name, members...
 *
 */
public class JIDGroup {

  private String name;
  private boolean expanded = true;
  /**
   * Kept equal to vJIDs.size(). Only jidAdd, jidRemove and removeAll change either one, because
   * getJIDs hands out a copy.
   */
  private int memberCount;
  private Vector vJIDs;    // Vector of JIDs

  public JIDGroup(String name) {
    this.name = name;
    vJIDs = new Vector();
  }

  public Vector getJIDs() {
    // A shallow copy: changing the returned Vector leaves membership alone, but the JID objects
    // are shared.
    return (Vector)vJIDs.clone();
  }

  /**
   * Inserts before the first member whose nick sorts higher, ignoring case. Equal nicks go after
   * existing ones. For example, adding "bob" to [Al, Carl] inserts at index 1.
   */
  public void jidAdd(JID j) {
    // add via sort order
    int i = 0, idx = 0; boolean found = false;
    for (Enumeration e = vJIDs.elements(); e.hasMoreElements();) {
      String nick = ((JID)e.nextElement()).getNick();
      if (j.getNick().toUpperCase().compareTo(nick.toUpperCase()) < 0 && !found) {
        idx = i;
        found = true;
      }
      i++;
    }

    if (!found) {
      idx = i;
    }

    // add element to vector at the proper insertion point
    vJIDs.insertElementAt(j, idx);
    this.memberCount++;
  }

  /** returns the matching JID record, or null if none matches
  */
  public JID getJID(JID j, int mask) {
    for (Enumeration e = vJIDs.elements(); e.hasMoreElements();) {
      JID member = (JID)e.nextElement();
      if (member.isEqual(j, mask)) {
        return member;
      }
    }
    return null;
  }

  /** returns the JID record given a group assigned number index
  */
  public JID getJID(int index) {
    // Out-of-range or negative indexes return null rather than throwing.
    int i = -1;
    for (Enumeration e = vJIDs.elements(); e.hasMoreElements();) {
        JID member = (JID)e.nextElement();
      i++;
      if (index == i) {
          return member;
      }
    }
    return null;
  }

  /** returns the matching JID record's index wRt zero, or -1 if none matches
  */
  public int getJIDIndex(JID j, int mask) {

    int index = -1;
    for (Enumeration e = vJIDs.elements(); e.hasMoreElements();) {
    JID member = (JID)e.nextElement();
      index++;
      if (member.isEqual(j, mask)) {
        return index;
      }
    }
    return -1;
  }

  /** as specified by mask - 'true' if found and removed; 'false' if not found
   */
  public boolean jidRemove(JID j, int mask) {
    int i = getJIDIndex(j, mask);
    if (i > -1) {
      vJIDs.removeElementAt(i);
      this.memberCount--;
      return true;
    }
    return false;
  }

  public void removeAll() {
    vJIDs.removeAllElements();
    this.memberCount = 0;
  }

  public String getName() {
    return this.name;
  }

  /**
   * Counts members whose show is not "unavailable".
   */
  public int getStatusCount() {
    Vector vGroupMembers = getJIDs();
    int count = 0;
    for (int m = 0; m < vGroupMembers.size(); m++) {
      JID jidMember = (JID)vGroupMembers.elementAt(m);
      if (jidMember.isActive())
        count++;
    }
    return count;
  }

  public int getJIDCount() {
    return this.memberCount;
  }

  public boolean getExpanded() {
    return this.expanded;
  }

  public void setExpanded() {
    this.expanded = true;
  }

  public void toggleExpanded() {
    this.expanded = !this.expanded;
  }

  /**
   * Collapsed example: " + Friends ( 2 of 5 )". Expanded: " - Friends".
   */
  public String toString() {
    String expandCollapseSign = " - ";
    String groupText = "";

    if (!getExpanded()) {
      expandCollapseSign = " + ";
      groupText = " ( " + getStatusCount() + " of " + getJIDCount() + " )";
    }
    return expandCollapseSign + getName() + groupText;
  }



} // JIDGroup
//*****************************************************************************************************
