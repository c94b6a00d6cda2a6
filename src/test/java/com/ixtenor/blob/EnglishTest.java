/*
 * Language 0 must set the code "en" and load the English texts: ten main menu items, the in-game
 * menu and the any-key prompt.
 */
package com.ixtenor.blob;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EnglishTest extends Phone
{
	@Test
	public void englishLeadsToTheEnglishMenu()
	{
		chooseLanguage(0);
		assertEquals("en", GameController.game.language);
		assertEquals(10, BlobGame.mainMenu.length);
		assertEquals("CLEAR ATTACK", BlobGame.mainMenu[0]);
		assertEquals("HIGH SCORES", BlobGame.mainMenu[4]);
		assertEquals("RESUME GAME", BlobGame.ingameMenu[2]);
		assertEquals("PRESS ANY KEY", BlobGame.anyKeyText);
	}
}
