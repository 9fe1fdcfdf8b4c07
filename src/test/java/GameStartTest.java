/*
 * Drives a headless phone through start-up and the main menu. It covers the loading screen, the
 * splash and its tune, menu wrapping, the two text screens, the sound item, and Exit from the main
 * and pause menus. Each test builds a new Phone, which resets the static scores and starts a fresh
 * MIDlet. Screens and fields are read from the canvas by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;

/** Start, the main menu, the text screens, the sound toggle and Exit. */
public class GameStartTest {

	@Test
	public void startShowsLoadingBarThenSplashWithTuneThenMenu() throws Exception {
		Phone phone = new Phone();
		assertEquals(Phone.LOADING, phone.screen());
		assertEquals(0xFF0000, Phone.pixel(phone.frame(), 40, 200));
		// Only the timer's own frames move loading on, so the test just waits, up to 300 times 10
		// ms.
		for (int i = 0; i < 300 && phone.screen() != Phone.SPLASH; i++) {
			Thread.sleep(10);
		}
		assertEquals("the timer's frames end the loading", Phone.SPLASH, phone.screen());
		phone.frame();
		// A frame is painted on the splash before the player's state is read.
		assertEquals(Player.STARTED, ((Player) phone.field("music")).getState());
		phone.key(Phone.FIRE);
		assertEquals(Phone.MAIN_MENU, phone.screen());
	}

	@Test
	public void fireBeforeTheSplashIsPaintedStillOpensMenu() throws Exception {
		Phone phone = new Phone();
		phone.until(Phone.SPLASH);
		phone.key(Phone.FIRE);
		assertEquals(Phone.MAIN_MENU, phone.screen());
	}

	@Test
	public void mainMenuMovesAndWrapsOverSevenItems() throws Exception {
		Phone phone = new Phone();
		phone.mainMenu();
		// UP from item 0 wraps to 6 and DOWN from 6 wraps to 0, which makes seven items.
		phone.key(Phone.UP);
		assertEquals(6, phone.field("mainMenuIndex"));
		phone.key(Phone.DOWN);
		assertEquals(0, phone.field("mainMenuIndex"));
		phone.keys(Phone.DOWN, Phone.DOWN);
		assertEquals(2, phone.field("mainMenuIndex"));
		assertTrue("the chosen item is drawn in the white font", white(phone.frame(), 88, 116));
		assertTrue(!white(phone.frame(), 88, 76));
	}

	@Test
	public void instructionsAndAboutShowTextAndFireGoesBack() throws Exception {
		Phone phone = new Phone();
		phone.mainMenu();
		phone.keys(Phone.DOWN, Phone.FIRE);
		assertEquals(Phone.HOW_TO_PLAY, phone.screen());
		phone.key(Phone.FIRE);
		assertEquals(Phone.MAIN_MENU, phone.screen());
		// The menu is expected to keep How to Play's place after FIRE returns. From there, four
		// DOWNs reach About.
		phone.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals(Phone.ABOUT, phone.screen());
		phone.key(Phone.FIRE);
		assertEquals(Phone.MAIN_MENU, phone.screen());
	}

	@Test
	public void soundToggleFlipsLabelAndSilencesMoves() throws Exception {
		Phone phone = new Phone();
		phone.mainMenu();
		phone.keys(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals("Sound  ON", ((String[]) phone.field("mainItems"))[2]);
		phone.key(Phone.FIRE);
		assertEquals("Sound  OFF", ((String[]) phone.field("mainItems"))[2]);
		phone.key(Phone.FIRE);
		// Two UPs take the menu from the sound item, index 2, back to Start Game, index 0, where
		// startLevel begins.
		phone.keys(Phone.UP, Phone.UP);
		phone.startLevel(1);
		phone.key(Phone.FIRE);
		// PREFETCHED rather than STARTED means the FIRE on the board played no sound.
		assertEquals(Player.PREFETCHED, ((Player) phone.field("music")).getState());
	}

	@Test
	public void exitFromMainMenuEndsTheMidlet() throws Exception {
		Phone phone = new Phone();
		phone.mainMenu();
		// UP from item 0 wraps to the last item, Exit.
		phone.key(Phone.UP);
		assertTrue(phone.ends(Phone.FIRE));
	}

	@Test
	public void exitFromPauseMenuEndsTheMidlet() throws Exception {
		Phone phone = new Phone();
		phone.mainMenu();
		phone.startLevel(1);
		// LEFT_SOFT during play opens the pause menu, and UP moves to its Exit item.
		phone.keys(Phone.LEFT_SOFT, Phone.UP);
		assertTrue(phone.ends(Phone.FIRE));
	}

	/**
	 * Compares only RGB, since pixel drops the alpha byte.
	 */
	private static boolean white(Image image, int x, int y) {
		return Phone.pixel(image, x, y) == 0xFFFFFF;
	}
}
