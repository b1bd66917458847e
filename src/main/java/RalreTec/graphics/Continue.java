/*
 * Runs one game action on its own thread, chosen by a code. Codes 1 and 3 request a move from
 * player index 0 when the board's moving player is 1, otherwise from index 1; code 3 also passes
 * whether doubling is allowed. Code 2 starts the game, and any other code does nothing.
 */
package RalreTec.graphics;

import RalreTec.Game;

class Continue extends Thread {

    private byte call;

    public Continue(final byte call) {
        this.call = call;
    }

    public void run() {
        switch (call) {
        case 1:
            Game.game.players[Game.game.board.getMovingPlayer() == 1 ? 0 : 1].getMove(false, Game.game, null, null);
            break;
        case 2:
            Game.game.startGame();
            break;
        case 3:
            Game.game.players[Game.game.board.getMovingPlayer() == 1 ? 0 : 1].getMove(Game.game
                    .mayDouble(), Game.game, null, null);
            break;
        }
    }

}
