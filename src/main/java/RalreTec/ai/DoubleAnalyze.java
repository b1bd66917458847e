/*
 * Turns network win and gammon probabilities into a cube decision. analyze picks the away scores
 * of the player on roll and of the opponent. cubefulEquity0 then derives gammon ratios and Equity
 * lines. mwcStatic computes no-double, double-take and double-drop equities and stores them,
 * mapped onto the 0..ONE scale, in result. setDecision compares those three stored values to set
 * actionTake and actionDouble.
 */
package RalreTec.ai;

import RalreTec.Game;
import RalreTec.board.Board;

// Performs evaluation of cube options
public class DoubleAnalyze {
	private static final byte BASE = 22;
	private static final long ONE = 1 << BASE;

	private static final long pipDivisor = 68451041L;

	// cube ownership weight
	private static final long ownedWeight = ONE * 7 / 10;

	// cube centering weight
	private static final long centeredWeight = ONE * 13 / 20;

	protected boolean actionDouble;
	protected boolean actionTake;

	private long matchProbNoDouble;
	private long matchProbDoubleTake;
	private long matchProbDoubleDrop;

//----------

	protected static long roundFloat(long f) {
		long factor = 10000;
		return ((f * factor) >> BASE << BASE) / factor;
	}

//----------

	static long estimateNR(Board b) {
		int xpip = 0;
		int opip = 0;
		for (byte i = 1; i < 25; ++i) {
			opip += i * Math.max(b.getCheckers(i), 0);
			xpip += i * Math.min(b.getCheckers(25 - i), 0);
		}
		opip += 25 * b.getCheckers(25);
		xpip += 25 * b.getCheckers(0);
		xpip <<= 1;
		opip <<= 1;
		// Checkers on each side's five lowest points add 5 down to 1 extra per checker, so crowded
		// low points count more.
		for (byte i = 0; i < 5; ++i) {
			opip += Math.max(b.getCheckers(i + 1), 0) * (5 - i);
			xpip += Math.min(b.getCheckers(24 - i), 0) * (5 - i);
		}
		// xpip is negative; the result is a number of rolls on the ONE scale.
		return ((long) Math.min(-xpip, opip) << BASE << BASE) / pipDivisor;
	}

	/**
	 * Returns ownedWeight for non-race positions and ONE when the loss term is zero.
	 */
	private static long positionFdt(byte xAway, byte oAway, byte cube, long xgr, long ogr, Board b) {
		// uses positions pip count and race equities at different scores to estimate opportunity to improve position
		long l = ownedWeight;
		if (b.isRace()) {
			Equity c = new Equity();
			Equity d = new Equity();
			c.get(c, d, oAway, xAway, (short) (cube << 1), ogr, xgr);
			long lp = Math.min(c.xLow, d.xLow);
			long gain = d.yHigh - c.yHigh;
			long lose = c.e(lp) - d.e(lp);
			if (lose != 0) {
				// Plain long division, so the ratio is truncated to a whole number; 0 makes l
				// zero, and 1 makes the factor (1 << 1 << 22) / 2 = ONE.
				long insentive = gain / lose;
				long magic = 254418L;
				l = (magic * estimateNR(b)) >> BASE;
				l *= ((insentive << 1 << BASE) / (insentive + 1));
				l >>= BASE;
			} else {
				l = ONE;
			}
		}
		return l;
	}

