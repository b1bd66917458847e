package RalreTec.ai;

import RalreTec.Game;
import RalreTec.RalreTec_2;
import RalreTec.board.Board;
import RalreTec.board.Move;
import RalreTec.board.Player;
import RalreTec.board.ValidMovesVector;
import RalreTec.graphics.BgCanvas;

import java.util.Random;

/**
 * The computer player. It plays as player -1 (o, White) and evaluates positions with the contact
 * and race networks.
 */
public class BgLightPlayer extends Player {

	/**
	 * The equity of the move the last getBestMove chose, without the level's noise.
	 */
	public static long bestMoveEval;

	// Loaded once, by the first computer player
	private static BgLightNeuralNet contact, race;

	private static final Random random = new Random();

	private final Equity e = new Equity();

	public BgLightPlayer() {
		if (contact == null) {
			contact = new BgLightNeuralNet("/data/contact");
			race = new BgLightNeuralNet("/data/race");
		}
	}

	/**
	 * Turns probabilities to the other side's view.
	 */
	private static long[] flip(long[] p) {
		return new long[] { ONE - p[0], p[3], p[4], p[1], p[2] };
	}

	/**
	 * Evaluates the position just after b.getMovingPlayer() moved, with the other side on roll.
	 *
	 * @return win, win gammon, win backgammon, lose gammon, lose backgammon for player -1
	 */
	public long[] evaluate(Board b) {
		byte winner = b.checkForWinner();
		if (winner != -1) {
			// Player 1's results are 3..5, player -1's 0..2
			return winner >= Board.outputWin
					? new long[] { 0, 0, 0, winner >= Board.outputWinGammon ? ONE : 0, winner == Board.outputWinBackgammon ? ONE : 0 }
					: new long[] { ONE, winner <= Board.outputLooseGammon ? ONE : 0, winner == Board.outputLooseBackgammon ? ONE : 0, 0, 0 };
		}
		// 100 inputs for the side that just moved, then 100 for the side on roll. Each side has
		// a slot of 4 inputs for each of its points, counted from its home, and one for its bar.
		long[] input = new long[200];
		byte player = b.getMovingPlayer();
		for (int side = 0; side < 2; side++) {
			for (int k = 0; k < 25; k++) {
				int n = b.getCheckers(k == 24 ? (player == 1 ? 25 : 0) : (player == 1 ? k + 1 : 24 - k)) * player;
				if (n > 0) {
					int i = side * 100 + k * 4;
					input[i] = k == 24 || n == 1 ? ONE : 0;
					input[i + 1] = n >= 2 && (k == 24 || n == 2) ? ONE : 0;
					input[i + 2] = n >= 3 ? ONE : 0;
					input[i + 3] = n > 3 ? (n - 3) * ONE / 2 : 0;
				}
			}
			player = (byte) -player;
		}
		long[] p = (b.isRace() ? race : contact).evaluate(input);
		// The network answers for the side on roll
		return b.getMovingPlayer() == 1 ? new long[] { p[0], p[1], p[2], p[3], p[4] } : flip(p);
	}

	/**
	 * Evaluates b with side on roll, from player -1's view.
	 */
	private long[] evaluateOnRoll(Board b, byte side) {
		Board tmp = new Board(b);
		tmp.setMovingPlayer((byte) -side);
		return evaluate(tmp);
	}

	/**
	 * The equity of probs at g's score and cube, for the side whose view probs are from.
	 */
	public long equity(Game g, long[] probs, boolean xOnPlay) {
		e.set(g.xAway, g.oAway, g.cube, g.xOwns, g.isCrawford);
		return e.mwc(probs, xOnPlay);
	}

	/**
	 * Chooses player -1's move in g.
	 *
	 * @param moves the legal moves
	 * @param g the game
	 * @param weaken whether RalreTec_2.aiLevel may make the choice worse than the best
	 * @return the move with the greatest equity, or null if there is none
	 */
	public Move getBestMove(ValidMovesVector moves, Game g, boolean weaken) {
		// Easy and Medium add noise to each candidate's equity, Easy the more
		long noise = !weaken ? 0 : RalreTec_2.aiLevel == 0 ? ONE >> 2 : RalreTec_2.aiLevel == 1 ? ONE >> 4 : 0;
		Move best = null;
		long bestScore = Long.MIN_VALUE;
		Board tmp = new Board(g.board);
		int size = moves.size();
		for (int i = 0; i < size; i++) {
			Move m = moves.elementAt(i);
			tmp.copy(g.board);
			tmp.makeMove(m, false);
			long eq = equity(g, evaluate(tmp), false);
			long score = noise == 0 ? eq : eq + random.nextInt() % noise;
			if (score > bestScore) {
				bestScore = score;
				bestMoveEval = eq;
				best = m;
			}
			BgCanvas.setProgress((byte) (100 * (i + 1) / size));
		}
		BgCanvas.setProgress((byte) -1);
		return best;
	}

	/**
	 * Plays the turn on a thread of its own, so the screen paints while it thinks.
	 */
	public void getMove(final boolean mayDouble, final Game g, Board previousBoard, Move previousMove) {
		new Thread() {
			public void run() {
				if (mayDouble) {
					DoubleAnalyze d = new DoubleAnalyze();
					d.analyze(d, evaluateOnRoll(g.board, (byte) -1), g.board, false, g);
					if (d.actionDouble) {
						Game.playerDoubles();
						return;
					}
				}
				BgCanvas.setMove(g.dices);
				Move m = getBestMove(g.board.getValidMoves(g.dices), g, true);
				if (m == null)
					m = new Move();
				if (RalreTec_2.animate)
					BgCanvas.animateMove(g.board, m);
				Game.moveMade(m);
			}
		}.start();
	}

	/**
	 * The doubler, player 1, is on roll in b; probabilities go to DoubleAnalyze from its view.
	 */
	public void takeDouble(Board b, Game g) {
		DoubleAnalyze d = new DoubleAnalyze();
		d.analyze(d, flip(evaluateOnRoll(b, (byte) 1)), b, true, g);
		Game.onDouble(d.actionTake);
	}

	/**
	 * Player 1, on roll in b, resigns. Accepts when winning the resigned way is worth at least the
	 * position.
	 */
	public void takeResign(Board b, Game g, byte resignLevel) {
		long[] resigned = { ONE, resignLevel >= 2 ? ONE : 0, resignLevel == 3 ? ONE : 0, 0, 0 };
		Game.onResign(equity(g, resigned, false) >= equity(g, evaluateOnRoll(b, (byte) 1), false), resignLevel);
	}
}
