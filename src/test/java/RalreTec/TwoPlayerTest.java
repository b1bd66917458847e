package RalreTec;

import static org.junit.Assert.*;

import org.junit.Test;

public class TwoPlayerTest extends Emulator {

	static int[] score() throws Exception {
		return (int[]) probe("score");
	}

	@Test
	public void matchWithDoublesResignsAndCrawfordGame() throws Exception {
		// Settings: Match pts 1 -> 3
		key(DOWN, DOWN, FIRE, DOWN, FIRE);
		assertEquals(">Match pts: 3", menu().get(1));
		key(UP, UP, FIRE);
		key(DOWN, FIRE);
		waitForBoard();
		int first = score()[5];
		playByKeys();

		// The other player: before the dice it may double
		waitForCommand("Double");
		assertEquals(-first, score()[5]);
		command("Show move");
		command("Pip counts");
		assertTrue(text(), text().matches("White: \\d+, Black: \\d+"));
		command("Double");
		assertEquals("Double?", text());
		command("Accept");
		assertEquals(2, score()[3]);
		playByKeys();

		// The first player owns the cube: Resign normal is rejected, then a redouble is dropped
		waitForCommand("Resign normal");
		command("Resign normal");
		assertEquals("Resign normal?", text());
		command("Reject");
		waitForCommand("Double");
		command("Double");
		command("Drop");
		String round = waitForText("wins the round. Score ");
		assertTrue(round, round.startsWith(first == 1 ? "Black" : "White") && round.endsWith("(3)"));
		assertArrayEquals(new int[] { 3, first == 1 ? 1 : 3, first == 1 ? 3 : 1, 1, 1 }, java.util.Arrays.copyOf(score(), 5));

		// The Crawford game: no double, also after a rejected resign; a backgammon resign ends
		// the match
		playByKeys();
		waitForCommand("Resign backgammon");
		assertFalse(commands().contains("Double"));
		command("Resign normal");
		command("Reject");
		waitForTurn("Reset", "Confirm", "Dice");
		assertFalse(commands().contains("Double"));
		playByKeys();
		waitForCommand("Resign backgammon");
		command("Resign backgammon");
		assertEquals("Resign backgammon?", text());
		command("Accept");
		waitForText("wins the match with a backgammon. Score ");
		waitForMenu(">One player");
	}
}
