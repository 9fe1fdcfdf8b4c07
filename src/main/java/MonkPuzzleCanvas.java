/*
 * Runs a full-screen puzzle game on a 5 by 5 grid of monks that must all be made to stand, driven
 * as a state machine on screenState. keyPressed changes the state or game values on input. paint
 * both draws the current state and advances the animation counters (frameCounter, slideStep,
 * runnerTimer), so each animation moves one step per paint call and ends by assigning the next
 * state itself. A level runs through its label, a fade with the map load, the monks running in, a
 * board pan, and idle play where FIRE toggles the chosen monk and its four neighbours; once all
 * stand, the run-off, level transition and score screens follow. setScreen drops every cached
 * image and the music player, while states reached by plain assignment keep what the previous
 * state loaded, and their draw methods rely on that.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Draws on a fixed 176 by 208 area; the clip rectangles, background fills and centred coordinates
 * (88 across, 104 down) in every method assume that size.
 */
public final class MonkPuzzleCanvas extends FullCanvas {

	/**
	 * Values held in screenState; both the keyPressed and paint switches dispatch on them, so each
	 * must be distinct.
	 */
	static final int SCREEN_MAIN_MENU = 0;
	private static final int SCREEN_PAUSE_GAME = 1;
	private static final int SCREEN_ABOUT = 2;
	private static final int SCREEN_MONK_MOVES = 3;
	private static final int SCREEN_BOARD_MOVE = 4;
	private static final int SCREEN_COMPLETED = 5;
	private static final int SCREEN_NEXT_LEVEL = 6;
	private static final int SCREEN_STORY = 7;
	private static final int SCREEN_GAME_BREAK = 8;
	private static final int SCREEN_GLOBAL_SCORECARD = 9;
	private static final int SCREEN_LEVEL_SCORE = 10;
	private static final int SCREEN_TOP_SCORE = 11;
	private static final int SCREEN_HOW_TO_PLAY = 12;
	private static final int SCREEN_SPLASH = 13;
	private static final int SCREEN_LOADING = 14;
	private static final int SCREEN_SLIDE_SEQUENCE = 15;
	private static final int SCREEN_MONKS_RUN_IN = 17;
	private static final int SCREEN_MONKS_RUN_OFF = 18;
	private static final int SCREEN_BOARD_SHIFT = 19;
	private static final int SCREEN_LEVEL_SELECT = 21;
	private static final int SCREEN_FADE_MENU = 22;
	private static final int SCREEN_SUBMIT_SCORE = 23;
	private static final int SCREEN_BOARD_IDLE = 24;
	private static final int SCREEN_LEVEL_LABEL = 25;
	private static final int SCREEN_COUNTRY_SELECT = 26;

	/**
	 * Raw key codes compared with the key argument in the soft-key branch of keyPressed, not with
	 * getGameAction; -6 is taken as the left key and -7 as the right, matching the Yes/No and
	 * Continue/Back labels drawn on those sides.
	 */
	private static final int GAME_LEFT_SOFTKEY = -6;
	private static final int GAME_RIGHT_SOFTKEY = -7;

	private Cursor cursor;
	/**
	 * Only paint reads this: while set, paint draws the pause bar and returns. Because the
	 * animation counters advance inside paint, every animation holds still until it clears.
	 */
	private boolean paused;
	/**
	 * Player shared by the splash tune and the move sound created with the game images; setScreen
	 * closes it and sets it null, so each screen that wants sound creates its own.
	 */
	private Player music;
	/**
	 * Stage of drawSlideSequence: 0 and 1 are the two pan stages, and 2 ends the sequence and is
	 * reset to 0 there.
	 */
	private int slideStep;
	/**
	 * Countdown shared by every timed animation. Each state sets it on entry (20 loading, 10 fade
	 * and level transition, 70 run-in, 90 run-off, 4 board shift, 6 monk move), and its draw
	 * method decrements it once per paint and changes state at 0.
	 */
	private int frameCounter;

	/**
	 * Assigning this directly keeps the currently loaded images; going through setScreen drops
	 * them.
	 */
	private int screenState;
	private TextRenderer textRenderer;
	/**
	 * Countdown for the background runner drawn by drawHud, refilled to 150 when it reaches 0.
	 */
	private int runnerTimer;
	private Image[] monkFrames;
	private Image[] runningFrames;
	/**
	 * Image drawn for every monk in drawSlideSequence and also the value that method branches on:
	 * null or monkFrames[0] for a level start, fullImage after checkBoardSolved.
	 */
	private Image currentFrame;
	private Image fullImage;
	private Image treeImage;
	private Image scoreLabel;
	private Image levelLabel;
	private Image[] scoreDigits;
	private Image[] levelDigits;
	private Image leftArrow;
	private Image rightArrow;
	private Image lockImage;
	private Image menuButton;
	private Image whiteMenuText;
	private Image blackMenuText;
	private Image blackHelpText;
	private Image saveScoreImage;
	private Image continueImage;
	private Image borderImage;
	private Image levelUpBackground;
	private Image background;
	private Image menuBackground;
	private Image joystickImage;
	private Image movesLabel;
	private Image gameBreakImage;
	private Image introImage;
	private Image loadingImage;
	private Image gameOverImage;
	private ScoreScreen scoreScreen;
	private ShaoLinMonks_N60 midlet;
	/**
	 * Offset from boardSprite.getOffset(), taken in drawBoardShift and drawSlideSequence and
	 * reused by drawBoard, drawMonkMoves and drawBoardIdle. It stays null until a slide sequence
	 * ends, and the board states come after that step.
	 */
	private int[] boardOffset;
	private MonkSprite boardSprite;
	private MenuScreen menuScreen;

	// Menu Vars
	private boolean menuImagesLoaded;
	/**
	 * Set by the matching load method and cleared by setScreen; paint checks them so each image
	 * set loads once per screen.
	 */
	private boolean gameImagesLoaded;
	private boolean levelImagesLoaded;
	private int mainMenuIndex;
	private final String[] pauseItems = { "Save Game And Exit", "Continue", "New Game", "Exit Game" };
	/**
	 * Not final because activateMainItem rewrites entry 2 with the current sound label.
	 */
	private String[] mainItems = { "Start Game", "Instructions", "Sound OFF", "Top Score", "Global Scorecard", "About Zenpix", "Exit" };
	private int pauseMenuIndex;
	/**
	 * Checked before the splash tune starts and before the move sound plays in BOARD_IDLE;
	 * loadGameImages still creates the move player when it is off.
	 */
	private boolean soundOn;

	// Gameplay Vars
	private MonkCell[][] cells;
	/**
	 * Running total over one game: cleared while the story screen is drawn, increased by
	 * levelScore when each level transition ends, and passed to menuScreen.setScore. Being static,
	 * one value is shared by every instance.
	 */
	public static int totalScore;
	/**
	 * Points left in the current level: set to 100 on leaving the level label and lowered by one
	 * per FIRE on the board; the HUD draws it as three digits.
	 */
	public int levelScore;
	/**
	 * FIRE presses that toggled monks this level; the HUD shows only its last two digits.
	 */
	private int moveCount;
	/**
	 * Level being chosen or played, kept within 1 to 15 by the select and score screens; it also
	 * picks the map file /maps/mapN.
	 */
	private int level;
	/**
	 * Highest playable level, read from ScoreStore("_ShaoLinMonk", 2) on leaving the story screen.
	 * 16 is stored once level 15 is cleared, and that value also lets FIRE cut short the run-in
	 * and run-off animations.
	 */
	private int unlockedLevel;
	/**
	 * Runs RedrawTask every 70 ms from construction onward.
	 */
	private Timer timer;
	private int letterIndex = 0;
	/**
	 * Position within countries[letterIndex]; reset to 0 whenever the letter changes, so it never
	 * exceeds a shorter row.
	 */
	private int countryIndex = 0;

