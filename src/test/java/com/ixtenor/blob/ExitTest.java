package com.ixtenor.blob;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends Phone
{
	@Test
	public void exitDestroysTheMidlet()
	{
		chooseLanguage(0);
		// Left of the first item is the last, exit.
		press(LEFT, FIRE);
		waitFor("the MIDlet destroyed", () -> MIDletBridge.getMIDletContext(BlobGame.midlet) == null);
	}
}
