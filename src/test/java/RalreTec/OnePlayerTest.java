/*
 * Starts a one-player game and checks the AI loading text. Over four human turns, each computer
 * move that can be shown must be legal for some roll before the human plays by keys.
 */
package RalreTec;

import static org.junit.Assert.*;

import org.junit.Test;

public class OnePlayerTest extends Emulator {

	@Test
	public void computerLoadsThinksAndPlaysLegalMoves() throws Exception {
		key(FIRE);
		assertTrue((String) probe("loadingText"), ((String) probe("loadingText")).startsWith("Loading AI "));
		for (int turn = 0; turn < 4; turn++) {
			waitForTurn("Reset", "Show move");
			if (commands().contains("Show move")) {
				assertTrue((Boolean) probe("computerMoveLegalAfterArc"));
				command("Confirm");
			}
			playByKeys();
		}
	}
}
