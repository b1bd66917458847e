package RalreTec.ai;

import java.io.DataInputStream;
import java.io.IOException;

public class Equity {

	protected static final byte WIN = 0;
	protected static final byte WINGAMMON = 1;
	protected static final byte WINBACKGAMMON = 2;
	protected static final byte LOSEGAMMON = 3;
	protected static final byte LOSEBACKGAMMON = 4;
	
	private static short[][] equitiesTable;
	 /**
	  * Fixed point with 22 fraction bits: ONE = 4194304 stands for 1.0. Probabilities lie in [0,
	  * ONE] and equities in [-ONE, ONE].
	  */
	 private static final byte BASE  = 22;
	   
	    private static final long ONE = 1L << BASE;

	    // do we win the match from a post-crawford score given our gammon
	    // rate and the opponent's gammon rate
	    //
	    private static long[] postProbs;

	    /**
	     * The result at n away comes from postProbs[n - 1], so n must not exceed the table length.
	     */
	    private static final long probPost( int xAway ) {
		if( xAway <= 0 ) {
		    // if xAway is negative (or zero) we've won a point and
		    // presumably lost the match
		    return ONE;
		}

		return postProbs[ xAway - 1 ];
	    }

	    private static long prob( int xAway, int oAway ) {
		if( xAway <= 0 ) {
		    // if xAway is negative (or zero) we've won a point and
		    // presumably lost the match
		    return ONE;
		} else if( oAway <= 0 ) {
		    // similar story for oAway
		    return 0;
		}

		// Table entries are in thousandths. A stored 500 becomes (500 << 22) / 1000 = 2097152,
		// half of ONE.
		return ( ( long )equitiesTable[ xAway - 1][ oAway - 1] << BASE ) / 1000;
	    }

	    // cube factors 
	    private long xCube2 = ONE;
	    /**
	     * These are the money-game defaults: a gammon is worth one more cube and a backgammon one
	     * more again. o's factors are negative because they cost x.
	     */
	    private long xCube3 = ONE;
	    private long oCube2 = - ONE;
	    private long oCube3 = - ONE;

	    // how long /do/ cube values last?
	    private static final long cubeLife = 3271557L;

	    // interpolation bounds: x is the chance to win, y the equity
	    protected long xLow;
	    protected long yLow;
	    protected long xHigh;
	    protected long yHigh;

	    private byte xAway;
	    private byte oAway;

