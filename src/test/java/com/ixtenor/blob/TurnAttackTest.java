package com.ixtenor.blob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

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
		for (int row = 0; row < 6; row++)
		{
			for (int col = 0; col < 6; col++)
			{
				assertNotEquals(0, BlobGame.board[row][col]);
			}
		}
		assertEquals(10, BlobGame.movesLeft);
		// No turn of the top row lines up three on this board.
		setBoard("123456", "234561", "345612", "456123", "561234", "612345");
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
