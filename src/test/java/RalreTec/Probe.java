package RalreTec;

import RalreTec.board.Board;
import RalreTec.board.ValidMovesVector;
import RalreTec.graphics.BgCanvas;
import RalreTec.graphics.CanvasObject;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Loaded by the MIDlet's class loader from the test classes: reads what the running MIDlet shows
 * and sets up positions for the tests. Emulator.probe calls its methods.
 */
public class Probe {

	static Object field(Class<?> c, Object o, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	public static String[] menu() throws Exception {
		Vector<?> items = (Vector<?>) field(Menu.class, null, "menuItems");
		int selected = (Integer) field(Menu.class, null, "selected");
		String[] texts = new String[items.size()];
		int selectable = 0;
		for (int i = 0; i < texts.length; i++) {
			Object item = items.elementAt(i);
			boolean highlighted = (Boolean) field(Menu.class, item, "isSelectable") && selectable++ == selected;
			texts[i] = (highlighted ? ">" : "") + field(Menu.class, item, "text");
		}
		return texts;
	}

	public static String text() throws Exception {
		return (String) field(BgCanvas.class, null, "displayText");
	}

	/**
	 * What the main canvas draws besides the menu: its strings, and "image" for an image.
	 */
	public static String[] canvas() throws Exception {
		Vector<?> objects = (Vector<?>) field(RalreTec.graphics.DefaultCanvas.class, RalreTec_2.getCanvas(), "objects");
		String[] data = new String[objects.size()];
		for (int i = 0; i < data.length; i++) {
			Object d = field(CanvasObject.class, objects.elementAt(i), "data");
			data[i] = d instanceof Image ? "image" : (String) d;
		}
		return data;
	}

	/**
	 * Whether the board shown is where one of the legal moves of the game's position and dice
	 * leads.
	 */
	public static boolean shownMoveIsLegal() {
		Board shown = BgCanvas.getBoard();
		ValidMovesVector moves = Game.game.board.getValidMoves(Game.game.dices);
		for (int i = 0; i < moves.size(); i++) {
			Board b = new Board(Game.game.board);
			b.makeMove(moves.elementAt(i), false);
			if (java.util.Arrays.equals(b.getBoard(), shown.getBoard()))
				return true;
		}
		return false;
	}

	/**
	 * Match length, x away, o away, cube, Crawford (1) and the player to move.
	 */
	public static int[] score() {
		Game g = Game.game;
		return new int[] { g.gameLength, g.xAway, g.oAway, g.cube, g.isCrawford ? 1 : 0, g.board.getMovingPlayer() };
	}

	public static boolean gameShown() {
		return RalreTec_2.display.getCurrent() == BgCanvas.getInstance();
	}

	/**
	 * Waits until the player to move has finished getMove, which is synchronized.
	 */
	public static void settle() {
		synchronized (Game.game.players[Game.game.board.getMovingPlayer() == 1 ? 0 : 1]) {
		}
	}

	/**
	 * Whether the menu canvas is shown and takes keys; Menu.paint registers it.
	 */
	public static boolean menuShown() throws Exception {
		return RalreTec_2.display.getCurrent() == RalreTec_2.getCanvas()
				&& field(RalreTec.graphics.DefaultCanvas.class, null, "keyListener") instanceof Menu;
	}
}
