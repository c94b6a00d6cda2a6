package com.ixtenor.blob;

import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Test;

public class ClearAttackTest extends Phone
{
	@Test
	public void shiftsCostPointsAndTheGameEndsWithoutThreeOfAColour()
	{
		chooseLanguage(0);
		// A seed that deals a board without a run, so nothing is removed before the first push.
		BlobGame.random = new Random(1);
		startGame(0);
		assertEquals(20000, BlobGame.score);
		assertEquals("0020000:00", BlobGame.scoreText);

		setBoard("100011", "000000", "000000", "000000", "000000", "000000");
		// The pointer starts left of the top row, so fire pushes it right.
		push();
		assertEquals(1, BlobGame.board[0][1]);
		assertEquals(19000, BlobGame.score);
		assertEquals(1, BlobGame.movesLeft);
		assertEquals("0019000:01", BlobGame.scoreText);

		// 111000: the last three blobs of a colour are removed, nothing refills, and the game ends.
		press(FIRE);
		waitFor("game over", () -> BlobGame.gameState == 12);
		assertEquals(18000 + 60, BlobGame.score);
		for (int col = 0; col < 6; col++)
		{
			assertEquals(0, BlobGame.board[0][col]);
		}
	}
}
