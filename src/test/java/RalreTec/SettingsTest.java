/*
 * Drives the settings menu by keys, with FIRE stepping a value forward and LEFT back, and checks
 * that values wrap and survive a restart and that Rotate draws the board vertical.
 */
package RalreTec;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;

public class SettingsTest extends Emulator {

	@Test
	public void valuesStepWrapAndComeBackAfterARestart() throws Exception {
		key(DOWN, DOWN, FIRE);
		assertEquals(Arrays.asList(">Rotate: No", "Match pts: 1", "Animate: Yes", "Level: Hard", "Tutor: No", "Exit"), menu());
		// LEFT steps Match pts back from 1, wrapping to 13.
		key(FIRE, DOWN, LEFT);
		assertEquals(">Match pts: 13", menu().get(1));
		key(FIRE, FIRE, DOWN, FIRE, DOWN, FIRE);
		assertEquals(">Level: Easy", menu().get(3));
		// Two LEFT steps take Level from Easy back to Medium; the rest sets Tutor to Yes and picks
		// Exit.
		key(LEFT, LEFT, DOWN, FIRE, DOWN, FIRE);
		restart();
		key(DOWN, DOWN, FIRE);
		assertEquals(Arrays.asList(">Rotate: Yes", "Match pts: 3", "Animate: No", "Level: Medium", "Tutor: Yes", "Exit"), menu());
		// Rotate: the board is drawn vertical
		key(UP, FIRE, DOWN, FIRE);
		waitFor("a vertical board", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return (Boolean) probe("gameShown") && (Boolean) probe("boardVertical");
			}
		});
	}
}
