/*
 * Plays levels on a fresh Phone with an in-memory record store. It covers the level lock, winning
 * levels 1 and 15, running the score down to the game break, pausing, cursor moves and the FIRE
 * toggle. The highest open level is record 2 of the _ShaoLinMonk store, accessed through
 * ScoreStore. Tests write that record before mainMenu to open later levels, and the last test
 * checks that a win never lowers it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** Start Game, a level played to its end, the game break, pause, and the rules they rest on. */
public class PlayTest {

	@Test
	public void lockedLevelWontStartAndOpenOneShowsLabelThenBoard() throws Exception {
		Phone phone = new Phone();
		phone.mainMenu();
		phone.keys(Phone.FIRE, Phone.FIRE);
		assertEquals(Phone.LEVEL_SELECT, phone.screen());
		// With no records, ScoreStore creates record 2 holding 1, so only level 1 is open.
		assertEquals(1, phone.field("unlockedLevel"));
		phone.keys(Phone.DOWN, Phone.FIRE);
		assertEquals("level 2 is locked", Phone.LEVEL_SELECT, phone.screen());
		phone.keys(Phone.UP, Phone.FIRE);
		assertEquals(Phone.LEVEL_LABEL, phone.screen());
		phone.key(Phone.FIRE);
		phone.until(Phone.BOARD_IDLE);
		// Level 1 places the cursor on the cell (2, 1).
		assertArrayEquals("the cursor starts on the first monk", new int[] { 2, 1 }, phone.cursor());
	}

	@Test
	public void solvingLevelOneUnlocksLevelTwoAndShowsLevelScore() throws Exception {
		Phone phone = new Phone();
		phone.mainMenu();
		phone.startLevel(1);
		// Level 1 takes a single order: DOWN moves the cursor, then one FIRE solves the board.
		phone.key(Phone.DOWN);
		phone.until(Phone.BOARD_IDLE);
		phone.key(Phone.FIRE);
		assertEquals("the move sound plays", Player.STARTED, ((Player) phone.field("music")).getState());
		// One press leaves 99. The game-break test needs 100 presses to reach zero, which fits one
		// point off each press from 100.
		assertEquals(99, phone.canvas.levelScore);
		phone.until(Phone.LEVEL_SCORE);
		// Winning level 1 raises the stored value from 1 to 2, opening level 2.
		assertEquals(2, new ScoreStore("_ShaoLinMonk", 2).readValue());
		assertEquals(99, MonkPuzzleCanvas.totalScore);
		// RIGHT_SOFT on the level score goes on to the next level's label.
		phone.key(Phone.RIGHT_SOFT);
		assertEquals(Phone.LEVEL_LABEL, phone.screen());
		assertEquals(2, phone.field("level"));
	}

	@Test
	public void winningLevelFifteenLeadsToCompletedScreenThenSubmission() throws Exception {
		Phone phone = new Phone();
		// Storing 16 leaves level 15 open, and startLevel(15) then presses DOWN fourteen times.
		new ScoreStore("_ShaoLinMonk", 2).writeValue(16);
		phone.mainMenu();
		phone.startLevel(15);
		int u = Phone.UP, d = Phone.DOWN, l = Phone.LEFT, r = Phone.RIGHT, f = Phone.FIRE;
		// This sequence solves level 15. Arrows move the cursor between monks, each f orders one,
		// and play paints frames until the board takes keys again.
		phone.play(d, f, r, f, r, f, r, f, l, l, l, d, f, r, r, r, f, d, f, l, f, l, f, l, f);
		phone.until(Phone.LEVEL_SCORE);
		// After the last level, RIGHT_SOFT leads to the completed screen, not to another label.
		phone.key(Phone.RIGHT_SOFT);
		assertEquals(Phone.COMPLETED, phone.screen());
		phone.key(Phone.FIRE);
		assertEquals(Phone.SUBMIT_SCORE, phone.screen());
	}

	@Test
	public void pressThatTakesScoreToZeroShowsGameBreakThenSubmission() throws Exception {
		Phone phone = new Phone();
		phone.mainMenu();
		phone.startLevel(1);
		// Ninety-nine orders on the same monk leave one point, so the board is still idle. The
		// hundredth order is the one that ends the game.
		for (int i = 0; i < 99; i++) {
			phone.play(Phone.FIRE);
		}
		assertEquals(Phone.BOARD_IDLE, phone.screen());
		phone.play(Phone.FIRE);
		assertEquals(Phone.GAME_BREAK, phone.screen());
		phone.key(Phone.FIRE);
		assertEquals(Phone.SUBMIT_SCORE, phone.screen());
	}

