/*
 * Main menu item 6 opens the about page (state 5), whose first line is the title, and any key
 * returns to the main menu.
 */
package com.ixtenor.blob;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AboutTest extends Phone
{
	@Test
	public void aboutIsShownUntilAnyKey()
	{
		chooseLanguage(0);
		choose(6);
		waitFor("about", () -> BlobGame.gameState == 5 && BlobGame.pageLines != null);
		assertEquals("BLOB INVASION", BlobGame.pageLines[0]);
		// Left stands for any key here.
		press(LEFT);
		waitFor("the main menu", () -> BlobGame.gameState == 3);
	}
}
