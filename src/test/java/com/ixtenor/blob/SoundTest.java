package com.ixtenor.blob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.rms.RecordStore;

import com.ixtenor.pixelmaster.SoundPlayer;
import org.junit.Test;

public class SoundTest extends Phone
{
	static String setting() throws Exception
	{
		final RecordStore store = RecordStore.openRecordStore("blobopt", false);
		final String value = new String(store.getRecord(1));
		store.closeRecordStore();
		return value;
	}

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
		assertEquals("1", setting());
		press(FIRE);
		waitFor("sound off", () -> !SoundPlayer.enabled);
		assertEquals("0", setting());
	}
}
