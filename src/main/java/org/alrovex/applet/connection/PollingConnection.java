package org.alrovex.applet.connection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
*Connection to a Remote Host over HTTP polling (XEP-0025).<p>
*Each request is a POST of "ID,xml" to the URL. The first request has the ID 0, and the
*server's Set-Cookie ID=... gives the ID for the rest; an ID ending in ":0" is an error.
*While open, run() polls with an empty payload about once a second. Every reply body is passed
*on via dataReceived() from run()'s thread, never from inside send().
<br>
<b>Usage</b>
<br>PollingConnection pcTest = new PollingConnection(this, new URL("http://jabber.example/poll"));
<br>pcTest.start();
<br>pcTest.connect("jabber.example",5222);
<br>pcTest.send("Testing");
 *
 *@see       IConnectionClient
 */

public class PollingConnection extends org.alrovex.applet.connection.Connection {
	private URL moURL = null;
	/**
	 * "0" until the server sets an ID; connect() and disconnect() reset it.
	 */
	private String msID = "0";
	private StringBuffer msReceived = new StringBuffer();
	private volatile boolean keepLooping = true;

	public PollingConnection(IConnectionClient ConnectionClient, URL url)  {
		super(ConnectionClient);
		moURL = url;
	};

	public void run() {
		while (keepLooping) {
			// Polls only while OPEN; in any other state the loop just sleeps.
			if (moConnState.state() == ConnectionState.OPEN) {
				// The empty post fetches what the server has queued. A failure disconnects, which
				// also tells the client connectionClosed().
				if (!post(""))
					this.disconnect();
				String sData;
				// Takes and clears the buffer under one lock, so a body appended by send() in
				// between is not lost.
				synchronized (msReceived) {
					sData = msReceived.toString();
					msReceived.setLength(0);
				}
				if (sData.length() > 0)
					this.dataReceived(sData);
			}
			// Interrupts are ignored; only cleanup() ends the loop, within about one second.
			try { Thread.sleep(1000); } catch (InterruptedException e) {};
		}
	}

	/**
	 * The server address and port are not used: the URL given at construction is polled.
	 */
	public ConnectionState connect(String sServerAddress,int iPort) {
		// Each new session starts again with ID 0.
		msID = "0";
		moConnState.state(ConnectionState.CONNECTION_PENDING);
		// The first post runs on the caller's thread. Its reply is buffered and passed on later by
		// run().
		if (post(""))
			moConnState.state(ConnectionState.OPEN);
		else {
			this.error("Unable to connect to " + moURL);
			moConnState.state(ConnectionState.ERROR);
		}
		return moConnState;
	}

	/** Posts the data at once; the reply is passed on by run().
	 * Can only be called in the Open state.
	 */
	public boolean send(String sData) {
		if (moConnState.state() != ConnectionState.OPEN) {
			System.out.println("PollingConnection.Send() failed: connection not open - state is: "+moConnState.toString());
			return false;
		}
		return post(sData);
	}

	/**
	 * One request: posts "ID,data", keeps the ID the server sets and buffers the reply body.
	 */
	private synchronized boolean post(String sData) {
		try {
			HttpURLConnection oHttp = (HttpURLConnection)moURL.openConnection();
			oHttp.setRequestMethod("POST");
			oHttp.setDoOutput(true);
			oHttp.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream oOut = oHttp.getOutputStream();
			// For example, the first empty poll sends "0,".
			oOut.write((msID + "," + sData).getBytes("UTF8"));
			oOut.close();
			// Any status other than 200 fails without reading the body.
			if (oHttp.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			String sCookie = oHttp.getHeaderField("Set-Cookie");
			if (sCookie != null && sCookie.startsWith("ID=")) {
				int iEnd = sCookie.indexOf(';');
				// For example, "ID=12:ab; path=/" gives "12:ab".
				msID = (iEnd == -1) ? sCookie.substring(3) : sCookie.substring(3, iEnd);
			}
			// Also applies to an ID kept from an earlier reply when this reply sets no cookie.
			if (msID.endsWith(":0")) {
				System.out.println("PollingConnection: server error " + msID);
				return false;
			}
			InputStream oIn = oHttp.getInputStream();
			ByteArrayOutputStream oBody = new ByteArrayOutputStream();
			byte[] cBuffer = new byte[4096];
			int iRead;
			while ((iRead = oIn.read(cBuffer)) != -1)
				oBody.write(cBuffer, 0, iRead);
			oIn.close();
			synchronized (msReceived) {
				// Appends, so several replies between polls are passed on as one string.
				msReceived.append(new String(oBody.toByteArray(), "UTF8"));
			}
			return true;
		} catch (IOException e) {
			System.out.println("PollingConnection.post() failed: " + e.toString());
			return false;
		}
	}

	public void disconnect() {
		System.out.println("PollingConnection.disconnect() called");
		moConnState.state(ConnectionState.CLOSING);
		// The client is told while the state is still CLOSING.
		if (moConnectionClient != null)
			moConnectionClient.connectionClosed();
		msID = "0";
		moConnState.state(ConnectionState.CLOSED);
	}

	public void cleanup() {
		this.disconnect();
		// Disconnects first, then lets run() fall out of its loop.
		this.keepLooping = false;
	}
}
