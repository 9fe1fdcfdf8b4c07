/*
 * Starts the game. startApp builds the canvas once, after loading the top five, and shows it on
 * every start. showMainMenu brings it back from the form screens. The top five are public static
 * arrays shared with the name entry. They are stored as record 1 of their own record store, as
 * five pairs of UTF name and int score. Reading and writing use that same order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The MIDlet the phone starts: it shows the game canvas and keeps the local top five, which live
 * in a record store of their own.
 */
public class ShaoLinMonks_N60 extends MIDlet {

	private static final String TOP_STORE = "_ShaoLinMonkTop";

	public static int[] topScores = new int[5];
	public static String[] topNames = { "", "", "", "", "" };

	/** The country chosen for the score that is submitted next. */
	public String country = "";

	private MonkPuzzleCanvas canvas;

	protected void startApp() throws MIDletStateChangeException {
		// startApp also runs after a pause. This check keeps the canvas and the loaded scores from
		// being rebuilt then.
		if (canvas == null) {
			readTopScores();
			canvas = new MonkPuzzleCanvas(this);
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		notifyDestroyed();
	}

	/** Brings the canvas back, on its main menu. */
	public void showMainMenu() {
		canvas.setScreen(MonkPuzzleCanvas.SCREEN_MAIN_MENU);
		Display.getDisplay(this).setCurrent(canvas);
	}

	private static void readTopScores() {
		try {
			RecordStore store = RecordStore.openRecordStore(TOP_STORE, true);
			try {
				// A new store has no record, so the arrays keep their zero scores and empty names.
				if (store.getNumRecords() > 0) {
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
					for (int i = 0; i < 5; i++) {
						topNames[i] = in.readUTF();
						topScores[i] = in.readInt();
					}
				}
			} finally {
				// Closing in finally releases the store even when a read fails partway. In that
				// case the entries read so far stay.
				store.closeRecordStore();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	public static void saveTopScores() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (int i = 0; i < 5; i++) {
				out.writeUTF(topNames[i]);
				out.writeInt(topScores[i]);
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(TOP_STORE, true);
			try {
				// The first save adds the record, which is id 1 in a new store. Later saves
				// overwrite that id, the one readTopScores reads.
				if (store.getNumRecords() == 0) {
					store.addRecord(data, 0, data.length);
				} else {
					store.setRecord(1, data, 0, data.length);
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
}
