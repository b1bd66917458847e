/*
 * Resumes a saved two-player race and checks that Reset undoes checkers moved by keys, and that
 * Auto bearoff shows, then Confirm commits, the bear-off.
 */
package RalreTec;

import static org.junit.Assert.*;

import org.junit.Test;

public class AutoBearoffTest extends Emulator {

	@Test
	public void bearOffResetAndAutoBearoffInARace() throws Exception {
		// Black's last three checkers against White's fifteen at home, with a 2-1 to play
		byte[] race = new byte[26];
		race[1] = race[2] = race[3] = 1;
		race[19] = race[20] = race[21] = -5;
		// Arguments: the position, player 1 to move, a one-point match, dice 2 and 1, and two
		// human players.
		probe("saveGame", race, 1, 1, 2, 1, false);
		restart();
		key(FIRE);
		waitForTurn("Auto bearoff");
		key(FIRE, FIRE);
		// The two FIREs must have moved a checker.
		assertFalse(java.util.Arrays.equals(race, (byte[]) probe("shownBoard")));
		command("Reset");
		assertArrayEquals(race, (byte[]) probe("shownBoard"));
		// Auto bearoff plays 2/0 1/0
		command("Auto bearoff");
		byte[] off = race.clone();
		off[1] = off[2] = 0;
		assertArrayEquals(off, (byte[]) probe("shownBoard"));
		command("Confirm");
		assertArrayEquals(off, (byte[]) probe("board"));
		waitForCommand("Show move");
	}
}
