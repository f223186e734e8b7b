package org.alrovex.applet.connection;

/**
 * A simple class for quantifying the possible states of a connection<p>
 * State transitions are not synchronized nor protected against invalid
 * transistions.
 * 
 */

public class ConnectionState {
	public static final int CLOSED = 0;
	public static final int OPEN = 1;
	public static final int LISTENING = 2;	//Server Connections
	public static final int CONNECTION_PENDING = 3;
	/**
	 * Values 4 and 5 are unused, so a state of 4 or 5 falls through to "UNKNOWN State" in
	 * toString().
	 */
	public static final int CONNECTING = 6;	//Handshaking Underway
	public static final int CONNECTED = 7;
	public static final int CLOSING = 8;

	//Error Codes
	public static final int ERROR = -4000;	//Unspecified Error

	/**
	 * Stored unsynchronized and read and written from more than one thread, so a change may not be
	 * seen at once by another thread.
	 */
	private int miState = CLOSED;

	public ConnectionState(int iState) {miState = iState;};
	public ConnectionState() {miState = CLOSED;};

	/**
	 * Accepts any int, including ERROR or unlisted values; no transition rules are checked.
	 */
	public void state(int iState) { 
		miState = iState;
		System.out.println("Setting connection state to: "+toString());
	}
	public int state() {return miState;};

	public String toString() {
		switch( miState) {
			case CLOSED :
				return "Closed";
			case OPEN :
				return "Open";
			case LISTENING :
				return "Listening";
			case CONNECTION_PENDING :
				return "Connection Pending";
			case CONNECTING :
				return "Connecting";
			case CONNECTED:
				return "Connected";
			case CLOSING : 
				return "Closing";
			case ERROR :
				return "Error";
			default : 
				return "UNKNOWN State";
		}
	}
}
