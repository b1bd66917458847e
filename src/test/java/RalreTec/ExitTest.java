/*
 * Picks Two player, plays one turn by keys, and ends the game; then UP from Resume and FIRE must
 * end the MIDlet.
 */
package RalreTec;

import java.util.concurrent.Callable;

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
		waitFor("the MIDlet to end", new Callable<Boolean>() {
			public Boolean call() {
				return !running();
			}
		});
	}
}
