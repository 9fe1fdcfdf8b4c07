import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Takes the player's name for a score: the score goes into the local top five and, when it is
 * submitted, to the score server with the chosen country. Then the main menu comes back.
 */
public final class MenuScreen extends TextBox implements CommandListener {

	private final ShaoLinMonks_N60 midlet;
	private boolean submit;
	private int score;

	public MenuScreen(ShaoLinMonks_N60 midlet) {
		super("Enter your name", "", 12, TextField.ANY);
		this.midlet = midlet;
		addCommand(new Command("OK", Command.OK, 1));
		setCommandListener(this);
	}

	public void setScore(boolean submit, int score) {
		this.submit = submit;
		this.score = score;
		setString("");
	}

	public void commandAction(Command c, Displayable d) {
		final String name = getString();
		addTopScore(name, score);
		ShaoLinMonks_N60.saveTopScores();
		if (submit) {
			final String entry = name + "\n" + score + "\n" + midlet.country + "\n";
			final String url = midlet.getAppProperty("Score-Server");
			new Thread() {
				public void run() {
					send(url, entry);
				}
			}.start();
		}
		midlet.showMainMenu();
	}

	/** Puts the score in its place in the top five, best first; the fifth drops off. */
	static void addTopScore(String name, int score) {
		int[] scores = ShaoLinMonks_N60.topScores;
		String[] names = ShaoLinMonks_N60.topNames;
		for (int i = 0; i < 5; i++) {
			if (score > scores[i]) {
				for (int j = 4; j > i; j--) {
					scores[j] = scores[j - 1];
					names[j] = names[j - 1];
				}
				scores[i] = score;
				names[i] = name;
				return;
			}
		}
	}

	private static void send(String url, String entry) {
		HttpConnection connection = null;
		try {
			connection = (HttpConnection) Connector.open(url);
			connection.setRequestMethod(HttpConnection.POST);
			OutputStream out = connection.openOutputStream();
			out.write(entry.getBytes("UTF-8"));
			out.close();
			connection.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
