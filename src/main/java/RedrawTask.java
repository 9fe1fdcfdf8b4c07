import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

/**
 * Asks the canvas for a new frame each time the timer runs it; the frames themselves advance in
 * the canvas's paint.
 */
public final class RedrawTask extends TimerTask {

	private final Canvas canvas;

	public RedrawTask(Canvas canvas) {
		this.canvas = canvas;
	}

	public final void run() {
		canvas.repaint();
	}
}
