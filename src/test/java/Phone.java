import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

import com.sun.net.httpserver.HttpServer;

/**
 * The game as the host starts it: a MIDlet started by MicroEmulator's Headless, its timer running,
 * with the score server stand-in on a free local port named in a copy of the game's JAD. Keys go
 * through the display like a player's; extra frames are painted on the display's event thread.
 */
final class Phone {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	// The canvas's screens.
	static final int MAIN_MENU = 0, ABOUT = 2, COMPLETED = 5, STORY = 7,
			GAME_BREAK = 8, GLOBAL_SCORECARD = 9, LEVEL_SCORE = 10, TOP_SCORE = 11, HOW_TO_PLAY = 12, SPLASH = 13, LOADING = 14,
			SLIDE_SEQUENCE = 15, LEVEL_SELECT = 21, SUBMIT_SCORE = 23, BOARD_IDLE = 24, LEVEL_LABEL = 25,
			COUNTRY_SELECT = 26;

	static HttpServer server;
	final ShaoLinMonks_N60 midlet;
	final MonkPuzzleCanvas canvas;

	/** A phone just switched on, with no record stores and the score server reachable. */
	Phone() throws Exception {
		this("memory", true);
	}

	/** A phone just switched on: rms is "memory" (nothing kept) or "file" (kept under user.home). */
	Phone(String rms, boolean online) throws Exception {
		if (server == null) {
			server = ScoreServer.start(0);
		}
		ShaoLinMonks_N60.topScores = new int[5];
		ShaoLinMonks_N60.topNames = new String[] { "", "", "", "", "" };
		MonkPuzzleCanvas.totalScore = 0;
		int port = online ? server.getAddress().getPort() : 9;
		String jad = new String(Files.readAllBytes(Paths.get("src/main/jad/ShaoLinMonks_N60.jad")), "UTF-8");
		File copy = File.createTempFile("game", ".jad");
		copy.deleteOnExit();
		FileOutputStream out = new FileOutputStream(copy);
		out.write(jad.replace(":8765/", ":" + port + "/").getBytes("UTF-8"));
		out.close();
		Headless.main(new String[] { "--appclassloader", "system", "--rms", rms, "--propertiesjad", copy.getPath(), "ShaoLinMonks_N60" });
		midlet = (ShaoLinMonks_N60) MIDletBridge.getCurrentMIDlet();
		canvas = (MonkPuzzleCanvas) shows(MonkPuzzleCanvas.class);
	}

	/** Waits for the display to show a screen of the type (setCurrent lands a moment later). */
	Displayable shows(Class type) throws InterruptedException {
		for (int i = 0; i < 500 && !type.isInstance(current()); i++) {
			Thread.sleep(10);
		}
		if (!type.isInstance(current())) {
			throw new AssertionError("no " + type.getName() + " came; the display shows " + current());
		}
		return current();
	}

	/** From the splash, FIRE: the main menu. */
	void mainMenu() throws Exception {
		until(SPLASH);
		frame();
		key(FIRE);
	}

	/** From the main menu: Start Game, the level chosen, and frames until play begins. */
	void startLevel(int level) throws Exception {
		keys(FIRE, FIRE);
		for (int i = 1; i < level; i++) {
			key(DOWN);
		}
		keys(FIRE, FIRE);
		until(BOARD_IDLE);
	}

	/** Board keys, each followed by frames until the board takes keys again or the level ends. */
	void play(int... codes) throws Exception {
		for (int code : codes) {
			key(code);
			for (int i = 0; i < 20 && screen() != BOARD_IDLE && screen() != SLIDE_SEQUENCE && screen() != GAME_BREAK; i++) {
				frame();
			}
		}
	}

	int[] cursor() throws Exception {
		return ((Cursor) field("cursor")).getCell();
	}

	Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/** Runs the code on the display's event thread, after the events before it. */
	void serially(Runnable code) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		final Runnable body = code;
		Display.getDisplay(midlet).callSerially(new Runnable() {
			public void run() {
				try {
					body.run();
				} finally {
					done.countDown();
				}
			}
		});
		if (!done.await(10, TimeUnit.SECONDS)) {
			throw new AssertionError("the event thread is stuck");
		}
	}

	/**
	 * Presses and releases the device's button, as the emulator does for a key of its window, and
	 * lets the canvas paint a frame before the next key, as a player sees one.
	 */
	void key(int code) throws InterruptedException {
		press(code);
		serially(new Runnable() {
			public void run() {
			}
		});
		if (current() == canvas) {
			frame();
		}
	}

	/** Sends the key and tells whether the MIDlet ends within five seconds. */
	boolean ends(int code) throws InterruptedException {
		press(code);
		for (int i = 0; i < 500 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
			Thread.sleep(10);
		}
		return MIDletBridge.getCurrentMIDlet() != midlet;
	}

	private static void press(int code) {
		J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
		for (Object button : DeviceFactory.getDevice().getButtons()) {
			if (((J2SEButton) button).getKeyCode() == code) {
				input.buttonPressed((J2SEButton) button, '\0');
				input.buttonReleased((J2SEButton) button, '\0');
				return;
			}
		}
		throw new AssertionError("the device has no key " + code);
	}

	void keys(int... codes) throws InterruptedException {
		for (int code : codes) {
			key(code);
		}
	}

	/** Paints one frame into a new image and gives it back. */
	Image frame() throws InterruptedException {
		final Image image = Image.createImage(176, 208);
		serially(new Runnable() {
			public void run() {
				canvas.paint(image.getGraphics());
			}
		});
		return image;
	}

	/** The colour of one pixel of the image, as 0xRRGGBB. */
	static int pixel(Image image, int x, int y) {
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, x, y, 1, 1);
		return pixel[0] & 0xFFFFFF;
	}

	/** Paints frames until the canvas shows the screen, and fails if it never comes. */
	void until(int screen) throws Exception {
		for (int i = 0; i < 400; i++) {
			if (screen() == screen) {
				return;
			}
			frame();
		}
		throw new AssertionError("screen " + screen + " never came; the canvas is on " + screen());
	}

	int screen() throws Exception {
		return ((Integer) field("screenState")).intValue();
	}

	Object field(String name) throws Exception {
		Field field = MonkPuzzleCanvas.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(canvas);
	}
}
