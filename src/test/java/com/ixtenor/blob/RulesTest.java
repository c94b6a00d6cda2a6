/*
 * Calls the game's rules and helpers directly on state built here, without key presses: run
 * finding and scoring, string lookup, text paging, the high score table, key flags and fixed-point
 * maths. board and find replace the shared state before each case.
 */
package com.ixtenor.blob;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the jobs rest on. The game waits at the language choice meanwhile, which touches none
 * of the state used here.
 */
public class RulesTest extends Phone
{
	@Before
	public void atTheLanguageChoice()
	{
		waitFor("the language choice", () -> BlobGame.gameState == 1);
	}

	/**
	 * Fresh arrays keep cell states and flashes from carrying over, and colorCounts of 9 each let
	 * a colour's removed cells be read as 9 minus the count.
	 */
	static void board(String... rows)
	{
		BlobGame.board = new byte[6][6];
		BlobGame.cellState = new byte[6][6];
		BlobGame.dirty = new byte[6][6];
		BlobGame.scoreFlash = new int[6][6];
		BlobGame.colorCounts = new int[] {9, 9, 9, 9, 9, 9};
		BlobGame.pendingPoints = 0;
		BlobGame.chainMultiplier = 0;
		for (int row = 0; row < 6; row++)
		{
			for (int col = 0; col < 6; col++)
			{
				BlobGame.board[row][col] = (byte)(rows[row].charAt(col) - '0');
			}
		}
	}

	/**
	 * One character per cell, 'x' for cellState 6 (removed by findMatches), '.' otherwise, with
	 * '/' after each row.
	 */
	static String removed()
	{
		final StringBuffer cells = new StringBuffer();
		for (int row = 0; row < 6; row++)
		{
			for (int col = 0; col < 6; col++)
			{
				cells.append(BlobGame.cellState[row][col] == 6 ? 'x' : '.');
			}
			cells.append('/');
		}
		return cells.toString();
	}

	@Test
	public void findMatchesMarksRowAndColumnRuns()
	{
		// Row 0 holds 111 and column 5 holds 222 in rows 1 to 3, and one call finds both.
		board("111234", "345612", "456122", "561232", "612343", "123456");
		assertTrue(BlobGame.findMatches());
		assertEquals("xxx.../.....x/.....x/.....x/....../....../", removed());
		// 10 + 20 + 30 for the row, then 40 + 50 + 60 for the column
		assertEquals(210, BlobGame.pendingPoints);
		assertEquals(9 - 3, BlobGame.colorCounts[0]);
		assertEquals(9 - 3, BlobGame.colorCounts[1]);
		assertEquals(3, BlobGame.scoreFlash[0][2]);

		// Four 1s in row 2 score 10 + 20 + 30 + 40 = 100.
		board("234523", "345634", "411116", "562345", "623456", "234562");
		assertTrue(BlobGame.findMatches());
		assertEquals("....../....../.xxxx./....../....../....../", removed());
		assertEquals(100, BlobGame.pendingPoints);

		// A crossing cell is scored and counted once.
		board("352643", "462354", "522261", "634512", "145623", "256134");
		assertTrue(BlobGame.findMatches());
		assertEquals("..x.../..x.../.xxx../....../....../....../", removed());
		// Five distinct cells score 10 + 20 + 30 + 40 + 50 = 150, and colour 2 loses 5, not 6.
		assertEquals(150, BlobGame.pendingPoints);
		assertEquals(9 - 5, BlobGame.colorCounts[1]);

		// The same board as NO_RUNS: nothing is marked and nothing is pending.
		board("123456", "234561", "345612", "456123", "561234", "612345");
		assertFalse(BlobGame.findMatches());
		assertEquals(0, BlobGame.pendingPoints);
	}

	/**
	 * Copies the text into a zeroed 4096-byte table. An entry is "$" and its key, a line count,
	 * then that many lines, each ended by \r\n or \n.
	 */
	static String[] find(String table, String key)
	{
		BlobGame.stringTable = new byte[4096];
		System.arraycopy(table.getBytes(), 0, BlobGame.stringTable, 0, table.length());
		BlobGame.stringTableLength = table.length();
		return GameController.game.findStringArray(key);
	}

	@Test
	public void findStringArrayReadsEntries()
	{
		final String table = "$help\r\n2\r\nA B\r\nC\r\n$help_modes\r\n1\r\nD\r\n";
		assertArrayEquals(new String[] {"A B", "C"}, find(table, "help"));
		assertArrayEquals(new String[] {"D"}, find(table, "help_modes"));
		assertArrayEquals(new String[] {"A", "B"}, find("$k\r\n2\nA\nB\n", "k"));
		assertEquals(12, find("$k\r\n12\r\n1\r\n2\r\n3\r\n4\r\n5\r\n6\r\n7\r\n8\r\n9\r\n10\r\n11\r\n12\r\n", "k").length);
		// A missing key still yields one element, null.
		final String[] missing = find(table, "about");
		assertEquals(1, missing.length);
		assertNull(missing[0]);
	}