	    /**
	     * Returns a fixed-point match equity for the side given by xOnPlay. probs holds five
	     * ONE-scaled values from the on-play side's view. Score, cube, ownership and Crawford
	     * state come from set(). When both away counts are zero, a money-game formula is used.
	     */
	    public long mwc( long[] probs, boolean xOnPlay ) {
		// probs is (x, xg, xbg, og, obg)
		long e;
		if( xAway == 0 && oAway == 0 ) {
		    // money game - use simple money game formula
		    e = probs[ 0 ] << 1;
		    e -= ONE;

		    if( xOnPlay ) {
			// A product of two ONE-scaled values stays below 2^44, so it fits in a long before the
			// shift back down.
			e += xCube2 * probs[ 1 ] >> BASE;
			e += xCube3 * probs[ 2 ] >> BASE;
			e += oCube2 * probs[ 3 ] >> BASE;
			e += oCube3 * probs[ 4 ] >> BASE;
		    } else {
			e -= oCube2 * probs[ 1 ] >> BASE;
			e -= oCube3 * probs[ 2 ] >> BASE;
			e -= xCube2 * probs[ 3 ] >> BASE;
			e -= xCube3 * probs[ 4 ] >> BASE;
		    }

		    return e;
		}

		// x's win and gammon chances are read from the other slots when o is on play.
		long xWins = xOnPlay ? probs[ 0 ] : ( ONE - probs[ 0 ] );
		long xGammons = xOnPlay ? probs[ 1 ] : probs[ 3 ];
		long oWins = ONE - xWins;
		long oGammons = ( xOnPlay ? probs[ 3 ] : probs[ 1 ] );

		// Gammon ratios are shares of wins, not of games. A zero win chance gives ratio 0 instead
		// of dividing by zero.
		long xGammonRatio = ( xWins > 0 ) ? ( ( xGammons << BASE ) / xWins ) : 0;
		long oGammonRatio = ( oWins > 0 ) ? ( ( oGammons << BASE ) / oWins ) : 0;
		
		Equity el = new Equity();
		
		if( cube == 1 || xOwns || isCrawford ) {
		    get( el, null, xAway, oAway, cube, xGammonRatio, oGammonRatio, isCrawford);
		} else {
		    // for an opponent crawford game, to find the prev
		    // equities, switch o/x and reverse and also reverse
		    // the gr / br's
		    get( el, null, oAway, xAway, cube, oGammonRatio, xGammonRatio, false);
		    el.reverse();
		}

		// el now contains the low, low, high and high on player to
		// win, bounds on equities in el.yl and el.yh
		//

		/* 
		 * This is a little hairy, some explanations.
		 *
		 * First, cop out to the simple money game case.
		 */

		// the fact that e prob an accurate field means we can treat
		// this as a cube = 2 situation
		//
		short eCube = ( ( cube == 1 ) &&
		    ( ( xAway == 1 ) || ( oAway == 1 ) ) && !isCrawford ) ? ( short )2 : ( short )cube;

		/*
		 * Unlike the money game, each of the scores during the match have
		 * potential upsides or downsides based on a more symmetric
		 * consideration of player 1 or player 2 getting gammoned or backgammoned.
		 * Taking player 1 backgammoned as an example,
		 * we can keep all of the probabilities the same (you have to win
		 * g and gb's to get back the gammons and win's u took to get to this
		 * position in the first place) but consider that this is a 3 point
		 * swing that might or might not be achievable.
		 *
		 * This feasability analysis makes the hairy bit.
		 */

		// ratio of xBackgammons to xGammons
		//
		long xBGammons = ( xOnPlay ? probs[ 2 ] : probs[ 4 ] );
		// Backgammons as a share of gammons, turned back into a share of wins. For example, a
		// gammon ratio of ONE/2 and a backgammon ratio of ONE/4 give xbg = ONE/8.
		long xbgr = ( xGammons > 0 ) ? ( ( xBGammons << BASE ) / xGammons ) : 0;
		long xbg = ( xbgr * xGammonRatio ) >> BASE;

		// o wins = 1 - x wins ...
		long oBGammons = ( xOnPlay ? probs[ 4 ] : probs[ 2 ] );
		long obgr = ( oGammons > 0 ) ? ( ( oBGammons << BASE ) / oGammons ) : 0;
		long obg = ( obgr * oGammonRatio ) >> BASE;

		// x total swing differential is minus b's:
		long hdif = ( ( oAway > 1 ) ?
			( value( xAway - 3 * eCube, oAway ) - value( xAway - ( eCube << 1 ), oAway ) ) :
			( ePost( xAway - 3 * eCube ) - ePost( xAway - ( eCube << 1 ) ) ) );
		// The upper bound gains the extra swing a backgammon would bring, weighted by how often x
		// backgammons.
		el.yHigh += ( xbg * hdif ) >> BASE;
		// (implied) rationale: there exists some probability that are patient will pan out
		//
		//
		// hdif could be negative if we allow our full swing - (g win) swing on g's ... this
		// has to more than pay off our p that isn't certain during the gammon point.
		//
		// this is actually taken care of further on in the algorithm, but it's screwy to suggest
		// that we will ever have a potential eHigh swing less than the simple win event ...
		if( el.yHigh > ONE ) {
		    el.yHigh = ONE;
		}

		// o's worst swing differential
		//
		long ldif = ( ( xAway > 1 ) ?
			( value( xAway, oAway - 3 * eCube ) - value( xAway, oAway - ( eCube << 1 ) ) ) :
			( - ( ( ePost( oAway - 3 * eCube ) - ePost( oAway - ( eCube << 1 ) ) ) ) ) );
		// The lower bound is moved the same way by o's backgammon share.
		el.yLow += ( obg * ldif ) >> BASE;
		// hdif is now paying off o's backgammon if they win and ldif is paying off x's
		// requisite mustering of winning to earn our backgammon win
		//
		// this goes w/ explaination above about hdif negative screwyness
		//
		if( el.yLow < - ONE ) {
		    el.yLow = - ONE;
		}

		// This snapshot is taken after the backgammon adjustment and before the window below is
		// moved.
		Equity dead = new Equity();
		dead.copy( el ); // need to do this for dead cube calcs later

		// el now contains the low, low, high, high 
		//
		// we need to keep track of rational equities for when:
		//
		// we win any/all gammons
		// we win all but backgammons
		// we win or lose the game
		// 
		// with subtlety: 
		// if we have no hope of collecting a g or b, we still need to consider
		// them exclusively since we can get to e of winning on g to e of winning
		// on b by simply double/take without a change in g's (or b's)
		//
		// so, for a low on a win and a high on a win:
		//
		// first the equity to win any gammon
		//   el.yLow, rationalized to be meaningful
		// then those on a lose
		//   el.yHigh, rationalized
		      
		if( xWins  > el.xHigh ) {
		    // xWins lies above the window, so the window slides up: the old high becomes the low
		    // and the new high is a certain win. After either branch, xWins falls inside [xLow,
		    // xHigh].
		    el.xLow = el.xHigh;
		    el.yLow = el.yHigh;
		    el.xHigh = ONE;
		    el.yHigh = eWhenWin( xGammonRatio, 
			                           xbgr,
				                   xAway, oAway,
				                   eCube );
		} else if( xWins  < el.xLow ) {
		    el.xHigh = el.xLow;
		    el.yHigh = el.yLow;
		    el.xLow = 0;
		    el.yLow = eWhenLose( oGammonRatio,
			                           obgr,
				                   xAway, oAway,
				                   eCube );
		}

		// w/ the distributions in hand
		// this value is the cubeless equity

		long ed; long dyh; long dyl;
		

		// This is the cubeless equity, read off the straight line between the two bounds.
		long elv = el.y( xWins );

		// now if this is near the end of the match, play at ce

		// now, take into account the live cube
		// and compute the live cube equity as well
		//

		if( ( xAway == 1 ) || ( oAway == 1 ) ) {
		    // if we or our opponent only needs a point, our equity
		    // by any reasonable measure is ce
		    //
		    ed = elv;
		} else {
		    // equity when opponent wins
		    // using ce for these give us more freedom in el but
		    // we need them to compute full ed/this
		    //
		    dyh = ( ( el.xHigh == ONE ) ? el.yHigh :
			    eWhenWin( xGammonRatio, xbgr,
				xAway, oAway, cube ) );
		    dyl = ( ( el.xLow == 0 ) ? el.yLow : 
			    eWhenLose( oGammonRatio, obgr,
				xAway, oAway, cube ) );
		    if( cube == 1 ) {
			// as discussed above, we can have either frisky centered upside on
			// a dead cube or ce
			if( xWins > dead.xHigh ) {
			    dead.xHigh = ONE;
			    dead.yHigh = dyh;
			    // The dead-cube equity and the cubeless equity are averaged.
			    ed = ( dead.y( xWins ) + elv ) >> 1;
			} else if( xWins < dead.xLow ) {
			    dead.xLow = 0;
			    dead.yLow = dyl;
			    ed = ( dead.y( xWins ) + elv ) >> 1;
			} else {
			    // note that dead is how we compute elv BUT we rent it back
			    // dead.y(xWins) is then the deal equity (ed)
			    // and the true e'equity' ed as gained by double
			    // taking is then el.y(xWins)
			    //
			    dead.xLow = 0;
			    dead.yLow = dyl;
			    ed = dead.y(xWins);
			    // From here dead and el are the same object, so the next two lines also change el.
			    // elv was already taken from it.
			    dead = el; // note reference overwrite
			    dead.xHigh = ONE;
			    dead.yHigh = dyh;
			    ed += dead.y(xWins);
			    ed >>= 1;
			}
		    } else {
			// cube turned where both players have backup freedom
			// down to cl
			if( xOwns ) {
			    el.xHigh = ONE;
			    el.yHigh = dyh;
			} else {
			    el.xLow = 0;
			    el.yLow = dyl;
			}
			ed = el.y(xWins);
		    }
		}

		// now smooth in live cube life property,
		// weighting the cubeless equity and the cube equity

		long e1 = ( ( cubeLife * elv ) + ( ( ONE - cubeLife ) * ed ) ) >> BASE;

		// e1 weights elv by cubeLife / ONE and ed by the rest. The sign flip returns the result to
		// the on-play side's view.
		return( xOnPlay ? e1 : - e1);
	    }

