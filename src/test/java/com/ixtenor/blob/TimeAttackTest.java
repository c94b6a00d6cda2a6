package com.ixtenor.blob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

public class TimeAttackTest extends Phone
{
	@Test
	public void clockRunsDownAndChainWavesAddSeconds()
	{
		chooseLanguage(0);
		// A deal without a run, whose waves would add seconds.
		BlobGame.random = new Random(1);
		startGame(2);
		assertEquals(60, BlobGame.movesLeft);

		// Pushing row 4 right lines up 111. The two 2s above its left end then fall onto the 2
		// below it: a second wave.
		setBoard("345634", "456345", "263456", "234563", "115631", "246345");
		press(DOWN, DOWN, DOWN, DOWN);
		final int seconds = BlobGame.movesLeft;
		BlobGame.timer = 0;
		push();
		assertTrue(BlobGame.movesLeft > seconds);
		assertFull();

		// The last seconds run down to game over.
		BlobGame.timer = 0;
		BlobGame.movesLeft = 2;
		waitFor("the clock at one", () -> BlobGame.scoreText.endsWith(":01"));
		waitFor("game over", () -> BlobGame.gameState == 12);
	}
}
