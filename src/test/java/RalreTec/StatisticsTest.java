package RalreTec;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class StatisticsTest extends Emulator {

	/**
	 * Waits for the human's turn in a match, moving first if it has the opening roll, then
	 * resigns.
	 */
	static void resign(String level) throws Exception {
		waitForTurn("Reset", "Resign normal");
		if (commands().contains("Reset"))
			playByKeys();
		waitForCommand(level);
		command(level);
	}

	@Test
	public void roundsAndAMatchAgainstTheComputerAreCountedAndKept() throws Exception {
		// Match pts 3, then One player: resigning 1 and then 2 points loses the match
		key(DOWN, DOWN, FIRE, DOWN, FIRE, UP, UP, FIRE, FIRE);
		resign("Resign normal");
		waitForText("White wins the round. Score 0:1(3)");
		resign("Resign gammon");
		waitForText("White wins the match with a gammon. Score 0:3(3)");
		waitForMenu(">One player");
		restart();
		key(UP, UP, FIRE);
		assertEquals(Arrays.asList("Wins: 0", "Losses: 1", "Points", "Won: 0", "Lost: 3", ">More"), menu());
		key(FIRE);
		assertEquals(Arrays.asList("Winning streak", "Longest: 0", "Losing streak", "Longest: 1", "Current: 1", ">Exit"), menu());
	}
}