	@Test
	public void paginateTextBreaksALongTextAndGoesOn()
	{
		final StringBuffer text = new StringBuffer();
		for (int i = 0; i < 60; i++)
		{
			text.append("WORD").append(i).append(' ');
		}
		final String[] lines = {text.toString().trim()};
		BlobGame.wrapPos = 0;
		assertTrue(GameController.game.paginateText(120, 128, lines));
		final String first = BlobGame.wrappedText;
		assertTrue(BlobGame.wrapPos > 0);
		assertFalse(GameController.game.paginateText(120, 128, lines));
		final String[] pageLines = first.split("\243");
		// 16 lines of 8 pixels fill the 128, each at most 120 pixels wide at 5 pixels a glyph.
		assertEquals(16, pageLines.length);
		for (int i = 0; i < pageLines.length; i++)
		{
			assertTrue(pageLines[i], pageLines[i].trim().length() * 5 < 120);
		}
		// Both pages, joined and with spaces collapsed, give back the whole text, so no word is
		// lost.
		assertEquals(lines[0], (first + " " + BlobGame.wrappedText).replace('\243', ' ').replaceAll(" +", " ").trim());
	}

	@Test
	public void highScoresDefaultRankAndRoundTrip()
	{
		BlobGame.gameMode = 1;
		GameController.game.loadScores();
		assertEquals("COM", BlobGame.scoreNames[10]);
		assertEquals(1000, BlobGame.scoreValues[10]);
		assertEquals(100, BlobGame.scoreValues[19]);
		// A score must beat an entry: 1001 ranks 0, 1000 ties the top and ranks 1, and 100 ties
		// the last and gets −1.
		assertEquals(0, GameController.game.findScoreRank(1001));
		assertEquals(1, GameController.game.findScoreRank(1000));
		assertEquals(-1, GameController.game.findScoreRank(100));

		// Rank 1 pushes 900 to 200 down a slot and drops 100; loading again after clearing
		// scoreNames shows the insert was kept.
		GameController.game.insertScore("XYZ", 950, 1);
		BlobGame.scoreNames = null;
		GameController.game.loadScores();
		assertEquals("XYZ", BlobGame.scoreNames[11]);
		assertEquals(950, BlobGame.scoreValues[11]);
		assertEquals(900, BlobGame.scoreValues[12]);
		assertEquals(200, BlobGame.scoreValues[19]);
		assertEquals(100, BlobGame.scoreValues[9]);
	}

	@Test
	public void keysSetFlagsThatAReleaseClears()
	{
		final BlobGame game = GameController.game;
		game.keyPressed(BACK);
		assertEquals(1, BlobGame.backPressed);
		assertEquals(1, BlobGame.anyKeyPressed);
		game.keyReleased(BACK);
		assertEquals(0, BlobGame.backPressed);
		assertEquals(0, BlobGame.anyKeyPressed);
		game.keyPressed(LEFT);
		game.keyPressed(RIGHT);
		assertEquals(1, BlobGame.leftPressed);
		assertEquals(1, BlobGame.rightPressed);
		game.keyReleased(LEFT);
		game.keyReleased(RIGHT);
		assertEquals(0, BlobGame.leftPressed);
		assertEquals(0, BlobGame.rightPressed);
		assertEquals(Canvas.UP, game.getGameAction(UP));
		assertEquals(Canvas.FIRE, game.getGameAction(-26));
		assertEquals(0, game.getGameAction(FIRE));
	}

	@Test
	public void fixedPointMaths()
	{
		assertEquals(6 << 13, BlobGame.fixedMul(2 << 13, 3 << 13));
		assertEquals(4096, BlobGame.fixedDiv(4096, 8192));
		assertEquals(0, BlobGame.fixedDiv(0, 0));
		assertEquals(Integer.MAX_VALUE, BlobGame.fixedDiv(8192, 0));
		assertEquals(-Integer.MAX_VALUE, BlobGame.fixedDiv(-8192, 0));
		// About ±7.3 radians, over two turns, within 0.01.
		for (int angle = -60000; angle <= 60000; angle += 700)
		{
			assertEquals(Math.sin(angle / 8192.0), BlobGame.sinFixed(angle) / 8192.0, 0.01);
			assertEquals(Math.cos(angle / 8192.0), BlobGame.cosFixed(angle) / 8192.0, 0.01);
		}
	}
}
