/*
 * A plain stand-in for an applet viewer, the host program that the JDK no longer ships. It is not
 * part of the simulator and not in its jar: it starts an applet in a Frame, with a status line
 * under it, and does nothing more than what an applet asks of its host.
 *
 * Run with Java's single-file source launcher on the built jar:
 *   java -cp target/Java2dRobotSim.jar stubs/AppletViewer.java simulator.SimulatorGui \
 *        propertyFile=config/config2d.txt workDir=. randomSeed=1
 * Arguments: the applet's class name, then name=value parameters.
 */

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The applet's stub and context: parameters, resizing and the status line.
 */
public class AppletViewer implements AppletStub, AppletContext {

	/** the hosted applet. */
	private final Applet applet;

	/** the applet's parameters. */
	private final Map<String, String> parameters;

	/** the window that holds the applet. */
	private final Frame frame = new Frame();

	/** the status line under the applet. */
	private final Label status = new Label();

	private AppletViewer(Applet applet, Map<String, String> parameters) {
		this.applet = applet;
		this.parameters = parameters;
	}

	/**
	 * start the applet named by the first argument, with the name=value parameters that follow.
	 *
	 * @param args the applet's class name, then its parameters.
	 * @throws Exception if the applet can not be made.
	 */
	public static void main(String[] args) throws Exception {
		Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		Map<String, String> parameters = new HashMap<String, String>();
		for (int i = 1; i < args.length; i++) {
			int equals = args[i].indexOf('=');
			parameters.put(args[i].substring(0, equals), args[i].substring(equals + 1));
		}
		host(applet, parameters);
		applet.start();
	}

	/**
	 * show the applet in a Frame with a status line, then call its init().
	 *
	 * @param applet the applet.
	 * @param parameters the parameters that getParameter returns.
	 * @return the frame.
	 */
	public static Frame host(Applet applet, Map<String, String> parameters) {
		AppletViewer viewer = new AppletViewer(applet, parameters);
		applet.setStub(viewer);
		viewer.frame.setTitle(applet.getClass().getName());
		// the applet is displayable during init, but not painted before init has run
		applet.setVisible(false);
		viewer.frame.add(applet, BorderLayout.CENTER);
		viewer.frame.add(viewer.status, BorderLayout.SOUTH);
		viewer.frame.pack();
		viewer.frame.setVisible(true);
		applet.init();
		applet.setVisible(true);
		viewer.frame.pack();
		return viewer.frame;
	}

	// AppletStub

	public boolean isActive() {
		// Always true here; a real applet viewer reports active only between start and stop.
		return true;
	}

	public URL getDocumentBase() {
		try {
			return new File(".").toURI().toURL();
		} catch (MalformedURLException e) {
			return null;
		}
	}

	public URL getCodeBase() {
		return getDocumentBase();
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
		applet.setPreferredSize(new Dimension(width, height));
		frame.pack();
	}

	// AppletContext

	public void showStatus(String status) {
		this.status.setText(status);
	}

	public AudioClip getAudioClip(URL url) {
		return null;
	}

	public Image getImage(URL url) {
		return null;
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration<Applet> getApplets() {
		// Null here, where a real applet viewer enumerates the document's applets, this one
		// included.
		return null;
	}

	public void showDocument(URL url) {
	}

	public void showDocument(URL url, String target) {
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return null;
	}
}
