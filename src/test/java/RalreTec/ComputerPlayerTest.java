package RalreTec;

import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * The computer player's evaluation and decisions, run inside the MIDlet through Game.
 */
public class ComputerPlayerTest extends Emulator {

	static final long ONE = 1 << 22;

	static final byte[] START = { 0, -2, 0, 0, 0, 0, 5, 0, 3, 0, 0, 0, -5, 5, 0, 0, 0, -3, 0, -5, 0, 0, 0, 0, 2, 0 };

	/** Player 1 bears off next; player -1 is far behind. */
	static final byte[] ONE_AHEAD = { 0, 8, 7, 0, 0, 0, 0, 0, 0, 0, -5, -5, -5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/** A race without gammons, player 1 25 pips ahead. */
	static final byte[] RACE_AHEAD = { 0, 0, 3, 3, 3, 3, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -3, -3, -3, -3, -3, 0, 0, 0 };

	/** A race where player -1, on roll, leads by 5 pips, 87 to 92: too little to double. */
	static final byte[] RACE_5_AHEAD = { 0, 0, 1, 2, 1, 0, 6, 0, 2, 2, 1, 0, 0, -2, -1, -1, 0, -1, -1, -2, 0, -1, -2, -1, -3, 0 };

	/** Player 1 has two on the bar against a closed board: a likely gammon for -1. */
	static final byte[] CLOSED_OUT = { 0, 0, 0, 0, 0, 0, 5, 0, 3, 0, 0, 0, 0, 5, 0, 0, 0, 0, -3, -2, -2, -2, -2, -2, -2, 2 };

	@Test
	public void networksEvaluateStartAndSaturatedRace() throws Exception {
		// Player -1 on roll at the start, then player 1 on roll (seen from -1)
		assertArrayEquals(new double[] { 0.534, 0.145, 0.008, 0.117, 0.004 }, (double[]) probe("evaluate", START, 1), 0.005);
		assertArrayEquals(new double[] { 0.466, 0.117, 0.004, 0.145, 0.008 }, (double[]) probe("evaluate", START, -1), 0.005);
		// -1 on roll holds its points 1-3 against player 1 on its points 10-12: a sure win
		byte[] race = new byte[26];
		race[22] = race[23] = race[24] = -5;
		race[10] = race[11] = race[12] = 5;
		assertEquals(1.0, ((double[]) probe("evaluate", race, 1))[0], 0.001);
	}

	@Test
	public void takesOrDropsTheHumansDouble() throws Exception {
		probe("game", ONE_AHEAD, 1, 5, 1, 2);
		probe("playerDoubles");
		assertEquals("dropped: player 1 wins the cube", 4, ((int[]) probe("score"))[1]);
		probe("game", CLOSED_OUT, 1, 5, 1, 2);
		probe("playerDoubles");
		assertEquals("taken", 2, ((int[]) probe("score"))[3]);
	}

	@Test
	public void acceptsOnlyAResignationWorthItsPosition() throws Exception {
		probe("game", CLOSED_OUT, 1, 5, 1, 2);
		probe("playerResigns", 1);
		assertEquals("Resign rejected", text());
		assertEquals(5, ((int[]) probe("score"))[2]);
		probe("playerResigns", 2);
		assertEquals("White wins the round with a gammon. Score 0:2(5)", text());
		assertEquals(3, ((int[]) probe("score"))[2]);
	}

	@Test
	public void doublesOnlyWhenWellAheadInAMatch() throws Exception {
		byte[] ahead = new byte[26];
		for (int i = 0; i < 26; i++)
			ahead[i] = (byte) -RACE_AHEAD[25 - i];
		probe("game", ahead, -1, 5, 1, 2);
		probe("computerMoves", true);
		waitForText("Double?");
		// It moves instead: 5 pips ahead in a race, and at the start owning the cube at 2 at 3-3
		probe("game", RACE_5_AHEAD, -1, 5, 1, 2);
		probe("computerMoves", true);
		waitForHumansTurn();
		probe("game", START, -1, 5, 1, 2);
		probe("setScore", 3, 3, 2, false);
		probe("computerMoves", true);
		waitForHumansTurn();
	}

	static void waitForHumansTurn() throws Exception {
		waitFor("the human's turn", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return (Boolean) probe("turnReady");
			}
		});
	}

	@Test
	public void equityWeighsBackgammonsAndTheCrawfordGame() throws Exception {
		probe("game", START, -1, 7, 1, 2);
		// Losing every game, a tenth by a backgammon, is better than losing all by a backgammon
		double someBackgammons = (Double) probe("equity", new long[] { 0, 0, 0, ONE / 10, ONE / 10 });
		assertTrue(someBackgammons > (Double) probe("equity", new long[] { 0, 0, 0, ONE, ONE }));
		// After the Crawford game the computer values a position as before it
		long[] probs = { ONE / 2, ONE / 10, 0, ONE / 10, 0 };
		probe("setScore", 1, 3, 1, false);
		double postCrawford = (Double) probe("equity", probs);
		probe("setScore", 1, 3, 1, true);
		assertNotEquals(postCrawford, (Double) probe("equity", probs), 0.001);
		probe("setScore", 1, 3, 1, false);
		assertEquals(postCrawford, (Double) probe("equity", probs), 0);
	}

	@Test
	public void itsDataLoadsOutsideTheMIDletClassLoader() throws Exception {
		Class.forName("RalreTec.ai.Equity");
		Class.forName("RalreTec.ai.BgLightNeuralNet");
	}

	@Test
	public void levelWeakensOnlyTheComputersOwnChoice() throws Exception {
		// Opening 2-1 for -1 has several moves close to the best
		probe("game", START, -1, 1, 2, 1);
		String best = (String) probe("bestMove", 2, false);
		boolean easyDiffers = false;
		for (int i = 0; i < 40; i++) {
			assertEquals(best, probe("bestMove", 2, true));
			assertEquals(best, probe("bestMove", 0, false));
			easyDiffers |= !best.equals(probe("bestMove", 0, true));
		}
		assertTrue(easyDiffers);
	}
}
