package RalreTec.board;

/**
 * A backgammon move. This move is fixed in size so it doesn't have to be
 * dynamically allocated.
 * 
 */
public class Move {

	/**
	 * Four steps at most, each a source byte followed by a destination byte; a fifth addMove
	 * overruns the array.
	 */
	private byte [] moves;
	private byte nbrOfMoves;

	/**
	 * Add another move to the movelist.
	 * 
	 * @param source where the checker moves from
	 * @param destination where the checker moves to
	 */
	public void addMove(byte source, byte destination) {
		moves[nbrOfMoves++] = source;
		moves[nbrOfMoves++] = destination;		
	}

	/**
	 * Get the last move made.
	 * 
	 * @return an array with two elements, source and destination
	 */ 
	public byte [] getLastMove() {
		// Needs at least one step.
		return new byte [] { moves[nbrOfMoves - 2], moves[nbrOfMoves - 1] };
	}

	/**
	 * Get all the moves
	 * 
	 * @return a byte array with the moves
	 */
	public byte [] getMoves() {
		return moves;
	}

	public Move(Move m) {
		moves = new byte[8];
		System.arraycopy(m.moves, 0, moves, 0, 8);
		nbrOfMoves = m.nbrOfMoves;
	}

	public Move() {
		moves = new byte[8];
	}

	/**
	 * Remove all moves.
	 */
	public void reset() {
		nbrOfMoves = 0;
	}

	/**
	 * Get the number of moves.
	 */
	public byte getNbrOfMoves() {
		// nbrOfMoves counts bytes, so this halves it.
		return (byte)(nbrOfMoves >> 1);
	}

	/**
	 * Reverse the direction of the board.
	 *
	 */
	public Move reverse() {
		byte tmp [] = new byte[8];
		System.arraycopy(moves, 0, tmp, 0, 8);
		for (int i = 0; i < 8; i++) {
			// Point p becomes 25 - p, but a destination of 0 stays 0. For example 24→18 becomes
			// 1→7, and 6→0 becomes 19→0.
			moves[i] = (byte)((tmp[i] != 0 || ((i % 2) == 0)) ? (25 - tmp[i]) : 0);
		}

		return this;
	}

}
