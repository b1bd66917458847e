package RalreTec;

import RalreTec.ai.BgLightPlayer;
import RalreTec.board.Board;
import RalreTec.board.HumanPlayer;
import RalreTec.board.Move;
import RalreTec.board.Player;
import RalreTec.graphics.BgCanvas;
import RalreTec.graphics.DefaultCanvas;
import RalreTec.graphics.DeleteTextTask;

import java.util.Random;
import java.util.Timer;

import javax.microedition.rms.RecordStore;

/**
 * The Game class represents a game of backgammon - with one or several games.
 */
public class Game {
    /**
     * The actual point positions - it may be any state that a board can be in.
     */
    public Board board;
    /**
     * The actual previous point positions -
     * it may be any state that a board can be in.
     */
    public Board previousBoard;
    /**
     * The players participating in this game.
     * There may be 1 or 2 players participating in this game.
     */
    public Player[] players;
    /**
     * The game currently being played.
     */
    public static Game game;
    /**
     * The dices of a resumed game, or null if this is a new game.
     */
    public byte[] resumedDices;
    /**
     * The values that are thrown in two dices.
     * It may vary between 1 and 6, 1 and 6 included.
     */
    public byte[] dices;
    /**
     * The number of points for winning this game.
     */
    public byte gameLength;
    /**
     * The number of points the player with the black markers must be
     * scored before they win this match.
     */
    public byte xAway;
    /**
     * The number of points the player with the white markers must be
     * scored before they win this match.
     */
    public byte oAway;
    /**
     * The number of the cube. The cube is doubled for each time the
     * player doubles.
     */
    public byte cube;
    /**
     * Whether the player with the black markers owns the cube.
     */
    public boolean xOwns;
    /**
     * Whether this is the crawford game.
     */
    public boolean isCrawford;
    /**
     * Whether the crawford game has been played.
     */
    public boolean postCrawford;
    private static final Random random = new Random();
    /**
     * Clears the texts shown over the board; one timer serves every game.
     */
    private static final Timer timer = new Timer();

    /**
     * Throws two dices and returns the values in an array.
     *
     * @return The values rolled.
     */
    public static byte[] roll() {
        // random.nextInt() can be negative, so the remainder is -5..5; abs maps it to 0..5 and +1
        // to 1..6. Example: -13 % 6 = -1, abs gives 1, the die shows 2.
        return new byte[] {
                    (byte) (Math.abs(random.nextInt() % 6) + 1),
                    (byte) (Math.abs(random.nextInt() % 6) + 1)};
    }

    /**
     * The number of human players playing this game.
     *
     * @return 1 if against the computer, 2 it two people play.
     */
    public static byte numberOfPlayers() {
        // Counts the humans by subtracting one for each BgLightPlayer, so two computer players
        // would give 0.
        return (byte) (2 - (game.players[0] instanceof BgLightPlayer ? 1 : 0)
                - (game.players[1] instanceof BgLightPlayer ? 1 : 0));
    }

    /**
     * Whether the player to move may make a double.
     *
     * @return true if the player to move may double.
     */
    public boolean mayDouble() {
        // Doubling is allowed only in a match game outside the Crawford game, with the cube
        // centred (1) or owned by the side to move. Moving player 1 is matched against xOwns, so 1
        // is the black side.
        return gameLength != 1 && !isCrawford && (cube == 1
                || (board.getMovingPlayer() == 1) == xOwns)
                && cube <= 64;
    }

    /**
     * Constructs a game with the same score as g, but from the opposite
     * player's viewpoint.
     *
     * @param g  The game to change viewpoints.
     */
    public Game(Game g) {
        // Scores and cube ownership are swapped to the other side; the dice array is shared with
        // g, not copied.
        board = new Board(g.board, true);
        xAway = g.oAway;
        oAway = g.xAway;
        cube = g.cube;
        isCrawford = g.isCrawford;
        xOwns = !g.xOwns;
        gameLength = g.gameLength;
        dices = g.dices;
    }