	    // cube/probs and resulting equities
	    // 
	    // warning: xg notation has gammon ratio appended, namely
	    //
	    // double xg   paying    optimal mwc     optimal    in words:
	    //                       when          decision
	    // -------------------------------------------------------------------------------
	    //
	    // 1              1         xw<0%          take         
	    // 1              1         xw=100%        n/a                if we have no prob of
	    //                                                          losing our gammons, they
	    //                                                          have no equity from holding
	    //                                                          onto their cube
	    // 1              2         xw*xg=100%     n/a                if we have a sure thing
	    //						       	       	  gammon, they don't get the benefit
	    //						       		  of our taking the extra gammon
	    // 2              1         xw*xg=0%       pass               meaning they pass to accept
	    // 2              2         xw*xg=50%      n/a
	    //
	    // also worth noting is the concept of shaving in residual live cube
	    // overlap in the course of computing cube outcomes
	    // thisp p insures that we don't go where no conceivable backup feasibility exists
	    // 
	    private static void getPre( Equity now, Equity doubled, int xAway, int oAway, 
		    short cube, boolean xOwns, long xGammonRatio, long oGammonRatio) {

		// With a centred cube, both the doubled and the redoubled lines are evaluated. Each
		// recursive call doubles the cube until it reaches one side's away count, which ends the
		// recursion.
		if( cube == 1 ) {
		    // this is the extreme cases
		    // "doubled" first
		    long xdrop;  long xl; long xh; 
		    long odrop; 
		    getPre( now, null, xAway, oAway,
			    ( short )( cube << 1 ), true, xGammonRatio, oGammonRatio);
		    xdrop = value( xAway, oAway - cube );
		    // Inverting the line gives the win chance at which x's equity equals the equity of
		    // dropping. This becomes the low end of the window.
		    xl = now.x( xdrop );
		    // now take
		    getPre( now, null, xAway, oAway,
			    ( short )( cube << 1 ), false, xGammonRatio, oGammonRatio );
		    odrop = value( xAway - cube, oAway );
		    xh = now.x( odrop );
		    // all of the equity when we have no cube is predicated on
		    // an outside block of cl/h equities
		    //
		    // this cl factor is simply
		    //
		    // 1 - odrop(cube) with the biasing toward or away from
		    // center based on advantage
		    // this would seem to make this false: that half one game
		    // is worth the scaling of mwc and the center equity would be
		    // claim(cube)
		    // 
		    // clearly it should be spread about center, however, and that is
		    // simply 1.5 - odrop and odrop - .5 respectively
		    //

		    if( doubled != null ) {
			// copy into double before evaulating "take" for diagnostic values
			doubled.copy( now );
		    }

		    now.xLow = xl;
		    now.yLow = xdrop;

		    now.xHigh = xh;
		    now.yHigh = odrop;

		} else if( xOwns ) {
		    // Once the cube reaches x's away count, any x win ends the match, so the high bound is
		    // fixed at ONE.
		    if( xAway <= cube ) {
			// modify for a lost position
			//
			// for example
			//
			// xa 2 oa 2
			// cube 4 x go
			//
			// here we have an unachivable (given conceded centered turds)
			// high but clearly do have our fancy definition of el
			// because we owe our opponent 4 points
			// (if we get more than .5 g and no b's at our chance of ever
			// getting to 1 - dead(4) winnings is absolute zero we should double
			// rather than get redoubled(ce - (dead(4)) owing 4 points)
			//
			// using the above definition of el wonks
			//
			// note that as the cube doubles for this c'ed xAway <= cube (bc)
			// there exists some turd at which any schmegg should be able to
			// double us in their wallet
			//

			// can't win anything
			now.xHigh = ONE;
			now.yHigh = ONE;

			if( doubled != null ) {
			    // but hypothetically, we'd get the upition of swingability
			    doubled.xHigh = ONE;
			    doubled.yHigh = ONE;
			    // down sized by our lack of money
			    doubled.xLow = 0L;
			    doubled.yLow = eqWhenLose( oGammonRatio, 
				                              xAway, oAway,
				                              ( short )( cube << 2 ) );
			}
		    } else { 
			// xa > gd
			//
			getPre( now, null, xAway, oAway,
				( short )( cube << 1 ), !xOwns, xGammonRatio, oGammonRatio );
			long edrop = value( xAway - cube, oAway );
			// The redouble point is where the equity of the doubled cube matches the equity of the
			// opponent passing.
			long rdp = now.x( edrop );
			if( doubled != null ) {
			    doubled.copy( now );
			}
			now.yHigh = edrop;
			now.xHigh = rdp;

		    }

		    // all upside stories end the same
		    now.yLow = eqWhenLose( oGammonRatio, 
			                          xAway, oAway,
			                              cube );
		    now.xLow = 0L;
		} else {
		    // !xOwns = cod = opp turned

		    long rdp;
		    long edrop;
		    if( oAway <= cube ) {
			now.xLow = 0L;
			now.yLow = ( -ONE );

			if( doubled != null  ) {
			    doubled.xLow = 0L;
			    doubled.yLow = ( -ONE );

			    // we win regardless but wait there's more!
			    // we can turn ce the bg that we would never get
			    // as well as keeping the extra cube owning game probability
			    // intact
			    doubled.xHigh = ONE;
			    doubled.yHigh =
				eqWhenWin( xGammonRatio, 
					      xAway, oAway,
					      ( short )( cube << 2 ) );
			}

		    } else {
			// upside of xg --
			// possess the cube in the face of our opponent turning
			// nice hack: this uniquely refs only when oAway > cd since
			// obviously oAway > oAway - cd
			getPre( now, null,
				xAway, oAway,
				( short )( cube << 1 ), !xOwns, xGammonRatio, oGammonRatio );
			edrop = value( xAway, oAway - cube );
			// This mirrors the owned case: the low end becomes the point where x's redouble equity
			// equals the pass.
			rdp = now.x( edrop );

			if( doubled != null  ) {
			    doubled.copy( now );
			}
			now.xLow = rdp;
			now.yLow = edrop;
		    } 

		    // lose -- getting turned, the rdp clock is another ride altogether

		    now.xHigh = ONE;
		    now.yHigh = eqWhenWin( xGammonRatio, 
			                          xAway, oAway,
			                          cube );
		}


	    }


