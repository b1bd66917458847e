package RalreTec.board;

import java.util.Enumeration;
import java.util.Vector;

/**
 * board is organized as a array<br>
 * containing [0,25]. Position 1 to 24 holds the points. 0 and 25 hold the hit checkers<br>
 * position 0 is for the hit checkers of player -1 (negative values)<br>
 * position 25 is for the hit checkers of player 1 (positive values)
 */
public class Board{
    /**
     * standard bg setup. use to generate the default bg and reset the board before every game
     */
    private static final byte[] defaultBoard = {0, -2, 0, 0, 0, 0, 5, 0, 3, 0, 0, 0, -5, 5, 0, 0, 0, -3, 0, -5, 0, 0, 0, 0, 2, 0};

    /**
     * Results are from player 1's side: 0..2 are losses and 3..5 are wins, with a bigger value
     * meaning a bigger margin. checkForWinner returns -1 while nobody has won.
     */
    public static final byte outputLooseBackgammon = 0;
    public static final byte outputLooseGammon = 1;
    public static final byte outputLoose = 2;
    public static final byte outputWin = 3;
    public static final byte outputWinGammon = 4;
    public static final byte outputWinBackgammon = 5;




    /**
     * Indexes run 0..25. The sign gives the owner and the magnitude gives the count.
     */
    private byte[] board = new byte[26];
    private byte movingPlayer = 1;			//1 or -1

    public Board ()
    {
        System.arraycopy(defaultBoard, 0, board, 0, defaultBoard.length);
    }

    public Board(Board other) {
        this(other, false); // a plain copy, not reversed
    }

    public Board(byte[] board) {
       // The array is kept rather than copied, so later changes through either reference show in
       // both. movingPlayer stays 1.
       this.board=board;
    }

    public Board(Board other, boolean reverseMode) {
        if (reverseMode) {
            reverse(other);
        } else {
            System.arraycopy(other.board, 0, board, 0, other.board.length);
            movingPlayer = other.movingPlayer;
        }

    }

    /**
     * Position i takes the negated count from 25 - i, and the two bars swap, so player -1's two
     * checkers on 1 become player 1's two checkers on 24. fromBoard must be a different board,
     * because mirroring in place would read entries that were already overwritten.
     */
    public void reverse (Board fromBoard)
    {
        for (int i=0;i<=25;i++) {
            board[i] = (byte) (-fromBoard.board[25 - i]);
        }
        movingPlayer = (byte) (-fromBoard.movingPlayer);
    }

    public byte getCheckers(int pos)
    {
        return board[pos];
    }

    public byte getMovingPlayer ()
    {
        return movingPlayer;
    }

    public void makeMove (Move m, boolean switchPlayer)
    {
        byte[] moves = m.getMoves();
        for (byte i=0; i<m.getNbrOfMoves();i++)
        {
            byte endPos = moves[(i<<1)+1];

            // Moves are stored as start/end pairs: move i uses moves[2i] and moves[2i+1], so the
            // second move reads indexes 2 and 3. An end of 0 means borne off, and the checker is
            // only removed.
            board[moves[i<<1]] -= movingPlayer;
            if (endPos != 0)
            {
                // A single opposing checker goes to its own bar: 0 for player -1 and 25 for player
                // 1.
                if (board[endPos] == -movingPlayer)
                {
                    if (movingPlayer == 1)
                        board[0]--;
                    else
                        board[25]++;
                    board[endPos] = movingPlayer;
                } else
                    board[endPos] += movingPlayer;
            }
        }
        if (switchPlayer)
            movingPlayer = (byte)(-movingPlayer);
    }