    /**
     * Creates a game.
     *
     * @param player1  One of the players.
     * @param player2  The other player.
     * @param length   The game length.
     */
    public Game(final Player player1, final Player player2,
            final byte length) {
        // The static helpers below all act on this field, so the newest game becomes the current
        // one.
        game = this;
        board = new Board();
        players = new Player[] {player1, player2};
        gameLength = length;
        cube = 1;
        isCrawford = false;
        // A single game keeps both away counts at 0; gameEnded ends it through the gameLength
        // check instead.
        if (gameLength == 1) {
            xAway = 0;
            oAway = 0;
        } else {
            xAway = gameLength;
            oAway = gameLength;
        }
    }

    /**
     * Shows the BgCanvas of this game again.
     */
    public void reinit() {
        RalreTec_2.display.setCurrent(
                BgCanvas.getInstance());
    }

    /**
     * Starts the game.
     */
    public void startGame() {
        RalreTec_2.display.setCurrent(
                BgCanvas.getInstance());
        dices = resumedDices;
        if (resumedDices == null) { // only throw if it's a newgame
            // Rolls again on doubles, because the opening roll must decide who starts. Those dice
            // are then used for the first move.
            while (dices == null || dices[0] == dices[1]) {
                dices = roll();
            }
            // The higher die moves first; white (-1) starts when the second die is higher.
            if (dices[0] < dices[1]) {
                board.setMovingPlayer((byte) -1);
            }
        }
        // 1 marks a fresh game and 3 a resumed one for the canvas.
        BgCanvas.getInstance().onInitCall =
                (byte) (resumedDices == null ? 1 : 3);
        // Cleared so a later startGame rolls a fresh opening.
        resumedDices = null;
        BgCanvas.setBoard(board);
        previousBoard = new Board(board);
    }

    /**
     * Called when the player to move decides to make a double.
     */
    public static void playerDoubles() {
        // The opponent of the side to move answers the double.
        game.players[game.board.getMovingPlayer()
                == 1 ? 1 : 0].takeDouble(game.board,
                game);
    }

    /**
     * Called when the player to move decides to resign
     *
     * @param level  1 = normale, 2 = gammon, 3 = backgammon.
     */
    public static void playerResigns(final byte level) {
        game.players[game.board.getMovingPlayer()
                == 1 ? 1 : 0].takeResign(game.board,
                game, level);
    }

    /**
     * Called when the player to move has been doubled.
     *
     * @param take  true if the double was accepted.
     */
    public static void onDouble(final boolean take) {
        if (take) {
            // The taker, the side not on move, now owns the cube.
            game.cube *= 2;
            game.xOwns = game.board.getMovingPlayer()
                    != 1;
            BgCanvas.getInstance().onInitCall = 1;
            BgCanvas.setDisplayText(RalreTec_2.getString(RalreTec_2.STRING_DOUBLE_ACCEPTED));
            timer.schedule(new DeleteTextTask(null), 3000);
        } else {
            BgCanvas.setDisplayText(null);
            // A dropped double gives the doubler the current cube value and ends the round as a
            // normal win (3 black, 2 white).
            if (game.board.getMovingPlayer() == 1) {
                game.xAway -= game.cube;
                if (numberOfPlayers() == 1) {
                    Statistics.update(false, false, game.cube, 0);
                }
            } else {
                game.oAway -= game.cube;
                if (numberOfPlayers() == 1) {
                    Statistics.update(false, false, 0, game.cube);
                }
            }
            game.gameEnded(game.board.getMovingPlayer() == 1
                    ? Board.outputWin : Board.outputLoose);
        }
    }