	    /**
	     * Fills now, and doubled when it is non-null, with the window for this score. Both sides
	     * more than 1 away goes through getPre with xOwns always true.
	     */
	    void get( Equity now, Equity doubled,
		int xAway, int oAway, 
		short cube, long xGammonRatio, long oGammonRatio) {

		// Both players at 1 away means one game decides the match, so the window is the full range
		// from -ONE to ONE.
		if( xAway > 1 && 
		    oAway > 1 ) {
		    // this is the big turd
		    getPre( now, doubled,
			xAway, oAway,
			cube, true, xGammonRatio, oGammonRatio);
		} else if( xAway == 1 && oAway == 1 ) {
		    // dance

		    // either guy doubles, other takes postcrawford cube

		    // same in any cube situation
		    now.xHigh = ONE;
		    now.yHigh = ONE;

		    now.xLow = 0;
		    now.yLow = ( - ONE);

		    if( doubled != null ) {
			doubled.copy( now );
		    }
		} else {
		    // here we have postcrawford play just like the money game

		    if( cube == 1 ) {
			// either guy has cube
			// trading closing away clock drop/redoubles ridin' on rdp

			int away = ( ( xAway == 1 ) ? oAway : xAway ); 
			long gr = ( ( xAway == 1 ) ? oGammonRatio : xGammonRatio ); 
			long odrop;  long xh;
			// opp doubles
			now.xLow = 0;
			// none
			now.yLow = ( -ONE );


			now.xHigh = ONE;
			now.yHigh = eWhenWinPost( gr, away, ( short )( cube << 1 ) );

			// we redouble them
			// ensure our rdp is centered
			//
			odrop = ePost( away - cube );
			// compute rdp
			xh = now.x( odrop );

			if( doubled != null ) {
			    doubled.copy( now );
			}
			now.xHigh = xh;
			now.yHigh = odrop;

			// now handle what happens when they beat post crawford

			if( xAway == 1 ) {
			    // we want before cube vals
			    now.reverse();
			    if( doubled != null ) {
				doubled.reverse();
			    }
			}
		    } else  if( oAway == 1 ) {
			// only live cube value
			//
			// first double us then take, depending on which is the
			// ultimate takeaway, we make v
			now.xLow = 0L;
			now.yLow = ( - ONE);

			now.xHigh = ONE;
			now.yHigh = eWhenWinPost( xGammonRatio, xAway, ( short )( cube << 1 ) );

			if( doubled!= null ) {
			    doubled.copy( now );
			}
		    } else {
			// either player can have the cube
			// 3 different ways the game can end when cube turns are
			// considered run post crawford
			//
			// no gammons -- eliminate guaranteed xc possibility
			// x gammons -- level up/max
			// o gammons -- drop near 0 on gd'n centered upside upside
			//

			now.xHigh = ONE;
			now.yHigh = ONE;

			// when we get gammoned, don't slip more than one more from
			// opps post clock or piggy bob win

			now.xLow = 0;
			now.yLow  = ( - eWhenWinPost( oGammonRatio, oAway, cube ) );

			if( doubled != null ) {
			    doubled.copy( now );

			    // if we opt to slide, drop centeredly
			    doubled.yLow  = 
				( - eWhenWinPost( oGammonRatio, oAway, ( short )( cube << 2 ) ) );
			}
		    }
		}
	    }

