import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The selected cell of the 5x5 board. Cell (x, y) is drawn at 100 + 26x - 26y, 65 + 23y + 9x,
 * the mapping the canvas uses for the monks.
 */
public final class Cursor {

	private static Image image;

	private int x;
	private int y;
	private int[] step = { 0, 0 };

	public Cursor(int x, int y) {
		this.x = x;
		this.y = y;
		if (image == null) {
			try {
				image = Image.createImage("/graphics/cursor.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public final int[] getCell() {
		return new int[] { x, y };
	}

	/**
	 * Moves by whole cells and keeps the pixel offset from the new position back to the old one.
	 */
	public final void moveBy(int dx, int dy) {
		int[] before = getPosition();
		x += dx;
		y += dy;
		int[] after = getPosition();
		step = new int[] { before[0] - after[0], before[1] - after[1] };
	}

	public final int[] getPosition() {
		return new int[] { 100 + x * 26 - y * 26, 65 + y * 23 + x * 9 };
	}

	public final int[] getStep() {
		return step;
	}

	public final Image getImage() {
		return image;
	}
}