    /**
     * Called when one of the sides have won this round of match.
     *
     * @param xWin  0 = backgammon white wins,
     *              1 = gammon white wins,
     *              2 = normal points white wins,
     *              3 = normal points black wins,
     *              4 = gammon black wins,
     *              5 = backgammon black wins.
     */
    protected void gameEnded(final int xWin) {
        boolean ended = false;
        if (gameLength == 1) {
            ended = true;
            if (numberOfPlayers() == 1) {
                Statistics.update(xWin >= Board.outputWin,
                        xWin <= Board.outputLoose, 0, 0);
            }
        } else {
            // The Crawford game follows the first round in which a side reaches 1 away, and
            // happens only once. The away counts are already reduced when this runs.
            if (isCrawford) {
                postCrawford = true;
                isCrawford = false;
            } else if (!postCrawford && (xAway == 1 || oAway == 1)) {
                isCrawford = true;
            }
            if (xAway <= 0) {
                ended = true;
                if (numberOfPlayers() == 1) {
                    Statistics.update(true, false, 0, 0);
                }
            }
            if (oAway <= 0) {
                ended = true;
                if (numberOfPlayers() == 1) {
                    Statistics.update(false, true, 0, 0);
                }
            }
        }
        // Example: black wins a gammon in a 5 point match with xAway 2 and oAway 4. The text then
        // reads "Black wins the round with a gammon. Score 3:1(5)".
        String tmp = new StringBuffer().append(RalreTec_2.getString(RalreTec_2.STRING_WINS_THE))
                .append(ended ? RalreTec_2.getString(RalreTec_2.STRING_MATCH)
                : RalreTec_2.getString(RalreTec_2.STRING_ROUND)).toString();
        if (xWin >= Board.outputWin) {
            tmp = new StringBuffer().append(RalreTec_2.getString(RalreTec_2.STRING_BLACK))
                    .append(tmp).toString();
        } else {
            tmp = new StringBuffer().append(RalreTec_2.getString(RalreTec_2.STRING_WHITE))
                    .append(tmp).toString();
        }
        if (xWin == Board.outputWinBackgammon || xWin == Board.outputLooseBackgammon) {
            tmp = new StringBuffer().append(tmp)
                    .append(RalreTec_2.getString(RalreTec_2.STRING_WITH_BG)).toString();
        } else if (xWin == Board.outputWinGammon || xWin == Board.outputLooseGammon) {
            tmp = new StringBuffer().append(tmp)
                    .append(RalreTec_2.getString(RalreTec_2.STRING_WITH_GAMMON)).toString();
        }
        if (gameLength != 1) {
            tmp = new StringBuffer().append(tmp).append(". ")
                    .append(RalreTec_2.getString(RalreTec_2.STRING_SCORE)).append(gameLength -
                    xAway).append(":").append(gameLength - oAway).append("(").
                    append(gameLength).append(")").toString();
        } else {
            tmp = new StringBuffer().append(tmp).append(".").toString();
        }
        DefaultCanvas dc = null;
        if (ended) {
            try {
                // A finished match has nothing to resume; the exception is ignored when no record
                // exists.
                RecordStore.deleteRecordStore("BgResume");
            } catch (Exception e) {
            }
            RalreTec_2.getInstance().reinit();
            DefaultCanvas.setKeyListener(null);
            dc = RalreTec_2.getCanvas();
        } else {
            // xOwns is not reset here; with cube 1, mayDouble does not look at it.
            cube = 1;
            BgCanvas.setMove(null);
            game.board = new Board();
            BgCanvas.getInstance().serviceRepaints();
            BgCanvas.getInstance().onInitCall = 2;
        }
        BgCanvas.setDisplayText(tmp);
        // The canvas is handed to the task only when the match has ended.
        timer.schedule(new DeleteTextTask(dc), 3000);
    }

    /**
     * Called when a player accepts or rejects resignation.
     *
     * @param take   true if the resignation was accepted.
     * @param level  1 = normale, 2 = gammon, 3 = backgammon,
     */
    public static void onResign(final boolean take, final byte level) {
        timer.schedule(new DeleteTextTask(null), 3000);
        if (take) {
            BgCanvas.setDisplayText(RalreTec_2.getString(RalreTec_2.STRING_RESIGN_ACCEPTED));
            // The side to move resigns, so the opponent scores cube * level.
            if (game.board.getMovingPlayer() == 1) {
                game.oAway -= game.cube * level;
                if (numberOfPlayers() == 1) {
                    Statistics.update(false, false, 0, game.cube * level);
                }
            } else {
                game.xAway -= game.cube * level;
                if (numberOfPlayers() == 1) {
                    Statistics.update(false, false, game.cube * level, 0);
                }
            }
            // Black resigning maps level 1..3 to 2..0 (white wins); white resigning maps it to
            // 3..5.
            game.gameEnded(game.board.getMovingPlayer() == 1
                    ? 3 - level : level + 2);
        } else {
            BgCanvas.setDisplayText(RalreTec_2.getString(RalreTec_2.STRING_RESIGN_REJECTED));
            // After a rejected resignation the resigner moves on, and may double only where
            // mayDouble allows it.
            game.players[game.board
                    .getMovingPlayer() == 1 ? 0 : 1]
                    .getMove(game.mayDouble(), game, null, null);
        }
    }

