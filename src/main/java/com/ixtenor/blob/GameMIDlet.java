package com.ixtenor.blob;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The GameMIDlet class is the MIDlet that is executed to create and run the Blob
 * Invasion game. The GameMIDlet creates a GameController and initializes it with
 * the current display.
 * 
 */
public class GameMIDlet extends MIDlet
{
	/**
	 * controller is the GameController for this instance of the game
	 */
	static GameController controller;
	
	/**
	 * The controller is static, so a second GameMIDlet instance would replace the one every
	 * instance uses.
	 */
	public GameMIDlet()
	{
		// Construct the GameController and pass it the display
		controller = new GameController(this, Display.getDisplay(this));
	}

	/**
	 * pauseApp performs actions when the MIDlet goes into the paused state
	 */
	public final void pauseApp()
	{
		// destroyApp also calls pause(), so it may run twice before destruction.
		controller.pause();
	}

	/**
	 * startApp performs actions when the MIDlet goes into the active state
	 */
	public final void startApp()
	{
		// The platform calls startApp at first launch and again after each pause, so start() runs
		// on every resume.
		controller.start();
	}

	/**
	 * destroyApp prepares the GameMIDlet to be destroyed by pausing the game
	 */
	public final void destroyApp(boolean unconditional)
	{
		// Pause the game
		controller.pause();
	}
	
	/**
	 * quit() releases the resources, pauses the game, and destroys the MIDlet
	 */
	public final void quit() {
		// Release game resources
		GameController.game.release();
		
		// Pause the game
		this.destroyApp(false);
		
		// Destroy the MIDlet
		this.notifyDestroyed();
	}
}
