package org.alrovex.applet;

import org.junit.jupiter.api.Test;

/** Jobs 1, 2, 3, 12, 13 and 14: start, log on, new account, log off and on, keep-alive, polling. */
class LogonTest extends JobSupport {

  @Test
  void hostPlaceholderConnectsToTheCodeBaseHost() throws Exception {
    server.stop();
    server = server(5222, 0);
    logon("alice", "xmlhostname=-host-");
  }
}
