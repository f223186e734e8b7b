/*
 * STAND-IN for the browser's applet host (applet viewer), which is not on these machines.
 * It does the host's part and no more: reads a parameter file (one name=value a line: the
 * applet's <param> values, plus codebase and documentbase as the applet tag's attributes),
 * gives a new JabberApplet an AppletStub and AppletContext over them, puts it in a 400x500
 * Frame and calls init() then start(). Closing the frame calls stop() and destroy() and ends
 * the program. showDocument and showStatus only print what they are given.
 *
 * Usage: java standin.AppletHost stubs/localhost.params
 */
package standin;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

import org.alrovex.applet.JabberApplet;

public class AppletHost implements AppletStub, AppletContext {
	private final Properties params;
	private final JabberApplet applet;

	public AppletHost(Properties params, JabberApplet applet) {
		this.params = params;
		this.applet = applet;
		applet.setStub(this);
	}

	public static void main(String[] args) throws Exception {
		Properties params = new Properties();
		try (InputStream in = new FileInputStream(args[0])) {
			params.load(in);
		}
		final JabberApplet applet = start(params);
		final Frame frame = (Frame)applet.getParent();
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				frame.dispose();
				System.exit(0);
			}
		});
	}

	/** Hosts a new applet with the given parameters in a shown 400x500 frame, then calls init() and start(). */
	public static JabberApplet start(Properties params) {
		JabberApplet applet = new JabberApplet();
		new AppletHost(params, applet);
		Frame frame = new Frame("JabberApplet");
		frame.add(applet);
		frame.setSize(400, 500);
		frame.setVisible(true);
		applet.init();
		applet.start();
		frame.validate();
		return applet;
	}

	// AppletStub
	public boolean isActive() { return true; }
	public URL getDocumentBase() { return url("documentbase"); }
	public URL getCodeBase() { return url("codebase"); }
	public String getParameter(String name) { return params.getProperty(name); }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) { applet.setSize(width, height); }

	private URL url(String name) {
		try {
			return new URL(params.getProperty(name));
		} catch (MalformedURLException e) {
			return null;
		}
	}

	// AppletContext: a browser stand-in that prints
	public void showDocument(URL url) { showDocument(url, "_self"); }
	public void showDocument(URL url, String target) { System.out.println("showDocument: " + url + " " + target); }
	public void showStatus(String status) { System.out.println("showStatus: " + status); }
	/**
	 * Any name gives this applet, whereas a browser's context returns null for a name no applet
	 * has.
	 */
	public Applet getApplet(String name) { return applet; }
	public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.<Applet>singletonList(applet)); }
	/**
	 * No clip or image is loaded here: both give null, unlike a browser.
	 */
	public AudioClip getAudioClip(URL url) { return null; }
	public Image getImage(URL url) { return null; }
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.<String>emptyIterator(); }
}
