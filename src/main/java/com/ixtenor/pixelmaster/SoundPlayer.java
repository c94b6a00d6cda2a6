package com.ixtenor.pixelmaster;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The SoundPlayer plays one MIDI sound at a time from the class path.
 */
public final class SoundPlayer
{
	/**
	 * The sound setting. The game checks it before it plays a sound.
	 */
	public static boolean enabled;
	Player player;

	/**
	 * Plays "name.mid" loops times, or without end for −1. The sound that plays is stopped
	 * first.
	 */
	public final void play(String name, int loops)
	{
		stop();
		try
		{
			player = Manager.createPlayer(getClass().getResourceAsStream(name + ".mid"), "audio/midi");
			player.setLoopCount(loops);
			player.start();
		}
		catch (Exception exception)
		{
			// Without a sound device the game goes on silent.
		}
	}

	/**
	 * Stops the sound that plays and frees its player
	 */
	public final void stop()
	{
		if (player != null)
		{
			player.close();
			player = null;
		}
	}
}
