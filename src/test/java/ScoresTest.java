/*
 * Checks what happens to a score after a level. It covers the submit question, the country grid,
 * the name box, the local top five in its own record store, and the global scorecard read from the
 * score server on a local port. The server is static in Phone and shared by every Phone in the
 * run. Lists read back can therefore hold other tests' entries, so checks look for one text rather
 * than compare whole lists.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** Score submission, the local top five, the global scorecard and the score server. */
public class ScoresTest {

	@Test
	public void submitYesPicksCountryTakesNameAndSendsScore() throws Exception {
		Phone phone = levelOneWon(new Phone());
		// LEFT_SOFT on the level score, then LEFT_SOFT to answer yes to submitting, opens the
		// country grid.
		phone.keys(Phone.LEFT_SOFT, Phone.LEFT_SOFT);
		assertEquals(Phone.COUNTRY_SELECT, phone.screen());
		// The arrows move over the grid, and FIRE picks the country under the cursor, expected
		// here to be Canada.
		phone.keys(Phone.LEFT, Phone.UP, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.DOWN, Phone.FIRE);
		assertEquals("Canada", phone.midlet.country);
		name(phone, "Ann");
		assertEquals(Phone.MAIN_MENU, phone.screen());
		assertEquals("Ann", ShaoLinMonks_N60.topNames[0]);
		assertEquals(99, ShaoLinMonks_N60.topScores[0]);
		// The expected entry is the score, two spaces, the name, and the country in brackets.
		String list = scoresWith("99  Ann (Canada)");
		assertTrue(list, list.contains("99  Ann (Canada)"));
	}

	@Test
	public void submitNoKeepsScoreLocalAndTopFiveSurvivesRestart() throws Exception {
		// File-backed stores live under user.home's .microemulator. Deleting them first makes this
		// run start with no saved top five.
		File stores = new File(System.getProperty("user.home"), ".microemulator");
		delete(stores);
		Phone phone = levelOneWon(new Phone("file", true));
		// RIGHT_SOFT answers no, so the name entry is shown with submit off and no POST should be
		// made.
		phone.keys(Phone.LEFT_SOFT, Phone.RIGHT_SOFT);
		name(phone, "Bo");
		// The 300 ms pause gives a POST, had one been started on its own thread, time to reach the
		// server before checking that Bo is absent.
		Thread.sleep(300);
		assertFalse(scores().contains("Bo"));
		// A new MIDlet on the same file stores loads the top five in startApp, after Phone has
		// reset the arrays.
		phone = new Phone("file", true);
		assertEquals("Bo", ShaoLinMonks_N60.topNames[0]);
		assertEquals(99, ShaoLinMonks_N60.topScores[0]);
		phone.mainMenu();
		// Three DOWNs from Start Game reach Top Scores.
		phone.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals(Phone.TOP_SCORE, phone.screen());
		phone.key(Phone.FIRE);
		assertEquals(Phone.MAIN_MENU, phone.screen());
	}

	@Test
	public void globalScorecardShowsServerListAndBackReturnsToMenu() throws Exception {
		ShaoLinMonks_N60.topScores[0] = 0;
		Phone phone = levelOneWon(new Phone());
		// FIRE right away picks the country the grid starts on, which the checks below expect to
		// be Algeria.
		phone.keys(Phone.LEFT_SOFT, Phone.LEFT_SOFT, Phone.FIRE);
		name(phone, "Cy");
		// Waits until the server holds Cy's entry, so the list fetched next includes it.
		scoresWith("Cy (Algeria)");
		phone.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals(Phone.GLOBAL_SCORECARD, phone.screen());
		// LEFT_SOFT opens the ScoreScreen form. It fills in from its own thread, hence the polling
		// below.
		phone.key(Phone.LEFT_SOFT);
		Form card = (Form) phone.shows(Form.class);
		for (int i = 0; i < 500 && !text(card).contains("Cy (Algeria)"); i++) {
			Thread.sleep(10);
		}
		assertTrue(text(card), text(card).contains("99  Cy (Algeria)"));
		phone.key(Phone.LEFT_SOFT);
		phone.shows(MonkPuzzleCanvas.class);
		assertEquals(Phone.MAIN_MENU, phone.screen());
	}

	@Test
	public void unreachableServerShowsItsMessageAndStillKeepsLocalScore() throws Exception {
		// Offline, the JAD names port 9, so the submit and the fetch both fail. The local top five
		// still gets the name.
		Phone phone = levelOneWon(new Phone("memory", false));
		phone.keys(Phone.LEFT_SOFT, Phone.LEFT_SOFT, Phone.FIRE);
		name(phone, "Di");
		assertEquals("Di", ShaoLinMonks_N60.topNames[0]);
		phone.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.LEFT_SOFT);
		Form card = (Form) phone.shows(Form.class);
		for (int i = 0; i < 500 && !text(card).startsWith("No connection"); i++) {
			Thread.sleep(10);
		}
		assertTrue(text(card), text(card).startsWith("No connection"));
	}

	@Test
	public void topFiveKeepsBestFirstAndDropsTheFifth() {
		ShaoLinMonks_N60.topScores = new int[5];
		ShaoLinMonks_N60.topNames = new String[] { "", "", "", "", "" };
		// Traced: after 50, 80, 50 and 10 the list is 80, 50, 50, 10, 0. Then 90 goes first and 20
		// pushes 10 out. Finally 5 and 0 beat nothing. The second 50 is not greater than the
		// first, so it lands below it.
		int[] scores = { 50, 80, 50, 10, 90, 20, 5, 0 };
		for (int i = 0; i < scores.length; i++) {
			MenuScreen.addTopScore("p" + i, scores[i]);
		}
		assertArrayEquals(new int[] { 90, 80, 50, 50, 20 }, ShaoLinMonks_N60.topScores);
		assertArrayEquals("an equal score goes below the earlier one", new String[] { "p4", "p1", "p0", "p2", "p5" },
				ShaoLinMonks_N60.topNames);
	}

	/** Plays level 1 to its level score screen. */
	private static Phone levelOneWon(Phone phone) throws Exception {
		phone.mainMenu();
		phone.startLevel(1);
		phone.play(Phone.DOWN, Phone.FIRE);
		phone.until(Phone.LEVEL_SCORE);
		return phone;
	}

	/** Types the name in the name entry and chooses OK (the right soft key). */
	private static void name(Phone phone, String name) throws Exception {
		((TextBox) phone.shows(TextBox.class)).setString(name);
		phone.key(Phone.RIGHT_SOFT);
		phone.shows(MonkPuzzleCanvas.class);
	}

	private static String scores() throws Exception {
		InputStream in = new URL("http://localhost:" + Phone.server.getAddress().getPort() + "/scores").openStream();
		// The \A delimiter makes the whole stream one token, and an empty body has none, which
		// gives the empty string.
		Scanner all = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return all.hasNext() ? all.next() : "";
	}

	/** The server's list once it holds the text, or after five seconds as it is then. */
	private static String scoresWith(String text) throws Exception {
		String list = scores();
		for (int i = 0; i < 500 && !list.contains(text); i++) {
			Thread.sleep(10);
			list = scores();
		}
		return list;
	}

	private static String text(Form form) {
		// ScoreScreen appends a string, which becomes the form's first item. Between deleteAll and
		// append the form is empty and reads as "".
		return form.size() == 0 ? "" : ((StringItem) form.get(0)).getText();
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		// Children are deleted before their directory, since only an empty directory can be
		// deleted. A missing path gives null children and a delete that does nothing.
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}
}
