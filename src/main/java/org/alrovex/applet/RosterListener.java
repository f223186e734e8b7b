package org.alrovex.applet;

import java.util.EventObject;

/**
 * Told by JIDList whenever the contact list changed and should be shown again.
 */
public interface RosterListener {
  /**
   * Called from display() on the thread that made the change.
   */
  public void rosterChanged(EventObject ev);
}
