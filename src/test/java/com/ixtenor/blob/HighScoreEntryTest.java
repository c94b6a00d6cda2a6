package com.ixtenor.blob;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HighScoreEntryTest extends Phone
{
	@Test
	public void newHighScoreTakesAThreeLetterName() throws Exception
	{
		chooseLanguage(0);
		startGame(1);
		// The last turn, on a board where it scores nothing (a push that scores costs no turn),
		// with a score that beats the whole default table.
		setBoard(NO_RUNS);
		BlobGame.movesLeft = 0;
		BlobGame.score = 5000;
		press(FIRE);
		waitFor("game over", () -> BlobGame.gameState == 12);
		final int score = BlobGame.score;
		waitFor("the name entry", () -> BlobGame.gameState == 7);
		assertEquals("NEW HIGH SCORE", BlobGame.pageLines[0]);
		assertEquals(0, BlobGame.newScoreRank);

		press(UP, FIRE, DOWN, FIRE, FIRE);
		waitFor("the table", () -> BlobGame.gameState == 6);
		assertEquals("BZA", BlobGame.scoreNames[10]);
		assertEquals(score, BlobGame.scoreValues[10]);
		assertEquals("COM", BlobGame.scoreNames[11]);
		assertEquals(1000, BlobGame.scoreValues[11]);
		assertEquals("BZA", record("blob").substring(30, 33));
	}
}
