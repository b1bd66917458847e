package RalreTec.board;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * The rules that Board.getValidMoves keeps, through ValidMovesVector.
 */
public class ValidMovesTest {

	private static Board board(int player, int... pointAndCount) {
		byte[] b = new byte[26];
		for (int i = 0; i < pointAndCount.length; i += 2)
			b[pointAndCount[i]] = (byte) pointAndCount[i + 1];
		Board board = new Board(b);
		board.setMovingPlayer((byte) player);
		return board;
	}

	private static String steps(Move m) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < m.getNbrOfMoves(); i++)
			s.append(m.getMoves()[2 * i]).append('/').append(m.getMoves()[2 * i + 1]).append(' ');
		return s.toString().trim();
	}

	private static Set<String> moves(Board b, int d1, int d2) {
		Set<String> moves = new HashSet<String>();
		Set<String> positions = new HashSet<String>();
		ValidMovesVector v = b.getValidMoves(new byte[] { (byte) d1, (byte) d2 });
		for (int i = 0; i < v.size(); i++) {
			Board after = new Board(b);
			after.makeMove(v.elementAt(i), false);
			assertTrue("position twice: " + v, positions.add(Arrays.toString(after.getBoard())));
			moves.add(steps(v.elementAt(i)));
		}
		return moves;
	}

	@Test
	public void checkersOnTheBarEnterFirst() {
		// One on the bar: it enters, then any checker may play the other die
		for (String m : moves(board(1, 25, 1, 13, 5, 6, 5, 1, -2, 24, -2), 6, 5))
			assertTrue(m, m.startsWith("25/"));
		// Two on the bar: both dice enter
		assertEquals(new HashSet<String>(Arrays.asList("25/19 25/20")), moves(board(1, 25, 2, 13, 5, 12, -2), 6, 5));
		// Entering with the smaller die, another checker plays the larger one
		assertEquals(new HashSet<String>(Arrays.asList("25/22 13/9")), moves(board(1, 25, 1, 13, 2, 21, -2, 18, -2), 4, 3));
		// Player -1 enters from 0; with its entry point blocked, nothing can move
		for (String m : moves(board(-1, 0, -1, 12, -5, 24, 2), 4, 2))
			assertTrue(m, m.startsWith("0/"));
		assertEquals(0, moves(board(-1, 0, -1, 12, -5, 3, 2), 3, 3).size());
	}

	@Test
	public void bothDiceArePlayedWhenPossible() {
		// 6 first blocks the 5 (8 is closed), but 5 first then 6 plays both
		assertEquals(new HashSet<String>(Arrays.asList("20/15 15/9")), moves(board(1, 20, 1, 14, -2, 9, 0, 8, -2), 6, 5));
		// A double plays four steps when it can
		for (String m : moves(board(1, 13, 2, 6, 2), 2, 2))
			assertEquals(m, 4, m.split(" ").length);
	}

	@Test
	public void onlyTheLargerDieWhenOneDieCanBePlayed() {
		// Either die alone, but never both: the 6 must be played
		assertEquals(new HashSet<String>(Arrays.asList("20/14")), moves(board(1, 20, 1, 9, -2), 6, 5));
		assertEquals(new HashSet<String>(Arrays.asList("5/11")), moves(board(-1, 5, -1, 16, 2), 5, 6));
		// The 2 cannot bear off from 24 while 20 and 21 hold checkers: either 1 stays
		assertEquals(new HashSet<String>(Arrays.asList("20/21", "24/0")),
				moves(board(-1, 20, -3, 21, -5, 24, -7, 22, 2, 23, 2), 2, 1));
	}

	@Test
	public void aCheckerEnteringHomeBlocksBearingOffNearerOnes() {
		// 17/19 with the 2 leaves that checker farthest back: the 5 cannot bear off from 22
		for (String m : moves(board(-1, 17, -1, 22, -14), 5, 2))
			assertFalse(m, m.endsWith("/0"));
	}

	@Test
	public void eachPositionIsKeptOnce() {
		// Opening 2-1: 13/11 11/10 and 13/12 12/10 reach the same position; moves() checks each
		// position is there once
		assertEquals(15, moves(new Board(), 2, 1).size());
		assertEquals(42, moves(new Board(), 1, 1).size());
	}
}
