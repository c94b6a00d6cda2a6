/*
 * Fire steps highscoreTab through 1 and 2, and a third fire returns to the main menu.
 */
package com.ixtenor.blob;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HighScoreTableTest extends Phone
{
	@Test
	public void anyKeyStepsThroughTheModesAndManyVisitsKeepTheGameRunning()
	{
		chooseLanguage(0);
		choose(4);
		waitFor("the table", () -> BlobGame.gameState == 6);
		// Twenty-one round trips must leave imageCount where it started, so each visit to the
		// table frees what it loads, and a game must still start afterwards.
		final int images = BlobGame.imageCount;
		for (int visit = 0; visit < 21; visit++)
		{
			for (int tab = 1; tab < 3; tab++)
			{
				press(FIRE);
				assertEquals(tab, BlobGame.highscoreTab);
			}
			press(FIRE);
			waitFor("the main menu", () -> BlobGame.gameState == 3);
			press(FIRE);
			waitFor("the table", () -> BlobGame.gameState == 6);
			assertEquals(images, BlobGame.imageCount);
		}
		press(FIRE, FIRE, FIRE);
		waitFor("the main menu", () -> BlobGame.gameState == 3);
		startGame(0);
	}
}
