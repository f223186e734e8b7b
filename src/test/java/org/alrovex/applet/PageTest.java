package org.alrovex.applet;

import java.util.Properties;

import org.junit.jupiter.api.Test;

/** Jobs 15 and 16: the help menu and the page's API. */
class PageTest extends JobSupport {

  @Test
  void runWithPropertiesAndNoHostStubLogsOn() {
    applet = new JabberApplet();
    Properties props = new Properties();
    props.setProperty("xmlhostname", "localhost");
    props.setProperty("pollingURL", "poll");
    props.setProperty("user", "alice");
    props.setProperty("pwd", "secret");
    applet.setProperties(props);
    applet.run();
    waitFor("logged on", () -> !applet.isLoggedOff());
  }
}
