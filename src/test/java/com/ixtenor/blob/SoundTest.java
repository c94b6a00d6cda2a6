/*
 * A "0" stored in blobopt before the language choice must be read as sound off. Main menu item 3
 * then switches the sound, and each switch is written back as "1" or "0".
 */
package com.ixtenor.blob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.rms.RecordStore;

import com.ixtenor.pixelmaster.SoundPlayer;
import org.junit.Test;

public class SoundTest extends Phone
{
	@Test
	public void soundSettingIsKeptAndReadAtStart() throws Exception
	{
		waitFor("the language choice", () -> BlobGame.gameState == 1);
		final RecordStore store = RecordStore.openRecordStore("blobopt", true);
		store.addRecord("0".getBytes(), 0, 1);
		store.closeRecordStore();
		chooseLanguage(0);
		assertFalse(SoundPlayer.enabled);

		choose(3);
		waitFor("sound on", () -> SoundPlayer.enabled);
		assertEquals("1", record("blobopt"));
		press(FIRE);
		waitFor("sound off", () -> !SoundPlayer.enabled);
		assertEquals("0", record("blobopt"));
	}
}
