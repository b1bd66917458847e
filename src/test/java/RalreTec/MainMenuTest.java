package RalreTec;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class MainMenuTest extends Emulator {

	@Test
	public void highlightWrapsAroundAndFireOrTouchPicks() throws Exception {
		assertTrue(Arrays.asList((String[]) probe("canvas")).containsAll(Arrays.asList("RalreTec", "image")));
		assertEquals(Arrays.asList(">One player", "Two player", "Settings", "Statistics", "Exit"), menu());
		key(UP);
		assertEquals(">Exit", menu().get(4));
		key(DOWN);
		assertEquals(">One player", menu().get(0));
		key(DOWN, DOWN, DOWN, FIRE);
		assertEquals("Wins: 0", menu().get(0));
		// A touch on the third row, which is no item, highlights the next item, More
		int row = Font.getDefaultFont().getHeight();
		touch(45, 25 + 2 * row + row / 2);
		assertEquals(">More", menu().get(5));
		key(FIRE, FIRE);
		assertEquals(">One player", menu().get(0));
		// A touch on the third row picks Settings
		touch(45, 25 + 2 * row + row / 2);
		assertEquals(">Rotate: No", menu().get(0));
	}
}
