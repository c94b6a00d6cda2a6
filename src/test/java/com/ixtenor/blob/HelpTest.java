/*
 * Fire turns the help pages until the game leaves help (state 4) for the main menu (state 3),
 * counting pages and checking that the modes entry (helpIndex 1) appears.
 */
package com.ixtenor.blob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest extends Phone
{
	@Test
	public void pagesTurnThroughBothEntriesAndBackReturns()
	{
		chooseLanguage(0);
		choose(5);
		int pages = 0;
		boolean modes = false;
		while (BlobGame.gameState != 3)
		{
			// The wait also ends once the state has left help, so the loop check can see the
			// return.
			waitFor("a help page", () -> BlobGame.gameState != 4 || BlobGame.wrappedText != null);
			modes |= BlobGame.helpIndex == 1;
			pages++;
			press(FIRE);
		}
		assertTrue(modes);
		// Each entry takes two pages.
		assertEquals(4, pages);

		// The selection still rests on item 5, so fire reopens help.
		press(FIRE);
		waitFor("help", () -> BlobGame.gameState == 4);
		press(BACK);
		waitFor("the main menu", () -> BlobGame.gameState == 3);
	}
}