    /**
     * Check for a winner (win, gammon-win, bg-win).
     * @return byte -1 nobody has won<br>
     * 0: loose backgammon<br>
     * 1: loose gammon<br>
     * 2: loose<br>
     * 3: win<br>
     * 4: win gammon<br>
     * 5: win backgammon<br>
     */
    public byte checkForWinner()
    {
        byte pl1=0; // player 1 overall checker count
        byte pl2=0; // player 2 overall checker count
        boolean maybeBackgammon=false;
        for (int i=0; i< 26; i++)
        {
            if (board[i] > 0)
            {
                pl1 += board[i];
                // Because the scan runs upward, when pl2 is 0 this ends up true only if the
                // highest player 1 checker is above 18, bar 25 included. When pl1 is 0, only a
                // player -1 checker on 0..6 can set it.
                maybeBackgammon = i > 18; //player 1 has checker in the home field of player 2
            } else if (board[i] < 0) {
                pl2 -= board[i];
                if (i < 7) // player 2 has checker in the home field of player 1
                    maybeBackgammon = true;
            }
        }

        //ist spiel gewonnen?
        if (pl1 == 0) {    //player 1 won the game
            if (maybeBackgammon) {
                if (pl2 == 15) //loose check for player 2
                    return outputWinBackgammon;
            }
            if (pl2 == 15) //loose check for player 2
                return outputWinGammon;
            return outputWin; // normal win for player 1
        }
        else if (pl2 == 0) //player 2 won the game
        {
            if (maybeBackgammon) {
                if (pl1 == 15) //loose check for player 1
                    return outputLooseBackgammon;
            }
            if (pl1 == 15) //loose check for player 1
                return outputLooseGammon;
            return outputLoose; //normal win for player 2
        }

        return -1;
    }
    /**
     * this method returns all valid moves from a given position with a specific dice
     * 
     * 
     * @param dice specific dice to check
     * @param checkBehind -1 for no restriction, otherwise the position behind which no checker may be moved
     * (used for the following dices when dice1==dice2)
     *
     * @param mayMoveOut determines if the checker may be moved off the board
     * @return Vector containing byte[2] containing start- and end-position
     */
    protected Vector<byte[]> getValidMoves(byte dice, byte checkBehind, boolean mayMoveOut)
    {
        byte end;
        Vector<byte[]> moves = new Vector<byte[]>(); //vector for all possible successor moves

        for (byte i = 0; i <= 25; i++)
        {

            // Player 1 scans upward, so the first point above checkBehind ends the loop. For
            // player -1 the lower points are skipped instead.
            if (checkBehind != -1)
            {
                if (movingPlayer == 1)	//player 1 may not move checkers behind the given position
                {
                    if (i > checkBehind)
                        break;
                } else
                {
                    if (i < checkBehind)
                        continue;
                }
            }

            if (board[i] * movingPlayer > 0)//checker of the moving player on this position?
            {
                end = (byte) (i - dice * movingPlayer);
                if (end >= 1 && end <= 24)//only 24 fields
                {
                    // A target is open when it is empty, holds one opposing checker, or holds own
                    // checkers. Two or more opposing checkers block it.
                    if (board[end] == 0 || board[end] == -movingPlayer || board[end] * movingPlayer > 0)
                        moves.addElement(new byte[] { i, end });
                }
            }
        }
        if (mayMoveOut)
        {
            if (movingPlayer == 1)
            {
                if (board[dice] > 0)		//if the checker on given dice-position exists, it ist the only possible bear off move
                {
                    moves.addElement(new byte[] { dice, 0 });
                    return moves;
                }
                // Otherwise only the highest occupied home point may bear off, and only with a die
                // at least that large. A 5 with the highest checker on 4 bears it off; with the
                // highest checker on 6 nothing is added. Either way the scan stops at the first
                // checker found.
                for (byte i = 6; i >= 1; i--)//begin reverse at pos 6
                {
                    if (board[i] > 0)
                    {
                        if (dice >= i)
                            moves.addElement(new byte[] { i, 0 });
                        return moves;
                    }
                }
            } else
            {
                if (board[25 - dice] < 0)	//idem
                {
                    moves.addElement(new byte[] { (byte) (25 - dice), 0 });
                    return moves;
                }
                // Player -1 measures the bear-off distance as 25 - i, so point 19 is 6 away and
                // point 24 is 1 away.
                for (byte i = 19; i <= 24; i++)//begin at pos 19
                {
                    if (board[i] < 0)
                    {
                        if (dice >= 25 - i)
                            moves.addElement(new byte[] { i, 0 });
                        return moves;
                    }
                }
            }
        }
        return moves;
    }

