/*
 * Runs a human player's turn on the board canvas. getMove installs this object as command, pointer
 * and key listener and offers commands for the current phase: cube decision, viewing the
 * opponent's last move, or entering checker moves on a private copy of the board. Checker entry
 * alternates between picking a start point and a destination. getValidPositions narrows validMoves
 * to those matching the partial move and marks selectable points, selectFirstAvailable moves the
 * cursor among them, and userSelected commits each choice. commandAction answers menu choices,
 * including a tutor check before the finished move reaches Game.moveMade.
 */
package RalreTec.board;

import RalreTec.Game;
import RalreTec.RalreTec_2;
import RalreTec.ai.BgLightPlayer;
import RalreTec.graphics.BgCanvas;
import RalreTec.graphics.DefaultCanvas;
import RalreTec.graphics.DeleteTextTask;
import RalreTec.graphics.KeyListener;

import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class HumanPlayer extends Player implements CommandListener, KeyListener {

	/**
	 * Non-null only while the opponent's last move is being shown; commandAction and userPressed
	 * then treat confirming as a request to start the real checker phase.
	 */
	protected Board previousBoard; // For animation
	protected Move previousMove; // For animation

	/**
	 * Commands are static and compared by identity in commandAction, so each needs its own
	 * instance even where labels match (accept double and accept resign). The last argument is the
	 * MIDP priority, where lower numbers are more important.
	 */
	protected static final Command comAutoBearOff = new Command(
			RalreTec_2.getString(RalreTec_2.STRING_AUTO_BEAROFF), Command.SCREEN, 3);

	protected static final Command comConfirm = new Command(RalreTec_2
			.getString(RalreTec_2.STRING_CONFIRM), Command.SCREEN, 0);

	protected static final Command comShowMove = new Command(RalreTec_2
			.getString(RalreTec_2.STRING_SHOW_MOVE), Command.SCREEN, 6);

	protected static final Command comReset = new Command(RalreTec_2
			.getString(RalreTec_2.STRING_RESET), Command.SCREEN, 2);

	protected static final Command comThrow = new Command(RalreTec_2
			.getString(RalreTec_2.STRING_DICE), Command.SCREEN, 1);

	protected static final Command comDouble = new Command(RalreTec_2
			.getString(RalreTec_2.STRING_DOUBLE), Command.SCREEN, 2);

	protected static final Command comResign = new Command(RalreTec_2
			.getString(RalreTec_2.STRING_RESIGN_NORMAL), Command.SCREEN, 3);

	protected static final Command comResignGammon = new Command(RalreTec_2
			.getString(RalreTec_2.STRING_RESIGN_GAMMON), Command.SCREEN, 4);

	protected static final Command comResignBackgammon = new Command(RalreTec_2
			.getString(RalreTec_2.STRING_RESIGN_BG), Command.SCREEN, 5);

	protected static final Command comAcceptDouble = new Command(RalreTec_2
			.getString(RalreTec_2.STRING_ACCEPT), Command.SCREEN, 1);

	protected static final Command comDrop = new Command(RalreTec_2
			.getString(RalreTec_2.STRING_DROP), Command.SCREEN, 2);

	protected static final Command comAcceptResign = new Command(RalreTec_2
			.getString(RalreTec_2.STRING_ACCEPT), Command.SCREEN, 1);

	protected static final Command comRejectResign = new Command(RalreTec_2
			.getString(RalreTec_2.STRING_REJECT), Command.SCREEN, 2);

	/**
	 * These cover ending the game, the two answers to a tutor warning, the tutor's hint and the
	 * pip count display.
	 */
	private static final Command comEndGame = new Command(RalreTec_2.getString(RalreTec_2.STRING_END_GAME), Command.SCREEN, 10);
	private static final Command comRethink = new Command(RalreTec_2.getString(RalreTec_2.STRING_RETHINK), Command.SCREEN, 1);
	private static final Command comContinue = new Command(RalreTec_2.getString(RalreTec_2.STRING_CONTINUE), Command.SCREEN, 0);
	private static final Command comHint = new Command(RalreTec_2.getString(RalreTec_2.STRING_HINT), Command.SCREEN, 3);
	private static final Command comPips = new Command(RalreTec_2.getString(RalreTec_2.STRING_PIPS), Command.SCREEN, 11);

	// Constants to be used when searching checkers to select
	private static final byte NODIR = 0;
	/**
	 * Directions are in board terms; keyPressed maps the arrow keys onto them, swapping axes when
	 * the layout is vertical.
	 */
	private static final byte LEFT = 1;
	private static final byte RIGHT = 2;
	private static final byte UP = 3;
	private static final byte DOWN = 4;
	/**
	 * CLOSEST picks the valid point whose index is nearest currentPos and is used after a checker
	 * lands.
	 */
	private static final byte CLOSEST = 5;

	// The positions where checkers are placed that may be
	// selected.
	private boolean[] validPositions = new boolean[27];

	/**
	 * Number of true entries in validPositions. Zero means nothing is left to pick; one lets
	 * getMove and userSelected choose automatically.
	 */
	private byte nbrOfValidPositions;

	// The position presently selected
	private byte currentPos = -1;

	// Selected checker if any
	private byte selected = -1;

	// The available moves from present position
	protected Vector validMoves;

	// If waiting for the user to select a checker to move
	private boolean selectingChecker = true;

	// If this player may double
	protected boolean mayDouble;

	// If we're in an auto bearoff situation
	private boolean autoBearOff = false;

	/**
	 * The tutor's best move for this turn is computed on the first confirm and reused until
	 * getMove clears it. It is then reversed to this player's orientation.
	 */
	private Move tutorMove;
	/**
	 * Equity below this limit makes the tutor warn; it is set together with tutorMove.
	 */
	private long tutorLimit;
	/**
	 * Created lazily on the first tutor check and kept for later turns.
	 */
	private BgLightPlayer tutor;
	/**
	 * True while the tutor warning is displayed, so a tap or a forced selection continues instead
	 * of confirming again.
	 */
	private boolean warningUp;
	/**
	 * Level received in takeResign and passed back to Game.onResign with the answer.
	 */
	private byte resignLevel;

	/**
	 * Mark all positions that may be selected and keep only the valid moves
	 * that agree with the moves already made.
	 */
	private void getValidPositions() {
		// Collects the candidate moves that still agree with the steps entered so far; it replaces
		// validMoves at the end.
		Vector newValids = new Vector();
		for (byte i = 0; i < validPositions.length; i++)
			validPositions[i] = false;

		// Steps already entered this turn; each occupies two bytes (source, destination) in
		// currentMoves.
		byte nbrOfMoves = move.getNbrOfMoves();
		Enumeration enumeratn = validMoves.elements();
		nbrOfValidPositions = 0;

		byte currentMoves[] = move.getMoves();

		while (enumeratn.hasMoreElements()) {

			// Check if this move is possible given the moves
			// that have already been selected
			boolean used[] = new boolean[4];
			Move m = (Move)enumeratn.nextElement();
			int found = 0;
			byte movements[] = m.getMoves();
			// Each entered step must match a different, unused step of the candidate. Example:
			// with double fives and 13→8 entered twice, a candidate holding only one 13→8 gives
			// found 1, not 2, and is dropped.
			for (byte i = 0; i < nbrOfMoves; i++) {
				for (byte j = 0; j < m.getNbrOfMoves(); j++) {
					if (!used[j] && movements[j << 1] == currentMoves[i << 1] &&
					    movements[(j << 1) + 1] == currentMoves[(i << 1) + 1]) {
						found++;
						used[j] = true;
						// Forces the inner loop to end after the first match, so one entered step
						// consumes only one candidate step.
						j = m.getNbrOfMoves();
					}
				}
			}

			// Every entered step was matched, so the candidate is still reachable.
			if (found == nbrOfMoves) {
				newValids.addElement(m);
				if (selectingChecker) {
					// Store all start-positions
					for (byte i = 0; i < m.getNbrOfMoves(); i++) {
						int pos = m.getMoves()[i << 1];
						// Only unused steps count, and only when the point still holds the mover's
						// checkers; the sign of the count times the moving player is positive for
						// own checkers.
						if (!validPositions[pos] && !used[i] && (board.getCheckers(pos) * board.getMovingPlayer()) > 0) {
							nbrOfValidPositions++;
							validPositions[pos] = true;
						}
					}

				} else {
					// Store all end-positions
					for (byte i = 0; i < m.getNbrOfMoves(); i++) {
						// Destinations are collected only for unused steps that start at the
						// selected point.
						if (!used[i] && selected == m.getMoves()[i << 1]) {
							byte pos = m.getMoves()[(i << 1) + 1];
							// Destination 0 means bearing off and is stored at index 26;
							// userSelected maps 26 back to 0.
							if (pos == 0)
								pos = 26;

							if (!validPositions[pos]) {
								nbrOfValidPositions++;
								validPositions[pos] = true;
							}
						}
					}
				}
			}
		}

		// validMoves shrinks with each call, so the filtering is cumulative; the reset path
		// reloads the full list from originalBoard.
		validMoves = newValids;
	}

	/**
	 * Callback to the user to invite to move checkers.
	 */
	public synchronized void getMove(boolean mayDouble, Game g,
					 Board previousBoard, Move previousMove) {
		// Auto bear-off stays on across turns only while the position remains a race.
		if (autoBearOff && !g.board.isRace())
			autoBearOff = false;

		tutorMove = null;
		// Moves are entered on this copy, so game.board is unchanged until Game.moveMade.
		board = new Board(g.board);
		game = g;
		this.mayDouble = mayDouble;
		this.previousBoard = previousBoard;
		this.previousMove = previousMove;
		BgCanvas.getInstance().setCommandListener(this);
		BgCanvas.registerPointerListener(this);
		DefaultCanvas.setKeyListener(this);

		removeCommands();

		// Resigning and ending the game are offered only in the cube phase or while the opponent's
		// move is shown.
		if (mayDouble || previousBoard != null) {
			BgCanvas.getInstance().addCommand(comResign);
			BgCanvas.getInstance().addCommand(comResignGammon);
			BgCanvas.getInstance().addCommand(comResignBackgammon);
			BgCanvas.getInstance().addCommand(comEndGame);			
		}

		// Cube phase: return before using the dice and wait for throw or double; throwing calls
		// getMove again with mayDouble false.
		if (mayDouble) {
			BgCanvas.getInstance().addCommand(comThrow);
			BgCanvas.getInstance().addCommand(comDouble);
			BgCanvas.getInstance().addCommand(comPips);
			if (previousBoard != null && previousMove != null)
				BgCanvas.getInstance().addCommand(comShowMove);
			return;
		}

		// Viewing phase: confirming calls getMove again with null previous values, which leads to
		// the checker phase.
		if (previousBoard != null && previousMove != null) {
			BgCanvas.getInstance().addCommand(comShowMove);
			BgCanvas.getInstance().addCommand(comConfirm);
			return;
		}

		BgCanvas.setMove(game.dices);
		move = new Move();
		originalBoard = new Board(g.board);
		validMoves = board.getValidMoves(game.dices);
		// No legal move: the turn is complete at once and only confirm is offered.
		if (validMoves.size() == 0) {
			BgCanvas.setMoveDone(true);
			BgCanvas.getInstance().addCommand(comConfirm);
			return;
		}

		BgCanvas.getInstance().addCommand(comReset);
		BgCanvas.getInstance().addCommand(comPips);

		if (!autoBearOff && g.board.isRace()) {
			boolean addAutoOff = true;
			// The command is offered only when the moving player has no checker on points 7–24
			// (player 1) or 0–18 (the other player).
			for (int i = board.getMovingPlayer() == 1 ? 7 : 0;
			     i < (board.getMovingPlayer() == 1 ? 25 : 19); i++)
				if (board.getCheckers(i) * board.getMovingPlayer() > 0)
					addAutoOff = false;
			// Only a position with all own checkers in the home area gets the auto bear-off
			// command.
			if (addAutoOff)
				BgCanvas.getInstance().addCommand(comAutoBearOff);
		}
		BgCanvas.setBoard(board);
		// Marks the selectable start points and places the cursor on the highest-indexed one.
		getValidPositions();
		selectFirstAvailable(NODIR);
		selectingChecker = true;

		// Auto bear-off is tried first; otherwise a forced choice is made without input.
		if (!autoBearOff() && (validMoves.size() == 1 || nbrOfValidPositions == 1))
			userSelected();
	}

	/**
	 * Points 0–12 form one row and 13–25 the other, with 26 for bearing off. Because the loop runs
	 * upward, conditions without a selection == -1 guard keep the last match. Example: currentPos
	 * 8 with valid points 3, 6 and 10 gives LEFT 10 and RIGHT 6. NODIR takes the highest valid
	 * index, and CLOSEST keeps the lower index on ties.
	 */
	private void selectFirstAvailable(int dir) {
		byte selection = -1;
		byte distance = 100;
		for (byte i = 0; i < 27; i++) {
			if (validPositions[i]) {

				// The initial currentPos of -1 falls into this branch.
				if (currentPos <= 12) {
					if (dir == NODIR ||
					    (dir == LEFT && i > currentPos && i <= 12 && selection == -1) ||
					    (dir == RIGHT && (i < currentPos || i == 26)) ||
					    (dir == UP && i > 12 && i != 26) ||
					    (dir == CLOSEST && distance > Math.abs(currentPos - i))) {
						selection = i;
						distance = (byte)Math.abs(selection - currentPos);
					}
				} else { // currentPos > 12
					if (dir == NODIR ||
					    (dir == LEFT && ((i < currentPos && i > 12) ||
							     (currentPos == 26 && selection == -1))) ||
					    (dir == RIGHT && i > currentPos && selection == -1) ||
					    (dir == DOWN && i <= 12 && currentPos != 26) ||
					    (dir == CLOSEST && distance > Math.abs(currentPos - i))) {
						selection = i;
						distance = (byte)Math.abs(selection - currentPos);
					}
				}
			}
		}

		// No point lies in the requested direction, so the cursor stays where it is.
		if (selection == -1)
			return;

		currentPos = selection;
		// The second argument is true while a destination is being chosen.
		BgCanvas.selectPoint(currentPos, !selectingChecker);
	}

	private void userSelected() {
		// In the cube phase, a selection means rolling the dice.
		if (mayDouble) {
			commandAction(comThrow, BgCanvas.getInstance());
			return;
		}

		if (nbrOfValidPositions > 0) {
			if (selectingChecker) {
				// First stage: remember the start point and switch to listing its destinations.
				selected = currentPos;
				selectingChecker = false;
				getValidPositions();
				selectFirstAvailable(NODIR);
			} else {
				// Index 26 is translated back to destination 0 (bearing off).
				byte endPos = (currentPos == 26) ? 0 : currentPos;
				move.addMove(selected, endPos);
				BgCanvas.repaintPoint(selected);
				BgCanvas.repaintPoint(endPos);
				// When the destination held exactly one opposing checker on the original board,
				// point 0 is repainted too.
				if (originalBoard.getBoard()[endPos] == -originalBoard.getMovingPlayer())
					BgCanvas.repaintPoint((byte)0);
				// The board is rebuilt from originalBoard plus the whole partial move, so it
				// always equals the original position with every entered step applied.
				board.copy(originalBoard);
				board.makeMove(move, false);

				selectingChecker = true;
				getValidPositions();
				// No start point remains, so the move is complete and can only be confirmed.
				if (nbrOfValidPositions == 0) {
					BgCanvas.removeSelection();
					BgCanvas.getInstance().addCommand(comConfirm);
					BgCanvas.getInstance().removeCommand(comPips);
					BgCanvas.setMoveDone(true);
				} else {
					// Position close to the just selected go first
					currentPos = selected;
					// The search starts from the checker's old start point.
					selectFirstAvailable(CLOSEST);
				}
			}

			// Recurses while the choice is forced, so a single remaining legal move is entered
			// step by step without input.
			if (nbrOfValidPositions == 1 ||
			    (validMoves.size() == 1 && nbrOfValidPositions > 0)){
				userSelected();
			}
		} else {
			// Nothing left to select, confirm the move or continue past the warning
			commandAction(warningUp ? comContinue : comConfirm, BgCanvas.getInstance());
		}
	}

	public void keyPressed(int key, Canvas canvas) {
		// In the vertical layout the left and right keys map to DOWN and UP, and up and down map
		// to LEFT and RIGHT.
		if (key == Canvas.LEFT) {
			selectFirstAvailable(RalreTec_2.vertical ? DOWN : LEFT);			
		} else if (key == Canvas.RIGHT) {
			selectFirstAvailable(RalreTec_2.vertical ? UP : RIGHT);			
		} else if (key == Canvas.UP) {
			selectFirstAvailable(RalreTec_2.vertical ? LEFT : UP);
		} else if (key == Canvas.DOWN) {
			selectFirstAvailable(RalreTec_2.vertical ? RIGHT : DOWN);
		} else if (key == Canvas.FIRE) {
			userSelected();
		}
	}

	/**
	 * Remove all commands from the display.
	 */
	protected void removeCommands() {
		BgCanvas.getInstance ().removeCommand(comConfirm);
		BgCanvas.getInstance ().removeCommand(comAutoBearOff);
		BgCanvas.getInstance ().removeCommand(comShowMove);
		BgCanvas.getInstance ().removeCommand(comReset);
		BgCanvas.getInstance ().removeCommand(comThrow);
		BgCanvas.getInstance ().removeCommand(comResign);
		BgCanvas.getInstance ().removeCommand(comResignGammon);
		BgCanvas.getInstance ().removeCommand(comResignBackgammon);
		BgCanvas.getInstance ().removeCommand(comDouble);
		BgCanvas.getInstance ().removeCommand(comAcceptDouble);
		BgCanvas.getInstance ().removeCommand(comDrop);
		BgCanvas.getInstance ().removeCommand(comAcceptResign);
		BgCanvas.getInstance ().removeCommand(comRejectResign);
		BgCanvas.getInstance ().removeCommand(comEndGame);
		BgCanvas.getInstance().removeCommand(comContinue);
		BgCanvas.getInstance().removeCommand(comRethink);
		BgCanvas.getInstance().removeCommand(comHint);
		BgCanvas.getInstance().removeCommand(comPips);
	}

	/**
	 * This method is called when a menu option is selected by the user.
	 * 
	 */
	public void commandAction(Command command, Displayable display ) {
		// There is no return here: comRethink also reaches the reset branch below, which restores
		// the board.
		if (command == comRethink) {
			warningUp = false;
			BgCanvas.setDisplayText(null);
			removeCommands();
			BgCanvas.getInstance().addCommand(comReset);
		}

		if (command == comConfirm || command == comContinue) {
			// Let the tutor check the move before it is handed to the game
			BgCanvas.setDisplayText(null);
			// Confirming in the viewing phase starts the checker phase instead of submitting a
			// move.
			if (previousBoard != null) {
				getMove(false, game, null, null);
			} else {
				// The tutor checks only a first confirm, not a continue past its warning. It also
				// needs the tutor option on, a non-race position, a move, and a BgLightPlayer as
				// players[1].
				if (command != comContinue &&
				    RalreTec_2.tutor && !game.board.isRace() &&
				    move != null && game.players[1] instanceof BgLightPlayer) {
					Game tmpGame = new Game (game);
					if (tutor == null) {
						tutor = new BgLightPlayer();
					}
					// Computed once per turn on a copy of the game, so repeated confirms after
					// rethinking compare against the same limit.
					if (tutorMove == null) {
						tutorMove = tutor.getBestMove(tmpGame.board.getValidMoves(game.dices),
									      tmpGame, false);
						if (tutorMove != null)
							tutorMove.reverse();
						// The limit is set 32768 below the best move's evaluation.
						tutorLimit = BgLightPlayer.bestMoveEval - 32768;
					}
					// Evaluates the board after the user's move.
					long [] probs = tutor.evaluate(board);
					// Flips the evaluation to the other side's view. The first value becomes ONE
					// minus itself, and the pairs at 1–2 and 3–4 swap places.
					long newprobs[] = { ONE - probs[0], probs[3], probs[4],
							       probs[1], probs[2] };

					// A move whose equity falls below the limit raises the warning and leaves the
					// turn open.
					if (tutorMove != null && tutor.equity(tmpGame, newprobs, false) < tutorLimit) {
						BgCanvas.setDisplayText(RalreTec_2.getString(RalreTec_2.STRING_TUTOR_WARNING));
						removeCommands();
						BgCanvas.getInstance().addCommand(comContinue);
						BgCanvas.getInstance().addCommand(comRethink);
						warningUp = true;
						return;
					}
				}

				// Listeners are detached before Game.moveMade, so further presses no longer reach
				// this player.
				warningUp = false;
				BgCanvas.registerPointerListener(null);
				DefaultCanvas.setKeyListener(null);
				removeCommands();
				Game.moveMade(move);
			}
		} else if (command == comReset || command == comRethink) {
			display.removeCommand(comConfirm);
			display.addCommand(comPips);
			if (tutorMove != null)
				BgCanvas.getInstance().addCommand(comHint);

			move.reset();
			board.copy(originalBoard);
			selectingChecker = true;
			BgCanvas.setBoard(board);
			BgCanvas.setMoveDone(false);
			// The full move list is needed again because getValidPositions narrowed it.
			validMoves = originalBoard.getValidMoves(game.dices);

			getValidPositions();
			selectFirstAvailable(NODIR);
		} else if (command == comThrow) {
			removeCommands();
			getMove(false, game, null, null);
		} else if (command == comDouble) {
			removeCommands();
			Game.playerDoubles();
		} else if (command == comResign) {
			removeCommands();
			// Resign levels 1, 2 and 3 match the normal, gammon and backgammon commands.
			Game.playerResigns((byte)1);
		} else if (command == comResignGammon) {
			removeCommands();
			Game.playerResigns((byte)2);
		} else if (command == comResignBackgammon) {
			removeCommands();
			Game.playerResigns((byte)3);
		} else if (command == comAcceptDouble) {
			removeCommands();
			BgCanvas.setDisplayText(null);
			// Makes the board canvas the current screen again before the game continues with the
			// answer.
			RalreTec_2.display.setCurrent(BgCanvas.getInstance());
			Game.onDouble(true);
		} else if (command == comDrop) {
			removeCommands();
			BgCanvas.setDisplayText(null);
			RalreTec_2.display.setCurrent(BgCanvas.getInstance());
			Game.onDouble(false);
		} else if (command == comRejectResign) {
			BgCanvas.setDisplayText(null);
			Game.onResign(false, resignLevel);
		} else if (command == comAcceptResign) {
			BgCanvas.setDisplayText(null);
			Game.onResign(true, resignLevel);
		} else if (command == comShowMove) {
			BgCanvas.animateMove(previousBoard, previousMove);
			BgCanvas.setBoard(game.board);
		} else if (command == comEndGame) {
			// Clears the running game and returns to the application's main canvas.
			Game.game = null;
			RalreTec_2.getInstance().reinit();
			RalreTec_2.display.setCurrent(RalreTec_2.getCanvas());
		} else if (command == comAutoBearOff) {
			BgCanvas.getInstance().removeCommand(comAutoBearOff);
			autoBearOff = true;
			autoBearOff();
		} else if (command == comHint) {
			// Applies the tutor's move. Emptying validMoves and zeroing the count leaves
			// confirming as the only step left.
			makeMove(tutorMove);
			validMoves.removeAllElements();
			BgCanvas.getInstance().addCommand(comConfirm);
			nbrOfValidPositions = 0;
		} else if (command == comPips) {
			BgCanvas.setDisplayText(RalreTec_2.STRING_WHITE + ": " + game.board.getXPips() + ", " + 
						RalreTec_2.STRING_BLACK + ": " + game.board.getOPips());
			// The pip count disappears after 3000 ms when the timer task removes the text.
			new Timer().schedule(new DeleteTextTask(BgCanvas.getInstance()), 3000);
		}
	}

	/**
	 * Returns true only when auto bear-off is on and some legal move bears off a checker with
	 * every step. That move is applied like a hint.
	 */
	private boolean autoBearOff() {
		if (!autoBearOff)
			return false;

		Move move = autoBearOff(validMoves);
		if (move != null) {
			validMoves.removeAllElements();
			BgCanvas.getInstance().addCommand(comConfirm);
			nbrOfValidPositions = 0;
			makeMove(move);
			return true;
		}

		return false;
	}

	/**
	 * The user pressed on a point on the touchscreen. See if the player
	 * pressed an allowed position and change the selection if so.
	 */
	public void userPressed(byte pos) {
		// While the opponent's move is shown, any tap advances, either to rolling or to
		// confirming.
		if (previousBoard != null) {
			commandAction(mayDouble ? comThrow : comConfirm, BgCanvas.getInstance());
		} else if (pos == -1) {
			if (warningUp)
				commandAction(comContinue, BgCanvas.getInstance());
			else if (mayDouble)
				commandAction(comThrow, BgCanvas.getInstance());
			else if (nbrOfValidPositions == 0)
				commandAction(comConfirm, BgCanvas.getInstance());
		} else { // A point was pressed
			if (validPositions[pos]) { // Position pressed
				currentPos = pos;
				keyPressed(Canvas.FIRE, BgCanvas.getInstance());
			} else if ((pos == 0 && validPositions[25]) ||
				   (pos == 25 && validPositions[0])) { // Home pressed
				currentPos = (byte)(25 - pos);
				keyPressed(Canvas.FIRE, BgCanvas.getInstance());
			}
		}
	}

	/**
	 * Ask the user whether he takes a double proposed by the computer player.
	 */
	public void takeDouble(Board b, Game g) {
		// Only adds the answers; commandAction handles the response through comAcceptDouble or
		// comDrop.
		BgCanvas.setDisplayText(RalreTec_2.getString(RalreTec_2.STRING_DOUBLE)+"?");
		BgCanvas.getInstance().addCommand(comAcceptDouble);
		BgCanvas.getInstance().addCommand(comDrop);
		BgCanvas.getInstance().addCommand(comPips);
		BgCanvas.getInstance().setCommandListener(this);
	}

	/**
	 * Ask the user whether he accepts an resign proposed by the computer player.
	 */
	public void takeResign(Board b, Game g, byte resignLevel) {
		// Stored so commandAction can report the same level with the accept or reject answer.
		this.resignLevel = resignLevel;
		BgCanvas.setDisplayText((resignLevel == 1 ? RalreTec_2.getString(RalreTec_2.STRING_RESIGN_NORMAL) :
				      (resignLevel == 2 ? RalreTec_2.getString(RalreTec_2.STRING_RESIGN_GAMMON) :
				       RalreTec_2.getString(RalreTec_2.STRING_RESIGN_BG))) +"?");
		BgCanvas.getInstance().addCommand(comAcceptResign);
		BgCanvas.getInstance().addCommand(comRejectResign);
		BgCanvas.getInstance().setCommandListener(this);
	}

}
