package com.ixtenor.blob;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless mode, with the device profile, and presses its keys.
 * The game's statics live as long as the JVM, so each test class runs in a JVM of its own.
 */
public abstract class Phone
{
	static final int FIRE = -1, BACK = -4, UP = -59, DOWN = -60, LEFT = -61, RIGHT = -62;
	/** A board on which no turn of the top row lines up three */
	static final String[] NO_RUNS = {"123456", "234561", "345612", "456123", "561234", "612345"};

	@BeforeClass
	public static void startMidlet()
	{
		Headless.main(new String[] {"--quiet", "--rms", "memory", "--appclassloader", "system", "--device",
				"org/microemu/device/default/blobphone.xml", "com.ixtenor.blob.GameMIDlet"});
	}

	/** The first record of a record store, as the game wrote it */
	static String record(String name) throws Exception
	{
		final RecordStore store = RecordStore.openRecordStore(name, false);
		final String value = new String(store.getRecord(1));
		store.closeRecordStore();
		return value;
	}

	/** Holds each key for two frames, as the game loop polls every 50 ms. */
	static void press(int... keys)
	{
		for (int key : keys)
		{
			GameController.game.keyPressed(key);
			sleep(100);
			GameController.game.keyReleased(key);
			sleep(50);
		}
	}

	static void waitFor(String what, BooleanSupplier condition)
	{
		final long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean())
		{
			assertTrue("waited for " + what, System.currentTimeMillis() < end);
			sleep(10);
		}
	}

	static void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}

	/** Chooses English (0) or German (1) and waits for the main menu. */
	static void chooseLanguage(int language)
	{
		waitFor("the language choice", () -> BlobGame.gameState == 1);
		if (language == 1)
		{
			press(DOWN);
		}
		press(FIRE);
		waitFor("the main menu", () -> BlobGame.gameState == 3);
	}

	/** Steps right to a main menu item and chooses it. */
	static void choose(int item)
	{
		while (BlobGame.selected != item)
		{
			press(RIGHT);
		}
		press(FIRE);
	}

	/** True in a game when nothing moves and the game waits for the player. */
	static boolean idle()
	{
		return BlobGame.gameState == 11 && !(BlobGame.sliding || BlobGame.matched || BlobGame.cascading || BlobGame.dropping);
	}

	/** Starts a game of the given mode from the main menu and waits until it waits for a push. */
	static void startGame(int mode)
	{
		choose(mode);
		waitFor("the game", Phone::idle);
	}

	/**
	 * Lays out the board from six rows of colour digits (0 is empty) while the game is idle, with
	 * colorCounts to match.
	 */
	static void setBoard(String... rows)
	{
		waitFor("an idle board", Phone::idle);
		for (int i = 0; i < 6; i++)
		{
			BlobGame.colorCounts[i] = 0;
		}
		for (int row = 0; row < 6; row++)
		{
			for (int col = 0; col < 6; col++)
			{
				final int colour = rows[row].charAt(col) - '0';
				BlobGame.board[row][col] = (byte)colour;
				BlobGame.cellState[row][col] = 0;
				BlobGame.dirty[row][col] = 1;
				if (colour != 0)
				{
					BlobGame.colorCounts[colour - 1]++;
				}
			}
		}
	}

	/** Asserts that the board has no empty cell: gravity and the refill have filled every gap. */
	static void assertFull()
	{
		for (int row = 0; row < 6; row++)
		{
			for (int col = 0; col < 6; col++)
			{
				assertNotEquals(0, BlobGame.board[row][col]);
			}
		}
	}

	/** Pushes with fire and waits until the board has settled again. */
	static void push()
	{
		press(FIRE);
		waitFor("the board to settle", Phone::idle);
		// The move counter changes at the end of the frame that settles the board.
		sleep(100);
	}
}
