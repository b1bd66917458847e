package RalreTec;

import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest extends Emulator {

	@Test
	public void endGameReturnsToTheMenuAndExitEndsTheMIDlet() throws Exception {
		key(DOWN, FIRE);
		playByKeys();
		waitForCommand("End game");
		command("End game");
		waitForMenu(">Resume");
		key(UP, FIRE);
		assertFalse(running());
	}
}
