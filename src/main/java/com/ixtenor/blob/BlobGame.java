/*
 * Runs a 6-by-6 sliding-blob puzzle on a 128-by-160 back buffer. A single game thread steps
 * through the numbered gameState values (loading, language, menu, help, about, high scores, name
 * entry, in-game menu, play, game over), then calls paint and flushGraphics and sleeps to fill 50
 * ms. Key callbacks only raise or clear byte flags, and each state clears the flags it acts on, so
 * input and logic meet only in run. Nearly all state is static and shared by run, moveCursor,
 * findMatches and paint. paint draws incrementally, redrawing only dirty cells and tiles or
 * screens flagged for redraw, because the back buffer keeps its pixels between frames. A move
 * rotates a row or column, findMatches marks runs of three, and the matched, cascading, sliding
 * and dropping flags step removal, gravity and refill one frame at a time.
 */
package com.ixtenor.blob;

import com.ixtenor.pixelmaster.ResourceLoader;
import com.ixtenor.pixelmaster.SoundPlayer;
import com.ixtenor.pixelmaster.TileMap;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class BlobGame extends GameCanvas implements Runnable
{
	/**
	 * Byte lengths of the header, palette and transparency chunks last read by loadSpriteSheet,
	 * and of the whole image it assembles from them.
	 */
	public static int ihdrLength;
	public static int plteLength;
	public static int trnsLength;
	public static int imageLength;
	/**
	 * Copies of the chunks shared by every sprite of one sheet. chunkBuffer holds one assembled
	 * image, so header, palette, transparency, sprite data and the twelve closing bytes together
	 * must fit in its 2000 bytes.
	 */
	static byte[] ihdrData;
	static byte[] plteData;
	static byte[] trnsData;
	static byte[] chunkBuffer;
	/**
	 * Every sprite loaded so far, in load order, with room for 255. A sheet's base index plus a
	 * frame number selects a sprite, and imageCount is the next free slot.
	 */
	static Image[] images;
	static int imageCount;
	static Display display;
	public static Graphics graphics;
	/**
	 * paint draws everything here, and the pixels stay from frame to frame; presentFrame copies
	 * the image to the screen.
	 */
	static Image backBuffer;
	/**
	 * Little-endian bytes of the last value passed to encodeInt.
	 */
	byte[] intBytes = new byte[4];
	static RecordStore store;
	static Random random = new Random();
	/**
	 * Input flags: keyPressed sets one to 1 and keyReleased sets it to 0. Game states also clear a
	 * flag once they act on it, so one press triggers one step.
	 */
	static byte backPressed;
	static byte upPressed;
	static byte downPressed;
	static byte leftPressed;
	static byte rightPressed;
	static byte firePressed;
	static byte anyKeyPressed;
	/**
	 * Bit n stands for digit key n; keyPressed clears the mask before setting a bit, so at most
	 * the latest digit key is held here.
	 */
	static int keyMask;
	/**
	 * Each entry has all twelve low bits set but one, and keyReleased ANDs entry n into keyMask to
	 * clear bit n; for example 0xFF7 clears 0x008, the bit of key 3.
	 */
	static final int[] keyMasks =
	{
		0xFFE, 0xFFD, 0xFFB, 0xFF7, 0xFEF, 0xFDF, 0xFBF, 0xF7F, 0xEFF, 0xDFF, 0xBFF, 0x7FF
	};
	/**
	 * Twelve bytes appended after each sprite's data to close the image loadSpriteSheet builds;
	 * that is the 12 added to imageLength.
	 */
	static final short[] iendChunk =
	{
		0, 0, 0, 0, 'I', 'E', 'N', 'D', 0xAE, 'B', 0x60, 0x82
	};
	/**
	 * Scratch values for fixedMul and fixedDiv; the long temporaries hold the 64-bit product or
	 * the shifted numerator before narrowing.
	 */
	static long fixedTemp1;
	static long fixedTemp2;
	static int fixedResult;
	/**
	 * Fixed-point sine and cosine, 8192 being 1.0, of the angles 0, 128, 256 up to 51200 in the
	 * same scale; the constructor builds them.
	 */
	static int[] sinTable;
	static int[] cosTable;
	static GameMIDlet midlet;
	volatile Thread thread = null;
	/**
	 * running gates the state machine in run. paused starts true, so showNotify does nothing
	 * before the first startGame; pauseGame clears only running, so a later showNotify restarts
	 * the game.
	 */
	static boolean running = false;
	static boolean paused = true;
	/**
	 * Set just before quitting so that pauseGame skips the pause alert.
	 */
	static boolean exitRequested = false;
	static ResourceLoader resources;
	static SoundPlayer sound;
	static int smallFontBase; //ascii font small
	static int bigFontBase; //ascii font big
	static int numbersBase;
	/**
	 * Length of the previous frame in milliseconds shifted left by 3, eight units per millisecond;
	 * deltaTime >> 3 gives the milliseconds back to the timers.
	 */
	static int deltaTime;
	long frameStart;
	long frameTime;
	/**
	 * 2 settings and strings, 3 main menu, 4 help, 5 about, 6 high scores, 7 name entry, 8 in-game
	 * menu, 9 game loading, 10 new game, 11 play, 12 game over.
	 */
	static byte gameState; //0=init, [1=select language]
	/**
	 * 0, 1 or 2: the index into modeNames and the ten-slot block of the high-score tables, with
	 * the clear, turn and time rules in run.
	 */
	static byte gameMode = 1;
	static boolean loaded;
	/**
	 * Blob colour 1 to 6 by [row][column]; 0 is an empty cell.
	 */
	static byte[][] board;
	static int boardX, boardY;
	/**
	 * Scratch copy of one row or column for the rotations in run.
	 */
	static byte[] swapRow;
	/**
	 * Set by findMatches and by a gravity step that moved a blob; while cascading it triggers one
	 * round of banking points and letting blobs slide down.
	 */
	static boolean matchPending;
	/**
	 * True while emptied cells must be closed by gravity and refilled; it is only set in turn and
	 * time modes.
	 */
	static boolean cascading;
	/**
	 * New random colours waiting above the board; rows 0 to dropCounts[col] - 1 of each column
	 * fall in and are then copied into board.
	 */
	static byte[][] dropBoard;
	static byte[] dropCounts;
	static int[] columnShift;
	/**
	 * Remaining fall distance per column in pixels shifted left by 13, 16 pixels for each missing
	 * blob.
	 */
	static int[] fallOffsets;
	/**
	 * dropping runs the fall animation; dropSettled holds it back until paint has run once and
	 * cleared it.
	 */
	static boolean dropping;
	static boolean dropSettled;
	/**
	 * Bounds of the run found by findMatches: first index and exclusive end along the line, and
	 * the row or column the run lies in.
	 */
	static int runStart;
	static int runEnd;
	static int runIndex;
	/**
	 * Drawing state per cell: 0 idle, 1 idle alternate frame, 2 to 5 sliding left, right, up and
	 * down, 6 matched and being removed.
	 */
	static byte[][] cellState;
	/**
	 * Shift that the next finished slide applies, using the cellState codes 2 to 5; 5 also serves
	 * as the gravity step while cascading.
	 */
	static int lastMove;
	/**
	 * Slide and fall distance per frame, deltaTime << 6, which is milliseconds << 9 in the 13-bit
	 * scale; a 16-pixel cell (131072) therefore takes 256 ms.
	 */
	static int animStep = 2;
	/**
	 * Distance slid so far in pixels << 13; 131072 is one 16-pixel cell and means the slide is
	 * finished.
	 */
	static int slideOffset;
	static boolean sliding;
	/**
	 * True while a removal animation runs.
	 */
	static boolean matched;
	/**
	 * Counts milliseconds times 32, so each 8192 is 256 ms; comboStage counts those steps, and
	 * paint shows removal frame 3 + comboStage.
	 */
	static int comboTimer;
	static int comboStage;
	/**
	 * Idle blink counter per cell: it counts up from a random negative value, shows frame 1 from 0
	 * until 4, then restarts.
	 */
	static int[][] cellTimer;
	/**
	 * 1 when paint must redraw the cell; sliding and matched cells stay dirty, so they are
	 * repainted every frame.
	 */
	static byte[][] dirty;
	static int blobsBase; //blob sprites
	static int animFrame;
	/**
	 * blobFrame alternates between 0 and 2 every second frame while blobs slide or fall; frameTick
	 * counts those frames.
	 */
	static int blobFrame;
	static int frameTick;
	static int pointersBase;
	static int menuPointersBase;
	static int cursorRow;
	static int cursorCol;
	/**
	 * 0 while the pointer sits beside a row, 1 while it is above or below a column. cursorDir is 0
	 * for the left or top side and 1 for the right or bottom side.
	 */
	static byte cursorMode;
	static byte cursorDir;
	/**
	 * Pointer sprite and arrow tile: 0 left of the board, 1 below it, 2 right of it, 3 above it.
	 */
	static int pointerDir;
	static int pointerX;
	static int pointerY;
	/**
	 * The pointer bobs by pointerOffset pixels, which moveCursor changes by one per call in the
	 * direction of pointerStep.
	 */
	static int pointerStep;
	static int pointerOffset;
	static int tilesBase;
	/**
	 * Two maps of 16-pixel tiles over the 6-by-6 board plus a one-tile border, so board cell (row,
	 * col) is tile (col + 1, row + 1). paint draws tiles 8 and 9 from boardMap under the blobs and
	 * every other tile from dropMap over them.
	 */
	static TileMap boardMap;
	static TileMap dropMap;
	/**
	 * Screen y of tile row 0; the 16-pixel score bar sits above it.
	 */
	static int boardTop;
	static int counterBoxBase;
	static int scoresBase;
	/**
	 * Per-cell multiplier 1 to 9 given by findMatches, shown as a score sprite while bonusShown is
	 * set.
	 */
	static int[][] scoreFlash;
	/**
	 * Set at the first removal stage to show scoreFlash; whichever of run's cascading or sliding
	 * steps or paint sees it first raises comboCount and clears the flashes.
	 */
	static boolean bonusShown;
	/**
	 * Makes paint redraw the score bar.
	 */
	static boolean scoreDirty;
	/**
	 * Seven score digits, ':' and two digits of turns or seconds; paint draws each character c as
	 * digit sprite c - '0', which puts ':' at sprite 10.
	 */
	static String scoreText = "0000000:00";
	static StringBuffer scoreBuilder;
	static int scoreTextWidth;
	static int score;
	/**
	 * Chain count within one move, up to 8; banked points are multiplied by comboCount + 1.
	 */
	static int comboCount;
	/**
	 * Points of marked runs that are not yet added to score.
	 */
	static int pendingPoints;
	/**
	 * Per-cell multiplier in findMatches, 1 to 9; it is reset when points are banked and on each
	 * move.
	 */
	static int chainMultiplier;
	/**
	 * Turn mode: the move's turn is charged once the board is still, unless banking points cleared
	 * this first.
	 */
	static boolean moveCostPending;
	/**
	 * Clear mode: bank points and test for game over when the board next comes to rest.
	 */
	static boolean bonusPending;
	static boolean gameOver;
	/**
	 * Turns left in turn mode, seconds left in time mode, moves used (up to 99) in clear mode.
	 */
	static int movesLeft;
	/**
	 * Milliseconds for the logo wait, the time-mode second and the game-over wait.
	 */
	static int timer;
	/**
	 * Blobs left of each colour, indexed by colour - 1; set at game start and lowered by
	 * findMatches.
	 */
	static int[] colorCounts;
	static int gameOverBase;
	String language;
	/**
	 * Up to 4096 bytes of the string table; stringTableLength is the number of nonzero bytes in
	 * it.
	 */
	static byte[] stringTable;
	static int stringTableLength;
	/**
	 * Lines of the current screen's text, or null to have the state load them again.
	 */
	static String[] pageLines;
	/**
	 * Current help page from paginateText; null asks for the next page.
	 */
	static String wrappedText;
	/**
	 * Character position where paginateText resumes.
	 */
	static int wrapPos;
	/**
	 * Holds paginateText's result, which is true when text remains after the current page.
	 */
	static boolean pageFits;
	static boolean redrawMenu;
	static boolean redraw;
	/**
	 * Highlighted item of the current menu.
	 */
	static int selected;
	/**
	 * Menu labels; the last two entries are the sound on and off suffixes, which left and right
	 * skip.
	 */
	static String[] mainMenu;
	static final String[] helpPages =
	{
		"help", "help_modes"
	};
	static byte helpIndex;
	static String[] ingameMenu;
	/**
	 * Makes paint redraw every blob once when the in-game menu closes during a fall.
	 */
	static boolean reloadBoard;
	static String anyKeyText;
	static Image logo; //logo screen
	static Image hintImage;
	static Image menuBackground;
	/**
	 * The hbg sheet is loaded once, either by the high-score menu item or by game loading.
	 */
	static boolean hbgLoaded;
	static int hbgBase;
	static final String[] modeNames =
	{
		"CLEAR ATTACK", "TURN ATTACK", "TIME ATTACK"
	};
	/**
	 * Mode block 0 to 2 shown on the high-score screen.
	 */
	static byte highscoreTab;
	static String[] scoreNames;
	static StringBuffer nameInput;
	/**
	 * Thirty entries, ten per game mode in descending order; scoreNames holds three-letter names
	 * in the same slots.
	 */
	static int[] scoreValues;
	/**
	 * Slot of the newly inserted score within its mode, or -1; the high-score screen marks it with
	 * a pointer.
	 */
	static int newScoreRank;
	/**
	 * Letter 0 to 2 being edited; letterIndex is its distance from 'A'.
	 */
	static int nameCursor;
	static int letterIndex;

	public BlobGame(GameMIDlet gameMidlet, Display screenDisplay)
	{
		// false keeps key events flowing to keyPressed and keyReleased, which carry all input.
		super(false);
		display = screenDisplay;
		midlet = gameMidlet;
		resources = new ResourceLoader(this);
		images = new Image[255];
		sound = new SoundPlayer();
		backBuffer = Image.createImage(128, 160);

		//precompute sin/cos tables at runtime
		sinTable = new int[401];
		cosTable = new int[401];
		// Entry i holds angle i * 128 in the 13-bit scale, so 401 entries reach 51200.
		for (int i = 0; i < 401; i++)
		{
			sinTable[i] = sinFixed(i * 128);
			cosTable[i] = cosFixed(i * 128);
		}
	}

	protected final void showNotify()
	{
		// paused is true only before the first startGame, so this restarts only after a pause.
		if (!running && !paused)
		{
			startGame();
		}
	}

	public final void startGame()
	{
		if (running)
		{
			return;
		}
		// The thread is created once; later calls only show the canvas again and resume the state
		// machine.
		if (thread == null)
		{
			thread = new Thread(this);
			thread.start();
		}
		display.setCurrent(this);
		setFullScreenMode(true);
		// Until graphics is set, paint(graphics) in the loop returns at once.
		graphics = getGraphics();
		running = true;
		paused = false;
	}

	/**
	 * Frees what would outlive the MIDlet: the sound player. The game thread still paints after
	 * this, so the images stay.
	 */
	public final void release()
	{
		sound.stop();
	}

	protected final void hideNotify()
	{
		pauseGame();
	}

	public final void pauseGame()
	{
		if (!running)
		{
			return;
		}
		// The thread goes on painting; only the state machine stops.
		sound.stop();
		running = false;
		if (!exitRequested)
		{
			final Alert alert = new Alert("Paused", "Paused...", null, null);
			alert.setTimeout(Alert.FOREVER);
			alert.setType(AlertType.CONFIRMATION);
			// Showing the alert hides the canvas, and the hideNotify that follows finds running
			// already false.
			Display.getDisplay(midlet).setCurrent(alert);
		}
	}

	public final void run()
	{
		// The first frame assumes 100 ms (800 >> 3).
		deltaTime = 800;
		frameTime = 0;
		frameStart = 0;
		while (true)
		{
			frameStart = System.currentTimeMillis();

			// While the game is paused (running is false) no state moves on, nor the clock.
			switch (running ? gameState : -1)
			{
				case 0: //loading init
					if (logo == null)
					{
						try
						{
							logo = Image.createImage("/logo.png");
							menuBackground = Image.createImage("/menu.png");
						}
						catch (IOException ioexception1)
						{
						}
					}
					// timer gathers the frames' milliseconds; after half a second the logo is
					// dropped and the fonts and menu pointers load.
					timer += deltaTime >> 3;
					if (timer > 500)
					{
						timer = 0;
						logo = null;
						System.gc();
						ResourceLoader.resourceFile = "/fontbig.resource";
						bigFontBase = loadSpriteSheet("font", 0, 45);
						resources.finish(15);
						ResourceLoader.resourceFile = "/fontsm.resource";
						smallFontBase = loadSpriteSheet("font", 0, 45);
						resources.finish(15);
						ResourceLoader.resourceFile = "/gfx.resource";
						menuPointersBase = loadSpriteSheet("pointerssm", 0, 2);
						resources.finish(0);

						redrawMenu = true;
						gameState++;
					}
					break;
				case 1: //select language screen
					// Two languages, so selected wraps between 0 and 1.
					if (downPressed != 0)
					{
						downPressed = 0;
						selected++;
						if (selected > 1)
						{
							selected = 0;
						}
					}
					if (upPressed != 0)
					{
						upPressed = 0;
						selected--;
						if (selected < 0)
						{
							selected = 1;
						}
					}
					if (firePressed != 0)
					{
						firePressed = 0;
						if (selected == 0)
						{
							language = "en";
						}
						if (selected == 1)
						{
							language = "de";
						}
						gameState++;
					}
					break;
				case 2: //load stringtable_xx.txt
				{
					// An empty store means first use: sound goes on and "1" is written as record
					// 1. Otherwise record 1 holds 0 for off or 1 for on.
					if (!openStore("blobopt"))
					{
						SoundPlayer.enabled = true;
						writeRecord(Integer.toString(1));
					}
					else
					{
						if (Integer.parseInt(readRecord(1)) == 0)
						{
							SoundPlayer.enabled = false;
						}
						else
						{
							SoundPlayer.enabled = true;
						}
					}
					closeStore();
					if (SoundPlayer.enabled)
					{
						sound.play("/jingle", 1);
					}
					try
					{
						final InputStream inputStream = getClass().getResourceAsStream("/stringtable_" + language + ".txt");
						final DataInputStream in = new DataInputStream(inputStream);
						// readFully throws EOFException when the file is shorter than 4096 bytes;
						// the bytes read so far stay and the rest stays zero.
						stringTable = new byte[4096];
						try
						{
							in.readFully(stringTable);
						}
						catch (EOFException eofexception)
						{
						}
						in.close();
						// Counting nonzero bytes gives the file length when the file holds no zero
						// bytes; findStringArray searches only that far.
						for (int i = 0; i < 4096; i++)
						{
							if (stringTable[i] != 0)
							{
								stringTableLength++;
							}
						}
					}
					catch (IOException ioexception2)
					{
					}
					// The anykey entry passes through mainMenu only so that its first line can be
					// kept.
					mainMenu = findStringArray("anykey");
					anyKeyText = mainMenu[0];
					mainMenu = findStringArray("mainmenu");
					ingameMenu = findStringArray("ingame_menu");
					findStringArray("wait_message");

					selected = 0;
					redrawMenu = true;
					redraw = true;

					gameState++;
				}
					break;
				case 3: //menu
					// Back on the menu, no high-score slot is marked as new.
					newScoreRank = -1;
					//left pressed
					if (leftPressed != 0)
					{
						leftPressed = 0;
						redraw = true;
						selected--;
						if (selected < 0)
						{
							// Items run from 0 to mainMenu.length - 3 because the last two entries
							// are the sound suffixes; with 10 entries, left from 0 goes to 7.
							selected = mainMenu.length - 3;
						}
					}
					//right pressed
					if (rightPressed != 0)
					{
						rightPressed = 0;
						redraw = true;
						selected++;
						if (selected == mainMenu.length - 2)
						{
							selected = 0;
						}
					}
					//fire + state 3=menu and selected 0-2=game modes
					if (firePressed != 0)
					{
						firePressed = 0;
						// Items by position: 0 to 2 start that game mode, 3 toggles sound, 4 high
						// scores, 6 about, 7 quit.
						if (selected >= 0 && selected <= 2)
						{
							gameMode = (byte)selected;
							gameState = 9;
						}
						if (selected == 3)
						{
							SoundPlayer.enabled = !SoundPlayer.enabled;
							saveSettings();
							redraw = true;
						}
						if (selected == 5)
						{
							anyKeyPressed = 0;
							gameState = 4;
							pageLines = null;
						}
						if (selected == 4)
						{
							anyKeyPressed = 0;
							redraw = true;
							loadScores();
							gameState = 6;
							// Loaded here without the progress bar.
							if (!hbgLoaded)
							{
								ResourceLoader.resourceFile = "/gfx.resource";
								ResourceLoader.showProgress = false;
								hbgLoaded = true;
								hbgBase = loadSpriteSheet("hbg", 0, 8);
								resources.finish(0);
							}
						}
						if (selected == 6)
						{
							anyKeyPressed = 0;
							pageLines = null;
							gameState = 5;
						}
						if (selected == 7)
						{
							exitRequested = true;
							midlet.quit();
						}
					}
					break;
				case 4: //help pages
					// wrappedText null means the page still has to be laid out. paginateText
					// returns true when text remains, so pageFits true means another page of the
					// same text follows.
					if (wrappedText == null)
					{
						if (pageLines == null)
						{
							pageLines = findStringArray(helpPages[helpIndex]);
						}
						pageFits = paginateText(120, 128, pageLines);
						redraw = true;
					}
					// With text still pending, a key clears wrappedText so that the next frame
					// lays out the following page from wrapPos.
					if (anyKeyPressed != 0 && pageFits)
					{
						anyKeyPressed = 0;
						wrappedText = null;
					}

					// A key on a text's last page moves on to the next help text and drops every
					// pending key.
					if (anyKeyPressed != 0 && !pageFits)
					{
						helpIndex++;
						backPressed = 0;
						firePressed = 0;
						downPressed = 0;
						upPressed = 0;
						rightPressed = 0;
						leftPressed = 0;
						anyKeyPressed = 0;
						pageLines = null;
						wrappedText = null;
						wrapPos = 0;
						System.gc();
					}

					// After both help texts, or on back, return to the menu.
					if (helpIndex >= 2 || backPressed != 0)
					{
						helpIndex = 0;
						pageLines = null;
						wrappedText = null;
						System.gc();
						wrapPos = 0;
						redrawMenu = true;
						redraw = true;
						gameState = 3;
					}
					break;
				case 5:
					if (pageLines == null)
					{
						System.gc();
						pageLines = findStringArray("about_small");
						redraw = true;
					}
					if (anyKeyPressed != 0)
					{
						pageLines = null;
						System.gc();
						backPressed = 0;
						firePressed = 0;
						downPressed = 0;
						upPressed = 0;
						rightPressed = 0;
						leftPressed = 0;
						anyKeyPressed = 0;
						redrawMenu = true;
						redraw = true;
						gameState = 3;
					}
					break;
				case 6: //highscore browse
					// Each key shows the next mode's table; after the third table it returns to
					// the menu.
					if (anyKeyPressed != 0)
					{
						anyKeyPressed = 0;
						redraw = true;

						highscoreTab++;
						if (highscoreTab == 3)
						{
							redraw = true;
							redrawMenu = true;
							highscoreTab = 0;
							gameState = 3;
							rightPressed = 0;
							leftPressed = 0;
							firePressed = 0;
							anyKeyPressed = 0;
						}
					}
					break;
				case 7: //highscore insert
					if (upPressed != 0)
					{
						upPressed = 0;
						// letterIndex + 65 is the letter, 0 giving 'A' and 25 'Z', wrapping both
						// ways; the letter under nameCursor is replaced.
						letterIndex++;
						if (letterIndex > 25)
						{
							letterIndex = 0;
						}
						nameInput.deleteCharAt(nameCursor);
						nameInput.insert(nameCursor, (char)(letterIndex + 65));
					}
					if (downPressed != 0)
					{
						downPressed = 0;
						letterIndex--;
						if (letterIndex < 0)
						{
							letterIndex = 25;
						}
						nameInput.deleteCharAt(nameCursor);
						nameInput.insert(nameCursor, (char)(letterIndex + 65));
					}
					if (firePressed != 0 || rightPressed != 0)
					{
						firePressed = 0;
						anyKeyPressed = 0;
						rightPressed = 0;
						// The next letter counts from 'A' again in letterIndex, whatever letter it
						// shows.
						letterIndex = 0;
						if (nameCursor < 2)
						{
							nameCursor++;
						}
						else
						{
							// After the third letter the score enters the table, and the
							// high-score screen shows it.
							insertScore(nameInput.toString(), score, newScoreRank);
							pageLines = null;
							gameState = 6;
						}
					}
					if (backPressed != 0 || leftPressed != 0)
					{
						backPressed = 0;
						leftPressed = 0;
						if (nameCursor > 0)
						{
							nameCursor--;
						}
					}
					break;
				case 8: //ingame options
					if (downPressed != 0)
					{
						downPressed = 0;
						selected++;
						// Items are 0 sound, 1 resume, 2 main menu. Entry 0 is a title and the
						// last two are the sound suffixes, so selected runs from 0 to
						// ingameMenu.length - 4.
						if (selected == ingameMenu.length - 3)
						{
							selected = 0;
						}
						redrawMenu = true;
					}
					if (upPressed != 0)
					{
						upPressed = 0;
						selected--;
						if (selected < 0)
						{
							selected = ingameMenu.length - 4;
						}
						redrawMenu = true;
					}
					// Resuming must repaint the board over the menu box: every tile is marked, and
					// paint redraws the blobs either through every cell's dirty flag or, during a
					// fall, through reloadBoard.
					if (backPressed != 0 || (firePressed != 0 && selected == 1))
					{
						firePressed = 0;
						boardMap.setAllDirty(true);
						dropMap.setAllDirty(true);
						if (dropping)
						{
							reloadBoard = true;
						}
						else
						{
							for (int row = 0; row < 6; row++)
							{
								for (int col = 0; col < 6; col++)
								{
									dirty[row][col] = 1;
								}
							}
						}
						backPressed = 0;
						gameState = 11;
					}
					if (firePressed != 0 && selected == 0)
					{
						firePressed = 0;
						SoundPlayer.enabled = !SoundPlayer.enabled;
						if (SoundPlayer.enabled)
						{
							sound.play("/tune", -1);
						}
						else
						{
							sound.stop();
						}
						saveSettings();
						redrawMenu = true;
					}
					if (firePressed != 0 && selected == 2)
					{
						firePressed = 0;
						gameState = 3;
						redrawMenu = true;
						redraw = true;
						selected = 0;
					}
					break;
				case 9: //loading ingame
					// Resources load once; later games go straight to state 10.
					if (loaded)
					{
						gameState++;
						break;
					}
					try
					{
					hintImage = Image.createImage("/hint.png");
					}
					catch (IOException ioexception)
					{
					}
					ResourceLoader.resourceFile = "/gfx.resource";
					ResourceLoader.showProgress = true;
					// totalSize is the byte total that the progress bar in paint divides by.
					ResourceLoader.totalSize = 11700;
					if (!hbgLoaded)
					{
						hbgBase = loadSpriteSheet("hbg", 0, 8);
						hbgLoaded = true;
					}
					gameOverBase = loadSpriteSheet("gameover", 0, 1);
					counterBoxBase = loadSpriteSheet("counterbox", 0, 1);
					pointersBase = loadSpriteSheet("pointers", 0, 4);
					blobsBase = loadSpriteSheet("blobs", 0, 36);
					tilesBase = loadSpriteSheet("tiles", 0, 14);
					numbersBase = loadSpriteSheet("numbers", 0, 12);
					scoresBase = loadSpriteSheet("scores", 0, 9);
					resources.finish(15);
					// Both maps start from the same tile layout.
					boardMap = new TileMap(8, 8, 8, 8);
					dropMap = new TileMap(8, 8, 8, 8);
					try
					{
						new DataInputStream(getClass().getResourceAsStream("/field.m3")).readFully(boardMap.data);
					}
					catch (Exception exception)
					{
					}
					System.arraycopy(boardMap.data, 0, dropMap.data, 0, boardMap.data.length);
					board = new byte[6][6];
					cellState = new byte[6][6];
					dirty = new byte[6][6];
					cellTimer = new int[6][6];
					dropBoard = new byte[6][6];
					dropCounts = new byte[6];
					columnShift = new int[6];
					fallOffsets = new int[6];
					scoreFlash = new int[6][6];
					swapRow = new byte[32];
					colorCounts = new int[6];
					// The board is centred: 16-pixel blobs give (128 - 96) >> 1 = 16.
					boardX = (128 - (images[blobsBase].getWidth() * 6) >> 1);
					boardTop = 16;
					boardY = 32;
					// Width of the ten score characters, each one digit sprite wide plus a pixel.
					scoreTextWidth = (images[numbersBase].getWidth() + 1) * scoreText.length();
					loaded = true;
					gameState++;
					break;
				case 10:
					if (SoundPlayer.enabled)
					{
						sound.play("/tune", -1);
					}
					gameOver = false;
					sliding = false;
					matchPending = false;
					matched = false;
					cascading = false;
					for (int i = 0; i < 6; i++)
					{
						colorCounts[i] = 0;
					}
					for (int row = 0; row < 6; row++)
					{
						for (int col = 0; col < 6; col++)
						{
							board[row][col] = 0;
							cellState[row][col] = 0;
							dirty[row][col] = 1;
							cellTimer[row][col] = 0;
							dropBoard[row][col] = 0;
							scoreFlash[row][col] = 0;
							// Draws 1 plus a value from 0 to 15 until the result is 1 to 6, so
							// each colour is equally likely; the fresh board may already hold
							// runs.
							for (board[row][col] = 0; board[row][col] <= 0 || board[row][col] > 6; board[row][col] = (byte)(1 + (random.nextInt() & 15)))
							{
							}
							colorCounts[board[row][col] - 1]++;
						}
					}
					for (int k = 0; k < 6; k++)
					{
						dropCounts[k] = 0;
						columnShift[k] = 0;
						fallOffsets[k] = 0;
					}
					swapRow = new byte[32];
					boardMap.setAllDirty(true);
					dropMap.setAllDirty(true);
					comboCount = 0;
					pendingPoints = 0;
					score = 0;
					cursorRow = 0;
					cursorCol = 0;
					pointerX = (boardX - 16) + (images[pointersBase].getWidth() >> 2);
					pointerY = boardY + (cursorRow * images[blobsBase].getHeight()) + (images[blobsBase].getHeight() - images[pointersBase].getHeight() >> 1);
					cursorMode = 0;
					cursorDir = 0;
					pointerDir = 0;
					pointerStep = 1;
					// A finished slide sends the first frame of state 11 down the end-of-slide
					// path, which calls findMatches on the new board.
					sliding = true;
					slideOffset = 131072;
					// Turn attack starts with 10 turns, time attack with 60 seconds, clear attack
					// with 20000 points and no moves used.
					if(gameMode == 1)
					{
						movesLeft = 10;
						scoreText = "0000000:10";
					}
					if(gameMode == 2)
					{
						movesLeft = 60;
						scoreText = "0000000:60";
					}
					if (gameMode == 0)
					{
						score = 20000;
						movesLeft = 0;
						scoreText = "0020000:00";
					}
					// The first frame the board is still then banks points and, in clear attack,
					// checks the colour counts.
					bonusPending = true;
					scoreDirty = true;

					gameState++;
					break;
				case 11: //ingame
					//show ingame options
					if (backPressed != 0)
					{
						// back opens the in-game menu, and this frame skips all play logic.
						backPressed = 0;
						gameState = 8;
						selected = 0;
						redrawMenu = true;
						break;
					}
					//blob animations
					for (int row = 0; row < 6; row++)
					{
						for (int col = 0; col < 6; col++)
						{
							// A blob blinks when cellTimer reaches 0 and returns to frame 0 at 4
							// with a new value from -255 to 0; at -100 the next blink comes 100
							// frames later.
							if (cellState[row][col] < 2 && board[row][col] != 0)
							{
								cellTimer[row][col]++;
								if (cellTimer[row][col] == 0)
								{
									cellState[row][col] = 1;
									dirty[row][col] = 1;
								}
								if (cellTimer[row][col] == 4)
								{
									cellState[row][col] = 0;
									cellTimer[row][col] = (-(random.nextInt() & 255));
									dirty[row][col] = 1;
								}
							}
						}
					}
					//match handling - detect match if no board movement - animate deleting matched blobs
					if (matched)
					{
						// comboTimer gains milliseconds times 32, so each 8192 is 256 ms.
						comboTimer += deltaTime << 2;
						// Stage 0 ends by showing the score flashes; the later stages play the
						// removal frames.
						if (comboTimer >= 8192 && comboStage == 0)
						{
							bonusShown = true;
							comboTimer = 0;
							comboStage++;
						}
						//switch from matched explosion animation 1 to animation 2 and 3
						if (comboStage > 0 && comboTimer >= 8192)
						{
							comboTimer = 0;
							comboStage++;
							// Past stage 2, about 768 ms in, the marked cells are emptied and
							// findMatches looks for a next run; if it finds one, matched stays
							// true and the animation repeats.
							if (comboStage > 2)
							{
								for (int row = 0; row < 6; row++)
								{
									for (int col = 0; col < 6; col++)
									{
										if (cellState[row][col] == 6)
										{
											cellState[row][col] = 0;
											board[row][col] = 0;
											dirty[row][col] = 1;
										}
									}
								}
								findMatches();
								comboStage = 0;
							}
						}
						// When no run is left, gravity and refill start in turn and time modes; in
						// clear attack the emptied cells stay empty.
						if (!matched)
						{
							findMatches();
							if (gameMode != 0)
							{
								cascading = true;
							}
						}
					}
					if (cascading)
					{
						if (matchPending)
						{
							// Banking: a move that scores costs no turn, time attack gains a
							// second when comboCount is above 0, and points are multiplied by
							// comboCount + 1. A first run of three gives 10 + 20 + 30 = 60 points,
							// or 120 at comboCount 1.
							if (pendingPoints != 0)
							{
								moveCostPending = false;
								if(gameMode == 2)
								{
									if(comboCount > 0)
									{
										movesLeft++;
									}
								}
								score += pendingPoints * (comboCount + 1);
								scoreDirty = true;
								if (scoreBuilder == null)
								{
									scoreBuilder = new StringBuffer();
								}
								else
								{
									scoreBuilder.delete(0, scoreBuilder.length());
								}
								scoreBuilder.append(score);
								// Pads the score to seven digits; the two-digit counter follows
								// the ':'.
								while (scoreBuilder.length() < 7)
								{
									scoreBuilder.insert(0, '0');
								}
								if(movesLeft < 10)
								{
									scoreBuilder.append(":0" + movesLeft);
								}
								else
								{
									scoreBuilder.append(":" + movesLeft);
								}
								scoreText = scoreBuilder.toString();
								pendingPoints = 0;
								chainMultiplier = 0;
							}
							if (bonusShown)
							{
								if (comboCount < 8 && gameMode != 0)
								{
									comboCount++;
								}
								bonusShown = false;
								for (int row = 0; row < 6; row++)
								{
									for (int col = 0; col < 6; col++)
									{
										scoreFlash[row][col] = 0;
									}
								}
							}
							matchPending = false;
							// Gravity reuses the downward slide: every blob above an empty cell
							// gets state 5, and the finished slide moves them.
							lastMove = 5;
							for (int col = 0; col < 6; col++)
							{
								// The rows of each column are scanned from the bottom.
								for (int row = 5; row > 0; row--)
								{
									if (board[row][col] == 0)
									{
										for (int k = row - 1; k > -1; k--)
										{
											if (board[k][col] != 0)
											{
												cellState[k][col] = 5;
												dirty[k][col] = 1;
												sliding = true;
											}
										}
									}
								}
							}
							// Nothing can fall any more, so the empty cells sit at the top of
							// their columns: count them per column, pick new colours, and set each
							// column to fall dropCounts[col] * 16 pixels.
							if (!sliding)
							{
								cascading = false;
								if (!cascading)
								{
									if(gameMode != 0)
									{
									for (int col = 0; col < 6; col++)
									{
										dropCounts[col] = 0;
										for (int row = 0; row < 6; row++)
										{
											if (board[row][col] == 0)
											{
												dropCounts[col]++;
												dropping = true;
												// dropSettled holds the fall back until paint has
												// run once and cleared it.
												dropSettled = true;
											}
										}
										for (int row = 0; row < 6; row++)
										{
											for (dropBoard[row][col] = -1; dropBoard[row][col] <= 0 || dropBoard[row][col] > 6; dropBoard[row][col] = (byte)(1 + (random.nextInt() & 15)))
											{
											}
										}
										fallOffsets[col] = (dropCounts[col] * 16) << 13;
										}
									}
								}
							}
						}
					}
					if (!cascading)
					{
						matchPending = false;
					}
					//slide animation, then shift the row or column
					if (sliding)
					{
						if (bonusShown)
						{
							if (comboCount < 8 && gameMode != 0)
							{
								comboCount++;
							}
							bonusShown = false;
							for (int row = 0; row < 6; row++)
							{
								for (int col = 0; col < 6; col++)
								{
									scoreFlash[row][col] = 0;
								}
							}
						}
						if (slideOffset < 131072)
						{
							// At 50 ms frames animStep is 25600, so one slide takes six frames.
							slideOffset += animStep;
							if (slideOffset > 131072)
							{
								slideOffset = 131072;
							}
							frameTick++;
							if (frameTick > 1)
							{
								frameTick = 0;
								if (blobFrame == 0)
								{
									blobFrame = 2;
								}
								else
								{
									blobFrame = 0;
								}
							}
						}
						else
						{
							// Slide finished: the shift is applied to board and the moved cells
							// return to state 0.
							matchPending = false;
							blobFrame = 0;
							//move entire row to the left
							if (lastMove == 2)
							{
								// Row rotates left, and column 0 wraps to column 5.
								byte edge = board[cursorRow][0];
								for (int k = 0; k < 5; k++)
								{
									board[cursorRow][k] = board[cursorRow][k + 1];
									cellState[cursorRow][k] = 0;
								}
								board[cursorRow][5] = edge;
								cellState[cursorRow][5] = 0;
							}
							//move entire row to the right
							if (lastMove == 3)
							{
								// Row rotates right through swapRow, and column 5 wraps to column
								// 0.
								System.arraycopy(board[cursorRow], 0, swapRow, 0, 6);
								for (int k = 0; k < 5; k++)
								{
									board[cursorRow][k + 1] = swapRow[k];
									cellState[cursorRow][k + 1] = 0;
								}
								board[cursorRow][0] = swapRow[5];
								cellState[cursorRow][0] = 0;
							}
							//move entire column upwards
							if (lastMove == 4)
							{
								// Column rotates up, and row 0 wraps to row 5.
								byte edge = board[0][cursorCol];
								for (int k = 0; k < 5; k++)
								{
									board[k][cursorCol] = board[k + 1][cursorCol];
									cellState[k][cursorCol] = 0;
								}
								board[5][cursorCol] = edge;
								cellState[5][cursorCol] = 0;
							}
							//move entire column downwards, or let blobs fall into gaps while cascading
							if (lastMove == 5)
							{
								if (!cascading)
								{
									// Outside a cascade this is a plain rotation down, row 5
									// wrapping to row 0.
									for (int row = 0; row < 6; row++)
									{
										swapRow[row] = board[row][cursorCol];
									}
									for (int k = 0; k < 5; k++)
									{
										board[k + 1][cursorCol] = swapRow[k];
										cellState[k + 1][cursorCol] = 0;
									}
									board[0][cursorCol] = swapRow[5];
									cellState[0][cursorCol] = 0;
								}
								else
								{
									// One gravity step scans rows 4 to 0 upward, moving each cell
									// above an empty one down a row, so a blob falls at most one
									// row per slide. cascading stays on while any blob moved; a
									// blob in row 3 above empty rows 4 and 5 needs two rounds.
									cascading = false;
									for (int row = 4; row > -1; row--)
									{
										for (int col = 0; col < 6; col++)
										{
											if (board[row + 1][col] == 0)
											{
												if (board[row][col] != 0)
												{
													cascading = true;
													matchPending = true;
												}
												board[row + 1][col] = board[row][col];
												board[row][col] = 0;
												cellState[row + 1][col] = 0;
												dirty[row][col] = 1;
												dirty[row + 1][col] = 1;
											}
										}
									}
								}
							}
							// Matches are checked only after gravity is done.
							if (!cascading)
							{
								findMatches();
							}
							sliding = false;
							slideOffset = 0;
						}
					}
					//handle board falling
					if (dropping && !dropSettled)
					{
						frameTick++;
						if (frameTick > 1)
						{
							frameTick = 0;
							if (blobFrame == 0)
							{
								blobFrame = 2;
							}
							else
							{
								blobFrame = 0;
							}
						}

						// Each column's offset shrinks by animStep; once every column is at 0, the
						// new blobs are copied into the empty top rows and findMatches checks
						// them.
						int dropActive = 0;
						for (int col = 0; col < 6; col++)
						{
							if (dropCounts[col] != 0 && fallOffsets[col] > 0)
							{
								dropActive = 1;
								fallOffsets[col] -= animStep;
								if (fallOffsets[col] < 0)
								{
									fallOffsets[col] = 0;
								}
							}
						}
						if (dropActive == 0)
						{
							dropping = false;
							for (int col = 0; col < 6; col++)
							{
								for (int row = 0; row < dropCounts[col]; row++)
								{
									board[row][col] = dropBoard[row][col];
									cellState[row][col] = 0;
									dirty[row][col] = 1;
								}
							}
							findMatches();
						}
					}

					// turn and time counters, game over checks
					if (!(sliding || matched || cascading || dropping))
					{
						// Counters and game over advance only while the board is still.
						if (gameMode == 1)
						{
							// Turn attack charges the pending move; with no turns left the game
							// ends. Only the two digits after ':' are rewritten, so 9 turns left
							// turns "0000120:10" into "0000120:09".
							if (moveCostPending)
							{
								moveCostPending = false;
								if (movesLeft > 0)
								{
									movesLeft--;
								}
								else
								{
									gameOver = true;
								}
								if (scoreBuilder == null)
								{
									scoreBuilder = new StringBuffer();
								}

								scoreBuilder.delete(0, scoreBuilder.length());
								scoreBuilder.append(scoreText.substring(0, 8));
								if (movesLeft < 10)
								{
									scoreBuilder.append("0" + movesLeft);
								} else
								{
									scoreBuilder.append(movesLeft);
								}
								scoreText = scoreBuilder.toString();
								scoreDirty = true;
							}
						}

						//timed attack handling
						if (gameMode == 2)
						{
							// Time attack: timer gathers milliseconds, and each full second takes
							// one from movesLeft.
							timer += deltaTime >> 3;
							if (timer >= 1000)
							{
								timer = 0;
								if (movesLeft > 0)
								{
									movesLeft--;
								}
								else
								{
									gameOver = true;
								}

								if (scoreBuilder == null)
								{
									scoreBuilder = new StringBuffer();
								}

								scoreBuilder.delete(0, scoreBuilder.length());
								scoreBuilder.append(scoreText.substring(0, 8));
								if (movesLeft < 10)
								{
									scoreBuilder.append("0" + movesLeft);
								} else
								{
									scoreBuilder.append(movesLeft);
								}
								scoreText = scoreBuilder.toString();
								scoreDirty = true;
							}
						}
						if(gameMode == 0)
						{
							// Clear attack banks points without a chain factor. The game ends when
							// no colour has three or more blobs left; every cell is then marked
							// for removal, and the end waits for that animation.
							if (bonusPending)
							{
								if (!gameOver)
								{
									bonusPending = false;
									score += pendingPoints;
									pendingPoints = 0;
									chainMultiplier = 0;
									scoreDirty = true;
									if (scoreBuilder == null)
									{
										scoreBuilder = new StringBuffer();
									} else
									{
										scoreBuilder.delete(0, scoreBuilder.length());
									}
									scoreBuilder.append(score);
									while (scoreBuilder.length() < 7)
									{
										scoreBuilder.insert(0, '0');
									}
									if (movesLeft < 10)
									{
										scoreBuilder.append(":0" + movesLeft);
									} else
									{
										scoreBuilder.append(":" + movesLeft);
									}
									scoreText = scoreBuilder.toString();

									cascading = false;
									matchPending = false;
									if (bonusShown)
									{
										bonusShown = false;
										for (int row = 0; row < 6; row++)
										{
											for (int col = 0; col < 6; col++)
											{
												scoreFlash[row][col] = 0;
												boardMap.markDirty(row, col);
											}
										}
									}
									gameOver = true;
									for (int i = 0; i < 6; i++)
									{
										if (colorCounts[i] > 2)
										{
											gameOver = false;
										}
									}
									if (gameOver)
									{
										matched = true;
										for (int row = 0; row < 6; row++)
										{
											for (int col = 0; col < 6; col++)
											{
												cellState[row][col] = 6;
											}
										}
									}
								}
							}
						}
						// The game-over screen waits until removal has finished, then stays up to
						// 3 seconds unless a key is pressed.
						if (gameOver && !matched)
						{
							gameState = 12;
							timer = 3000;
						}
						if (!gameOver)
						{
							moveCursor();
						}
					}
					break;
				case 12://game over
					if (anyKeyPressed != 0)
					{
						anyKeyPressed = 0;
						gameState = 6;
						redrawMenu = true;
						redraw = true;
						sound.stop();
					}
					timer -= deltaTime >> 3;
					if (timer <= 0)
					{
						gameState = 6;
						redrawMenu = true;
						redraw = true;
						sound.stop();
					}
					if (gameState != 12)
					{
						// On leaving, a score that beats a slot of this mode's table goes to name
						// entry, starting from "AAA".
						newScoreRank = findScoreRank(score);
						if (newScoreRank != -1)
						{
							pageLines = null;
							gameState = 7;
							pageLines = findStringArray("highscore");
							redrawMenu = true;
							nameInput = new StringBuffer("AAA");
							letterIndex = 0;
							nameCursor = 0;
						}
						sound.stop();
					}
					break;
				default:
					break;
			}

			// Painting runs every frame, also while paused.
			paint(graphics);
			flushGraphics();

			// Sleeping fills each frame to 50 ms. deltaTime is measured after the sleep, so it
			// covers the whole frame, and animStep follows from it.
			frameTime = System.currentTimeMillis() - frameStart;
			if (frameTime < 50)
			{
				try
				{
					Thread.sleep(50 - frameTime);
				}
				catch (InterruptedException interruptedexception)
				{
				}
			}
			else
			{
				Thread.yield();
			}
			deltaTime = (int)(System.currentTimeMillis() - frameStart) << 3;
			animStep = deltaTime << 6;
		}
	}

	//look for a match of three or more of the same blobs
	public static final boolean findMatches()
	{
		// Marks at most one horizontal and one vertical run of three or more equal blobs per call:
		// the first found scanning rows top to bottom and columns left to right. Later calls find
		// further runs after these are removed. Returns whether a run was marked.
		matchPending = true;
		matched = false;

		int col = 0;
		int row = 0;
		runStart = -1;
		for (row = 0; row < 6; row++)
		{
			// The counter counts equal neighbouring pairs, so 2 means three in a row; runEnd is
			// exclusive and grows while the run goes on, and the first different cell after it
			// ends the scan. A row 3,3,3,1,... gives runStart 0 and runEnd 3.
			int horizontalRun = 0;
			runStart = -1;
			for (col = 1; col < 6; col++)
			{
				if (board[row][col] == board[row][col - 1] && board[row][col - 1] != 0)
				{
					horizontalRun++;
					if (runStart == -1)
					{
						runStart = col - 1;
					}
					if (horizontalRun >= 2)
					{
						matched = true;
						runIndex = row;
						runEnd = col + 1;
					}
					else
					{
						matched = false;
					}
				}
				else
				{
					if (!matched)
					{
						horizontalRun = 0;
						runStart = -1;
					}
					else
					{
						break;
					}
				}
			}

			if (matched)
			{
				break;
			}
		}

		if (matched)
		{
			// Each marked cell lowers its colour count and earns chainMultiplier * 10 points, the
			// multiplier rising by one per cell up to 9.
			for (col = runStart; col < runEnd; col++)
			{
				colorCounts[board[runIndex][col] - 1]--;
				if (chainMultiplier < 9)
				{
					chainMultiplier++;
				}
				pendingPoints += chainMultiplier * 10;
				scoreFlash[runIndex][col] = chainMultiplier;
				cellState[runIndex][col] = 6;
				dirty[runIndex][col] = 1;
			}
		}

		// matched is cleared because the vertical scan's loop logic depends on it; the horizontal
		// result is restored at the end.
		final boolean horizontalMatched = matched;
		if (horizontalMatched)
		{
			matched = false;
		}

		runStart = -1;
		for (col = 0; col < 6; col++)
		{
			int verticalRun = 0;
			runStart = -1;
			for (row = 1; row < 6; row++)
			{
				if (board[row][col] == board[row - 1][col] && board[row - 1][col] != 0)
				{
					verticalRun++;
					if (runStart == -1)
					{
						runStart = row - 1;
					}
					if (verticalRun >= 2)
					{
						matched = true;
						runIndex = col;
						runEnd = row + 1;
					}
					else
					{
						matched = false;
					}
				}
				else
				{
					if (!matched)
					{
						verticalRun = 0;
						runStart = -1;
					}
					else
					{
						break;
					}
				}
			}
			if (matched)
			{
				break;
			}
		}
		if (matched)
		{
			for (row = runStart; row < runEnd; row++)
			{
				// A cell shared with the horizontal run is scored only once.
				if (cellState[row][runIndex] != 6)
				{
					colorCounts[board[row][runIndex] - 1]--;
					if (chainMultiplier < 9)
					{
						chainMultiplier++;
					}
					pendingPoints += chainMultiplier * 10;
					scoreFlash[row][runIndex] = chainMultiplier;
					cellState[row][runIndex] = 6;
				}
				dirty[row][runIndex] = 1;
			}
		}
		if (horizontalMatched)
		{
			matched = true;
		}
		return matched;
	}

	//move the cursor and start row or column shifts
	public static final void moveCursor()
	{
		//pointer beside a row
		if (cursorMode == 0)
		{
			//pointer to the left side
			if (leftPressed != 0)
			{
				// A pointer move marks the frame tile under the old pointer position in dropMap,
				// so paint redraws that tile and erases the pointer.
				leftPressed = 0;
				cursorDir = 0;
				dropMap.markDirty(dropMap.columns - 1, cursorRow + 1);
				pointerX = (boardX - 16) + (images[pointersBase].getWidth() >> 2);
				pointerDir = 0;
			}
			//pointer to the right side
			if (rightPressed != 0)
			{
				rightPressed = 0;
				cursorDir = 1;
				dropMap.markDirty(0, cursorRow + 1);
				pointerX = (boardX + images[blobsBase].getWidth() * 6) + (images[pointersBase].getWidth() >> 2) + 2;
				pointerDir = 2;
			}
			//row up
			if (upPressed != 0)
			{
				upPressed = 0;
				if (cursorDir == 0)
				{
					dropMap.markDirty(0, cursorRow + 1);
				}
				if (cursorDir == 1)
				{
					dropMap.markDirty(dropMap.columns - 1, cursorRow + 1);
				}
				cursorRow--;

				// Passing the top row turns the pointer into a column pointer above column 0 or 5,
				// on the side it was on; passing the bottom row does the same below the board.
				if (cursorRow < 0)
				{
					if (cursorDir == 0)
					{
						pointerX = boardX + (images[blobsBase].getWidth() - images[pointersBase].getWidth() >> 1);
						cursorCol = 0;
					}
					if (cursorDir == 1)
					{
						pointerX = boardX + (5 * images[blobsBase].getWidth()) + (images[blobsBase].getWidth() - images[pointersBase].getWidth() >> 1);
						cursorCol = 5;
					}
					pointerY = (boardY - 16) + (images[pointersBase].getHeight() >> 2);
					cursorMode = 1;
					cursorDir = 0;
					pointerDir = 3;
				}
				else
				{
					pointerY = boardY + (cursorRow * images[blobsBase].getHeight()) + (images[blobsBase].getHeight() - images[pointersBase].getHeight() >> 1);
				}
			}
			//row down
			if (downPressed != 0)
			{
				downPressed = 0;
				if (cursorDir == 0)
				{
					dropMap.markDirty(0, cursorRow + 1);
				}
				if (cursorDir == 1)
				{
					dropMap.markDirty(dropMap.columns - 1, cursorRow + 1);
				}

				cursorRow++;
				if (cursorRow >= 6)
				{
					if (cursorDir == 0)
					{
						pointerX = boardX + (images[blobsBase].getWidth() - images[pointersBase].getWidth() >> 1);
						cursorCol = 0;
					}
					if (cursorDir == 1)
					{
						pointerX = boardX + (5 * images[blobsBase].getWidth()) + (images[blobsBase].getWidth() - images[pointersBase].getWidth() >> 1);
						cursorCol = 5;
					}
					pointerY = (boardY + 6 * images[blobsBase].getHeight()) + (images[pointersBase].getHeight() >> 2) + 2;
					cursorMode = 1;
					cursorDir = 1;
					pointerDir = 1;
				}
				else
				{
					pointerY = boardY + (cursorRow * images[blobsBase].getHeight()) + (images[blobsBase].getHeight() - images[pointersBase].getHeight() >> 1);
				}
			}

			if (firePressed != 0)
			{
				// In clear attack a move costs 1000 points unless the score is 1000 or less, and
				// it counts one move up to 99: 20000 becomes 19000. A pointer on the left slides
				// the row right (state 3); one on the right slides it left (state 2).
				bonusPending = true;
				if(gameMode == 0)
				{
					if (movesLeft < 99)
					{
						if (score > 1000)
						{
							score -= 1000;
						}
						movesLeft++;
					}
				}
				if(gameMode == 1)
				{
					moveCostPending = true;
				}
				comboCount = 0;
				pendingPoints = 0;
				chainMultiplier = 0;
				cascading = false;
				firePressed = 0;
				for (int col = 0; col < 6; col++)
				{
					if (cursorDir == 0)
					{
						cellState[cursorRow][col] = 3;
						lastMove = 3;
					}
					if (cursorDir == 1)
					{
						cellState[cursorRow][col] = 2;
						lastMove = 2;
					}
					dirty[cursorRow][col] = 1;
				}
				sliding = true;
			}
		}

		//pointer above or below a column
		if (cursorMode == 1)
		{
			//pointer above the board
			if (upPressed != 0)
			{
				upPressed = 0;
				cursorDir = 0;
				pointerDir = 3;
				dropMap.markDirty(cursorCol + 1, dropMap.rows - 1);
				pointerY = (boardY - 16) + (images[pointersBase].getHeight() >> 2);
			}
			//pointer below the board
			if (downPressed != 0)
			{
				downPressed = 0;
				cursorDir = 1;
				pointerDir = 1;
				dropMap.markDirty(cursorCol + 1, 0);
				pointerY = (boardY + 6 * images[blobsBase].getHeight()) + (images[pointersBase].getHeight() >> 2) + 2;
			}
			//column left
			if (leftPressed != 0)
			{
				leftPressed = 0;
				if (cursorDir == 0)
				{
					dropMap.markDirty(cursorCol + 1, 0);
				}
				if (cursorDir == 1)
				{
					dropMap.markDirty(cursorCol + 1, dropMap.rows - 1);
				}
				cursorCol--;
				if (cursorCol < 0)
				{
					if (cursorDir == 0)
					{
						pointerY = boardY + (images[blobsBase].getHeight() - images[pointersBase].getHeight() >> 1);
						cursorRow = 0;
					}
					if (cursorDir == 1)
					{
						pointerY = boardY + (5 * images[blobsBase].getHeight()) + (images[blobsBase].getHeight() - images[pointersBase].getHeight() >> 1);
						cursorRow = 5;
					}
					pointerX = (boardX - 16) + (images[pointersBase].getWidth() >> 2);
					cursorMode = 0;
					cursorDir = 0;
					pointerDir = 0;
				}
				else
				{
					pointerX = boardX + (cursorCol * images[blobsBase].getWidth()) + (images[blobsBase].getWidth() - images[pointersBase].getWidth() >> 1);
				}
			}
			//column right
			if (rightPressed != 0)
			{
				rightPressed = 0;
				if (cursorDir == 0)
				{
					dropMap.markDirty(cursorCol + 1, 0);
				}
				if (cursorDir == 1)
				{
					dropMap.markDirty(cursorCol + 1, dropMap.rows - 1);
				}

				cursorCol++;
				if (cursorCol >= 6)
				{
					if (cursorDir == 0)
					{
						pointerY = boardY + (images[blobsBase].getHeight() - images[pointersBase].getHeight() >> 1);
						cursorRow = 0;
					}
					if (cursorDir == 1)
					{
						pointerY = boardY + (5 * images[blobsBase].getHeight()) + (images[blobsBase].getHeight() - images[pointersBase].getHeight() >> 1);
						cursorRow = 5;
					}
					pointerX = (boardX + images[blobsBase].getWidth() * 6) + (images[pointersBase].getWidth() >> 2) + 2;
					cursorMode = 0;
					cursorDir = 1;
					pointerDir = 2;
				}
				else
				{
					pointerX = boardX + (cursorCol * images[blobsBase].getWidth()) + (images[blobsBase].getWidth() - images[pointersBase].getWidth() >> 1);
				}
			}

			if (firePressed != 0)
			{
				bonusPending = true;
				if(gameMode == 0)
				{
					if (movesLeft < 99)
					{
						if (score > 1000)
						{
							score -= 1000;
						}
						movesLeft++;
					}
				}
				if(gameMode == 1)
				{
					moveCostPending = true;
				}
				pendingPoints = 0;
				comboCount = 0;
				chainMultiplier = 0;
				cascading = false;
				firePressed = 0;
				// Above the board the column slides down (state 5); below it, it slides up (state
				// 4).
				for (int row = 0; row < 6; row++)
				{
					if (cursorDir == 0)
					{
						cellState[row][cursorCol] = 5;
						lastMove = 5;
					}
					if (cursorDir == 1)
					{
						cellState[row][cursorCol] = 4;
						lastMove = 4;
					}
					dirty[row][cursorCol] = 1;
				}
				sliding = true;
			}
		}
		// pointerOffset bobs between -3 and 2, reading 1, 2, 2, 1, 0, -1, -2, -3, -2 from 0,
		// because the step that reaches 3 flips direction and steps back in the same call.
		if (pointerStep == 1)
		{
			pointerOffset++;
			if (pointerOffset > 2)
			{
				pointerStep = -pointerStep;
			}
		}
		if (pointerStep == -1)
		{
			pointerOffset--;
			if (pointerOffset < -2)
			{
				pointerStep = -pointerStep;
			}
		}
	}

	public final void saveSettings()
	{
		try
		{
			// Recreating the store makes the setting record 1 again, the ID that readRecord(1)
			// reads; a new store numbers records from 1.
			RecordStore.deleteRecordStore("blobopt");
		}
		catch (RecordStoreException recordstoreexception)
		{
		}
		openStore("blobopt");
		if (SoundPlayer.enabled)
		{
			writeRecord(Integer.toString(1));
		}
		else
		{
			writeRecord(Integer.toString(0));
		}
		closeStore();
	}

	//fill each page with lines from string array using word wrapping
	public final boolean paginateText(int x, int y, String[] lines)
	{
		// x is the width limit and y the height limit in pixels. '\243' separates the lines of the
		// result, as drawText expects. With a small font 8 pixels high each line takes 10, so at y
		// = 128 a page holds 12 lines: a 13th needs (11 + 2) * 10 = 130 > 128.
		int lineCount = 0;
		final StringBuffer word = new StringBuffer();
		final StringBuffer pageText = new StringBuffer();
		boolean wordComplete = false;
		boolean pageBreak = false;
		boolean moreText = false;
		int totalWidth = 0;
		int wordWidth = 0;

		for (int i = 0; i < lines.length; i++)
		{
			wordComplete = false;
			// Each line is scanned from wrapPos; a line one character long yields only a space and
			// a line break.
			for (int j = wrapPos; j < lines[i].length(); j++)
			{
				word.delete(0, word.length());
				if (lines[i].length() > 1)
				{
					for (; lines[i].charAt(j) != ' '; j++)
					{
						word.append(lines[i].charAt(j));
						if (j >= lines[i].length() - 1)
						{
							wordComplete = true;
							break;
						}
					}
				}
				else
				{
					wordComplete = true;
				}
				word.append(" ");

				wordWidth = textWidth(word.toString(), 1);
				// Width is the glyph count times the glyph width. A word fits while the running
				// total stays below x; otherwise the line's trailing space is dropped and the word
				// starts a new line.
				if (totalWidth + wordWidth < x)
				{
					pageText.append(word);
					totalWidth += wordWidth;
				}
				else
				{
					pageText.deleteCharAt(pageText.length() - 1);
					if ((lineCount + 2) * (images[smallFontBase].getHeight() + 2) > y)
					{
						// Resume point: one before the first character of the word that did not
						// fit, which is the space that the leading-space check below removes.
						wrapPos = j - word.length();
						pageBreak = true;
						moreText = true;
						break;
					}
					pageText.append("\243");
					pageText.append(word);
					totalWidth = wordWidth;
					lineCount++;
				}

				if (wordComplete)
				{
					pageText.append("\243");
					totalWidth = 0;
					wordComplete = false;
					lineCount++;
				}

			}
			if (pageBreak)
			{
				break;
			}
		}
		if (pageText.charAt(0) == ' ')
		{
			pageText.deleteCharAt(0);
		}
		wrappedText = new String(pageText);
		if (!moreText)
		{
			wrapPos = 0;
		}
		return moreText;
	}

	/**
	 * Table entries are "$key", one separator of two bytes (CR LF), a one- or two-digit line count,
	 * line breaks, then that many lines each ended by CR or LF. Without a match a one-element array
	 * holding null is returned.
	 */
	public final String[] findStringArray(String key)
	{
		int lineIndex = 0;
		String[] stringArray = new String[1];
		int offset;

		//finds the key inside of the table stringtable[]
		for (offset = 0; offset < stringTableLength; offset++)
		{
			// Compares key with the bytes after each '$' without checking what follows, so the
			// first entry whose name starts with key is taken.
			if (stringTable[offset] == '$')
			{
				offset++;
				boolean match = true;
				for (int i = 0; i < key.length(); i++)
				{
					if (stringTable[offset + i] == (byte)key.charAt(i))
					{
						continue;
					}
					match = false;
				}
				if (match)
				{
					//skip the key and one separator, then read the line count
					offset += key.length() + 2;
					StringBuffer str = new StringBuffer("");
					str.append((char)stringTable[offset]);
					offset++;
					// The line count has one or two digits; a second byte counts unless it is CR
					// or LF, so "12" gives 12 lines.
					if (stringTable[offset] != 13 && stringTable[offset] != 10)
					{
						str.append((char)stringTable[offset]);
						offset++;
					}
					stringArray = new String[Integer.parseInt(str.toString())];
					while (stringTable[offset] == 10 || stringTable[offset] == 13)
					{
						offset++;
					}

					for (lineIndex = 0; lineIndex < stringArray.length; )
					{
						stringArray[lineIndex] = "";
						// Bytes become chars one by one. A CR or LF ends the line and one of them
						// is skipped; a second one, as in CR LF, is left out at the start of the
						// next line.
						while (true)
						{
							if (stringTable[offset] != 10 && stringTable[offset] != 13)
							{
								stringArray[lineIndex] += (char)stringTable[offset];
							}
							offset++;
							if (stringTable[offset] == 10 || stringTable[offset] == 13)
							{
								offset++;
								lineIndex++;
								break;
							}
						}
					}
					break;
				}
			}
		}
		return stringArray;
	}

	public static final int textWidth(String text, int size)
	{
		// Every glyph of a font is as wide as its first sprite; size 0 selects the big font and
		// any other value the small one.
		if (size == 0)
		{
			return text.length() * images[bigFontBase].getWidth();
		}
		else
		{
			return text.length() * images[smallFontBase].getWidth();
		}
	}

	//draw a string with the bitmap font: letters, digits and some special chars, '\243' starts a new line
	public static final void drawText(String text, int targetX, int targetY, Graphics g, int size)
	{
		// Letters A to Z use glyphs 10 to 35 ('B' is 66 - 55 = 11), digits use glyphs 0 to 9, and
		// the punctuation below uses glyphs 36 to 44. Any other character uses its own code as
		// glyph index.
		int glyphIndex = 0;
		int cChar = 0;
		int length = text.length();
		int x = targetX;
		int y = targetY;
		for (int i = 0; i < length; i++)
		{
			cChar = text.charAt(i);
			if (cChar >= 65 && cChar <= 90)
			{
				cChar -= 55;
				if (size == 0)
				{
					g.drawImage(images[bigFontBase + cChar], x, y, 0);
					x += images[bigFontBase].getWidth();
				}
				else
				{
					g.drawImage(images[smallFontBase + cChar], x, y, 0);
					x += images[smallFontBase].getWidth();
				}
			}
			else
			{
				if (cChar >= 48 && cChar <= 57)
				{
					cChar -= 48;
					if (size == 0)
					{
						g.drawImage(images[bigFontBase + cChar], x, y, 0);
						x += images[bigFontBase].getWidth();
					}
					else
					{
						g.drawImage(images[smallFontBase + cChar], x, y, 0);
						x += images[smallFontBase].getWidth();
					}
				}
				else
				{
					switch (cChar)
					{
						case 32: // ' '
							// A glyph index of −1 means nothing is drawn. A space in the big font
							// advances 2 pixels less.
							glyphIndex = -1;
							if (size == 0)
							{
								x -= 2;
							}
							break;

						case 33: // '!'
							glyphIndex = 41;
							break;

						case 34: // '"'
							glyphIndex = 42;
							break;

						case 37: // '%'
							glyphIndex = 44;
							break;

						case 39: // '\''
							glyphIndex = 43;
							break;

						case 43: // '+'
							glyphIndex = 39;
							break;

						case 44: // ','
							glyphIndex = 37;
							break;

						case 45: // '-'
							glyphIndex = 38;
							break;

						case 46: // '.'
							glyphIndex = 36;
							break;

						case 63: // '?'
							glyphIndex = 40;
							break;

						// Line break: y moves down a line and x goes one glyph left of targetX,
						// because the advance after the switch brings it back to targetX.
						case 163:
							glyphIndex = -1;
							if (size == 0)
							{
								y += (images[bigFontBase].getHeight() + 2);
								x = targetX - (images[bigFontBase].getWidth());
							}
							else
							{
								y += (images[smallFontBase].getHeight() + 2);
								x = targetX - (images[smallFontBase].getWidth());
							}
							break;

						default:
							glyphIndex = cChar;
							break;
					}

					if (glyphIndex != -1)
					{
						if (size == 0)
						{
							g.drawImage(images[bigFontBase + glyphIndex], x, y, 0);
						}
						if (size == 1)
						{
							g.drawImage(images[smallFontBase + glyphIndex], x, y, 0);
						}
					}
					if (size == 0)
					{
						x += images[bigFontBase].getWidth();
					}
					if (size == 1)
					{
						x += images[smallFontBase].getWidth();
					}
				}
			}
		}
	}

	//math encode integervalue
	public final void encodeInt(int value)
	{
		// Little-endian: 1000 (0x3E8) gives 0xE8, 0x03, 0, 0.
		intBytes[0] = (byte)(value >> 0 & 255);
		intBytes[1] = (byte)(value >> 8 & 255);
		intBytes[2] = (byte)(value >> 16 & 255);
		intBytes[3] = (byte)(value >> 24 & 255);
	}

	//math parse byte value
	public final int joinBytes(byte b1, byte b2, byte b3, byte b4)
	{
		// Adding 256 and masking turns each signed byte into 0 to 255 before the shift; (byte)
		// 0xE8 is -24, and -24 + 256 = 232.
		return (b1 + 256 & 255) | ((b2 + 256 & 255) << 8) | ((b3 + 256 & 255) << 16) | ((b4 + 256 & 255) << 24);
	}

	//highscore load
	public final void loadScores()
	{
		if (scoreNames == null)
		{
			scoreNames = new String[30];
			scoreValues = new int[30];
		}
		if (!openStore("blob"))
		{
			// With no saved table each mode gets "COM" with 1000, 900 down to 100, held in memory
			// until insertScore writes the store.
			for (int i = 0; i < 3; i++)
			{
				for (int j = 0; j < 10; j++)
				{
					scoreNames[j + i * 10] = "COM";
					scoreValues[j + i * 10] = 1000 - (j * 100);
				}
			}
		}
		else
		{
			// Record 1 holds 30 names of three bytes (90 bytes), then 30 little-endian ints (120
			// bytes); slots 0-9, 10-19 and 20-29 belong to modes 0, 1 and 2.
			byte[] data = new byte[1024];
			int dataOffset = 0;
			try
			{
				data = store.getRecord(1);
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}
			for (int j = 0; j < 30; j++)
			{
				scoreNames[j] = "";
				for (int i = 0; i < 3; i++)
				{
					// Names must be exactly three characters for these offsets to line up.
					scoreNames[j] += (char)data[dataOffset];
					dataOffset++;
				}
			}
			for (int k = 0; k < 30; k++)
			{
				scoreValues[k] = joinBytes(data[dataOffset], data[dataOffset + 1], data[dataOffset + 2], data[dataOffset + 3]);
				dataOffset += 4;
			}
		}
		closeStore();
	}

	//highscore rank find
	public final int findScoreRank(int newScore)
	{
		if (scoreNames == null)
		{
			loadScores();
		}
		// The rank is the first of this mode's ten slots that the score beats strictly: against
		// 1000, 900, 800 and so on, 950 gets rank 1, and a score equal to the tenth gets -1.
		int rank = -1;
		for (int i = 0; i < 10; i++)
		{
			if (newScore > scoreValues[i + gameMode * 10])
			{
				rank = i;
				break;
			}
		}
		return rank;
	}

	//highscore insert
	public final void insertScore(String newName, int newScore, int rank)
	{
		if (scoreNames == null)
		{
			loadScores();
		}
		// rank must be 0 to 9. The slots below it move down one and the tenth drops out; the whole
		// table is then written as a new record 1 in the layout loadScores reads.
		final int offset = gameMode * 10;
		byte[] data = null;
		int dataOffset = 0;
		for (int i = 9; i > rank; i--)
		{
			scoreNames[i + offset] = scoreNames[(i - 1) + offset];
			scoreValues[i + offset] = scoreValues[(i - 1) + offset];
		}
		scoreNames[rank + offset] = newName;
		scoreValues[rank + offset] = newScore;
		try
		{
			RecordStore.deleteRecordStore("blob");
		}
		catch (RecordStoreException recordstoreexception)
		{
		}
		openStore("blob");
		data = new byte[1024];
		for (int k = 0; k < 30; k++)
		{
			// Names are written at their own length, so each must have three characters.
			for (int c = 0; c < scoreNames[k].length(); c++)
			{
				data[dataOffset] = (byte)scoreNames[k].charAt(c);
				dataOffset++;
			}
		}
		for (int m = 0; m < 30; m++)
		{
			encodeInt(scoreValues[m]);
			System.arraycopy(intBytes, 0, data, dataOffset, intBytes.length);
			dataOffset += intBytes.length;
		}
		try
		{
			store.addRecord(data, 0, dataOffset);
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
		closeStore();
	}
	public final void paint(Graphics g)
	{
		// Each screen presents the back buffer and returns; play (11) and game over (12) go on to
		// the board drawing at the end.
		if (g == null)
		{
			return;
		}
		Graphics gc = backBuffer.getGraphics();
		// While a sheet loads with showProgress on, only a bar is drawn.
		if ((ResourceLoader.showProgress) && ((ResourceLoader.readingIndex) || (ResourceLoader.readingData)))
		{
			int barWidth = 0;
			gc.setColor(0);
			gc.fillRect(0, 0, 128, 160);
			gc.setColor(16777215);
			// 753664 >> 13 is 92, the bar's full width, scaled by loadedSize / totalSize: 5850 of
			// 11700 bytes gives 46 pixels. Sizes shifted left by 13 must stay below 262144 to fit
			// an int.
			barWidth = fixedMul(753664, fixedDiv(ResourceLoader.loadedSize << 13, ResourceLoader.totalSize << 13)) >> 13;
			gc.setColor(16777215);
			gc.drawRect(16, 76, 96, 8);
			gc.fillRect(18, 78, barWidth, 5);
			presentFrame(g);
			return;
		}


		int w = 0;
		int h = 0;
		if (gameState == 8)
		{
			// The box is drawn only when the menu changes and stays in the back buffer: title, a
			// blank line, the sound item with its on or off suffix, resume, main menu, and a
			// pointer at the selected row.
			if (redrawMenu)
			{
				gc.setColor(16777215);
				w = textWidth(ingameMenu[2], 1) + 20;
				h = (images[smallFontBase].getHeight() * ingameMenu.length) + 8;
				int x = 128 - w >> 1;
				int y = 160 - h >> 1;

				gc.fillRect(x, y, w, h);
				gc.setColor(0);
				gc.fillRect(x + 1, y + 1, w - 2, h - 2);
				y += 4;

				drawText(ingameMenu[0], x + 12, y, gc, 1);
				y = (y + 2 + images[smallFontBase].getHeight());
				y = (y + 2 + images[smallFontBase].getHeight());
				gc.drawImage(images[menuPointersBase + 0], x + 4, y + (selected * (images[smallFontBase].getHeight() + 2)), 0);
				drawText(ingameMenu[1], x + 12, y, gc, 1);

				if(SoundPlayer.enabled) drawText(ingameMenu[ingameMenu.length - 2], x + 12 + (textWidth(ingameMenu[1], 1) + 4), y, gc, 1);
				if(!SoundPlayer.enabled) drawText(ingameMenu[ingameMenu.length - 1], x + 12 + (textWidth(ingameMenu[1], 1) + 4), y, gc, 1);

				y += 2 + images[smallFontBase].getHeight();
				drawText(ingameMenu[2], x + 12, y, gc, 1);
				y += 2 + images[smallFontBase].getHeight();
				drawText(ingameMenu[3], x + 12, y, gc, 1);
				redrawMenu = false;
			}
			presentFrame(g);
			return;
		}
		if (gameState <= 0)
		{
			gc.setColor(3604635);
			gc.fillRect(0, 0, 128, 160);
			if (logo != null)
			{
				gc.drawImage(logo, 128 - logo.getWidth() >> 1, 160 - logo.getHeight() >> 1, 0);
			}
			presentFrame(g);
			return;
		}
		int height;
		if (gameState == 1)
		{
			if (redrawMenu)
			{
				gc.setColor(0);
				gc.fillRect(0, 0, 128, 160);
				drawText("ENGLISH", 128 - textWidth("ENGLISH", 1) >> 1, 80 - (height = images[smallFontBase].getHeight()) - 4, gc, 1);
				drawText("DEUTSCH", 128 - textWidth("DEUTSCH", 1) >> 1, 80 + height, gc, 1);
				redrawMenu =false;
			}
			// Each frame the pointer column is cleared and the pointer redrawn; options are two
			// pointer heights plus 4 apart.
			w = (128 - textWidth("ENGLISH", 1) >> 1) - images[menuPointersBase].getWidth() - 4;
			h = 80 - (height = images[smallFontBase].getHeight()) - 4;
			gc.setColor(0);
			gc.fillRect(w, h, images[menuPointersBase].getWidth(), (images[menuPointersBase].getHeight() * 4));
			gc.drawImage(images[menuPointersBase + 0], w, h + (selected * ((images[menuPointersBase].getHeight() * 2) + 4)), 0);
		}
		//menu screen
		if (gameState <= 3)
		{
			if (gameState < 3)
			{
				presentFrame(g);
				return;
			}
			if (redrawMenu)
			{
				gc.drawImage(menuBackground, 128 - menuBackground.getWidth() >> 1, 160 - menuBackground.getHeight() >> 1, 0);
				redrawMenu = false;
			}
			// Only the bottom strip changes: the selected item between two arrows, with the sound
			// item followed by its on or off suffix.
			if (redraw)
			{
				gc.setColor(0);
				gc.fillRect(0, 160 - images[smallFontBase].getHeight() - 2, 128, images[smallFontBase].getHeight() + 2);
				w = (128 - textWidth(mainMenu[selected], 1) >> 1);
				h = 160 - images[smallFontBase].getHeight() - 1;
				if (selected != 3)
				{
					drawText(mainMenu[selected], w, h, gc, 1);
					gc.drawImage(images[menuPointersBase + 1], w - images[menuPointersBase].getWidth() - 2, 160 - images[smallFontBase].getHeight() - 1, 0);
					gc.drawImage(images[menuPointersBase + 0], w + textWidth(mainMenu[selected], 1) + 2, 160 - images[smallFontBase].getHeight() - 1, 0);
				}
				else
				{
					int soundSuffix = 0;
					if(SoundPlayer.enabled)
					{
						soundSuffix = mainMenu.length - 2;
					}
					else
					{
						soundSuffix = mainMenu.length - 1;
					}
					w = (128 - textWidth(mainMenu[selected] + mainMenu[soundSuffix], 1) >> 1);
					h = 160 - images[smallFontBase].getHeight() - 1;
					drawText(mainMenu[selected] + mainMenu[soundSuffix], w, h, gc, 1);
					gc.drawImage(images[menuPointersBase + 1], w - images[menuPointersBase].getWidth() - 2, 160 - images[smallFontBase].getHeight() - 1, 0);
					gc.drawImage(images[menuPointersBase + 0], w + textWidth(mainMenu[selected] + mainMenu[soundSuffix], 1) + 2, 160 - images[smallFontBase].getHeight() - 1, 0);
				}
				redraw = false;
			}
			presentFrame(g);
			return;
		}
		if (gameState == 5)
		{
			if (redraw)
			{
				gc.setColor(255);
				gc.fillRect(0, 0, 128, 160);
				for (int i = 0; i < pageLines.length - 1; i++)
				{
					drawText(pageLines[i], 128 - textWidth(pageLines[i], 1) >> 1, i * (images[smallFontBase].getHeight() + 3), gc, 1);
				}
				redraw = false;
				drawText(pageLines[pageLines.length - 1], 128 - textWidth(pageLines[pageLines.length - 1], 1) >> 1, 160 - images[smallFontBase].getHeight() - 3, gc, 1);
			}
			presentFrame(g);
			return;
		}
		if (gameState == 4)
		{
			if (redraw)
			{
				gc.setColor(255);
				gc.fillRect(0, 0, 128, 160);
				drawText(wrappedText, 4, 4, gc, 1);
				drawText(anyKeyText, 128 - textWidth(anyKeyText, 1) >> 1, 160 - images[smallFontBase].getHeight() - 1, gc, 1);
				redraw = false;
			}
			presentFrame(g);
			return;
		}
		if (gameState == 6)
		{
			if (redraw)
			{
				gc.setColor(5680377);
				gc.fillRect(0, 0, 128, 160);
				for (int i = 0; i < 8; i++)
				{
					gc.drawImage(images[hbgBase + i], 0, images[bigFontBase].getHeight() + 4 + (i * 16), 0);
				}
				drawText(modeNames[highscoreTab], 128 - textWidth(modeNames[highscoreTab], 0) >> 1, 2, gc, 0);
				drawText(anyKeyText, 128 - textWidth(anyKeyText, 1) >> 1, 160 - images[smallFontBase].getHeight() - 1, gc, 1);
				// Ten rows are centred vertically, and scores are padded with dots to seven
				// characters: 950 becomes "....950".
				h = 160 - ((images[bigFontBase].getHeight() + 2) * 10) >> 1;
				int x = 128 - (textWidth(scoreNames[0] + " ", 0) + textWidth("0000000", 0)) >> 1;
				final StringBuffer sb = new StringBuffer("0000");
				for (int i = 0; i < 10; i++)
				{
					sb.delete(0, sb.length());
					if (scoreValues[i + (highscoreTab * 10)] < 1000)
					{
						sb.append("....");
					}
					else if (scoreValues[i + (highscoreTab * 10)] < 10000)
					{
						sb.append("...");
					}
					else if (scoreValues[i + (highscoreTab * 10)] < 100000)
					{
						sb.append("..");
					}
					else if (scoreValues[i + (highscoreTab * 10)] < 1000000)
					{
						sb.append(".");
					}
					drawText(scoreNames[i + (highscoreTab * 10)], x, h, gc, 0);
					drawText(sb.toString() + scoreValues[i + (highscoreTab * 10)], x + textWidth("ABC ", 0), h, gc, 0);
					if (i == newScoreRank && highscoreTab == gameMode)
					{
						gc.drawImage(images[pointersBase + 0], x - images[pointersBase].getWidth() - 2, h, 0);
					}
					h += images[bigFontBase].getHeight() + 2;
				}
				redraw = false;
			}
			presentFrame(g);
			return;
		}
		if (gameState == 7 && nameInput != null)
		{
			if (redraw)
			{
				gc.setColor(5680377);
				gc.fillRect(0, 0, 128, 160);
				drawText(pageLines[0], 128 - textWidth(pageLines[0], 0) >> 1, 2, gc, 0);
				redraw = true;
			}
			// Three letter boxes are centred. Each has an underline, and pointers sit above and
			// below the letter being edited.
			w = 128 - ((images[bigFontBase].getWidth() + 4) * 3) >> 1;
			h = 80 + images[bigFontBase].getHeight();
			gc.setColor(5680377);
			gc.fillRect(w, h - images[bigFontBase].getHeight() - 1, images[bigFontBase].getWidth() * 4, images[bigFontBase].getHeight() * 3);
			gc.setColor(16777215);
			for (int col = 0; col < 3; col++)
			{
				gc.drawLine(w + 2, h, w + 2 + images[bigFontBase].getWidth(), h);
				drawText(String.valueOf(nameInput.charAt(col)), w + 2, h - images[bigFontBase].getHeight() - 1, gc, 0);
				if (col == nameCursor)
				{
					gc.drawImage(images[pointersBase + 1], w + 1, h + 4, 0);
					gc.drawImage(images[pointersBase + 3], w + 1, h - images[bigFontBase].getHeight() - 5 - images[pointersBase].getHeight(), 0);
				}
				w += images[bigFontBase].getWidth() + 4;
			}
		}
		// The remaining screens below 11 draw nothing more; 11 and 12 go on to the board.
		if (gameState < 11)
		{
			presentFrame(g);
			return;
		}
		int row = 0;
		int col = 0;
		int currentId = 0;
		// Each id from nextDirty holds the tile index in bits 0-5, the tile column in bits 6-17
		// and the row in bits 18-29, and only ids with bit 31 set are drawn. Marks set while
		// drawing the last frame are handled here first, which erases blobs at their old positions
		// before they are drawn again.
		while ((currentId = boardMap.nextDirty()) != -1)
		{
			if (((currentId >> 31) & 1) != 0)
			{
				if ((currentId & 63) == 8 || (currentId & 63) == 9)
				{
					gc.drawImage(images[tilesBase + (currentId & 63)], ((currentId >> 6) & 4095) * 16, boardTop + (((currentId >> 18) & 4095) * 16), 0);
					if (gameMode == 0)
					{
						// In clear attack a repainted floor tile also re-marks the cell on it, so
						// any blob there is drawn again on top.
						dirty[(currentId >> 18 & 4095) - 1][(currentId >> 6 & 4095) - 1] = 1;
					}
				}
			}
		}
		boardMap.setAllDirty(false);
		// During a fall only the falling blobs, frame tiles and score bar are drawn before
		// returning. Each falling blob is drawn fallOffsets[col] >> 13 pixels above its final row,
		// and the frame tiles cover the part above the board.
		if (dropping && !dropSettled)
		{
			for (col = 0; col < 6; col++)
			{
				for (row = 0; row < dropCounts[col]; row++)
				{
					dropMap.markDirty(col + 1, 0);
					boardMap.markDirty(col + 1, row + 1);
					gc.drawImage(images[blobsBase + ((dropBoard[row][col] - 1) * 6) + blobFrame], boardX + (col * images[blobsBase].getWidth()), boardY + (row * images[blobsBase].getHeight()) - (fallOffsets[col] >> 13), 0);
					while ((currentId = dropMap.nextDirty()) != -1)
					{
						if (((currentId >> 31) & 1) != 0 && (currentId & 63) != 8 && (currentId & 63) != 9)
						{
							gc.drawImage(images[tilesBase + (currentId & 63)], ((currentId >> 6) & 4095) * 16, boardTop + (((currentId >> 18) & 4095) * 16), 0);
						}
					}
					dropMap.setAllDirty(false);
				}
			}
			// After the in-game menu closes mid-fall, every resting blob is drawn once in frame 0.
			if (reloadBoard)
			{
				for (int i = 0; i < 6; i++)
				{
					for (col = 0; col < 6; col++)
					{
						if (board[i][col] != 0)
						{
							gc.drawImage(images[blobsBase + ((board[i][col] - 1) * 6) + 0], boardX + (col * images[blobsBase].getWidth()), boardY + (i * images[blobsBase].getHeight()), 0);
						}
					}
				}
				reloadBoard = false;
			}
			gc.setColor(5680377);
			gc.fillRect(0, 0, 128, 16);
			gc.drawImage(images[counterBoxBase], 128 - images[counterBoxBase].getWidth() >> 1, 0, 0);
			for (int i = 0; i < scoreText.length(); i++)
			{
				if (scoreText.charAt(i) != ':')
				{
					// ':' - '0' is 10, the same sprite as 12 - 2 below.
					gc.drawImage(images[numbersBase + (scoreText.charAt(i) - 48)], ((128 - scoreTextWidth) >> 1) + (i * (images[numbersBase].getWidth() + 1)), (16 - images[numbersBase].getHeight()) >> 1, 0);
				}
				else
				{
					gc.drawImage(images[numbersBase + (12 - 2)], ((128 - scoreTextWidth) >> 1) + (i * (images[numbersBase].getWidth() + 1)), (16 - images[numbersBase].getHeight()) >> 1, 0);
				}
			}
			presentFrame(g);
			return;
		}
		// The first paint after a refill starts the fall by clearing dropSettled.
		if (dropSettled)
		{
			if (bonusShown)
			{
				if (comboCount < 8 && gameMode != 0)
				{
					comboCount++;
				}
				bonusShown = false;
				for (int i = 0; i < 6; i++)
				{
					for (col = 0; col < 6; col++)
					{
						scoreFlash[i][col] = 0;
					}
				}
			}
			dropSettled = false;
		}

		animFrame = 0;
		for (int i = 0; i < 6; i++)
		{
			for (int j = 0; j < 6; j++)
			{
				if (dirty[i][j] != 0)
				{
					if (board[i][j] != 0)
					{
						// A sliding cell is drawn slideOffset >> 13 pixels along its direction,
						// and the tile under it is marked for the next frame. A blob leaving one
						// edge is drawn again entering from the other, and the frame tiles at both
						// ends are marked to cover what lies outside the board.
						if (cellState[i][j] >= 2 && cellState[i][j] != 6)
						{
							if (cellState[i][j] == 2)
							{
								// (col - boardX) / 16 + 1 is the map column under the blob's left
								// edge.
								col = boardX + (j * images[blobsBase].getWidth()) - (slideOffset >> 13);
								gc.setColor(16777215);

								boardMap.markDirty(((col - boardX) / 16) + 1, i + 1);
								if(gameMode == 0)
								{
									boardMap.markDirty(((col - boardX) / 16) + 2, i + 1);
								}

								gc.drawImage(images[blobsBase + ((board[i][j] - 1) * 6) + blobFrame], col, boardY + (i * images[blobsBase].getHeight()), 0);
								if (col < boardX)
								{
									dropMap.markDirty(0, i + 1);
									dropMap.markDirty(dropMap.columns - 1, i + 1);

									boardMap.markDirty(boardMap.columns - 2, i + 1);

									gc.drawImage(images[blobsBase + ((board[i][j] - 1) * 6) + blobFrame], boardX + (6 * images[blobsBase].getWidth()) - (slideOffset >> 13), boardY + (i * images[blobsBase].getHeight()), 0);
								}
							}
							if (cellState[i][j] == 3)
							{
								col = boardX + (j * images[blobsBase].getWidth()) + (slideOffset >> 13);
								boardMap.markDirty(((col - boardX) / 16) + 1, i + 1);
								gc.drawImage(images[blobsBase + ((board[i][j] - 1) * 6) + blobFrame], col, boardY + (i * images[blobsBase].getHeight()), 0);
								if (col > boardX + (6 * images[blobsBase].getWidth()) - images[blobsBase].getWidth())
								{
									dropMap.markDirty(0, i + 1);
									dropMap.markDirty(dropMap.columns - 1, i + 1);
									boardMap.markDirty(1, i + 1);
									gc.drawImage(images[blobsBase + ((board[i][j] - 1) * 6) + blobFrame], boardX - images[blobsBase].getWidth() + (slideOffset >> 13), boardY + (i * images[blobsBase].getHeight()), 0);
								}
							}
							if (cellState[i][j] == 4)
							{
								row = boardY + (i * images[blobsBase].getHeight()) - (slideOffset >> 13);
								boardMap.markDirty(j + 1, ((row - boardY) / 16) + 1);
								if(gameMode == 0)
								{
									boardMap.markDirty(j + 1, ((row - boardY) / 16) + 2);
								}

								gc.drawImage(images[blobsBase + ((board[i][j] - 1) * 6) + blobFrame], boardX + (j * images[blobsBase].getWidth()), row, 0);
								if (row < boardY)
								{
									dropMap.markDirty(j + 1, 0);
									dropMap.markDirty(j + 1, dropMap.rows - 1);
									boardMap.markDirty(j + 1, boardMap.rows - 2);
									gc.drawImage(images[blobsBase + ((board[i][j] - 1) * 6) + blobFrame], boardX + (j * images[blobsBase].getWidth()), boardY + (images[blobsBase].getHeight() * 6) - (slideOffset >> 13), 0);
								}
							}
							if (cellState[i][j] == 5)
							{
								row = boardY + (i * images[blobsBase].getHeight()) + (slideOffset >> 13);
								boardMap.markDirty(j + 1, ((row - boardY) / 16) + 1);
								boardMap.markDirty(j + 1, ((row - boardY + images[blobsBase].getHeight() / 2) / 16) + 1);

								gc.drawImage(images[blobsBase + ((board[i][j] - 1) * 6) + blobFrame], boardX + (j * images[blobsBase].getWidth()), row, 0);
								if (row > boardY + (6 * images[blobsBase].getHeight()) - images[blobsBase].getHeight())
								{
									dropMap.markDirty(j + 1, 0);
									dropMap.markDirty(j + 1, dropMap.rows - 1);
									boardMap.markDirty(j + 1, 1);
									gc.drawImage(images[blobsBase + ((board[i][j] - 1) * 6) + blobFrame], boardX + (j * images[blobsBase].getWidth()), boardY - images[blobsBase].getHeight() + (slideOffset >> 13), 0);
								}
							}
						}
						else
						{
							// Idle cells draw frame 0 or 1 and stop being dirty; matched cells
							// draw frame 3 + comboStage and stay dirty.
							if (cellState[i][j] != 6)
							{
								if (cellState[i][j] == 0)
								{
									animFrame = 0;
								}
								if (cellState[i][j] == 1)
								{
									animFrame = 1;
								}
								dirty[i][j] = 0;
							}
							else
							{
								animFrame = 3 + comboStage;
								gc.setColor(16777215);
								boardMap.markDirty(j + 1, i + 1);
							}

							gc.drawImage(images[blobsBase + ((board[i][j] - 1) * 6) + animFrame], boardX + (j * images[blobsBase].getWidth()), boardY + (i * images[blobsBase].getHeight()), 0);
						}
					}
					else
					{
						boardMap.markDirty(j + 1, i + 1);
						dirty[i][j] = 0;
					}
				}
			}
		}

		// Multiplier m uses score sprite m - 1, centred in the 16-pixel cell.
		if (bonusShown)
		{
			for (int i = 0; i < 6; i++)
			{
				for (col = 0; col < 6; col++)
				{
					if (scoreFlash[i][col] != 0)
					{
						gc.drawImage(images[scoresBase + scoreFlash[i][col] - 1], boardX + (col * images[blobsBase].getWidth()) + (16 - images[scoresBase].getWidth() >> 1), boardY + (i * images[blobsBase].getHeight()) + (16 - images[scoresBase].getHeight() >> 1), 0);
					}
				}
			}
		}

		if (gameState == 12)
		{
			gc.drawImage(images[gameOverBase], 128 - images[gameOverBase].getWidth() >> 1, 160 - images[gameOverBase].getHeight() >> 1, 0);
		}

		// Frame tiles are drawn last, so they cover blob parts that stick out of the board.
		while ((currentId = dropMap.nextDirty()) != -1)
		{
			if (((currentId >> 31) & 1) != 0)
			{
				if ((currentId & 63) != 8 && (currentId & 63) != 9)
				{
					gc.drawImage(images[tilesBase + (currentId & 63)], ((currentId >> 6) & 4095) * 16, boardTop + (((currentId >> 18) & 4095) * 16), 0);
				}
			}
		}
		dropMap.setAllDirty(false);
		gc.setColor(5680377);
		// Clears the strip between the map and the bottom edge.
		gc.fillRect(0, boardTop + dropMap.pixelHeight, 128, 160 - (boardTop + dropMap.pixelHeight));

		// With the board still, the pointer is drawn over its arrow tile, bobbing by pointerOffset
		// along the axis it points on.
		if (!(sliding || cascading || matched || dropping))
		{
			if (pointerDir == 2 || pointerDir == 0)
			{
				if (pointerDir == 2)
				{
					gc.drawImage(images[tilesBase + (14 - 2)], dropMap.pixelWidth - 16, (pointerY / 16) * 16, 0);
				}
				if (pointerDir == 0)
				{
					gc.drawImage(images[tilesBase + (14 - 4)], boardX - 16, (pointerY / 16) * 16, 0);
				}
				gc.drawImage(images[pointersBase + pointerDir], pointerX + pointerOffset, pointerY, 0);
			}
			if (pointerDir == 1 || pointerDir == 3)
			{
				if (pointerDir == 3)
				{
					gc.drawImage(images[tilesBase + (14 - 1)], (pointerX / 16) * 16, boardY - 16, 0);
				}
				if (pointerDir == 1)
				{
					gc.drawImage(images[tilesBase + (14 - 3)], (pointerX / 16) * 16, dropMap.pixelHeight, 0);
				}
				gc.drawImage(images[pointersBase + pointerDir], pointerX, pointerY + pointerOffset, 0);
			}
		}
		if (scoreDirty)
		{
			gc.setColor(5680377);
			gc.fillRect(0, 0, 128, 16);
			gc.drawImage(images[counterBoxBase], 128 - images[counterBoxBase].getWidth() >> 1, 0, 0);
			for (int i = 0; i < scoreText.length(); i++)
			{
				gc.drawImage(images[numbersBase + (scoreText.charAt(i) - 48)], ((128 - scoreTextWidth) >> 1) + (i * (images[numbersBase].getWidth() + 1)), (16 - images[numbersBase].getHeight()) >> 1, 0);
			}
		}
		// Shows comboCount + 1, the factor applied to banked points, as a digit sprite followed by
		// sprite 11.
		if (comboCount != 0 && bonusShown)
		{
			gc.drawImage(images[numbersBase + comboCount + 1], 4, (16 - images[numbersBase].getHeight()) >> 1, 0);
			gc.drawImage(images[numbersBase + (12 - 1)], 4 + (images[numbersBase].getWidth() + 1), (16 - images[numbersBase].getHeight()) >> 1, 0);
		}
		// The hint image sits 2 pixels in from the bottom-right corner.
		gc.drawImage(hintImage, 128 - hintImage.getWidth() - 2, 160 - hintImage.getHeight() - 2, 0);
		presentFrame(g);
	}

	public final void presentFrame(Graphics gc)
	{
		// Clears a 132-by-176 area to black and places the 128-by-160 buffer at (2, 8), leaving a
		// border on every side.
		gc.setColor(0);
		gc.fillRect(0, 0, 132, 176);
		gc.drawImage(backBuffer, 2, 8, 0);
	}

	public final void keyPressed(int keyCode)
	{
		// Every key raises anyKeyPressed; codes -1 and -4 count as fire and back and skip the
		// mapping below.
		anyKeyPressed = 1;
		if (keyCode == -1)
		{
			firePressed = 1;
			return;
		}
		if (keyCode == -4)
		{
			backPressed = 1;
			return;
		}
		// Cleared first, so keyMask holds only the bit of the latest digit key, bit n for
		// KEY_NUMn.
		keyMask = 0;
		switch (keyCode)
		{
			case KEY_NUM0:
				keyMask |= 0x001;
				break;
			case KEY_NUM1:
				keyMask |= 0x002;
				break;
			case KEY_NUM2:
				keyMask |= 0x004;
				break;
			case KEY_NUM3:
				keyMask |= 0x008;
				break;
			case KEY_NUM4:
				keyMask |= 0x010;
				break;
			case KEY_NUM5:
				keyMask |= 0x020;
				break;
			case KEY_NUM6:
				keyMask |= 0x040;
				break;
			case KEY_NUM7:
				keyMask |= 0x080;
				break;
			case KEY_NUM8:
				keyMask |= 0x100;
				break;
			case KEY_NUM9:
				keyMask |= 0x200;
				break;
			default:
				break;
		}
		// Game actions map to the direction and fire flags; other actions are ignored.
		switch (getGameAction(keyCode))
		{
			case UP:
				upPressed = 1;
				break;

			case DOWN:
				downPressed = 1;
				break;

			case LEFT:
				leftPressed = 1;
				break;

			case RIGHT:
				rightPressed = 1;
				break;

			case FIRE:
				firePressed = 1;
				break;

			case GAME_A:
			case GAME_B:
			case GAME_C:
			case GAME_D:
				break;
		}
	}
	public final void keyReleased(int keyCode)
	{
		// Any release clears anyKeyPressed, even while another key is held.
		anyKeyPressed = 0;
		if (keyCode == -1)
		{
			firePressed = 0;
			return;
		}
		if (keyCode == -4)
		{
			backPressed = 0;
			return;
		}
		switch (keyCode)
		{
			case KEY_NUM0:
				keyMask &= keyMasks[0];
				break;
			case KEY_NUM1:
				keyMask &= keyMasks[1];
				break;
			case KEY_NUM2:
				keyMask &= keyMasks[2];
				break;
			case KEY_NUM3:
				keyMask &= keyMasks[3];
				break;
			case KEY_NUM4:
				keyMask &= keyMasks[4];
				break;
			case KEY_NUM5:
				keyMask &= keyMasks[5];
				break;
			case KEY_NUM6:
				keyMask &= keyMasks[6];
				break;
			case KEY_NUM7:
				keyMask &= keyMasks[7];
				break;
			case KEY_NUM8:
				keyMask &= keyMasks[8];
				break;
			case KEY_NUM9:
				keyMask &= keyMasks[9];
				break;
			default:
				break;
		}
		switch (getGameAction(keyCode))
		{
			case UP:
				upPressed = 0;
				break;

			case DOWN:
				downPressed = 0;
				break;

			case LEFT:
				leftPressed = 0;
				break;

			case RIGHT:
				rightPressed = 0;
				break;

			case FIRE:
				firePressed = 0;
				break;

			case GAME_A:
			case GAME_B:
			case GAME_C:
			case GAME_D:
				break;
		}
	}

	//build sprite images from png chunks of the current resource file
	public static final int loadSpriteSheet(String fileName, int offset, int numSprites)
	{
		// The chunk buffers are allocated on first use and shared by all sheets.
		if (ihdrData == null)
		{
			ihdrData = new byte[50];
			plteData = new byte[256];
			trnsData = new byte[128];
			chunkBuffer = new byte[2000];
		}

		// Returns the index of the sheet's first sprite; the rest follow it in images, so 36 blobs
		// loaded at index 60 fill 60 to 95.
		final int firstIndex = imageCount;
		int bufferOffset = 0;

		//read ihdr chunk
		resources.readChunk(fileName + ".ihdr", (byte)0, true);

		// Header, palette and transparency chunks are read once per sheet and copied out of
		// chunkData before the next readChunk.
		ihdrLength = ResourceLoader.chunkLength;
		System.arraycopy(ResourceLoader.chunkData, 0, ihdrData, 0, ihdrLength);
		bufferOffset += ihdrLength;
		//read plte chunk
		resources.readChunk(fileName + ".plte", (byte)1, false);

		plteLength = ResourceLoader.chunkLength;
		System.arraycopy(ResourceLoader.chunkData, 0, plteData, 0, plteLength);
		bufferOffset += plteLength;

		// -1 means the sheet has no transparency chunk.
		if (resources.readChunk(fileName + ".trns", (byte)3, false) == -1)
		{
			trnsLength = 0;
		}
		else
		{
			trnsLength = ResourceLoader.chunkLength;
			System.arraycopy(ResourceLoader.chunkData, 0, trnsData, 0, trnsLength);
			bufferOffset += trnsLength;
		}

		boolean first = true;
		for (int counter = offset; counter < offset + numSprites; counter++)
		{
			//sprite chunk
			resources.readChunk(fileName + '_' + counter, (byte)2, first);

			// The third readChunk argument stays true for every sprite unless offset + numSprites
			// is below 10; then only the first read passes true.
			if (numSprites < 10 && offset < 10 && offset + numSprites < 10)
			{
				first = false;
			}

			//total png size
			imageLength = bufferOffset + ResourceLoader.chunkLength + 12;

			System.arraycopy(ihdrData, 0, chunkBuffer, 0, ihdrLength);
			int p = ihdrLength;

			//copy palette to image buffer
			System.arraycopy(plteData, 0, chunkBuffer, p, plteLength);
			p += plteLength;

			//copy transparency chunk to image buffer
			if (trnsLength != 0)
			{
				System.arraycopy(trnsData, 0, chunkBuffer, p, trnsLength);
				p += trnsLength;
			}

			//copy image data to image buffer
			System.arraycopy(ResourceLoader.chunkData, 0, chunkBuffer, p, ResourceLoader.chunkLength);
			p += ResourceLoader.chunkLength;

			for (int k = 0; k < iendChunk.length; k++)
			{
				chunkBuffer[p + k] = (byte)iendChunk[k];
			}

			// Each sprite is decoded from chunkBuffer as a whole PNG image.
			images[imageCount] = Image.createImage(chunkBuffer, 0, imageLength);
			imageCount++;
		}
		System.gc();
		return firstIndex;
	}

	//opens a recordstore with the given name
	public static final boolean openStore(String storeName)
	{
		// Creates the store if needed. Returns false only when it opened with no records, which
		// callers treat as first use; store keeps it open for the read and write helpers until
		// closeStore.
		boolean success = true;
		try
		{
			store = RecordStore.openRecordStore(storeName, true);
			if (store.getNumRecords() == 0)
			{
				success = false;
			}
		}
		catch (Exception exception)
		{
		}
		return success;
	}

	//closes the opened recordstore
	public static final void closeStore()
	{
		try
		{
			store.closeRecordStore();
		}
		catch (Exception exception)
		{
		}
	}

	//writes a string into the opened recordstore
	public final int writeRecord(String recordText)
	{
		// Returns the new record ID, or -1 when adding failed.
		int recordId = -1;
		final byte[] recordData = recordText.getBytes();
		try
		{
			recordId = store.addRecord(recordData, 0, recordData.length);
		}
		catch (Exception exception)
		{
		}

		return recordId;
	}

	//reads a string from the opened recordstore
	public static final String readRecord(int recordId)
	{
		// On failure 128 zero bytes are turned into the string.
		byte[] readData = new byte[128];
		try
		{
			readData = store.getRecord(recordId);
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
		return new String(readData);
	}

	//math fixed_mul
	static final int fixedMul(int value1, int value2)
	{
		// Values carry 13 fraction bits, 8192 being 1.0; the product is formed in a long and
		// shifted back, so 12288 * 16384 >> 13 = 24576, which is 1.5 * 2.0 = 3.0.
		if (value1 == 0 || value2 == 0)
		{
			return 0;
		}
		else
		{
			fixedTemp1 = value1;
			fixedTemp2 = value2;
			fixedResult = (int)(fixedTemp1 * fixedTemp2 >> 13);
			return fixedResult;
		}
	}

	//math fixed_div
	static final int fixedDiv(int numerator, int denominator)
	{
		// Division by zero saturates to plus or minus Integer.MAX_VALUE. Otherwise the numerator
		// is shifted up 13 bits in a long first, so 8192 / 32768 gives 2048, which is 1.0 / 4.0 =
		// 0.25.
		if (numerator == 0)
		{
			return 0;
		}

		if (denominator == 0)
		{
			if (numerator < 0)
			{
				return -Integer.MAX_VALUE;
			}
			return Integer.MAX_VALUE;
		}
		else
		{
			fixedTemp1 = numerator;
			fixedTemp2 = denominator;
			fixedResult = (int)((fixedTemp1 << 13) / fixedTemp2);
			return fixedResult;
		}
	}

	//math fixed_sin
	public static final int sinFixed(int fixedAngle)
	{
		// The angle is reduced into 0 to fixedTau and folded into the first quarter: the second
		// quarter mirrors, and the third and fourth flip the sign. An angle of 20000 lies between
		// 12861 and 25723 and becomes 25723 - 20000 = 5723.
		int sign = 1;
		int fixedTau = 51446;
		if ((fixedAngle %= fixedTau) < 0)
		{
			fixedAngle += fixedTau;
		}
		if ((fixedAngle > fixedTau >> 2) && (fixedAngle <= fixedTau >> 1))
		{
			fixedAngle = (fixedTau >> 1) - fixedAngle;
		}
		else if ((fixedAngle > fixedTau >> 1) && (fixedAngle <= (fixedTau >> 1) + (fixedTau >> 2)))
		{
			fixedAngle -= fixedTau >> 1;
			sign = -1;
		}
		else if (fixedAngle > (fixedTau >> 1) + (fixedTau >> 2))
		{
			fixedAngle = fixedTau - fixedAngle;
			sign = -1;
		}
		// An odd polynomial in the folded angle, evaluated on its square in nested form, all in
		// the 13-bit scale.
		int fixedAngle2 = fixedMul(fixedAngle, fixedAngle);

		return sign * fixedMul(fixedMul((fixedMul(62, fixedAngle2) - 0x550), fixedAngle2) + 8192, fixedAngle);
	}

	//math fixed_cos
	public static final int cosFixed(int fixedAngle)
	{
		// Cosine as the sine of a quarter period minus the angle.
		return sinFixed((51446 >> 2) - fixedAngle);
	}
}
