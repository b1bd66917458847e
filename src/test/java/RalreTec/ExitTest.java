package RalreTec;

import static RalreTec.Emulator.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class ExitTest {

	@BeforeClass
	public static void startMIDlet() throws Exception {
		start();
	}

	@Test
	public void endGameReturnsToTheMenuAndExitEndsTheMIDlet() throws Exception {
		key(DOWN, FIRE);
		TwoPlayerTest.playByKeys();
		waitForCommand("End game");
		command("End game");
		waitForMenu(">Resume");
		key(UP, FIRE);
		assertFalse(running());
	}
}