    /*################################################################*/
    private void getMove(Move path, ValidMovesVector possible, byte[] dices, byte diceNbr, byte playersInOutField, Board original)
    {
        if (dices.length == diceNbr)
        {
            possible.addElement(path, dices, original);
            return;
        }
        // The backup is taken before the last move is applied. Copying it back at the end
        // therefore undoes this level's move and leaves the board as the caller had it, and every
        // recursion level relies on that.
        byte[] backup = new byte[board.length];
        System.arraycopy(board, 0, backup, 0, board.length);
        byte[] lastMove = path.getLastMove();
        board[lastMove[0]] -= movingPlayer;
        if (lastMove[1] != 0)
            board[lastMove[1]] = (board[lastMove[1]] * movingPlayer == -1 ? movingPlayer : (byte) (board[lastMove[1]] + movingPlayer));
        if (lastMove[0] > 6 && lastMove[1] <= 6 && movingPlayer == 1)		//checker entered the home field
            playersInOutField--;
        else
            if (lastMove[0] < 19 && lastMove[1] >= 19 && movingPlayer == -1)
                playersInOutField--;

        // With doubles, each later checker may only start at or behind the previous start point.
        // Each set of moves is then built in one order only, not in every permutation.
        Vector<byte[]> tmp = getValidMoves(dices[diceNbr], dices[0] == dices[1] ? lastMove[0] : -1, playersInOutField == 0);	//returns vector with byte[2]
        Enumeration<byte[]> enumeratn = tmp.elements();
        while (enumeratn.hasMoreElements())
        {
            Move tmpMove = new Move(path);			// clone moves
            byte[] move = enumeratn.nextElement();
            tmpMove.addMove(move[0], move[1]);
            getMove(tmpMove, possible, dices, (byte) (diceNbr + 1), playersInOutField, original);
        }
        // The partial path is offered as well, so sequences that cannot use every die are kept. It
        // is added only after all deeper paths are in.
        possible.addElement(path, dices, original);
        //restore the board
        System.arraycopy(backup, 0, board, 0, board.length);
    }

