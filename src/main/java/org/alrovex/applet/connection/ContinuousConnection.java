package org.alrovex.applet.connection;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

/**
*Improved Connection to a Remote Host.<p>
*Supports synchronous writing of data to network and synchronous reading.  Received data is passed via the dataReceived() method.  When sending data,
*data is not guaranteed to have actually been written until the write() completes.
*NOTE: all connect commands should be send via send method.
<br>
<b>Usage</b>
<br>ContinuousConnection cnTest = new ContinuousConnection(this);
<br>cnTest.connect("jabber.example",5222);
<br>...
<br>cnTest.send("Testing")
<br>...
<br>//in IConnectionClient.dataReceived(String sPacket)
<br>//view packet data
 *
 * 
 *@see       IConnectionClient
 */

public class ContinuousConnection extends org.alrovex.applet.connection.Connection {
	private Socket moSocket = null;
	private InputStream moInputStream = null;
	private OutputStream moOutputStream = null;
	private volatile boolean keepLooping = true;

	public ContinuousConnection(IConnectionClient ConnectionClient)  {
		super(ConnectionClient);
	};

	/**
	 * Polls rather than blocking: reads only when available() reports bytes, otherwise sleeps one
	 * second, so received data can lag up to a second.
	 */
	public void run() {
		while (keepLooping) {
			System.out.println("ConnectionLoop");
			if (moConnState.state() == ConnectionState.OPEN) {
				try {
					int iAvailableData = moInputStream.available();
					if (iAvailableData > 0) {
						byte[] cBuffer;
						// Buffer is sized to the bytes available now, so one multi-byte UTF-8
						// character split across two reads decodes wrongly in both halves.
						cBuffer = new byte[iAvailableData];
						int iReadData = moInputStream.read(cBuffer, 0,  cBuffer.length);
						if (iReadData != 0) {
							String sData = new String(cBuffer, 0, iReadData,"UTF8");
							System.out.print(sData);
							this.dataReceived(sData);
						}
					} else
						try { Thread.sleep(1000); } catch (InterruptedException e) {};
				} catch (java.io.EOFException eEOF) {
					System.out.println("ContinuousConnection.run() calling disconnect(): EOF");
					// Read errors end in disconnect(), which sets CLOSED; the loop keeps running
					// and idles until connect() reopens the socket.
					this.disconnect();
				} catch (java.io.IOException e) { 
					System.out.println("ContinuousConnection.run() calling disconnect(): IOException");
					this.disconnect();
				}
				try { Thread.sleep(1); } catch (InterruptedException e) {};
			} else 
				try { Thread.sleep(1000); } catch (InterruptedException e) {};
		}
	}
	
	/** Send the string greeting as a parameter to the specific OutputStream 
	 * Can only be called in the Open state.
	 */
	public synchronized boolean send(String sData) {
		// Only the OPEN state may send; CONNECTING or CONNECTED still return false.
		if (moConnState.state() != ConnectionState.OPEN) {
			System.out.println("ContinuousConnection.Send() failed: connection not open - state is: "+moConnState.toString());
			return false;
		}
		if (moOutputStream != null) {
			try {
				// Encoded as UTF-8 to match the decoding in run().
				moOutputStream.write(sData.getBytes("UTF8"));
				moOutputStream.flush();
				return true;
			} catch (java.io.IOException e) { 
				System.out.println("ContinuousConnection.Send() failed: Exception: "+e.toString());
				this.error("Unable send Data");
			}
		} else {
			System.out.println("ContinuousConnection.Send() failed: no output stream");
			this.error("Unable send Data, connection closed.");
		}
		return false;
	}

	public ConnectionState connect(String sServerAddress,int iPort) {
		// Reconnecting first closes the old socket, which also fires connectionClosed() on the
		// client.
		if (moSocket != null) {
			disconnect();
		}
		moConnState.state(ConnectionState.CONNECTION_PENDING);
		try {
			// Blocks the caller until the TCP connection succeeds or fails.
			moSocket = new Socket(sServerAddress, iPort);
			moConnState.state(ConnectionState.CONNECTING);
		} catch (UnknownHostException e) {
			this.error("UnknownHost " + sServerAddress+":"+iPort);
			moSocket = null;
			moConnState.state(ConnectionState.ERROR);
			return moConnState;
		} catch (IOException e) {
			this.error("Unable to connect to " + sServerAddress + ":" + iPort);
			moSocket = null;
			moConnState.state(ConnectionState.ERROR);
			return moConnState;
		}
		//Socket now exists -- obtain network Streams
		try {
			moInputStream = moSocket.getInputStream();
			moOutputStream = moSocket.getOutputStream();
			// OPEN is set only after both streams exist, because run() starts reading as soon as
			// it sees OPEN.
			moConnState.state(ConnectionState.OPEN);
		} catch (IOException e) {
			moInputStream = null; moOutputStream = null;
			moConnState.state(ConnectionState.ERROR);
			return moConnState;
		}
		return moConnState;
	}

	public void disconnect() {
		System.out.println("ContinuousConnection.disconnect() called");
		moConnState.state(ConnectionState.CLOSING);
		try {
			if (moOutputStream != null)
				moOutputStream.close();
			if (moInputStream != null)
				moInputStream.close();
			if (moSocket != null)  {
				moSocket.close();
			}
		} catch (IOException e) { }
		// Called on every disconnect, including those from connect() and read failures.
		if (moConnectionClient != null)
			moConnectionClient.connectionClosed();
		moSocket = null; moOutputStream = null; moInputStream = null;
		moConnState.state(ConnectionState.CLOSED);
	}

	public void cleanup() {
		this.disconnect();
		// Set after disconnect(), so the thread ends on its next check of keepLooping, up to a
		// second later.
		this.keepLooping = false;
	}
}
