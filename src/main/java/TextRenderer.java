import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws text with bitmap fonts. A font image is one row of equal cells, one for each character
 * from ASCII 32 to 126; other characters are skipped.
 */
public final class TextRenderer {

	/** Height of the box drawTextOnColor fills and scrolls the text in. */
	private static final int BOX_HEIGHT = 100;

	/** How far the text of drawTextOnColor has scrolled up; it grows a pixel a frame. */
	public int scrollY;

	private final int width;
	private final Vector lines = new Vector();
	private int titleLines;

	public TextRenderer(int width, int height) {
		this.width = width;
	}

	/** Draws s with its centre at x and its top at y. */
	public static void drawString(Graphics g, String s, int x, int y, Image font) {
		drawLine(g, s, x - s.length() * cellWidth(font) / 2, y, font);
	}

	private static void drawLine(Graphics g, String s, int left, int y, Image font) {
		int cell = cellWidth(font);
		for (int i = 0; i < s.length(); i++) {
			int c = s.charAt(i) - 32;
			if (c >= 0 && c < 95) {
				g.drawRegion(font, c * cell, 0, cell, font.getHeight(), Sprite.TRANS_NONE, left + i * cell, y, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/** Draws a soft key label: the string centred at x in a frame of the current colour. */
	public static void drawLabel(Graphics g, String label, int x, int y, Image font) {
		int w = label.length() * cellWidth(font);
		g.drawRect(x - w / 2 - 2, y - 2, w + 3, font.getHeight() + 3);
		drawString(g, label, x, y, font);
	}

	private static int cellWidth(Image font) {
		return font.getWidth() / 95;
	}

	/** Wraps the title and the body into lines of at most lineLength characters. */
	public void setText(String title, String body, int lineLength) {
		lines.removeAllElements();
		wrap(title, lineLength);
		titleLines = lines.size();
		wrap(body, lineLength);
	}

	/** Draws the title lines with titleFont, then the body lines, from y down at left x. */
	public void drawText(Graphics g, int y, int x, int lineHeight, Image titleFont, Image bodyFont) {
		for (int i = 0; i < lines.size(); i++) {
			drawLine(g, (String) lines.elementAt(i), x, y + i * lineHeight, i < titleLines ? titleFont : bodyFont);
		}
	}

	/**
	 * Fills the text box at y, x with the colour and draws the text in it, scrollY pixels up; the
	 * text scrolls until its last line is in the box.
	 */
	public void drawTextOnColor(Graphics g, int y, int x, int lineHeight, int color, Image font) {
		int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
		g.setColor(color);
		g.fillRect(x, y, width - 2 * x, BOX_HEIGHT);
		g.clipRect(x, y, width - 2 * x, BOX_HEIGHT);
		drawText(g, y - scrollY, x, lineHeight, font, font);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		if (lines.size() * lineHeight - scrollY > BOX_HEIGHT) {
			scrollY++;
		}
	}

	private void wrap(String text, int lineLength) {
		String line = "";
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf(' ', start);
			if (end < 0) {
				end = text.length();
			}
			String word = text.substring(start, Math.min(end, start + lineLength));
			start += word.length() + (end - start == word.length() ? 1 : 0);
			if (line.length() > 0 && line.length() + 1 + word.length() > lineLength) {
				lines.addElement(line);
				line = "";
			}
			line = line.length() == 0 ? word : line + " " + word;
		}
		if (line.length() > 0) {
			lines.addElement(line);
		}
	}
}
