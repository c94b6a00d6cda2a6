/*
 * The splash (state 0) shows a logo that is freed by the time the language choice (state 1)
 * appears on the game's canvas.
 */
package com.ixtenor.blob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StartTest extends Phone
{
	@Test
	public void splashThenLanguageChoice()
	{
		waitFor("the splash", () -> BlobGame.gameState == 0 && BlobGame.logo != null);
		waitFor("the language choice", () -> BlobGame.gameState == 1);
		assertNull(BlobGame.logo);
		// Both fonts (45 glyphs each) and the two menu arrows are loaded.
		assertEquals(92, BlobGame.imageCount);
		// The image at smallFontBase belongs to the small font, 6 pixels high.
		assertEquals(6, BlobGame.images[BlobGame.smallFontBase].getHeight());
		assertEquals(GameController.game, BlobGame.display.getCurrent());
	}
}