	@Test
	public void pauseOverlayTogglesAndPauseMenuContinuesOrStartsNewGame() throws Exception {
		Phone phone = new Phone();
		phone.mainMenu();
		phone.startLevel(1);
		phone.play(Phone.FIRE);
		phone.key(Phone.RIGHT_SOFT);
		// A black pixel at 10, 90 is taken as the sign of the pause bar.
		assertEquals("the pause bar", 0, Phone.pixel(phone.frame(), 10, 90));
		phone.key(Phone.RIGHT_SOFT);
		assertFalse(((Boolean) phone.field("paused")).booleanValue());
		phone.keys(Phone.RIGHT_SOFT, Phone.LEFT_SOFT);
		// The pause menu is opened while already paused, and this colour is expected at its
		// corner.
		assertEquals("the pause menu shows over a pause", 0x5A2D0C, Phone.pixel(phone.frame(), 10, 10));
		phone.keys(Phone.DOWN, Phone.FIRE);
		assertEquals(Phone.BOARD_IDLE, phone.screen());
		MonkCell[][] cells = (MonkCell[][]) phone.field("cells");
		// Continuing from the pause menu left the board and the move count as the single FIRE made
		// them.
		assertTrue(cells[2][1].isStanding() && cells[2][2].isStanding() && !cells[1][2].isStanding());
		assertEquals(1, phone.field("moveCount"));
		// From the pause menu, DOWN and FIRE start a new game, which begins on the story screen.
		phone.keys(Phone.LEFT_SOFT, Phone.DOWN, Phone.FIRE);
		assertEquals(Phone.STORY, phone.screen());
	}

	@Test
	public void cursorWalksToNearestMonkAndStaysWhereNoneIs() throws Exception {
		Phone phone = new Phone();
		new ScoreStore("_ShaoLinMonk", 2).writeValue(2);
		phone.mainMenu();
		phone.startLevel(2);
		assertArrayEquals(new int[] { 0, 1 }, phone.cursor());
		// Each arrow jumps over empty cells to the next monk in that direction, and stays put when
		// there is none. Here DOWN from (0, 1) lands on (0, 3).
		phone.play(Phone.DOWN);
		assertArrayEquals("over the empty cell", new int[] { 0, 3 }, phone.cursor());
		phone.play(Phone.RIGHT);
		assertArrayEquals(new int[] { 3, 3 }, phone.cursor());
		phone.play(Phone.RIGHT);
		assertArrayEquals("no monk to the right", new int[] { 3, 3 }, phone.cursor());
		phone.play(Phone.UP);
		assertArrayEquals(new int[] { 3, 1 }, phone.cursor());
		// From (3, 1), three LEFTs and two DOWNs reach (0, 4). RIGHT then finds no monk and leaves
		// the cursor there.
		phone.play(Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.DOWN, Phone.DOWN, Phone.RIGHT);
		assertArrayEquals("no monk right of the edge monk", new int[] { 0, 4 }, phone.cursor());
		phone.play(Phone.FIRE);
		assertTrue(((MonkCell[][]) phone.field("cells"))[0][4].isStanding());
	}

	@Test
	public void fireAtBoardEdgeTogglesMonkAndItsNeighboursOnly() throws Exception {
		Phone phone = new Phone();
		new ScoreStore("_ShaoLinMonk", 2).writeValue(2);
		phone.mainMenu();
		phone.startLevel(2);
		phone.play(Phone.FIRE);
		MonkCell[][] cells = (MonkCell[][]) phone.field("cells");
		// FIRE at (0, 1) on the left edge flips (0, 1) and its neighbour (1, 1). The monks two
		// cells away, (2, 1) and (0, 3), are left alone.
		assertTrue(cells[0][1].isStanding() && cells[1][1].isStanding());
		assertFalse(cells[2][1].isStanding() || cells[0][3].isStanding());
		phone.play(Phone.FIRE);
		assertFalse("a second order undoes the first", cells[0][1].isStanding() || cells[1][1].isStanding());
	}

	@Test
	public void unlockOnlyGrows() throws Exception {
		Phone phone = new Phone();
		// With 5 stored, winning level 1 would unlock only 2, so the value must stay 5.
		new ScoreStore("_ShaoLinMonk", 2).writeValue(5);
		phone.mainMenu();
		phone.startLevel(1);
		phone.play(Phone.DOWN, Phone.FIRE);
		phone.until(Phone.LEVEL_SCORE);
		assertEquals(5, new ScoreStore("_ShaoLinMonk", 2).readValue());
	}
}
