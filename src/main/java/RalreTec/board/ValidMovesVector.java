package RalreTec.board;

import java.util.Vector;

/**
 * The legal moves of one roll. Board's generator offers more paths than the rules allow;
 * addElement keeps only the legal ones, each resulting position once.
 */
public class ValidMovesVector extends Vector<Move> {

	// The position each kept move leads to, at the same index
	private Vector<byte[]> positions;

	// The number of steps of the kept moves
	private byte steps;

	// Whether a kept one-step move of a non-double plays the larger die
	private boolean largerDie;

	public ValidMovesVector(int capacity) {
		super(capacity);
		positions = new Vector<byte[]>(capacity);
	}

	/**
	 * Keeps path if the rules allow it.
	 *
	 * @param path the steps of the move
	 * @param dices the dice, larger first; four equal values for a double
	 * @param original the position before the move
	 */
	public void addElement(Move path, byte[] dices, Board original) {
		byte player = original.getMovingPlayer();
		byte[] moves = path.getMoves();
		byte n = path.getNbrOfMoves();

		// Checkers on the bar enter before any other step
		byte bar = (byte) (player == 1 ? 25 : 0);
		for (int i = 0; i < n && i < original.getCheckers(bar) * player; i++)
			if (moves[i << 1] != bar)
				return;

		// Only the moves with the most steps are legal
		if (n < steps)
			return;
		boolean larger = n == 1 && dices[0] != dices[1]
				&& playsDie(original, moves[0], moves[1], (byte) Math.max(dices[0], dices[1]));
		if (n > steps || (larger && !largerDie)) {
			removeAllElements();
			positions.removeAllElements();
			steps = n;
			largerDie = larger;
		} else if (largerDie && !larger) {
			// When only one die can be played, the larger one must be played if it can
			return;
		}

		Board b = new Board(original);
		b.makeMove(path, false);
		byte[] position = b.getBoard();
		for (int i = 0; i < positions.size(); i++) {
			byte[] other = positions.elementAt(i);
			int j = 0;
			while (j < position.length && position[j] == other[j])
				j++;
			if (j == position.length)
				return;
		}
		positions.addElement(position);
		addElement(path);
	}

	/**
	 * Whether the step from source to destination in original plays die. A bear-off plays a die
	 * larger than its distance only when no checker stands farther from home.
	 */
	private static boolean playsDie(Board original, byte source, byte destination, byte die) {
		if (destination != 0)
			return Math.abs(source - destination) == die;
		byte player = original.getMovingPlayer();
		int distance = player == 1 ? source : 25 - source;
		for (int d = distance + 1; d <= 24 && die > distance; d++)
			if (original.getCheckers(player == 1 ? d : 25 - d) * player > 0)
				return false;
		return die >= distance;
	}
}
