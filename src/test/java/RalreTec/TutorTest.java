package RalreTec;

import static org.junit.Assert.*;

import org.junit.Test;

public class TutorTest extends Emulator {

	@Test
	public void warnsOfABlunderAndHintPlaysTheBestMove() throws Exception {
		// Settings: Tutor Yes
		key(DOWN, DOWN, FIRE, UP, UP, FIRE);
		assertEquals(">Tutor: Yes", menu().get(4));
		key(DOWN, FIRE);
		// The opening 3-1 for the human, resumed against the computer
		probe("saveGame", ComputerPlayerTest.START, 1, 1, 3, 1, true);
		restart();
		key(FIRE);
		// The keys pick the back checkers first: 24/23 24/21
		playByKeys();
		assertEquals("Tutor warning", text());
		command("Rethink");
		command("Hint");
		byte[] best = ComputerPlayerTest.START.clone();
		best[8] = 2;
		best[6] = 4;
		best[5] = 2;
		assertArrayEquals(best, (byte[]) probe("shownBoard"));
		command("Confirm");
		assertNull(text());
	}
}