	/**
	 * Builds each equity by linear interpolation at xWins along Equity lines, extending a line to
	 * the end points when xWins lies outside it.
	 */
	private static long mwcStatic(Equity e, Equity ed, long xWins, long xgr, long ogr, byte cube, byte xAway, byte oAway, long cubeLife, Board board, DoubleAnalyze result) {
		// evaluate cubeful equity for x to double
		long nd;
		if (cube == 1) {
			Equity dead = new Equity();
			Equity tmp1 = new Equity();
			// At cube 1 the dead line runs from (0, equity when losing) to (ONE, equity when
			// winning).
			dead.xLow = 0;
			dead.yLow = Equity.eWhenLose(ogr, xAway, oAway, cube);
			dead.xHigh = ONE;
			dead.yHigh = Equity.eWhenWin(xgr, xAway, oAway, cube);
			// lines to d
			long ld = 0;
			if (xWins >= e.xLow) {
				tmp1.copy(dead);
				tmp1.xLow = e.xLow;
				tmp1.yLow = e.yLow;
				ld = tmp1.y(xWins);
			}
			long dl = 0;
			if (xWins <= e.xHigh) {
				tmp1.copy(dead);
				tmp1.xHigh = e.xHigh;
				tmp1.yHigh = e.yHigh;
				dl = tmp1.y(xWins);
			}
			// lines away from d
			long ll;
			if (xWins > e.xHigh) {
				tmp1.copy(dead);
				tmp1.xLow = e.xHigh;
				tmp1.yLow = e.yHigh;
				dl = ll = tmp1.y(xWins);
			} else if (xWins < e.xLow) {
				tmp1.copy(dead);
				tmp1.xHigh = e.xLow;
				tmp1.yHigh = e.yLow;
				ld = ll = tmp1.y(xWins);
			} else {
				ll = e.y(xWins);
			}
			// dead cube equity for x
			nd = ((cubeLife * ll) + (((ONE - cubeLife) >> 1) * (dl + ld))) >> BASE;
		} else {
			Equity tmp = new Equity();
			tmp.copy(e);
			tmp.xHigh = ONE;
			tmp.yHigh = Equity.eWhenWin(xgr, xAway, oAway, cube);
			long ndd = tmp.y(xWins);
			long ndl;
			if (xWins <= e.xHigh) {
				ndl = e.y(xWins);
			} else {
				tmp.xLow = e.xHigh;
				tmp.yLow = e.yHigh;
				ndl = tmp.y(xWins);
			}
			// dead cube equity for x
			long l = positionFdt(xAway, oAway, cube, xgr, ogr, board);
			nd = ((l * ndl) + ((ONE - l) * ndd)) >> BASE;
		}
		Equity tmp = new Equity();
		tmp.copy(ed);
		tmp.xLow = 0;
		// The take line starts at the loss equity for the doubled cube.
		tmp.yLow = Equity.eWhenLose(ogr, xAway, oAway, (short) (byte) (cube << 1));
		long dtd = tmp.y(xWins);
		long dtl;
		if (xWins < ed.xLow) {
			tmp.xHigh = ed.xLow;
			tmp.yHigh = ed.yLow;
			dtl = tmp.y(xWins);
		} else {
			dtl = ed.y(xWins);
		}
		nd = roundFloat(nd);
		long l = positionFdt(xAway, oAway, cube, xgr, ogr, board);
		// When xAway is at most twice the cube, only the live take line is used; otherwise it is
		// blended by l.
		long dbtk = roundFloat(xAway <= (cube << 1) ? dtl : ((l * dtl) + ((ONE - l) * dtd)) >> BASE);
		long dbdr = roundFloat(e.yHigh);

		if (result != null) {
			// Maps equity from -ONE..ONE onto 0..ONE; an equity of 0 becomes ONE/2.
			result.matchProbNoDouble = (ONE + nd) >> 1;
			result.matchProbDoubleTake = (ONE + dbtk) >> 1;
			result.matchProbDoubleDrop = (ONE + dbdr) >> 1;
		}

		// The taker picks the smaller of take and drop, and the doubler then takes the larger of
		// that and no double.
		return dbtk < dbdr ?
				Math.max(dbtk, nd) :
				Math.max(nd, dbdr);
	}

	void cubefulEquity0(DoubleAnalyze result, Board board, long[] probs, byte onPlayAway, byte opAway, byte cube) {
		long xWins = probs[0];
		long xWinsGammon = probs[1];
		long oWins = ONE - xWins;
		long oWinsGammon = probs[3];

		// Gammon share of wins on the ONE scale, or 0 with no wins; wins ONE/2 with gammons ONE/8
		// gives ONE/4.
		long oGammonRatio = oWins > 0 ? (oWinsGammon << BASE) / oWins : 0;
		long xGammonRatio = xWins > 0 ? (xWinsGammon << BASE) / xWins : 0;

		Equity e = new Equity();
		Equity ed = new Equity();
		e.get(e, ed, onPlayAway, opAway, cube, xGammonRatio, oGammonRatio);
		long cubeLife = centeredWeight;
		mwcStatic(e, ed, xWins, xGammonRatio, oGammonRatio, cube, onPlayAway, opAway, cubeLife, board, result);
	}

	private void setDecision(long[] probs) {
		// Taking is chosen when it leaves the doubler a smaller value than a drop.
		actionTake = matchProbDoubleTake < matchProbDoubleDrop;
		if (actionTake) {
			// Double Take
			actionDouble = matchProbDoubleTake >= matchProbNoDouble;
		} else {
			// (Redouble) Drop
			actionDouble = probs[1] == 0 || matchProbDoubleDrop > matchProbNoDouble;
		}
	}

	/**
	 * setDecision reads this object's fields, so the flags match this analysis only when result is
	 * this instance.
	 */
	void analyze(DoubleAnalyze result, long[] probs, Board b, boolean xOnPlay, Game g) {
		byte onPlayAway = xOnPlay ? g.xAway : g.oAway;
		byte opAway = xOnPlay ? g.oAway : g.xAway;
		cubefulEquity0(result, b, probs, onPlayAway, opAway, g.cube);
		setDecision(probs);
	}
}
