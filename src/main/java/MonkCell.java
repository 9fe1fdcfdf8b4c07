/**
 * One monk on the board: sitting at first, standing after an odd number of toggles, and marked
 * while its move is being animated.
 */
public final class MonkCell {

	private boolean standing;
	private boolean animating;

	public final void toggle() {
		standing = !standing;
	}

	public final void toggleAnimating() {
		animating = !animating;
	}

	public final boolean isStanding() {
		return standing;
	}

	public final boolean isAnimating() {
		return animating;
	}
}
