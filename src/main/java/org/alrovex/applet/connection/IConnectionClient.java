package org.alrovex.applet.connection;

/**
 * Receives a connection's events as callbacks: incoming data, closing, and error text.
 */
public interface IConnectionClient {

    /** Callback if data received
     * @param String psData data received.
    */
    public void dataReceived(String psData);


    /** Callback for connectionClosed
     */
    public void connectionClosed();

    /** Callback if an error occurs
     * @param String psError error string.
    */
    public void error(String psError);
}
