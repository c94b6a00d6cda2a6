/*
 * Language 1, reached by one DOWN in chooseLanguage, must set "de" and load the German texts, menu
 * item 9 kept as it stands with its leading space.
 */
package com.ixtenor.blob;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GermanTest extends Phone
{
	@Test
	public void germanLeadsToTheGermanMenu()
	{
		chooseLanguage(1);
		assertEquals("de", GameController.game.language);
		assertEquals(10, BlobGame.mainMenu.length);
		assertEquals("BESTENLISTE", BlobGame.mainMenu[4]);
		assertEquals(" AUS", BlobGame.mainMenu[9]);
		assertEquals("WEITERSPIELEN", BlobGame.ingameMenu[2]);
		assertEquals("TASTE DRUECKEN", BlobGame.anyKeyText);
	}
}
