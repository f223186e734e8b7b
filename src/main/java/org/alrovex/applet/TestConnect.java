package org.alrovex.applet;

//*****************************************************************************************************
/*
 *  TestConnect - keep-alive thread. While testing is on, it asks the applet to test the
 *                connection once every INTERVAL milliseconds.
 *
 */
public class TestConnect extends Thread {

  public static int INTERVAL = 30000;
  private volatile boolean testing = false;
  private boolean started = false;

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
    return this.started;
  }

  public synchronized void start() {
    this.started = true;
    super.start();
  }

  public void run() {
    while (true) {
      try {
        Thread.sleep(INTERVAL);
      }
      catch (InterruptedException e) {
        return;
      }
      if (this.testing) {
        JabberApplet.getAppletInstance().connectionTest();
      }
    }
  }

} // class TestConnect
//*****************************************************************************************************
