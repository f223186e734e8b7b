package org.alrovex.applet;

//*****************************************************************************************************
/*
 *  TestConnect - keep-alive thread. While testing is on, it asks the applet to test the
 *                connection once every INTERVAL milliseconds.
 *
 */
public class TestConnect extends Thread {

  /**
   * Not final and read before every sleep, so a new value applies from the next wait. 30000 ms is
   * 30 s.
   */
  public static int INTERVAL = 30000;
  private volatile boolean testing = false;

  public TestConnect() {
    // the thread must not keep the program alive
    setDaemon(true);
  }

  public void testing(boolean testing) {
    this.testing = testing;
  }

  public boolean testing() {
    return this.testing;
  }

  public boolean getStarted() {
    // Stays true once start() has run, even after the thread has ended.
    return getState() != Thread.State.NEW;
  }

  public void run() {
    while (true) {
      try {
        // The first test comes only after a full interval. An interrupt ends the thread.
        Thread.sleep(INTERVAL);
      }
      catch (InterruptedException e) {
        return;
      }
      // The flag is read after each sleep, so turning testing off skips the next test.
      if (this.testing) {
        JabberApplet.getAppletInstance().connectionTest();
      }
    }
  }

} // class TestConnect
//*****************************************************************************************************
