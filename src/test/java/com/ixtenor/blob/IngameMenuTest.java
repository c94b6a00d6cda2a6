/*
 * In a Turn Attack game, back opens the in-game menu (state 8) with item 0, the sound switch,
 * selected. Each fire on it flips SoundPlayer.enabled and writes "0" or "1" to the blobopt store.
 */
package com.ixtenor.blob;

import static org.junit.Assert.assertEquals;

import com.ixtenor.pixelmaster.SoundPlayer;
import org.junit.Test;

public class IngameMenuTest extends Phone
{
	@Test
	public void backOpensTheMenuWithSoundResumeAndMainMenu() throws Exception
	{
		chooseLanguage(0);
		startGame(1);
		press(BACK);
		waitFor("the in-game menu", () -> BlobGame.gameState == 8);
		assertEquals(0, BlobGame.selected);
		press(FIRE);
		waitFor("sound off", () -> !SoundPlayer.enabled);
		assertEquals("0", record("blobopt"));
		press(FIRE);
		waitFor("sound on", () -> SoundPlayer.enabled);

		// Item 1 resumes the game (state 11), and two DOWNs from the top reach the main menu item.
		press(DOWN, FIRE);
		waitFor("the game again", () -> BlobGame.gameState == 11);
		press(BACK, DOWN, DOWN, FIRE);
		waitFor("the main menu", () -> BlobGame.gameState == 3);
	}
}
