package com.ixtenor.blob;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TurnAttackTest extends Phone
{
	@Test
	public void tenMovesThenGameOver()
	{
		chooseLanguage(0);
		startGame(1);
		assertEquals(10, BlobGame.movesLeft);
		// The first push lines up 111 in the top row: it is removed, the gaps refill, and a push
		// that scores costs no move.
		setBoard("112311", "456456", "564564", "645645", "456456", "564564");
		push();
		assertFull();
		assertEquals(10, BlobGame.movesLeft);
		setBoard(NO_RUNS);
		for (int moves = 9; moves >= 0; moves--)
		{
			push();
			assertEquals(moves, BlobGame.movesLeft);
		}
		assertEquals(":00", BlobGame.scoreText.substring(7));
		press(FIRE);
		waitFor("game over", () -> BlobGame.gameState == 12);
	}
}
