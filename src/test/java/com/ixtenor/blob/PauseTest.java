package com.ixtenor.blob;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.List;

import javax.microedition.lcdui.Alert;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest extends Phone
{
	/** The media players that MicroEmulator holds open */
	static int openPlayers() throws Exception
	{
		final Field players = MIDletBridge.class.getDeclaredField("players");
		players.setAccessible(true);
		return ((List<?>)players.get(null)).size();
	}

	@Test
	public void pauseShowsAnAlertAndStopsTheSoundAndTheClockAndStartResumes() throws Exception
	{
		chooseLanguage(0);
		startGame(2);
		assertEquals(1, openPlayers());
		BlobGame.midlet.pauseApp();
		waitFor("the alert", () -> BlobGame.display.getCurrent() instanceof Alert);
		assertEquals("Paused", BlobGame.display.getCurrent().getTitle());
		assertEquals(0, openPlayers());
		// The display hides the canvas after it shows the alert, before a player could resume.
		final boolean[] hidden = {false};
		BlobGame.display.callSerially(() -> hidden[0] = true);
		waitFor("the canvas hidden", () -> hidden[0]);
		// Behind the alert the Time Attack clock stands still, once the frame under way has ended.
		sleep(100);
		final int timer = BlobGame.timer;
		sleep(300);
		assertEquals(timer, BlobGame.timer);

		// Resumed on the display's thread: startGame sets running only after it shows the canvas,
		// so a resume on another thread races the canvas's showNotify into a second start.
		BlobGame.display.callSerially(BlobGame.midlet::startApp);
		waitFor("the game again", () -> BlobGame.display.getCurrent() == GameController.game && BlobGame.running);
		assertEquals(11, BlobGame.gameState);
	}
}
