package RalreTec;

import RalreTec.ai.BgLightPlayer;
import RalreTec.board.Board;
import RalreTec.board.HumanPlayer;
import RalreTec.board.Move;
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
		return legal(Game.game.board, Game.game.dices, BgCanvas.getBoard());
	}

	/**
	 * Whether one of the legal moves with dice from before leads to after, or none exists and
	 * after is before.
	 */
	static boolean legal(Board before, byte[] dice, Board after) {
		ValidMovesVector moves = before.getValidMoves(dice);
		if (moves.size() == 0)
			return java.util.Arrays.equals(before.getBoard(), after.getBoard());
		for (int i = 0; i < moves.size(); i++) {
			Board b = new Board(before);
			b.makeMove(moves.elementAt(i), false);
			if (java.util.Arrays.equals(b.getBoard(), after.getBoard()))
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
	 * Whether the human to move has taken the keys and finished getMove, which is synchronized.
	 */
	public static boolean turnReady() throws Exception {
		Object player = Game.game.players[Game.game.board.getMovingPlayer() == 1 ? 0 : 1];
		if (field(RalreTec.graphics.DefaultCanvas.class, null, "keyListener") != player)
			return false;
		synchronized (player) {
			return true;
		}
	}

	/**
	 * Whether the menu canvas is shown and takes keys; Menu.paint registers it.
	 */
	public static boolean menuShown() throws Exception {
		return RalreTec_2.display.getCurrent() == RalreTec_2.getCanvas()
				&& field(RalreTec.graphics.DefaultCanvas.class, null, "keyListener") instanceof Menu;
	}

	/**
	 * The computer player's evaluation of board after mover moved, as fractions.
	 */
	public static double[] evaluate(byte[] board, int mover) {
		Board b = new Board(board.clone());
		b.setMovingPlayer((byte) mover);
		long[] p = new BgLightPlayer().evaluate(b);
		double[] d = new double[p.length];
		for (int i = 0; i < p.length; i++)
			d[i] = p[i] / 4194304.0;
		return d;
	}

	/**
	 * Makes the current game a one-player match with this position, player to move and dice.
	 */
	public static void game(byte[] board, int mover, int length, int d1, int d2) {
		game(board, mover, length, d1, d2, true);
	}

	public static void game(byte[] board, int mover, int length, int d1, int d2, boolean onePlayer) {
		Game g = new Game(new HumanPlayer(), onePlayer ? new BgLightPlayer() : new HumanPlayer(), (byte) length);
		g.board = new Board(board.clone());
		g.board.setMovingPlayer((byte) mover);
		g.dices = new byte[] { (byte) d1, (byte) d2 };
	}

	/**
	 * Sets the current game's away counts, cube, which player -1 owns, and Crawford game.
	 */
	public static void setScore(int xAway, int oAway, int cube, boolean crawford) {
		Game g = Game.game;
		g.xAway = (byte) xAway;
		g.oAway = (byte) oAway;
		g.cube = (byte) cube;
		g.isCrawford = crawford;
	}

	/**
	 * The equity of probs for the current game's computer player, from its view, as a fraction.
	 */
	public static double equity(long[] probs) {
		return ((BgLightPlayer) Game.game.players[1]).equity(Game.game, probs, false) / 4194304.0;
	}

	/**
	 * The computer's move in the current game, shown as the position it leads to.
	 */
	public static String bestMove(int level, boolean weaken) {
		RalreTec_2.aiLevel = (byte) level;
		Move m = new BgLightPlayer().getBestMove(Game.game.board.getValidMoves(Game.game.dices), Game.game, weaken);
		Board b = new Board(Game.game.board);
		b.makeMove(m, false);
		return java.util.Arrays.toString(b.getBoard());
	}

	public static void playerDoubles() {
		Game.playerDoubles();
	}

	public static void playerResigns(int level) {
		Game.playerResigns((byte) level);
	}

	public static void computerMoves(boolean mayDouble) {
		Game.game.players[1].getMove(mayDouble, Game.game, null, null);
	}

	public static void saveGame(byte[] board, int mover, int length, int d1, int d2, boolean onePlayer) {
		game(board, mover, length, d1, d2, onePlayer);
		Game.game.saveGame();
	}

	public static String loadingText() throws Exception {
		return (String) field(CanvasObject.class, field(RalreTec_2.class, null, "progressText"), "data");
	}

	/**
	 * Whether the computer's last move, which the human may show, is legal for some roll, and
	 * whether its thinking arc was painted and then cleared.
	 */
	public static boolean computerMoveLegalAfterArc() throws Exception {
		HumanPlayer human = (HumanPlayer) Game.game.players[0];
		Board before = (Board) field(HumanPlayer.class, human, "previousBoard");
		Board after = new Board(before);
		after.makeMove((Move) field(HumanPlayer.class, human, "previousMove"), false);
		boolean arc = (Short) field(BgCanvas.class, null, "lastProgress") < 0
				&& (Short) field(BgCanvas.class, BgCanvas.getInstance(), "progress") == -1;
		for (byte d1 = 1; d1 <= 6; d1++)
			for (byte d2 = d1; d2 <= 6; d2++)
				if (legal(before, new byte[] { d1, d2 }, after))
					return arc;
		return false;
	}

	public static byte[] shownBoard() {
		return BgCanvas.getBoard().getBoard().clone();
	}

	/**
	 * What a resumed game must restore: players, position, side to move, dice, score and cube.
	 */
	public static String state() {
		Game g = Game.game;
		return Game.numberOfPlayers() + " " + java.util.Arrays.toString(g.board.getBoard()) + " " + g.board.getMovingPlayer() + " "
				+ java.util.Arrays.toString(g.dices) + " " + g.gameLength + " " + g.xAway + " " + g.oAway + " " + g.cube + " " + g.xOwns
				+ " " + g.isCrawford;
	}

	public static boolean boardVertical() throws Exception {
		return (Boolean) field(BgCanvas.class, null, "vertical");
	}

	public static byte[] board() {
		return Game.game.board.getBoard().clone();
	}
}
