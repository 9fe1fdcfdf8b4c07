import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The view over a board larger than the screen. An offset is the translation that puts the board
 * on the screen, from (viewWidth - boardWidth, viewHeight - boardHeight) up to (0, 0).
 */
public final class MonkSprite {

	private final int viewWidth;
	private final int viewHeight;
	private int boardWidth;
	private int boardHeight;
	private int viewX;
	private int viewY;
	private Image target;
	private int targetX;
	private int targetY;

	public MonkSprite(int viewWidth, int viewHeight) {
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
	}

	public final void setSize(int boardWidth, int boardHeight) {
		this.boardWidth = boardWidth;
		this.boardHeight = boardHeight;
	}

	/** The image to keep in view, at board position x, y (top left). */
	public final void setTarget(Image image, int x, int y) {
		target = image;
		targetX = x;
		targetY = y;
	}

	/** The offset that centres the target on the screen as far as the board's edges allow. */
	public final int[] getOffset() {
		return new int[] { clamp(viewWidth / 2 - targetX - target.getWidth() / 2, viewWidth - boardWidth),
				clamp(viewHeight / 2 - targetY - target.getHeight() / 2, viewHeight - boardHeight) };
	}

	public final void applyOffset(Graphics g, int x, int y) {
		viewX = x;
		viewY = y;
		g.translate(x, y);
	}

	/** Moves the view up to speed pixels a frame toward the offset x, y; true once it is there. */
	public final boolean scrollTo(Graphics g, int speed, int x, int y) {
		applyOffset(g, viewX + Math.max(-speed, Math.min(speed, x - viewX)), viewY + Math.max(-speed, Math.min(speed, y - viewY)));
		return viewX == x && viewY == y;
	}

	/**
	 * Scrolls toward the view that has moved 1/parts of the way to the board's right edge, top
	 * pixels down; true once it is there.
	 */
	public final boolean pan(Graphics g, int speed, int top, int parts) {
		return scrollTo(g, speed, (viewWidth - boardWidth) / parts, clamp(-top, viewHeight - boardHeight));
	}

	public final void drawTarget(Graphics g) {
		g.drawImage(target, targetX, targetY, Graphics.TOP | Graphics.LEFT);
	}

	private static int clamp(int offset, int least) {
		return Math.max(least, Math.min(0, offset));
	}
}
