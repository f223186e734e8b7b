package org.alrovex.applet.connection;

/**
*Base Class for Connections to a Remote Host.<p>
*Allows for the Simultaneous reading and writing of data to a connection; 
*Received data is passed via the dataReceived() method.  When sending data,
*data is not guaranteed to have actually been written until the write() completes.
<br>
<b>Usage</b>
<br>Connection ncTest = new ContinuousConnection(this);
<br>ncTest.connect("jabber.example",5222);
<br>ncTest.send("Testing");
<br>...
<br>//in IConnectionClient.dataReceived(String sPacket)
<br>//view packet data
 *
 * 
 *@see       IConnectionClient
 */


public abstract class Connection extends Thread {
	protected ConnectionState moConnState = null;

	/** Interface to object which wishes to be notified of Received Packets*/
	protected IConnectionClient moConnectionClient = null;

	/**
	 * Starts every connection in CLOSED; subclasses move it through ConnectionState as they
	 * connect and disconnect.
	 */
	public Connection(IConnectionClient ConnectionClient)  {
		moConnState = new ConnectionState(ConnectionState.CLOSED);
		moConnectionClient = ConnectionClient;
	};

	public abstract ConnectionState connect(String sServerAddress,int iPort);
	public abstract void disconnect();
	public abstract boolean send(String Data);
	/**
	 * Called from the reading thread, so the client callback runs on this thread, not the caller
	 * of send().
	 */
	protected void dataReceived(String Data) {
		System.out.println("RECV: "+Data);
		// Without a client, received data is only printed and then dropped.
		if (this.moConnectionClient != null)
			this.moConnectionClient.dataReceived(Data);
	}
	/**
	 * Errors are reported to the client only; without one they are silently discarded.
	 */
	protected void error(String sError) {
		if (this.moConnectionClient != null)
			this.moConnectionClient.error(sError);
	}
	public abstract void cleanup();
}