    /**
     * The default method only starts with the first dice.
     * This adds the moves that start with the second dice, including entering
     * from the bar and bearing off.
     */
    private void addDice2AndDice1Moves(ValidMovesVector moves, byte[] dices, byte playersInOutField)
    {

        if (dices[0] == dices[1])		//all done in general method before
            return;

        // A step with dice2 goes on through getMove with dice1; this board is restored after each.
        byte[] dice2First = {dices[1], dices[0]};
        Board original = new Board(this);

        // dices is sorted so that dices[0] is the larger die. The code below adds the orders that
        // start with the smaller die, dices[1].
        if (movingPlayer==1)			//player 1 entering from the bar
        {
            if (board[25] > 0)
            {
                byte moveoutPos = (byte)(25 - dices[1]);
                // At least -1 admits an empty point, own checkers, or a single opposing checker.
                if (board[moveoutPos] >= -1)
                {
                    Move move = new Move();
                    move.addMove((byte)25,moveoutPos);				//enter with dice2, then any checker moves dice1
                    getMove(move, moves, dice2First, (byte)1, playersInOutField, original);
                }
            }
        }
        else if (movingPlayer==-1)			//player 2 entering from the bar
        {
            if (board[0] < 0)
            {
                if (board[dices[1]] <= 1)
                {
                    Move move = new Move();
                    move.addMove((byte)0,dices[1]);			//enter with dice2, then any checker moves dice1
                    getMove(move, moves, dice2First, (byte)1, playersInOutField, original);
                }
            }
        }

        byte total = (byte)(dices[0]+dices[1]);		//no dubs here
        // Position 25 is left out because entering from player 1's bar is handled above.
        for (byte i = 0; i < 25; i++)
        {
            if (board[i]*movingPlayer > 0)
            {
                byte landPos = (byte)(i - movingPlayer*dices[1]);		//dice2 move.
                if ((landPos <=0 || landPos >= 25) && playersInOutField==0)
                {
                    boolean add=true;
                    // A landPos of exactly 0 or 25 is an exact bear-off and needs no check.
                    // Overshooting requires that no own checker sits on a higher home point.
                    if (landPos<0)						//bear off
                    {
                        for (byte j=6;j>i;j--)
                            if (board[j]>0)	add=false;
                    }
                    else if (landPos>25)
                    {
                        for (byte j=19;j<i;j++)
                            if (board[j]<0)	add=false;
                    }
                    if (add)
                    {
                        Move move = new Move();
                        move.addMove(i,(byte)0);				//bear off with dice2, then any checker moves dice1
                        getMove(move, moves, dice2First, (byte)1, playersInOutField, original);
                    }
                }

                if (landPos > 0 && landPos<25 )				//true -> still on the board
                {
                    if (board[landPos]*movingPlayer >= -1)
                    {
                        Move move = new Move();				//move dice2, then any checker moves dice1
                        move.addMove(i,landPos);
                        getMove(move, moves, dice2First, (byte)1, playersInOutField, original);
                    }

                    byte newPos = (byte)(i - movingPlayer*total);		//calculate final position from dice1+dice2
                    // 25 can only come from player -1 overshooting, and 0 only from player 1. Both
                    // mean bearing off and are written as end 0, because moves encode bear-off as
                    // 0 for either player.
                    if (newPos > 25)				//position still correct?
                        newPos = 25;				//here it means "bearing off but spare dice high"
                    else if (newPos < 0)
                        newPos = 0;
                    if ((newPos > 0 && newPos<25 || playersInOutField==0) &&
                            (board[newPos]*movingPlayer >= -1 || newPos==0 || newPos==25) && board[landPos]*movingPlayer >= -1)
                    {
                        boolean add = true;
                        if (newPos==0 || newPos==25)
                        {
                            // Point i still holds the moving checker, so one checker there is
                            // allowed. Any other own checker further back forbids the bear-off.
                            byte tmp = (byte) (i - movingPlayer*total);	//unclamped final position
                            if (tmp > 25)				//bearing off with a higher dice: no checker may be further back
                                for (byte j=19; j<landPos;j++)
                                    if (getCheckers(j) < (j == i ? -1 : 0))
                                        add=false;
                            if (tmp < 0)				//bearing off on 0 here. happens only for positions <landPos

                                for (byte j= (byte) (landPos +1); j<=6;j++)
                                    if (getCheckers(j) > (j == i ? 1 : 0))
                                        add=false;
                        }
                        if (add)
                        {
                            Move move = new Move();				//move dice2 first, then dice1
                            move.addMove(i,landPos);

                            move.addMove(landPos, newPos == 25 ? (byte) 0 : newPos);	//bearing off from 25?
                            moves.addElement(move, dices, this);
                        }

                    }
                }
            }
        }//eo for

        if (playersInOutField==1)							//one checker left outside the home field
        {
            for (byte i=7;i<19;i++)
            {
                // With only one checker outside, it is the single one found here on 7..18. It
                // enters home with the smaller die, then the larger die bears off, and the method
                // returns. A checker on the bar is not found by this scan.
                if (board[i]==movingPlayer)
                {
                    byte newPos = (byte)(i - movingPlayer*dices[1]);
                    if (movingPlayer==1 && newPos<=6 && board[newPos]>=-1)
                    {
                        byte from = -1;
                        // The exact point of dices[0] is preferred, also when the entering checker
                        // lands there. Otherwise the highest occupied home point is used, and any
                        // checker above dices[0] ends the search.
                        if (board[dices[0]] >0 || newPos == dices[0])
                            from = dices[0];
                        for (byte j=6; j>=1 && from ==-1;j--)
                        {
                            if (board[j]>0 && dices[0]<j) return;
                            if (board[j]>0 || newPos == j)
                                from = j;
                        }
                        if (from != -1 && from<=dices[0])
                        {
                            Move move = new Move();				//move into home field, then bear off
                            move.addMove(i,newPos);
                            move.addMove(from,(byte)0);
                            moves.addElement(move,dices,this);
                        }
                        return;
                    }
                    else if (movingPlayer==-1 && newPos>=19 && board[newPos]<=1)
                    {
                        byte from=-1;
                        if (board[25-dices[0]]<0 || 25-newPos == dices[0])
                            from = (byte)(25-dices[0]);
                        for (byte j=19;j<=24 && from ==-1;j++)
                        {
                            if (board[j]<0 && 25-dices[0]>j) return;
                            if (board[j]<0 || newPos == j)
                                from =j;
                        }
                        if (from != -1 && 25-from<=dices[0])
                        {
                            Move move = new Move();				//move into home field, then bear off
                            move.addMove(i,newPos);
                            move.addMove(from,(byte)0);
                            moves.addElement(move,dices,this);
                        }
                        return;
                    }
                }
            }
        }
    }

