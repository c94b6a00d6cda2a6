package com.ixtenor.blob;

import javax.microedition.lcdui.Display;

/**
 * The GameController class creates the one BlobGame and passes the MIDlet's start and pause on to
 * it.
 * 
 */
public class GameController
{
	/**
	 * game is the BlobGame that this controller runs
	 */
	static BlobGame game;

	/**
	 * Creates the game on the given display
	 */
	public GameController(GameMIDlet midlet, Display display)
	{
		game = new BlobGame(midlet, display);
	}

	/**
	 * start() starts the game, or resumes it after a pause
	 */
	public final void start()
	{
		// The game's paused flag starts true, so the first start has to come from here.
		game.startGame();
	}

	/**
	 * pause() pauses the game
	 */
	public final void pause()
	{
		game.pauseGame();
	}
}
