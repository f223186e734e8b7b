package org.alrovex.applet;

import org.junit.jupiter.api.Test;

/** Jobs 10 and 11: group chat in both room versions, and the conference server setting. */
class GroupChatTest extends JobSupport {

  static final String ROOMS = "conference.localhost";

  @Test
  void memberWhoLeavesAndReturnsIsListedAgain() throws Exception {
    logon("alice", "grpVersion=1");
    applet.groupChatEnter("den");
    Peer bob = peer("bob");
    bob.comm.groupChatJoin("", "den", ROOMS, new JID("bob@localhost"), "bob");
    waitForRow("    bob <: online>");
    bob.comm.groupChatLeave("den", ROOMS, "bob");
    waitFor("bob gone", () -> !rows().contains("    bob <: online>"));
    bob.comm.groupChatJoin("", "den", ROOMS, new JID("bob@localhost"), "bob");
    waitForRow("    bob <: online>");
  }
}