    private ValidMovesVector getValidMoves(byte[] dices, Board original)
    {
        // The bar counts as outside (25 for player 1, 0 for player -1), so a checker on the bar
        // also prevents bearing off.
        byte playersInOuterField=0;			//checkers of the moving player outside the home field

        for (byte i=0;i<=25;i++)
        {
            if (i>6 && movingPlayer==1 && board[i]>0)
                playersInOuterField+=board[i];
            else if (i<19 && movingPlayer==-1 && board[i]<0)
                playersInOuterField-=board[i];
        }

        ValidMovesVector res = new ValidMovesVector(dices[0]==dices[1] ? 300 : 50);	//just to make sure there are no copy operations when add new move

        // Trees start with dices[0], which is the larger die after sorting.
        Vector<byte[]> tmp = getValidMoves(dices[0], (byte)-1, playersInOuterField==0);					//returns vector with byte[2]
        Enumeration<byte[]> enumeratn = tmp.elements();
        while (enumeratn.hasMoreElements())
        {
            byte[] current = enumeratn.nextElement();
            Move move = new Move();
            move.addMove(current[0],current[1]);
            getMove(move,res,dices,(byte)1,playersInOuterField,original);              //building move tree
        }
        addDice2AndDice1Moves(res, dices,playersInOuterField);

        return res;
    }


    public ValidMovesVector getValidMoves(byte[] dices2)
    {
        byte[] dices=dices2;
        // This copy is taken before any simulated move and is passed down with every path found.
        Board original = new Board(this);		//copy of the board before moving
        if (dices2[0]==dices2[1])
            dices = new byte[]{dices2[0],dices2[0],dices2[0],dices2[0]};
        else if (dices2[1]>dices2[0])		//order dices 1>2
        {
            dices = new byte[2];
            dices[0]=dices2[1];dices[1]=dices2[0];
        }

        return getValidMoves(dices, original);
    }

    public void copy(Board originalBoard)
    {
        System.arraycopy(originalBoard.board, 0, board, 0, board.length);
        movingPlayer = originalBoard.movingPlayer;
    }

    public void setMovingPlayer(byte movingPlayer) {
        this.movingPlayer = movingPlayer;
    }

    public byte[] getBoard() {
        return board;
    }


    public boolean isRace() {
        //get first opponent checker to look at (opponent back checker)
        int nOppBack = 25;
        // nOppBack ends at the highest point holding a player 1 checker, or at 0 if there is none.
        while (nOppBack > 0 && board[nOppBack] <= 0) {
            nOppBack--;
        }
        // A race means every player -1 checker lies above every player 1 checker. Any player -1
        // checker at or below that point means contact.
        for (int i = nOppBack; i >= 0; i--) {		//if there is an opp checker behind this position => no race
            if (board[i] < 0) {
                return false;
            }
        }
        return true;
    }

    public int getXPips() {
        int xpip = 0;
        for (byte i = 1; i < 25; i++) {
            // A player -1 checker on point p counts 25 - p pips, and its bar 0 counts 25. The sum
            // is negative and is negated on return.
            xpip += i * Math.min(getCheckers(25-i), 0);
        }
        xpip += 25 * getCheckers(0);
        return -xpip;
    }
    public int getOPips() {
        int opip = 0;
        for (byte i = 1; i < 25; i++) {
            // A player 1 checker on point p counts p pips, and its bar 25 counts 25. The default
            // setup gives 2*24 + 5*13 + 3*8 + 5*6 = 167.
            opip += i * Math.max(getCheckers(i), 0);
        }
        opip += 25 * getCheckers(25);
        return opip;
    }
}