		/**
		 * In a Crawford game the cube is not modelled: the window comes straight from the gammon
		 * rate of the side that is not 1 away.
		 */
		public void get( Equity now, Equity doubled,
		int xAway, int oAway, 
		short cube, long xGammonRatio, long oGammonRatio, boolean crawfordGame ) {

		if( !crawfordGame ) {

		    get( now, doubled,
			 xAway, oAway,
			 cube, 
			 xGammonRatio, oGammonRatio);

		} else {

		    // When x is the side at 1 away, the window is built from o's view and then flipped.
		    if( xAway == 1 ) {
			getCrawfordEq( now, 
				       oAway, oGammonRatio);
			now.reverse();
		    } else {
			getCrawfordEq( now, 
				       xAway, xGammonRatio);
		    }

		    if( doubled != null ) {
			doubled.copy( now );
		    }
		}
	    }


	    /*
	     * at crawford, generate equity using the gammon rate like last time
	     */
		private void getCrawfordEq( Equity now, 
			int away, long gammonRatio) {

		    // A loss ends the match, so the low bound is -ONE.
		    now.xLow = 0L;
		    now.yLow = ( - ONE);

		    now.xHigh = ONE;
		    now.yHigh = eWhenWinPost( gammonRatio, away, ( short )1 );
	     }

