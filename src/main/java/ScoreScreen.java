/*
 * Shows the score server's list in a form. start puts up a placeholder and runs the fetch on a new
 * thread. That thread's run reads the whole response body from the URL in the Score-Server
 * application property, then replaces the form's content with the body or with one error line.
 * Back hands control to the MIDlet, which returns to the canvas's main menu.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/** The Global Scorecard: the list the score server answers, best first. */
public final class ScoreScreen extends Form implements CommandListener, Runnable {

	private final ShaoLinMonks_N60 midlet;

	public ScoreScreen(ShaoLinMonks_N60 midlet) {
		super("Global Scorecard");
		this.midlet = midlet;
		addCommand(new Command("Back", Command.BACK, 1));
		setCommandListener(this);
	}

	/** Fetches the list in the background and shows it, or why it could not be had. */
	public void start() {
		// Clearing first means a second visit does not stack a new placeholder under the last
		// list.
		deleteAll();
		append("Connecting...");
		new Thread(this).start();
	}

	public void run() {
		String text;
		HttpConnection connection = null;
		try {
			connection = (HttpConnection) Connector.open(midlet.getAppProperty("Score-Server"));
			// Any answer but 200 becomes an exception, so the catch shows its code, for example
			// "No connection: The server answered 404".
			if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
				throw new IOException("The server answered " + connection.getResponseCode());
			}
			InputStream in = connection.openInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Reads one byte at a time until read gives -1, so the whole body is collected before
			// it is decoded as UTF-8.
			for (int b = in.read(); b != -1; b = in.read()) {
				bytes.write(b);
			}
			in.close();
			text = new String(bytes.toByteArray(), "UTF-8");
		} catch (Exception e) {
			text = "No connection: " + e.getMessage();
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (IOException e) {
				}
			}
		}
		deleteAll();
		append(text);
	}

	public void commandAction(Command c, Displayable d) {
		midlet.showMainMenu();
	}
}
