package RalreTec;

import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.Test;

public class TwoPlayerTest extends Emulator {

	/**
	 * Waits for the player to move to have dice, then plays the first checker and target that
	 * the keys select until the move is complete.
	 */
	static void playByKeys() throws Exception {
		waitForTurn("Reset", "Confirm");
		for (int i = 0; i < 9 && !commands().contains("Confirm"); i++)
			key(FIRE);
		assertTrue((Boolean) probe("shownMoveIsLegal"));
		command("Confirm");
	}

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
		waitFor("the board", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return (Boolean) probe("gameShown");
			}
		});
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
		waitForText("wins the round. Score ");
		assertTrue(text(), text().startsWith(first == 1 ? "Black" : "White") && text().endsWith("(3)"));
		assertArrayEquals(new int[] { 3, first == 1 ? 1 : 3, first == 1 ? 3 : 1, 1, 1 }, java.util.Arrays.copyOf(score(), 5));

		// The Crawford game: no double; a backgammon resign ends the match
		playByKeys();
		waitForCommand("Resign backgammon");
		assertFalse(commands().contains("Double"));
		command("Resign backgammon");
		assertEquals("Resign backgammon?", text());
		command("Accept");
		waitForText("wins the match with a backgammon. Score ");
		waitForMenu(">One player");
	}
}