	    // utilities to compute values on score axes


	    private static long value( int xAway, int oAway ) {
		// Maps a win chance to an equity as 2p - ONE. For example, p = ONE/4 gives -2097152.
		return ( ( prob( xAway, oAway ) << 1 ) - ONE );
	    }

	    private static long ePost( int away ) {
		return ( ( probPost( away ) << 1 ) - ONE );
	    }

			private static long eWhenWinPost( long xGammonRatio,
					int xAway, short cube ) {
		// get e when we win
		// we don't know which gammon/backgammon events will transpire

		// hence, the upside equities are the probabilities at which gammons, backgammons and
		// simple wins occur times their post clock values
		// no need to do something symmetric on eq, either g's or b's in the backup

			long e1 = ePost( xAway - cube );
			// Mixes a single win and a gammon win by the gammon ratio. For example, a ratio of
			// ONE/4 gives 3/4 of e1 plus 1/4 of e2.
			long e2 = ePost( xAway - ( cube << 1 ) );

			return ( ( ( ONE - xGammonRatio ) * e1  ) +
					( xGammonRatio * e2  ) ) >> BASE;
	    }

			/**
			 * This is the same mix as above, using two-sided scores.
			 */
			private static long eqWhenWin( long xGammonRatio,
					int xAway, int oAway,
					short cube ) {
		// get e when we win
		// we don't know which gammon/backgammon events will transpire

		// hence, the upside equities are the probabilities at which gammons, backgammons and
		// simple wins occur times their post clock values
		// no need to do something symmetric on eq, either g's or b's in the backup

			return ( ( ( ONE - xGammonRatio ) * value( xAway - cube, oAway ) ) +
					( xGammonRatio * value( xAway - ( cube << 1 ), oAway ) ) ) >> BASE;
	    }

	    /**
	     * If x is 1 away, any win takes the match. If o is 1 away, the post-Crawford table is used
	     * instead.
	     */
	    private long eWhenWin( long xGammonRatio,
		    long xBGammonRatio,
		    byte xAway, byte oAway,
		    short cube ) { 
		if( xAway == 1 ) {
		    return ONE;
		}
		if( oAway == 1 ) {
		    return eWhenWinPost( xGammonRatio, xBGammonRatio, xAway, cube ); 
		}

		long a = ( ( ONE - xGammonRatio ) *
			       value( xAway - cube, oAway ) );
		long b = xGammonRatio * ( ( ( ONE - xBGammonRatio ) *
			       value( xAway - ( cube << 1 ), oAway ) ) >> BASE );
		long c = xGammonRatio * ( ( xBGammonRatio * value( xAway - ( cube * 3 ), oAway ) ) >> BASE );
		return ( a + b + c ) >> BASE;
	    }

			private static long eWhenWinPost( long xGammonRatio,
					long xBGammonRatio,
		    int xAway,
		    short cube ) {
		

		// g'd during post clock is simply three pass to win post
		long e1 = ePost( xAway - cube );
		long e2 = ePost( xAway - ( cube << 1 ) );
		long e3 = ePost( xAway - ( cube * 3 ) );

		return ( ( ( ONE - xGammonRatio ) * e1 ) +
				( xGammonRatio * ( ( ( ( ( ONE - xBGammonRatio ) * e2 ) ) +
					( xBGammonRatio * e3 ) ) >> BASE ) ) ) >> BASE;
	    }

	    private long eWhenLose( long oGammonRatio,
		    long oBGammonRatio,
		    byte xAway, byte oAway,
		    short cube ) { 
		if( oAway == 1 ) {
		    return -ONE;
		}
		if( xAway == 1 ) {
		    return ( -eWhenWinPost( oGammonRatio, oBGammonRatio, oAway, cube ) );
		}

		return ( ( ( ( ONE - oGammonRatio ) * value( xAway, oAway - cube ) ) ) +
			( oGammonRatio * ( ( ( ( ONE - oBGammonRatio ) * value( xAway, oAway - ( cube << 1 ) ) ) +
					   oBGammonRatio * value( xAway, oAway - ( cube * 3 ) ) ) >> BASE ) ) ) >> BASE;
	    }