    /**
     * Called when the player to move has made a move.
     *
     * @param m  The move made.
     */
    public static void moveMade(final Move m) {
        game.board.makeMove(m, true);
        BgCanvas.setBoard(game.board);
        // The board before this move is passed on with m, together with the new board after it.
        Board tmp = game.previousBoard;
        game.previousBoard = new Board(game.board);
        byte winner = game.board.checkForWinner();
        if (winner == -1) { // game continues
            // The next dice are rolled before saving, so a resumed game replays the same roll.
            game.dices = roll();
            game.saveGame();
            try {
                // Exceptions from the next player are swallowed.
                game.players[game.board.getMovingPlayer()
                        == 1 ? 0 : 1]
                        .getMove(game.mayDouble(), game, tmp, m);
            } catch (Exception e) {
            }
        } else {
            short multiplier = 1;
            // Normal, gammon and backgammon score 1, 2 and 3 times the cube; with cube 2 a gammon
            // takes 4 points.
            if (winner == Board.outputWinGammon || winner == Board.outputLooseGammon) {
                multiplier = 2;
            } else if (winner == Board.outputWinBackgammon
                    || winner == Board.outputLooseBackgammon) {
                multiplier = 3;
            }
            if (winner >= Board.outputWin) {
                game.xAway -= multiplier * game.cube;
                if (numberOfPlayers() == 1) {
                    Statistics.update(false, false, multiplier * game.cube,
                            0);
                }
            } else {
                game.oAway -= multiplier * game.cube;
                if (numberOfPlayers() == 1) {
                    Statistics.update(false, false, 0, multiplier * game.cube);
                }
            }
            game.gameEnded(winner);
        }
    }

    /**
     * Saves information necessary to reconstruct the game, so that
     * it can be resumed.
     *
     * @return true if the game was successfully saved.
     */
    public boolean saveGame() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("BgResume", true);
            // The 37 bytes must hold the board plus the 11 fields below. Their order must match
            // the resume constructor.
            byte[] data = new byte[37];
            int pos = board.getBoard().length;
            System.arraycopy(board.getBoard(), 0, data, 0, pos);
            data[pos++] = gameLength;
            data[pos++] = oAway;
            data[pos++] = xAway;
            data[pos++] = cube;
            data[pos++] = (byte) (isCrawford ? 1 : 0);
            data[pos++] = (byte) (postCrawford ? 1 : 0);
            data[pos++] = dices[0];
            data[pos++] = dices[1];
            data[pos++] = board.getMovingPlayer();
            data[pos++] = numberOfPlayers();
            data[pos++] = (byte) (xOwns ? 1 : 0);
            // Only record 1 is used; it is overwritten after the first save.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            if (rs != null) try { rs.closeRecordStore(); } catch (Exception e1) { }
            return false;
        }
        return true;
    }

    /**
     * Resumes a game.
     */
    public Game() {
        try {
            RecordStore rs = RecordStore.openRecordStore("BgResume", false);
            byte[] tmp = rs.getRecord(1);
            byte[] data = new byte[new Board().getBoard().length];
            System.arraycopy(tmp, 0, data, 0, data.length);
            board = new Board(data);
            int pos = data.length;
            gameLength = tmp[pos++];
            oAway = tmp[pos++];
            xAway = tmp[pos++];
            cube = tmp[pos++];
            isCrawford = tmp[pos++] == 1;
            postCrawford = tmp[pos++] == 1;
            // Putting the saved dice in resumedDices makes startGame skip the opening roll.
            resumedDices = new byte[] {tmp[pos], tmp[pos + 1]};
            pos += 2;
            board.setMovingPlayer(tmp[pos++]);
            // A player count of 1 means a human against BgLightPlayer, and 2 two humans; any other
            // value leaves players null.
            if (tmp[pos] == 1) {
                RalreTec_2.setProgress((byte) 0);
                players = new Player[] {
                            new HumanPlayer(), new BgLightPlayer()};
            } else if (tmp[pos] == 2) {
                players = new Player[] {
                            new HumanPlayer(), new HumanPlayer()};
            }
            pos++;
            xOwns = tmp[pos] == 1;
            rs.closeRecordStore();
            // On any failure above, game is not replaced and the fields may be partly set.
            game = this;
        } catch (Exception e) {
        }
    }
}
