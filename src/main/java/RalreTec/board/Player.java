package RalreTec.board;

import RalreTec.Game;
import RalreTec.graphics.BgCanvas;

import java.util.Vector;

/**
 * Base class for all types of backgammon players.
 * 
 */
public abstract class Player {

	// The present game
	protected Game game;

	// The present move
	protected Move move;

	// The board before the player moved
	protected Board originalBoard;

	// The present board
	protected Board board;

	protected static final byte BASE = 22;

	/**
	 * Equal to 1 << BASE.
	 */
	protected static final long ONE = 4194304L;

	/**
	 * Makes a move for this player
	 * 
	 * @param mayDouble whether this player may double
	 * @param g the game to make the move for
	 * @param previousBoard the board before the player moved (for animation)
	 * @param previousMove the previous move (for animation)
	 */
	public abstract void getMove(boolean mayDouble, Game g, Board previousBoard, Move previousMove);

	/**
	 * Asks the player whether he wants to take the double.
	 * 
	 * @param b the current board
	 * @param g the current game
	 */
	public abstract void takeDouble(Board b, Game g);

	/**
	 * Asks the player whether he wants to take the resignation.
	 * 
	 * @param b the current board
	 * @param g the current game
	 * @param resignLevel how much to resign
	 */
	public abstract void takeResign(Board b, Game g, byte resignLevel);

	/**
	 * Returns the first move whose every step ends at 0, or null when none exists, including for
	 * an empty list.
	 */
	protected Move autoBearOff(Vector validMoves) {
		// Search for a move that will bear off all checkers
		for (int i = 0; i < validMoves.size(); i++) {
			byte moveOffs = 0;
			Move move = (Move)validMoves.elementAt(i);
			for (byte j = 0; j < move.getNbrOfMoves(); j++) {
				moveOffs += (move.getMoves()[(j << 1) + 1] == 0) ? 1 : 0;
			}
			if (moveOffs == move.getNbrOfMoves()) {
				return move;
			}
		}

		return null;
	}

	protected void makeMove(Move m) {
		// A copy is stored so later changes to m do not alter this player's move.
		move = new Move(m);
		// The board is rebuilt from the position before the turn, so any partial steps made
		// earlier are discarded.
		board.copy(originalBoard);
		board.makeMove(m, false);
		BgCanvas.setBoard(board);
		BgCanvas.removeSelection();
		BgCanvas.setMoveDone(true);
	}

}