	    protected static final long eWhenLose( long oGammonRatio,
		    byte xAway, byte oAway,
		    short cube ) { 
		if( oAway == 1 ) {
		    return -ONE;
		}
		if( xAway == 1 ) {
		    return ( -eWhenWinPost( oGammonRatio, oAway, cube ) );
		}

		return eqWhenLose( oGammonRatio, xAway, oAway, cube );
	    }

	    protected static final long eWhenWin( long xGammonRatio,
		    byte xAway, byte oAway,
		    byte cube ) { 
		if( xAway == 1 ) {
		    return ONE;
		}

		if( oAway == 1 ) {
		    return eWhenWinPost( xGammonRatio, xAway, cube );
		}

		return eqWhenWin( xGammonRatio, xAway, oAway, cube );
	    }


	    /**
	     * This is the loss-side mix of a single loss and a gammon loss by o's gammon ratio, seen
	     * from x.
	     */
	    private static long eqWhenLose( long oGammonRatio,
		    int xAway, int oAway,
		    short cube ) {
		return( ( ( ( ONE - oGammonRatio ) * value( xAway, oAway - cube ) ) +
			  ( oGammonRatio * value( xAway, oAway - ( cube << 1 ) ) ) ) >> BASE );
	    }

	    /**
	     * Copies the four bounds by value, so later changes to source do not reach this object.
	     */
	    void copy( Equity source ) {
		xLow = source.xLow;
		yLow = source.yLow;
		xHigh = source.xHigh;
		yHigh = source.yHigh;
	    }

	    /**
	     * Linear interpolation on the window. It requires xHigh != xLow.
	     */
	    protected long y( long x ) {
		return yLow + ( ( ( yHigh - yLow ) * ( x - xLow ) ) / 
			( xHigh - xLow ) );
	    }

	    /**
	     * This is the inverse of y(). It requires yHigh != yLow.
	     */
	    protected long x( long y ) {
		return xLow + 
		    ( ( ( y - yLow ) * ( xHigh - xLow ) ) /
		      ( yHigh - yLow ) );
	    }

	    /**
	     * Like y(), but clamped to the end values outside the window.
	     */
	    protected long e( long x ) {
		if( x <= xLow ) {
		    return yLow;
		} else if( x >= xHigh ) {
		    return yHigh;
		} else {
		    return( y( x ) );
		}
	    }

	    /**
	     * Gives the position of x inside the window on the ONE scale: a point midway between xLow
	     * and xHigh gives ONE/2.
	     */
	    long r( long x ) {
		return  ( ( ( x - xLow ) << BASE ) / ( xHigh - xLow ) );
	    }

	    /**
	     * Seen from the other side, a win chance x becomes ONE - x and an equity y becomes -y. The
	     * bounds are swapped so that low stays below high.
	     */
	    void reverse() {
		// make the gamespace from the other person's view
		long xl = xLow;
		xLow = ONE - xHigh;
		xHigh = ONE - xl;

		xl = yLow;
		yLow = - yHigh;
		yHigh = - xl;
	    }

	    private boolean xOwns, isCrawford;
		private byte cube = 1;
	

	    static {
	    	
	    	// The resource is read from the classpath root. It holds two shorts giving the table
	    	// dimensions, followed by the entries row by row, with rows indexed by x away - 1.
	    	DataInputStream dis = new DataInputStream(Equity.class.getResourceAsStream("/data/equities"));
			try {
				short length = dis.readShort();
				short nextLength = dis.readShort();
				Equity.equitiesTable = new short[length][nextLength];
				for(int i = 0; i < length; i++)
					    for(int j = 0; j < nextLength; j++)
					    	Equity.equitiesTable[i][j] = dis.readShort();
				dis.close();
			} catch (IOException e) { }
				
	    	// probPost(n) reads index n - 1. Entries are on the same ONE scale as the rest of the
	    	// class.
	    	postProbs = new long[] { 
				
				   2097152,   2034190,            
				   1340080,   1267995	,            
				    794211,    735578	,            
				    476846,    438998	,            
				    282685,    258340	,            
				    167280,    154518	,            
				     98701,     92511	,            
				     59994,     53950	,            
				     35618,     32327	,            
				     21358,     19300	,           
				     12831,     11450	,            
				      7642,      6892,           
			
			};   
		}

