package RalreTec;

import static org.junit.Assert.*;

import org.junit.Test;

public class ResumeTest extends Emulator {

	@Test
	public void leftGamesGoOnWhereTheyStoodUntilTheMatchEnds() throws Exception {
		// A two-player match of 3 left by End game after a double and two moves
		key(DOWN, DOWN, FIRE, DOWN, FIRE, UP, UP, FIRE, DOWN, FIRE);
		playByKeys();
		waitForCommand("Double");
		command("Double");
		command("Accept");
		playByKeys();
		waitForCommand("End game");
		String state = (String) probe("state");
		// The side to move took the double and owns the cube
		assertTrue(state, state.startsWith("2 ") && state.endsWith(" 3 3 3 2 " + !state.contains(" -1 [") + " false"));
		command("End game");
		waitForMenu(">Resume");
		key(FIRE);
		waitForBoard();
		assertEquals(state, probe("state"));

		// Finishing the match removes Resume
		waitForTurn("Resign backgammon");
		command("Resign backgammon");
		command("Accept");
		waitForMenu(">One player");

		// A one-player game left by quitting the MIDlet
		key(FIRE);
		waitForBoard();
		waitForTurn("Reset", "Show move");
		if (commands().contains("Reset")) {
			playByKeys();
			waitForCommand("Show move");
		}
		state = (String) probe("state");
		restart();
		key(FIRE);
		waitForBoard();
		assertEquals(state, probe("state"));
		assertTrue(state, state.startsWith("1 "));
	}
}