	/**
	 * Schedules RedrawTask with a 70 ms delay and period, loads only the two startup images, and
	 * begins at SCREEN_LOADING with frameCounter 20, so the loading bar lasts 20 paints.
	 */
	public MonkPuzzleCanvas(ShaoLinMonks_N60 midlet) {
		this.midlet = midlet;
		timer = new Timer();
		timer.schedule(new RedrawTask(this), 70, 70);
		frameCounter = 20;
		menuScreen = new MenuScreen(midlet);
		scoreScreen = new ScoreScreen(midlet);
		textRenderer = new TextRenderer(176, 208);
		soundOn = true;
		try {
			loadingImage = Image.createImage("/graphics/loading.gif");
			introImage = Image.createImage("/graphics/intro.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

		screenState = SCREEN_LOADING;
		level = 1;

		// Sized 226 by 208 here; loadGameImages later resets the size to that of the background
		// image.
		boardSprite = new MonkSprite(176, 208);
		boardSprite.setSize(226, 208);
	}

	public final void keyPressed(int key) {
		// Action keys (the four directions and FIRE) go through the state switch below and always
		// return; any other key falls through to the soft-key switch at the end, which compares
		// raw key codes.
		int actionKey = getGameAction(key);
		boolean actioned = actionKey == UP | actionKey == DOWN | actionKey == LEFT | actionKey == RIGHT | actionKey == FIRE;
		if (actioned) {
			switch (screenState) {
			case SCREEN_MAIN_MENU:
				if (actionKey == DOWN) {
					// Wraps in both directions: with 7 items, DOWN from index 6 gives 7 % 7 = 0,
					// and UP from 0 gives 6.
					mainMenuIndex = ++mainMenuIndex % mainItems.length;
					return;
				}
				if (actionKey == UP) {
					if (mainMenuIndex > 0) {
						--mainMenuIndex;
					} else {
						mainMenuIndex = mainItems.length - 1;
					}
					return;
				}
				if (actionKey == FIRE) {
					activateMainItem();
					return;
				}
				break;
			case SCREEN_PAUSE_GAME:
				if (actionKey == DOWN) {
					pauseMenuIndex = ++pauseMenuIndex % pauseItems.length;
					return;
				}
				if (actionKey == UP) {
					if (pauseMenuIndex > 0) {
						--pauseMenuIndex;
					} else {
						pauseMenuIndex = pauseItems.length - 1;
					}
					return;
				}
				if (actionKey == FIRE) {
					activatePauseItem();
					return;
				}
				break;
			case SCREEN_ABOUT:
				if (actionKey == FIRE) {
					screenState = SCREEN_MAIN_MENU;
					return;
				}
				break;
			case SCREEN_HOW_TO_PLAY:
				if (actionKey == FIRE) {
					screenState = SCREEN_MAIN_MENU;
					return;
				}
				break;
			case SCREEN_SPLASH:
				if (actionKey == FIRE) {
					// The tune starts with the splash's first frame; FIRE can come before it.
					if (music != null) {
						music.close();
					}
					screenState = SCREEN_MAIN_MENU;
					introImage = null;
					return;
				}
				break;
			case SCREEN_MONKS_RUN_OFF:
				if (actionKey == FIRE) {
					// FIRE cuts the animation short only after level 15 is cleared; a value of 1
					// lets the countdown end within the next paints. Other action keys do nothing
					// here.
					if (unlockedLevel == 16) {
						frameCounter = 1;
					}
					return;
				}
				break;
			case SCREEN_MONKS_RUN_IN:
				// This case returns for every action key, so directions are ignored while the
				// monks run in.
				if (actionKey == FIRE && unlockedLevel == 16) {
					frameCounter = 1;
				}
				return;
			case SCREEN_COMPLETED:
				if (actionKey == FIRE) {
					setScreen(SCREEN_SUBMIT_SCORE);
					return;
				}
				break;
			case SCREEN_LEVEL_SELECT:
				// A locked level can still be browsed, but FIRE proceeds only when level <=
				// unlockedLevel.
				if (actionKey == UP && level > 1) {
					--level;
				}
				if (actionKey == DOWN && level < 15) {
					++level;
				}
				if (actionKey == FIRE && level <= unlockedLevel) {
					setScreen(SCREEN_LEVEL_LABEL);
					return;
				}
				break;
			case SCREEN_STORY:
				if (actionKey == FIRE) {
					try {
						// If the read fails the exception is only printed and unlockedLevel keeps
						// its earlier value, which is 0 before the first successful read, so every
						// level stays locked.
						unlockedLevel = new ScoreStore("_ShaoLinMonk", 2).readValue();
					} catch (RecordStoreNotOpenException e) {
						e.printStackTrace();
					} catch (InvalidRecordIDException e) {
						e.printStackTrace();
					} catch (RecordStoreException e) {
						e.printStackTrace();
					}
					screenState = SCREEN_LEVEL_SELECT;
					return;
				}
				break;
			case SCREEN_LEVEL_LABEL:
				if (actionKey == FIRE) {
					// frameCounter is set before setScreen, which leaves it untouched, so the fade
					// starts from 10.
					levelScore = 100;
					moveCount = 0;
					frameCounter = 10;
					setScreen(SCREEN_FADE_MENU);
					return;
				}
				break;
			case SCREEN_GAME_BREAK:
				if (actionKey == FIRE) {
					setScreen(SCREEN_SUBMIT_SCORE);
					return;
				}
				break;
			case SCREEN_TOP_SCORE:
				if (actionKey == FIRE) {
					screenState = SCREEN_MAIN_MENU;
					return;
				}
				break;
			case SCREEN_BOARD_IDLE:
				// cursorStep counts cells from the cursor. The loop stops at the first monk or
				// once 4 empty cells have passed (step 5), and an index past the grid edge throws,
				// which sets step 0; either 0 or 5 means no move. Example: cursor at (1,2)
				// pressing DOWN with (1,3) empty and (1,4) a monk gives step 2, so the cursor
				// moves by (0,2) and a 4-frame BOARD_SHIFT starts.
				int cursorStep = 1;
				// walk from the cursor to the nearest monk in the pressed direction
				switch (actionKey) {
				case DOWN:
					while (true) {
						try {
							if (cursorStep >= 5 || cells[cursor.getCell()[0]][cursor.getCell()[1] + cursorStep] != null) {
								break;
							}
						} catch (ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
							cursorStep = 0;
							break;
						}
						cursorStep++;
					}
					if (cursorStep == 0 || cursorStep >= 5) {
						return;
					}
					frameCounter = 4;
					screenState = SCREEN_BOARD_SHIFT;
					cursor.moveBy(0, cursorStep);
					return;
				case LEFT:
					while (true) {
						try {
							// Negative indices also throw ArrayIndexOutOfBoundsException, so LEFT
							// and UP stop at the grid edge the same way DOWN and RIGHT do.
							if (cursorStep >= 5 || cells[cursor.getCell()[0] - cursorStep][cursor.getCell()[1]] != null) {
								break;
							}
						} catch (ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
							cursorStep = 0;
							break;
						}
						cursorStep++;
					}
					if (cursorStep == 0 || cursorStep >= 5) {
						return;
					}
					frameCounter = 4;
					screenState = SCREEN_BOARD_SHIFT;
					cursor.moveBy(-cursorStep, 0);
					return;
				case RIGHT:
					while (true) {
						try {
							if (cursorStep >= 5 || cells[cursor.getCell()[0] + cursorStep][cursor.getCell()[1]] != null) {
								break;
							}
						} catch (ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
							cursorStep = 0;
							break;
						}
						cursorStep++;
					}
					if (cursorStep == 0 || cursorStep >= 5) {
						return;
					}
					frameCounter = 4;
					screenState = SCREEN_BOARD_SHIFT;
					cursor.moveBy(cursorStep, 0);
					return;
				case UP:
					while (true) {
						try {
							if (cursorStep >= 5 || cells[cursor.getCell()[0]][cursor.getCell()[1] - cursorStep] != null) {
								break;
							}
						} catch (ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
							cursorStep = 0;
							break;
						}
						cursorStep++;
					}
					if (cursorStep == 0 || cursorStep >= 5) {
						return;
					}
					frameCounter = 4;
					screenState = SCREEN_BOARD_SHIFT;
					cursor.moveBy(0, -cursorStep);
					return;
				case FIRE:
					// Six frames for drawMonkMoves, where frameCounter / 2 chooses the pose shown
					// on each paint.
					frameCounter = 6;
					// The move sound plays only when its player is PREFETCHED; drawMonkMoves stops
					// it and prefetches again at the end of each move so the next press finds that
					// state.
					if (soundOn && music != null && music.getState() == Player.PREFETCHED) {
						try {
							music.start();
						} catch (MediaException e) {
							e.printStackTrace();
						}
					}
					// Each press costs one point from the 100 a level starts with. The press that
					// reaches 0 ends the game at SCREEN_GAME_BREAK before the monks toggle.
					--levelScore;
					if (levelScore == 0) {
						setScreen(SCREEN_GAME_BREAK);
						return;
					}
					// The toggle happens here, before any frame is drawn; drawMonkMoves only
					// animates the change already made.
					++moveCount;
					activateNeighbours();
					screenState = SCREEN_MONK_MOVES;
					return;
				}
				break;
			case SCREEN_COUNTRY_SELECT:
				switch (actionKey) {
				case FIRE:
					// Stores the chosen name on the midlet and hands the display to menuScreen,
					// which was given the score before this screen opened.
					midlet.country = countries[letterIndex][countryIndex];
					Display.getDisplay(midlet).setCurrent(menuScreen);
					break;
				case RIGHT:
					// letterIndex ranges over 0 to 25, one per row of countries, and wraps at
					// both ends. LEFT from 0 gives 25.
					letterIndex = letterIndex >= 25 ? 0 : letterIndex + 1;
					countryIndex = 0;
					break;
				case LEFT:
					letterIndex = letterIndex <= 0 ? (letterIndex + 25) : letterIndex - 1;
					countryIndex = 0;
					break;
				case DOWN:
					// DOWN and UP wrap within the current row; in a row of one entry, such as W,
					// both keep the index at 0.
					countryIndex = countryIndex >= countries[letterIndex].length - 1 ? 0 : countryIndex + 1;
					break;
				case UP:
					countryIndex = countryIndex <= 0 ? countryIndex + (countries[letterIndex].length - 1) : countryIndex - 1;
					break;
				}
				break;
			default:
				break;
			}
			return;
		}
		switch (screenState) {
		case SCREEN_LEVEL_SCORE:
			// The right soft key moves to the next level's label by plain assignment, and that
			// label loads its own images on paint because setScreen(SCREEN_NEXT_LEVEL) cleared
			// their flag; after level 15 it opens the completed screen instead.
			if (key == GAME_RIGHT_SOFTKEY) {
				if (level < 15) {
					++level;
					screenState = SCREEN_LEVEL_LABEL;
				} else {
					setScreen(SCREEN_COMPLETED);
				}
			}
			if (key == GAME_LEFT_SOFTKEY) {
				setScreen(SCREEN_SUBMIT_SCORE);
				return;
			}
			break;
		case SCREEN_MONK_MOVES:
		case SCREEN_MONKS_RUN_IN:
		case SCREEN_BOARD_SHIFT:
		case SCREEN_BOARD_IDLE:
			// Right soft key toggles pause on every board state. Left ends the pause and opens the
			// pause menu.
			if (key == GAME_RIGHT_SOFTKEY) {
				paused = !paused;
			}
			if (key == GAME_LEFT_SOFTKEY) {
				paused = false;
				setScreen(SCREEN_PAUSE_GAME);
				return;
			}
			break;
		case SCREEN_GLOBAL_SCORECARD:
			if (key == GAME_RIGHT_SOFTKEY) {
				screenState = SCREEN_MAIN_MENU;
			}
			if (key == GAME_LEFT_SOFTKEY) {
				// The left soft key is the one labelled Continue in drawScorecard; it hands the
				// display to scoreScreen and starts it.
				Display.getDisplay(midlet).setCurrent(scoreScreen);
				scoreScreen.start();
				return;
			}
			break;
		case SCREEN_SUBMIT_SCORE:
			// Right (No) passes false with the total and returns to menuScreen; left (Yes) passes
			// true and first asks for a country.
			if (key == GAME_RIGHT_SOFTKEY) {
				menuScreen.setScore(false, totalScore);
				Display.getDisplay(midlet).setCurrent(menuScreen);
			}
			if (key == GAME_LEFT_SOFTKEY) {
				menuScreen.setScore(true, totalScore);
				screenState = SCREEN_COUNTRY_SELECT;
				return;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Draws and advances at once: most draw methods decrement frameCounter and switch screenState
	 * themselves, so a state lasts a fixed number of paints.
	 */
	public final void paint(Graphics g) {
		g.setClip(0, 0, 176, 208);
		if (paused) {
			g.setColor(0, 0, 0);
			g.fillRect(5, 84, 166, 20);
			g.setColor(255, 255, 255);
			g.drawString("- PAUSE -", 88, 86, Graphics.TOP | Graphics.HCENTER);
			return;
		}
		switch (screenState) {
		// States that need game or menu images load them here because setScreen may have dropped
		// them. States with no load check are entered only by plain assignment from a state that
		// already loaded what they draw.
		case SCREEN_FADE_MENU:
			if (!gameImagesLoaded) {
				loadGameImages();
			}
			drawFade(g);
			return;
		case SCREEN_SUBMIT_SCORE:
			if (!menuImagesLoaded) {
				loadMenuImages();
			}
			drawMenuBackground(g);
			drawSubmitScore(g);
			return;
		case SCREEN_LEVEL_SCORE:
			drawLevelScore(g);
			return;
		case SCREEN_GAME_BREAK:
			// gameBreakImage doubles as the loaded flag; setScreen clears it, so the break images
			// load once per visit.
			if (gameBreakImage == null) {
				try {
					gameBreakImage = Image.createImage("/graphics/gbreak.png");
					scoreLabel = Image.createImage("/graphics/score.png");
					scoreDigits = new Image[10];
					int i = 0;
					while (i < 10) {
						scoreDigits[i] = Image.createImage("/graphics/score_numbers/n_0".concat(String.valueOf(i)).concat(".png"));
						++i;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			g.drawImage(gameBreakImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(scoreLabel, 63, 124, Graphics.TOP | Graphics.HCENTER);
			// Four digits of totalScore, thousands first: 1234 gives digit images 1, 2, 3 and 4 at
			// x 93, 106, 119 and 132.
			g.drawImage(scoreDigits[(totalScore / 1000)], 93, 124, Graphics.TOP | Graphics.HCENTER);
			g.drawImage(scoreDigits[((totalScore % 1000) / 100)], 106, 124, Graphics.TOP | Graphics.HCENTER);
			g.drawImage(scoreDigits[((totalScore % 100) / 10)], 119, 124, Graphics.TOP | Graphics.HCENTER);
			g.drawImage(scoreDigits[(totalScore % 10)], 132, 124, Graphics.TOP | Graphics.HCENTER);
			return;
		case SCREEN_STORY:
			// The story screen opens every new game, so the total is cleared on each of its
			// paints.
			if (totalScore != 0) {
				totalScore = 0;
			}
			if (!menuImagesLoaded) {
				loadMenuImages();
			}
			drawMenuBackground(g);
			drawStory(g);
			return;
		case SCREEN_COMPLETED:
			if (gameOverImage == null) {
				try {
					levelUpBackground = Image.createImage("/graphics/level_up_bg.png");
					gameOverImage = Image.createImage("/graphics/gameover.png");
					scoreLabel = Image.createImage("/graphics/score.png");
					scoreDigits = new Image[10];
					int i = 0;
					while (i < 10) {
						scoreDigits[i] = Image.createImage("/graphics/score_numbers/n_0".concat(String.valueOf(i)).concat(".png"));
						++i;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			g.drawImage(levelUpBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(gameOverImage, 88, 10, Graphics.TOP | Graphics.HCENTER);
			g.drawImage(scoreLabel, 63, 124, Graphics.TOP | Graphics.HCENTER);
			g.drawImage(scoreDigits[(totalScore / 1000)], 93, 124, Graphics.TOP | Graphics.HCENTER);
			g.drawImage(scoreDigits[((totalScore % 1000) / 100)], 106, 124, Graphics.TOP | Graphics.HCENTER);
			g.drawImage(scoreDigits[((totalScore % 100) / 10)], 119, 124, Graphics.TOP | Graphics.HCENTER);
			g.drawImage(scoreDigits[(totalScore % 10)], 132, 124, Graphics.TOP | Graphics.HCENTER);
			return;
		case SCREEN_SPLASH:
			// The intro tune is created on the first splash paint and started once PREFETCHED;
			// later paints find it STARTED and do not start it again.
			if (soundOn) {
				if (music == null) {
					playMusic("/sound/intro.mid");
				}
				if (music.getState() == Player.PREFETCHED) {
					try {
						music.start();
					} catch (MediaException e) {
						e.printStackTrace();
					}
				}
			}
			drawIntro(g);
			return;
		case SCREEN_LOADING:
			// Decrements before drawing, so the bar is 5 px wide on the first paint (19) and 100
			// px at 0, when drawLoading switches to the splash.
			frameCounter--;
			drawLoading(g);
			return;
		case SCREEN_LEVEL_SELECT:
			drawMenuBackground(g);
			drawLevelSelect(g);
			return;
		case SCREEN_ABOUT:
			drawMenuBackground(g);
			drawAbout(g);
			break;
		case SCREEN_MONKS_RUN_IN:
			if (!gameImagesLoaded) {
				loadGameImages();
			}
			drawGameBackground(g);
			drawMonksRunIn(g);
			return;
		case SCREEN_MONKS_RUN_OFF:
			if (!gameImagesLoaded) {
				loadGameImages();
			}
			drawGameBackground(g);
			drawMonksRunOff(g);
			return;
		case SCREEN_PAUSE_GAME:
			drawMenu(g, screenState);
			return;
		case SCREEN_NEXT_LEVEL:
			if (!menuImagesLoaded) {
				loadMenuImages();
			}
			drawLevelTransition(g);
			return;
		case SCREEN_MAIN_MENU:
			drawMenu(g, screenState);
			return;
		case SCREEN_HOW_TO_PLAY:
			if (!menuImagesLoaded) {
				loadMenuImages();
			}
			drawMenuBackground(g);
			drawHowToPlay(g);
			break;
		case SCREEN_GLOBAL_SCORECARD:
			drawScorecard(g);
			return;
		case SCREEN_SLIDE_SEQUENCE:
			if (!gameImagesLoaded) {
				loadGameImages();
			}
			drawSlideSequence(g);
			return;
		case SCREEN_BOARD_IDLE:
			if (!gameImagesLoaded) {
				loadGameImages();
			}
			drawBoardIdle(g);
			return;
		case SCREEN_BOARD_MOVE:
			if (!gameImagesLoaded) {
				loadGameImages();
			}
			drawBoard(g);
			return;
		case SCREEN_MONK_MOVES:
			if (!gameImagesLoaded) {
				loadGameImages();
			}
			drawMonkMoves(g);
			return;
		case SCREEN_BOARD_SHIFT:
			drawBoardShift(g);
			return;
		case SCREEN_LEVEL_LABEL:
			if (!levelImagesLoaded) {
				loadLevelImages();
			}
			drawLevelLabel(g);
			return;
		case SCREEN_TOP_SCORE:
			drawMenuBackground(g);
			drawTopScores(g);
			return;
		case SCREEN_COUNTRY_SELECT:
			if (!menuImagesLoaded) {
				loadMenuImages();
			}
			g.setColor(0xE86C64);
			g.fillRect(0, 0, 176, 208);
			drawCountrySelect(g);
			return;
		default:
			return;
		}
	}

	private void drawScorecard(Graphics g) {
		drawMenuBackground(g);

		textRenderer.setText("Global Scorecard",
				"Retrieval of Global Scorecard will depend on carrier networks and handset compatibility", 25);
		g.setColor(0xff00);
		textRenderer.drawText(g, 90, 10, 10, blackMenuText, blackHelpText);
		TextRenderer.drawLabel(g, "Continue", 40, 180, blackHelpText);
		TextRenderer.drawLabel(g, "Back", 155, 180, blackHelpText);
	}

	/**
	 * Drops every cached image, resets the three loaded flags and closes the music, so the next
	 * paint reloads only what the new state needs. frameCounter, slideStep and the game values are
	 * untouched, so callers set counters before or after the call as needed. Clearing currentFrame
	 * is what makes the next drawSlideSequence treat the board as a level start.
	 */
	public final void setScreen(final int screenState) {
		this.screenState = screenState;
		blackHelpText = null;
		whiteMenuText = blackMenuText = null;
		scoreDigits = null;
		levelDigits = null;
		introImage = loadingImage = null;
		continueImage = saveScoreImage = menuButton = null;
		leftArrow = rightArrow = lockImage = null;
		gameOverImage = gameBreakImage = levelUpBackground = menuBackground = null;
		background = null;
		monkFrames = null;
		runningFrames = null;
		fullImage = null;
		currentFrame = null;
		levelLabel = null;
		joystickImage = null;
		movesLabel = null;
		scoreLabel = null;
		treeImage = null;
		borderImage = null;
		levelImagesLoaded = gameImagesLoaded = menuImagesLoaded = false;
		if (music != null) {
			music.close();
			music = null;
		}
	}

	private void drawSubmitScore(Graphics g) {
		textRenderer.setText("", "Submit your score to compete with gamers all round the globe. (This feature will depend on carrier networks and handset compatibility.)", 25);
		textRenderer.drawText(g, 80, 10, 8, blackHelpText, blackHelpText);
		TextRenderer.drawLabel(g, "Yes", 30, 180, blackHelpText);
		TextRenderer.drawLabel(g, "No", 155, 180, blackHelpText);
	}

	/**
	 * Draws with the menu images loaded during SCREEN_NEXT_LEVEL; it is reached only by plain
	 * assignment from there.
	 */
	private void drawLevelScore(Graphics g) {
		drawMenuBackground(g);
		TextRenderer.drawString(g, "Level Score: ".concat(String.valueOf(levelScore)), 88, 100, blackMenuText);
		TextRenderer.drawString(g, "Total Score: ".concat(String.valueOf(totalScore)), 88, 124, blackMenuText);
		g.drawImage(saveScoreImage, 0, 208, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(continueImage, 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * Reveals the menu background in two bands, one growing down from the top and one up from the
	 * bottom, each 10 * (10 - frameCounter) px tall. It is entered with frameCounter 9
	 * (drawMonksRunOff sets 10, then decrements), so the bands grow from 10 px to 90 px over 9
	 * paints.
	 */
	private void drawLevelTransition(Graphics g) {
		g.setClip(0, 0, 176, 10 * (10 - frameCounter));
		drawMenuBackground(g);
		g.setClip(0, 208 - 10 * (10 - frameCounter), 176, 10 * (10 - frameCounter));
		drawMenuBackground(g);
		--frameCounter;
		if (frameCounter == 0) {
			try {
				// Raises the stored level to level + 1 but never lowers it, so replaying an
				// earlier level keeps later levels open; clearing level 15 stores 16.
				if (new ScoreStore("_ShaoLinMonk", 2).readValue() < level + 1) {
					new ScoreStore("_ShaoLinMonk", 2).writeValue(level + 1);
				}
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			} catch (InvalidRecordIDException e) {
				e.printStackTrace();
			} catch (RecordStoreFullException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
			// Plain assignment keeps the menu images for drawLevelScore, and the level's remaining
			// points join the total once, on this paint.
			screenState = SCREEN_LEVEL_SCORE;
			totalScore += levelScore;
		}
	}

	/**
	 * Letters for the country picker; index i matches row i of countries and letterIndex.
	 */
	private String[] alphabet={"a","b","c","d","e","f","g","h","i","j","k","l","m","n","o","p","q","r","s","t","u","v","w","x","y","z"};
	/**
	 * One row per letter a to z, matching alphabet and letterIndex 0 to 25. Each row ends with
	 * "other", so no row is empty.
	 */
	private String[][] countries={
			/*A*/{"Algeria",
			"Argentina",
			"Armenia",
			"Australia",
			"Austria",
			"Azerbaijan",
			"other"},
			/*B*/ {"Bahrain",
			"Bangladesh",
			"Belgium",
			"Bolivia",
			"Bosnia",
			"Botswana",
			"Brazil",
			"Brunei",
			"Bulgaria",
			"other"},
			/*C*/{"Cambodia",
			"Canada",
			"Chile",
			"China",
			"Colombia",
			"Croatia",
			"Cuba",
			"Cyprus",
			"Czech Republic",
			"other"},
			/*D*/{"Denmark","other"},
			/*E*/{"Ecuador",
			"Egypt",
			"Estonia",
			"Ethiopia",
			"other"},
			/*F*/{"Finland",
			"France",
			"other"},
			/*G*/{"Germany",
			"Ghana",
			"Greece",
			"other"},
			/*H*/{"Hong Kong",
			"Hungary",
			"other"},
			/*I*/{"India",
			"Indonesia",
			"Iran",
			"Ireland",
			"Israel",
			"Italy",
			"other"},
			/*J*/{"Jamaica",
			"Japan",
			"Jordan",
			"other"},
			/*K*/{"Kazakhstan",
			"Kenya",
			"Kuwait",
			"other"},
			/*L*/{"Latvia",
			"Lebanon",
			"Libya",
			"Lithuania",
			"other"},
			/*M*/{"Macao",
			"Macedonia",
			"Malaysia",
			"Mauritius",
			"Mexico",
			"Morocco",
			"other"},
			/*N*/{"Namibia",
			"Nepal",
			"Netherlands",
			"New Zealand",
			"Nigeria",
			"Norway",
			"other"},
			/*O*/{"Oman","other"},
			/*P*/{"Pakistan",
			"Paraguay",
			"Peru",
			"Philippines",
			"Poland",
			"Portugal",
			"other"},
			/*Q*/{"Qatar","other"},
			/*R*/{"Romania",
			"Russia",
			"other"},
			/*S*/{"Saudi Arabia",
			"Serbia",
			"Singapore",
			"Slovakia",
			"Slovenia",
			"South Africa",
			"Spain",
			"Sri Lanka",
			"Sweden",
			"Switzerland",
			"Syria",
			"other"},
			/*T*/{"Taiwan",
			"Tanzania",
			"Thailand",
			"Turkey",
			"other"},
			/*U*/{"Uganda",
			"Ukraine",
			"United Arab Emirates",
			"United Kingdom",
			"United States",
			"Uruguay",
			"other"},
			/*V*/{"Venezuela",
			"Vietnam",
			"other"},
			/*W*/{"other"},
			/*X*/{"other"},
			/*Y*/{"Yemen","other"},
			/*Z*/{"Zambia","Zimbabwe","other"}
	};

	private void drawCountrySelect(Graphics g) {
		TextRenderer.drawString(g, "select your country", 88, 10, blackMenuText);
		// only 15 letters fit; scroll the row once the selection passes the last one
		for(int i=0;i<15;i++) {
			// With letterIndex 15 or more the window starts at letterIndex - 14 and the selection
			// always sits in the last slot; for letterIndex 20 it shows alphabet[6] to
			// alphabet[20].
			if(letterIndex<15) {
				if(i==letterIndex) {
					TextRenderer.drawString(g,alphabet[i], 18+i*10, 30, whiteMenuText);
				} else {
					TextRenderer.drawString(g,alphabet[i], 18+i*10, 30, blackMenuText);
				}
			} else {
				if(i==14) {
					TextRenderer.drawString(g,alphabet[i+(letterIndex-14)], 18+i*10, 30, whiteMenuText);
				} else {
					TextRenderer.drawString(g,alphabet[i+(letterIndex-14)], 18+i*10, 30, blackMenuText);
				}
			}
		}
		// Entries are 10 px apart from y 50, so the longest row (S, 12 entries) reaches y 160.
		for(int i=0;i<countries[letterIndex].length;i++) {
			if(i==countryIndex) {
				TextRenderer.drawString(g, countries[letterIndex][i], 88, 50+(i*10), whiteMenuText);
			} else {
				TextRenderer.drawString(g, countries[letterIndex][i], 88, 50+(i*10), blackMenuText);
			}
		}
	}

	/**
	 * Entered with frameCounter 90. For the first 20 paints (90 to 71) each monk is drawn still as
	 * fullImage; from 70 down the monks cycle running frames and slide 2.5 px left and down per
	 * paint from their board spot, so at 30 the shift is (70 - 30) * 5 / 2 = 100 px. At 0 it sets
	 * frameCounter 10 and opens SCREEN_NEXT_LEVEL, and the decrement at the end leaves 9.
	 */
	private void drawMonksRunOff(Graphics g) {
		if (frameCounter <= 70) {
			int x = 0;
			while (x < 5) {
				int y = 0;
				while (y < 5) {
					if (cells[x][y] != null) {
						// frameCounter % 4 picks running frames 1, 0, 1, 2 for 0, 1, 2, 3, the
						// same gait as drawMonksRunIn and drawHud.
						switch (frameCounter % 4) {
						case 0:
							g.drawImage(runningFrames[1], 100 + x * 26 - y * 26 - (70 - frameCounter) * 5 / 2, 65 + (70 - frameCounter) * 5 / 2 + y * 23 + x * 9, Graphics.BOTTOM | Graphics.LEFT);
							break;
						case 1:
							g.drawImage(runningFrames[0], 100 + x * 26 - y * 26 - (70 - frameCounter) * 5 / 2, 65 + (70 - frameCounter) * 5 / 2 + y * 23 + x * 9, Graphics.BOTTOM | Graphics.LEFT);
							break;
						case 2:
							g.drawImage(runningFrames[1], 100 + x * 26 - y * 26 - (70 - frameCounter) * 5 / 2, 65 + (70 - frameCounter) * 5 / 2 + y * 23 + x * 9, Graphics.BOTTOM | Graphics.LEFT);
							break;
						case 3:
							g.drawImage(runningFrames[2], 100 + x * 26 - y * 26 - (70 - frameCounter) * 5 / 2, 65 + (70 - frameCounter) * 5 / 2 + y * 23 + x * 9, Graphics.BOTTOM | Graphics.LEFT);
							break;
						}
					}
					++y;
				}
				++x;
			}
		} else {
			int x = 0;
			while (x < 5) {
				int y = 0;
				while (y < 5) {
					if (cells[x][y] != null) {
						g.drawImage(fullImage, 100 + x * 26 - y * 26, 65 + y * 23 + x * 9, Graphics.BOTTOM | Graphics.LEFT);
					}
					++y;
				}
				++x;
			}
		}
		drawHud(g);
		if (frameCounter == 0) {
			frameCounter = 10;
			setScreen(SCREEN_NEXT_LEVEL);
		}
		--frameCounter;
	}

	/**
	 * Scrolls boardSprite toward boardOffset and hands over to SCREEN_BOARD_IDLE once scrollTo
	 * returns true, still drawing this frame. Cell (x, y) is drawn with its bottom-left at (100 +
	 * 26x - 26y, 65 + 23y + 9x), so (2,1) lands at (126, 106); every board method uses this
	 * mapping.
	 */
	private void drawBoard(Graphics g) {
		if(boardSprite.scrollTo(g, 5, boardOffset[0], boardOffset[1])) {
			screenState = SCREEN_BOARD_IDLE;
		}
		int x = 0;
		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		// The cursor is drawn before the monks, so monks overlap it.
		g.drawImage(cursor.getImage(), cursor.getPosition()[0], cursor.getPosition()[1], Graphics.TOP | Graphics.LEFT);
		while (x < 5) {
			int y = 0;
			while (y < 5) {
				if (cells[x][y] != null) {
					// Standing monks use monkFrames[2] and the rest monkFrames[0].
					if (cells[x][y].isStanding()) {
						g.drawImage(monkFrames[2], 100 + x * 26 - y * 26, 65 + y * 23 + x * 9, Graphics.BOTTOM | Graphics.LEFT);
					} else {
						g.drawImage(monkFrames[0], 100 + x * 26 - y * 26, 65 + y * 23 + x * 9, Graphics.BOTTOM | Graphics.LEFT);
					}
				}
				++y;
			}
			++x;
		}
		drawHud(g);
	}

	/**
	 * Animates the cells marked by activateNeighbours as frameCounter runs from 6 to 0.
	 * frameCounter / 2 is 3 at 6, showing the pose from before the toggle; 2 at 5 and 4, showing
	 * monkFrames[1]; and 1 at 3, showing the new pose and clearing the mark, so from 2 down the
	 * cell is drawn as a still monk.
	 */
	private void drawMonkMoves(Graphics g) {
		int x;
		int y;
		// The board is translated by boardOffset; drawHud subtracts the translation from its
		// score, moves and border positions so those stay fixed on screen.
		g.translate(boardOffset[0], boardOffset[1]);
		drawGameBackground(g);
		x = 0;
		while (x < 5) {
			y = 0;
			while (y < 5) {
				if (cells[x][y] != null) {
					if (cells[x][y].isAnimating()) {
						switch (frameCounter / 2) {
						case 1:
							if (cells[x][y].isStanding()) {
								g.drawImage(monkFrames[2], 100 + x * 26 - y * 26, 65 + y * 23 + x * 9, Graphics.BOTTOM | Graphics.LEFT);
							} else {
								g.drawImage(monkFrames[0], 100 + x * 26 - y * 26, 65 + y * 23 + x * 9, Graphics.BOTTOM | Graphics.LEFT);
							}
							cells[x][y].toggleAnimating();
							break;
						case 2:
							g.drawImage(monkFrames[1], 100 + x * 26 - y * 26, 65 + y * 23 + x * 9, Graphics.BOTTOM | Graphics.LEFT);
							break;
						case 3:
							if (cells[x][y].isStanding()) {
								g.drawImage(monkFrames[0], 100 + x * 26 - y * 26, 65 + y * 23 + x * 9, Graphics.BOTTOM | Graphics.LEFT);
							} else {
								g.drawImage(monkFrames[2], 100 + x * 26 - y * 26, 65 + y * 23 + x * 9, Graphics.BOTTOM | Graphics.LEFT);
							}
							break;
						}
					} else {
						if (cells[x][y].isStanding()) {
							g.drawImage(monkFrames[2], 100 + x * 26 - y * 26, 65 + y * 23 + x * 9, Graphics.BOTTOM | Graphics.LEFT);
						} else {
							g.drawImage(monkFrames[0], 100 + x * 26 - y * 26, 65 + y * 23 + x * 9, Graphics.BOTTOM | Graphics.LEFT);
						}
					}
				}
				++y;
			}
			++x;
		}
		drawHud(g);
		// At 0 the sound is stopped and prefetched back to the state BOARD_IDLE checks before
		// starting it, and checkBoardSolved picks the next state; the decrement below runs after
		// either choice.
		if (frameCounter == 0) {
			if (music != null) {
				try {
					music.stop();
					music.prefetch();
				} catch (MediaException e) {
					e.printStackTrace();
				}
			}
			checkBoardSolved();
		}
		--frameCounter;
	}

	/**
	 * Moves the sprite target from the cursor position plus (cursor.getStep() / 4) * frameCounter
	 * down to the cursor position itself as frameCounter runs 4, 3, 2, 1, 0; at 0 the added term
	 * is zero and BOARD_IDLE resumes. The division by 4 is integer division.
	 */
	private void drawBoardShift(final Graphics g) {
		boardSprite.setTarget(cursor.getImage(), cursor.getPosition()[0] + (cursor.getStep()[0] / 4) * frameCounter, cursor.getPosition()[1] + (cursor.getStep()[1] / 4) * frameCounter);
		// Refreshed every shift frame, so BOARD_IDLE keeps the offset of the final one.
		boardOffset = boardSprite.getOffset();
		int x = 0;
		boardSprite.applyOffset(g, boardOffset[0], boardOffset[1]);
		drawGameBackground(g);
		boardSprite.drawTarget(g);
		while (x < 5) {
			int y = 0;
			while (y < 5) {
				if (cells[x][y] != null) {
					if (cells[x][y].isStanding()) {
						g.drawImage(monkFrames[2], 100 + x * 26 - y * 26, 65 + y * 23 + x * 9, Graphics.BOTTOM | Graphics.LEFT);
					} else {
						g.drawImage(monkFrames[0], 100 + x * 26 - y * 26, 65 + y * 23 + x * 9, Graphics.BOTTOM | Graphics.LEFT);
					}
				}
				++y;
			}
			++x;
		}
		drawHud(g);
		if (frameCounter == 0) {
			screenState = SCREEN_BOARD_IDLE;
		}
		--frameCounter;
	}

	/**
	 * Runs two pan stages of boardSprite and then branches on currentFrame. monkFrames[0] means
	 * the level is starting, so play moves to SCREEN_BOARD_MOVE. fullImage means the level was
	 * solved, so the 90-frame SCREEN_MONKS_RUN_OFF runs.
	 */
	private void drawSlideSequence(final Graphics g) {
		// setScreen clears currentFrame, so a freshly loaded level arrives here with null and
		// takes monkFrames[0].
		if (currentFrame == null) {
			currentFrame = monkFrames[0];
		}
		switch (slideStep) {
		case 0:
			if (boardSprite.pan(g, 5, 0, 2)) {
				slideStep++;
			}
			break;
		case 1:
			if (boardSprite.pan(g, 5, 0, 1)) {
				slideStep++;
			}
			break;
		default:
			break;
		}
		int x;
		int y;
		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		x = 0;
		while (x < 5) {
			y = 0;
			while (y < 5) {
				if (cells[x][y] != null) {
					g.drawImage(currentFrame, 100 + x * 26 - y * 26, 65 + y * 23 + x * 9, Graphics.BOTTOM | Graphics.LEFT);
				}
				++y;
			}
			++x;
		}
		drawHud(g);
		if (slideStep == 2) {
			slideStep = 0;
			if (currentFrame == monkFrames[0]) {
				screenState = SCREEN_BOARD_MOVE;
				// setTarget comes before getOffset, so the offset read here is the one drawBoard
				// scrolls toward.
				boardSprite.setTarget(cursor.getImage(), cursor.getPosition()[0], cursor.getPosition()[1]);
				boardOffset = boardSprite.getOffset();
				System.out.println(boardOffset[0]+","+boardOffset[1]);
				return;
			}
			frameCounter = 90;
			screenState = SCREEN_MONKS_RUN_OFF;
		}
	}

	/**
	 * Redrawn on every paint while waiting for input; applyOffset with the saved boardOffset keeps
	 * the board where the last shift or slide left it.
	 */
	private void drawBoardIdle(Graphics g) {
		int x;
		int y;
		boardSprite.applyOffset(g, boardOffset[0], boardOffset[1]);
		drawGameBackground(g);
		boardSprite.drawTarget(g);
		x = 0;
		while (x < 5) {
			y = 0;
			while (y < 5) {
				if (cells[x][y] != null) {
					if (cells[x][y].isStanding()) {
						g.drawImage(monkFrames[2], 100 + x * 26 - y * 26, 65 + y * 23 + x * 9, Graphics.BOTTOM | Graphics.LEFT);
					} else {
						g.drawImage(monkFrames[0], 100 + x * 26 - y * 26, 65 + y * 23 + x * 9, Graphics.BOTTOM | Graphics.LEFT);
					}
				}
				++y;
			}
			++x;
		}
		drawHud(g);
	}

	/**
	 * Starts at frameCounter 70 with each monk 140 px right of and 140 px above its board spot and
	 * moves it 2 px left and 2 px down per paint; on the last drawn frame (1) it sits 2 px right
	 * of and 2 px above the spot. The decrement comes before the check, so 70 paints end in
	 * SCREEN_SLIDE_SEQUENCE.
	 */
	private void drawMonksRunIn(Graphics g) {
		int x;
		int y;
		x = 0;
		while (x < 5) {
			y = 0;
			while (y < 5) {
				if (cells[x][y] != null) {
					switch (frameCounter % 4) {
					case 0:
						g.drawImage(runningFrames[1], 240 + x * 26 - y * 26 - (70 - frameCounter) * 2, -75 + (70 - frameCounter) * 2 + y * 23 + x * 9, Graphics.BOTTOM | Graphics.LEFT);
						break;
					case 1:
						g.drawImage(runningFrames[0], 240 + x * 26 - y * 26 - (70 - frameCounter) * 2, -75 + (70 - frameCounter) * 2 + y * 23 + x * 9, Graphics.BOTTOM | Graphics.LEFT);
						break;
					case 2:
						g.drawImage(runningFrames[1], 240 + x * 26 - y * 26 - (70 - frameCounter) * 2, -75 + (70 - frameCounter) * 2 + y * 23 + x * 9, Graphics.BOTTOM | Graphics.LEFT);
						break;
					case 3:
						g.drawImage(runningFrames[2], 240 + x * 26 - y * 26 - (70 - frameCounter) * 2, -75 + (70 - frameCounter) * 2 + y * 23 + x * 9, Graphics.BOTTOM | Graphics.LEFT);
						break;
					}
				}
				++y;
			}
			++x;
		}
		drawHud(g);
		--frameCounter;
		if (frameCounter == 0) {
			screenState = SCREEN_SLIDE_SEQUENCE;
		}
	}

	/**
	 * Opens a band centred on y 104 that is 20 * (10 - frameCounter) px tall: 0 px at 10, 100 px
	 * from y 54 at 5, 180 px from y 14 at 1. At 0 it loads the map, resets the sprite offset and
	 * starts the 70-frame run-in.
	 */
	private void drawFade(Graphics g) {
		g.setClip(g.getClipX(), 104 - 10 * (10 - frameCounter), 176, 20 * (10 - frameCounter));
		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		drawHud(g);
		--frameCounter;
		if (frameCounter == 0) {
			loadLevel();
			frameCounter = 70;
			boardSprite.applyOffset(g, 0, 0);
			screenState = SCREEN_MONKS_RUN_IN;
		}
	}

	/**
	 * Two-digit level number: level 7 shows digits 0 and 7, level 15 shows 1 and 5.
	 */
	private void drawLevelLabel(Graphics g) {
		g.drawImage(levelUpBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(levelLabel, 108, 30, Graphics.TOP | Graphics.RIGHT);
		g.drawImage(levelDigits[(level / 10)], 118, 30, Graphics.TOP | Graphics.LEFT);
		g.drawImage(levelDigits[(level % 10)], 138, 30, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * The up triangle is hidden at level 1 and the down triangle at 15, the same limits keyPressed
	 * enforces; the lock shows for any level above unlockedLevel.
	 */
	private void drawLevelSelect(Graphics g) {
		g.drawImage(joystickImage, 88, 203, Graphics.BOTTOM | Graphics.HCENTER);
		TextRenderer.drawString(g, "Select Level", 88, 80, whiteMenuText);
		g.drawImage(menuButton, 88, 124, Graphics.TOP | Graphics.HCENTER);
		TextRenderer.drawString(g, "Level ".concat(String.valueOf(level)), 88, 129, whiteMenuText);
		g.setColor(0xFFC20E);
		if (level > unlockedLevel) {
			g.drawImage(lockImage, 136, 125, Graphics.TOP|Graphics.LEFT);
		}
		if (level != 1) {
			g.fillTriangle(88, 104, 96, 112, 80, 112);
		}
		if (level != 15) {
			g.fillTriangle(88, 162, 95, 155, 81, 155);
		}
	}

	private void drawStory(Graphics g) {
		textRenderer.setText("", "Young Monks are an undisciplined lot. It takes years of instruction and dedication to turn them into powerful masters of Zen. When you instruct one of them to get into stance, the others beside him do just the opposite. Get them all to obey your command and get into the correct standing posture.", 25);
		g.drawImage(joystickImage, 88, 203, Graphics.BOTTOM|Graphics.HCENTER);
		textRenderer.drawTextOnColor(g, 80, 10, 8, 0xE86C64, blackHelpText);
	}

	/**
	 * Continue goes through setScreen, which drops the images and closes the sound, so BOARD_IDLE
	 * reloads the game images and recreates the move player on its next paint. The first and third
	 * items assign the state directly, and Exit calls destroyApp and then falls into the empty
	 * default.
	 */
	private void activatePauseItem() {
		switch (pauseMenuIndex) {
		case 0:
			screenState = SCREEN_SUBMIT_SCORE;
			break;
		case 1:
			setScreen(SCREEN_BOARD_IDLE);
			break;
		case 2:
			screenState = SCREEN_STORY;
			break;
		case 3:
			try {
				midlet.destroyApp(true);
			} catch (MIDletStateChangeException e) {
				e.printStackTrace();
			}
		default:
			break;
		}
	}

	/**
	 * The sound entry's label names what the next press does: after sound is turned on it reads
	 * Sound OFF, after it is turned off Sound ON.
	 */
	private void activateMainItem() {
		switch (mainMenuIndex) {
		case 0:
			textRenderer.scrollY = -8;
			screenState = SCREEN_STORY;
			break;
		case 1:
			screenState = SCREEN_HOW_TO_PLAY;
			break;
		case 2:
			soundOn = !soundOn;
			if (soundOn) {
				mainItems[2] = "Sound  OFF";
			} else {
				mainItems[2] = "Sound  ON";
			}
			break;
		case 3:
			screenState = SCREEN_TOP_SCORE;
			break;
		case 4:
			screenState = SCREEN_GLOBAL_SCORECARD;
			break;
		case 5:
			screenState = SCREEN_ABOUT;
			break;
		case 6:
			try {
				midlet.destroyApp(true);
			} catch (MIDletStateChangeException e) {
				e.printStackTrace();
			}
		default:
			break;
		}
	}

	private void drawMenuBackground(final Graphics g) {
		g.setColor(0xE86C64);
		g.fillRect(0, 0, 176, 208);
		g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	private void drawGameBackground(final Graphics g) {
		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	private void drawAbout(final Graphics g) {
		g.drawImage(joystickImage, 88, 203, Graphics.BOTTOM | Graphics.HCENTER);
		textRenderer.setText("", "Did you know that Fugu is a fatal delicacy? Now experience the same heart pounding but yet deliciously prepared menu of games @ www.zenpix.example. What r u waiting for? Get Hooked!", 25);
		textRenderer.drawText(g, 75, 10, 8, blackHelpText, blackHelpText);
	}

	/**
	 * Draws the background runner, tree, level score, move count and border. The score, moves and
	 * border subtract getTranslateX so they stay put while the board is translated, whereas the
	 * tree and runner move with it. levelScore is split into hundreds, tens and units, so 100
	 * shows 1, 0, 0.
	 */
	private void drawHud(final Graphics g) {
		// a monk runs across the screen once every 150 frames
		if (runnerTimer == 0) {
			runnerTimer = 150;
		}
		// The runner shows only while runnerTimer is 59 down to 1 of each 150-count cycle: at 59
		// it is at (242, 104), and at 1 it has moved 236 px to (10, 336).
		if (runnerTimer < 60) {
			switch (runnerTimer % 4) {
			case 0:
				g.drawImage(runningFrames[1], 246 - (60 - runnerTimer) * 4, 100 + (60 - runnerTimer) * 4, Graphics.BOTTOM | Graphics.LEFT);
				break;
			case 1:
				g.drawImage(runningFrames[0], 246 - (60 - runnerTimer) * 4, 100 + (60 - runnerTimer) * 4, Graphics.BOTTOM | Graphics.LEFT);
				break;
			case 2:
				g.drawImage(runningFrames[1], 246 - (60 - runnerTimer) * 4, 100 + (60 - runnerTimer) * 4, Graphics.BOTTOM | Graphics.LEFT);
				break;
			case 3:
				g.drawImage(runningFrames[2], 246 - (60 - runnerTimer) * 4, 100 + (60 - runnerTimer) * 4, Graphics.BOTTOM | Graphics.LEFT);
				break;
			}
		}
		runnerTimer--;
		g.drawImage(treeImage, 160, 122, Graphics.TOP | Graphics.LEFT);
		g.drawImage(scoreLabel, 68 - g.getTranslateX(), 5, Graphics.TOP | Graphics.HCENTER);
		g.drawImage(scoreDigits[(levelScore / 100)], 91 - g.getTranslateX(), 7, Graphics.TOP | Graphics.LEFT);
		g.drawImage(scoreDigits[((levelScore % 100) / 10)], 105 - g.getTranslateX(), 7, Graphics.TOP | Graphics.LEFT);
		g.drawImage(scoreDigits[(levelScore % 10)], 119 - g.getTranslateX(), 7, Graphics.TOP | Graphics.LEFT);

		g.drawImage(movesLabel, 43 - g.getTranslateX(), 202, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(scoreDigits[((moveCount % 100) / 10)], 105 - g.getTranslateX(), 202, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(scoreDigits[(moveCount % 10)], 119 - g.getTranslateX(), 202, Graphics.BOTTOM | Graphics.LEFT);

		g.drawImage(borderImage, 0 - g.getTranslateX(), 0, Graphics.TOP | Graphics.LEFT);
	}

	private void drawHowToPlay(final Graphics g) {
		g.drawImage(joystickImage, 88, 203, Graphics.BOTTOM | Graphics.HCENTER);
		g.drawRect(10, 80, 156, 100);
		textRenderer.setText("", "Use the mobile keypad (2,4,6,8) or joystick to select the monk you wish to order. Press 5 or joystick to make him stand or sit. You can save the game at the end of each level and continue from where you left off anytime.", 25);
		textRenderer.drawText(g, 75, 10, 8, blackHelpText, blackHelpText);
	}

	/**
	 * Reads the five entries of ShaoLinMonks_N60.topNames and topScores, one row every 17 px from
	 * y 112.
	 */
	private void drawTopScores(final Graphics g) {
		g.setColor(0x00);
		g.drawRect(32, 74, 116, 127);
		g.fillRect(33, 90, 114, 1);
		g.fillRect(33, 105, 114, 1);
		g.fillRect(88, 90, 1, 110);
		for (int i = 0; i < 5; ++i) {
			TextRenderer.drawString(g, ShaoLinMonks_N60.topScores[i] + "", 132, 92 + 17 * i + 20, blackMenuText);
		}
		for (int i = 0; i < 5; ++i) {
			TextRenderer.drawString(g, ShaoLinMonks_N60.topNames[i] + "", 52, 92 + 17 * i + 20, blackMenuText);
		}
		TextRenderer.drawString(g, "Name", 60, 95, blackMenuText);
		TextRenderer.drawString(g, "Score", 120, 95, blackMenuText);
		TextRenderer.drawString(g, "TOP 5", 88, 79, blackMenuText);
	}

	/**
	 * Loads the menu images itself because the main menu is first reached from the splash, which
	 * never loads them; items sit 20 px apart from y 70.
	 */
	private void drawMenu(Graphics g, int menuState) {
		if (!menuImagesLoaded) {
			loadMenuImages();
		}
		drawMenuBackground(g);

		if (menuState == SCREEN_MAIN_MENU) {
			for (int i = 0; i < mainItems.length; i++) {
				g.drawImage(menuButton, 88, 70 + (i * 20), Graphics.TOP | Graphics.HCENTER);
				if (i == mainMenuIndex) {
					TextRenderer.drawString(g, mainItems[i], 88, 75 + (i * 20), whiteMenuText);
					g.drawImage(leftArrow, 20, 65 + (i * 20), Graphics.TOP | Graphics.HCENTER);
					g.drawImage(rightArrow, 155, 65 + (i * 20), Graphics.TOP | Graphics.HCENTER);
				} else {
					TextRenderer.drawString(g, mainItems[i], 88, 75 + (i * 20), blackMenuText);
				}
			}
		} else {
			for (int i = 0; i < pauseItems.length; i++) {
				g.drawImage(menuButton, 88, 70 + (i * 20), Graphics.TOP | Graphics.HCENTER);
				if (i == pauseMenuIndex) {
					TextRenderer.drawString(g, pauseItems[i], 88, 75 + (i * 20), whiteMenuText);
					g.drawImage(leftArrow, 20, 65 + (i * 20), Graphics.TOP | Graphics.HCENTER);
					g.drawImage(rightArrow, 155, 65 + (i * 20), Graphics.TOP | Graphics.HCENTER);
				} else {
					TextRenderer.drawString(g, pauseItems[i], 88, 75 + (i * 20), blackMenuText);
				}
			}
		}
	}

	/**
	 * The red bar grows 5 px per paint inside its 101 px frame and reaches 100 px at frameCounter
	 * 0, when the splash starts and the loading image is released.
	 */
	private void drawLoading(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, 176, 208);
		if (loadingImage != null) {
			g.drawImage(loadingImage, 88, 104, Graphics.VCENTER | Graphics.HCENTER);
		}
		g.setColor(0, 0, 0);
		g.drawRect(37, 197, 101, 9);
		g.setColor(0xFF0000);
		g.fillRect(38, 198, 5 * (20 - frameCounter), 8);
		if (frameCounter == 0) {
			screenState = SCREEN_SPLASH;
			loadingImage = null;
		}
	}

	private void drawIntro(Graphics g) {
		if (introImage != null) {
			g.drawImage(introImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * An image that fails to load stops the rest of the try, but the flag is still set, so the set
	 * is not retried until setScreen clears it.
	 */
	private void loadMenuImages() {
		try {
			lockImage = Image.createImage("/graphics/lock.png");
			rightArrow = Image.createImage("/graphics/btn01.png");
			leftArrow = Image.createImage("/graphics/btn02.png");
			menuBackground = Image.createImage("/graphics/menubg.png");
			blackMenuText = Image.createImage("/text/blackMenu.png");
			whiteMenuText = Image.createImage("/text/whiteMenu.png");
			blackHelpText = Image.createImage("/text/blackHelp.png");
			menuButton = Image.createImage("/graphics/btn.png");
			joystickImage = Image.createImage("/graphics/joystick.png");
			saveScoreImage = Image.createImage("/graphics/save_score.png");
			continueImage = Image.createImage("/graphics/continue.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		menuImagesLoaded = true;
	}

	private void loadLevelImages() {
		levelDigits = new Image[10];
		try {
			levelUpBackground = Image.createImage("/graphics/level_up_bg.png");
			levelLabel = Image.createImage("/graphics/level.png");
			for (int i = 0; i < 10; ++i) {
				levelDigits[i] = Image.createImage("/graphics/level_numbers/level_0".concat(String.valueOf(i)).concat(".png"));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		levelImagesLoaded = true;
	}

	/**
	 * Besides the images, creates the move-sound player from ting.mid whether or not sound is on,
	 * and resizes boardSprite to the background image's size.
	 */
	private void loadGameImages() {
		scoreDigits = new Image[10];
		runningFrames = new Image[3];
		monkFrames = new Image[3];
		try {
			background = Image.createImage("/graphics/background.png");
			borderImage = Image.createImage("/graphics/border.png");
			treeImage = Image.createImage("/graphics/tree.png");
			scoreLabel = Image.createImage("/graphics/score.png");
			fullImage = Image.createImage("/graphics/full.png");
			movesLabel = Image.createImage("/graphics/moves.png");
			for (int i = 0; i < 3; ++i) {
				runningFrames[i] = Image.createImage("/graphics/running".concat(String.valueOf(i)).concat(".png"));
				monkFrames[i] = Image.createImage("/graphics/monk".concat(String.valueOf(i)).concat(".png"));
			}
			for (int i = 0; i < 10; ++i) {
				scoreDigits[i] = Image.createImage("/graphics/score_numbers/n_0".concat(String.valueOf(i)).concat(".png"));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		gameImagesLoaded = true;
		playMusic("/sound/ting.mid");
		boardSprite.setSize(background.getWidth(), background.getHeight());
	}

	/**
	 * Builds the 5 by 5 grid from /maps/map<level>, reading row by row (y outer, x inner): a 1
	 * puts a monk in that cell and the other digits leave it empty. The first monk read gets the
	 * cursor. If the file ends early the method returns with the remaining cells empty, and the
	 * stream is closed in finally on every path.
	 */
	private void loadLevel() {
		boolean cursorPlaced = false;
		cells = new MonkCell[5][5];
		InputStream map = getClass().getResourceAsStream("/maps/map".concat(String.valueOf(level)));
		try {
			for (int y = 0; y < 5; y++) {
				for (int x = 0; x < 5; x++) {
					int value;
					int read;
					// skip any character that is not a digit from 0 to 7
					for (value = -1; value < 0 || value > 7; value = read - 48) {
						if ((read = map.read()) == -1) {
							return;
						}
					}
					if (value == 1) {
						cells[x][y] = new MonkCell();
						if (!cursorPlaced) {
							cursor = new Cursor(x, y);
							cursorPlaced = true;
						}
					}
				}
			}
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} finally {
			try {
				map.close();
			} catch (IOException closeError) {
			}
		}
	}

	/**
	 * Toggles the cursor's monk and each monk directly left, right, above and below it, marking
	 * each one for drawMonkMoves. A neighbour index off the grid throws and is ignored, and an
	 * empty neighbour is skipped; with the cursor at (0,2), only (1,2), (0,3) and (0,1) are looked
	 * at. The cursor cell itself is not null-checked, since the cursor is only placed or moved
	 * onto monk cells.
	 */
	private void activateNeighbours() {
		cells[cursor.getCell()[0]][cursor.getCell()[1]].toggle();
		cells[cursor.getCell()[0]][cursor.getCell()[1]].toggleAnimating();
		try {
			if (cells[cursor.getCell()[0] + 1][cursor.getCell()[1]] != null) {
				cells[cursor.getCell()[0] + 1][cursor.getCell()[1]].toggle();
				cells[cursor.getCell()[0] + 1][cursor.getCell()[1]].toggleAnimating();
			}
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		try {
			if (cells[cursor.getCell()[0] - 1][cursor.getCell()[1]] != null) {
				cells[cursor.getCell()[0] - 1][cursor.getCell()[1]].toggle();
				cells[cursor.getCell()[0] - 1][cursor.getCell()[1]].toggleAnimating();
			}
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		try {
			if (cells[cursor.getCell()[0]][cursor.getCell()[1] + 1] != null) {
				cells[cursor.getCell()[0]][cursor.getCell()[1] + 1].toggle();
				cells[cursor.getCell()[0]][cursor.getCell()[1] + 1].toggleAnimating();
			}
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		try {
			if (cells[cursor.getCell()[0]][cursor.getCell()[1] - 1] != null) {
				cells[cursor.getCell()[0]][cursor.getCell()[1] - 1].toggle();
				cells[cursor.getCell()[0]][cursor.getCell()[1] - 1].toggleAnimating();
			}
		} catch (ArrayIndexOutOfBoundsException e) {
		}
	}

	/**
	 * Returns to BOARD_IDLE at the first monk not standing. Only when every monk stands does it
	 * set currentFrame to fullImage and restart the slide sequence, which then branches to the
	 * run-off; the frameCounter of 20 set here is replaced by 90 when that sequence ends.
	 */
	private void checkBoardSolved() {
		int x;
		int y;
		x = 0;
		boolean allStanding = true;
		while (x < 5) {
			y = 0;
			while (y < 5) {
				if (cells[x][y] != null) {
					allStanding &= cells[x][y].isStanding();
					if (!allStanding) {
						screenState = SCREEN_BOARD_IDLE;
						return;
					}
				}
				++y;
			}
			++x;
		}
		currentFrame = fullImage;
		frameCounter = 20;
		screenState = SCREEN_SLIDE_SEQUENCE;
	}

	/**
	 * Chooses the player type from the last four characters (.mid as audio/midi, .wav as
	 * audio/x-wav), then realizes and prefetches it so it waits in PREFETCHED, the state both
	 * start sites check. Exceptions are only printed, leaving music as far as creation got,
	 * possibly null.
	 */
	private void playMusic(final String file) {
		music = null;
		InputStream input = getClass().getResourceAsStream(file);
		try {
			if (file.substring(file.length() - 4, file.length()).equals(".mid")) {
				music = Manager.createPlayer(input, "audio/midi");
			} else if (file.substring(file.length() - 4, file.length()).equals(".wav")) {
				music = Manager.createPlayer(input, "audio/x-wav");
			}
			music.realize();
			music.prefetch();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}
}