		/**
		 * A zero away count or zero cube means the current value is kept. The cube factors are
		 * recomputed only when score or cube actually change.
		 */
		protected boolean set(byte newxAway, byte newoAway, byte newCube, boolean newxOwns, boolean crawford){
	    	
	    	if(newxAway == 0)
	    		newxAway = xAway;
	    	if(newoAway == 0)
	    		newoAway = oAway;
	    	if(xAway != newxAway || newoAway != oAway){ 	    	
	    		 xAway = newxAway;
	    		 oAway = newoAway;
	    		 // Away counts above 25 are rejected, but the new values are already stored at
	    		 // this point.
	    		 if(xAway > 25 || oAway > 25) return false;
	    		 recompute();
	    		 }
	    
	    	// xOwns is only updated together with a change of cube.
	    	if(newCube != 0 && newCube !=cube) {
	    		cube = newCube;
	    		xOwns = newxOwns;
	    		// the cube must be a power of two
	    		if(cube == 0 ||((cube & (cube - 1)) != 0)) return false;
	    		// A power of two has a single bit set. For example, 4 & 3 == 0, while 6 & 5 == 4.
	    		recompute();
	    	}
	    	isCrawford = crawford;
	    	
	    	return true;
	    }
	    

	   
	    
	    /**
	     * Derives the four cube factors from match winning chances. Every branch needs p10 to
	     * differ from the centre, otherwise the divisions by one fail.
	     */
	    private void recompute() {
	
			if( xAway == 0 && oAway == 0 ) { 
	
				xCube2 = ONE;
				xCube3 = ONE;
			
				oCube2 = -ONE;
				oCube3 = -ONE;
			
				return;

			} else if( xAway == 1 && oAway == 1 ) {
		    
				// post crawford, there is no cubing as you are
				// allowed to dance
	
				xCube2 = 0L;
				xCube3 = 0L;
	
				oCube2 = 0L;
				oCube3 = 0L;
	
				return;
			} else if( xAway == 1 ) {
		    
				// opponent post clock, you can only use yr own cube
			
				long p01 = ( ONE - probPost( oAway - cube ) );
				long p02 = ( ONE - probPost( oAway - ( cube << 1 ) ) );
				long p03 = ( ONE - probPost( oAway - ( cube * 3 ) ) );
			
				long p10 = ONE;
				// At 1 away, x winning takes the match, so p10 is ONE and the centre sits midway
				// between ONE and p01.
				long center = ( p10 + p01 ) >> 1;
			
				long one = ( p10 - center );
			
				long cube2 = ( ( ( p02 - center ) << BASE ) / one );
				long cube3 = ( ( ( p03 - center ) << BASE ) / one );
			
				oCube2 = cube2 + ONE;
				oCube3 = cube3 - cube2;
	
				xCube2 = 0L;
				xCube3 = 0L;
				
				return;
			
		    } else if( oAway == 1 ) {
		    
				// the same as above but using your own cube
			
				long p10 = probPost( xAway - cube );
				long p20 = probPost( xAway - ( cube << 1 ) );
				long p30 = probPost( xAway - ( cube * 3 ) );
			
				long p01 = 0L;
 	
				long center = ( p10 + p01 ) >> 1;
			
				long one = ( p10 - center );
			
				long cube2 = ( ( ( p20 - center ) << BASE ) / one );
				long cube3 = ( ( ( p30 - center ) << BASE ) / one );
	
				oCube2 = 0L;
				oCube3 = 0L;
	
				xCube2 = cube2 - ONE;
				xCube3 = cube3 - cube2;
			
				return;
		    }
			long p01, p02, p03, p20, p30, p10, x2, o2, x3, o3, one, center;

			p10 = prob( xAway - cube, oAway );
		    p01 = prob( xAway, oAway - cube );
	
		    p20 = prob( xAway - ( cube << 1 ), oAway );
		    p02 = prob( xAway, oAway - ( cube << 1 ) );
	
		    p30 = prob( xAway - ( cube * 3 ) , oAway );
		    p03 = prob( xAway, oAway - ( cube * 3 ) );
	
		    // Win chances are rescaled so that a single x win maps to ONE and a single o win maps
		    // to -ONE around this centre.
		    center = ( p10 + p01 ) >> 1;
	
		    one = ( p10 - center );
	
		    x2 = ( ( ( p20 - center ) << BASE ) / one );
		    o2 = ( ( ( p02 - center ) << BASE ) / one );
	
		    x3 = ( ( ( p30 - center ) << BASE ) / one );
		    o3 = ( ( ( p03 - center ) << BASE ) / one );
	
		    xCube3 = x3 - x2;
		    // xCube2 is the gain of a gammon over a single win, and xCube3 the further gain of a
		    // backgammon. o's factors mirror this, with a single loss at -ONE.
		    xCube2 = x2 - ONE;
	
		    oCube3 = o3 - o2;
		    oCube2 = o2 + ONE;
		}
	


}
