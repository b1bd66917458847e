/*
 * Acts as the MIDlet entry point. On start it loads translations for the device locale, restores
 * settings from the "BgSettings" record store, builds the shared canvas (background, title,
 * progress text) and shows the main menu. Each menu builder clears the shared Menu and adds items
 * tagged with the command ids that menuAction dispatches on. menuAction starts games, cycles
 * settings by rewriting one item's text in place, or switches between menu pages. The static
 * fields (canvas, current game, settings flags) are shared state that other code reads directly.
 */
package RalreTec;

import RalreTec.ai.BgLightPlayer;
import RalreTec.board.HumanPlayer;
import RalreTec.graphics.CanvasObject;
import RalreTec.graphics.DefaultCanvas;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/**
 * Only one instance is expected; startApp stores it in the static instance field so static
 * handlers can call notifyDestroyed.
 */
public class RalreTec_2 extends MIDlet {

    /* Max index: 15 */
    private final static int COMMAND_RESUME = 0, COMMAND_ONE_PLAYER = 1, COMMAND_TWO_PLAYER = 2,
    COMMAND_SETTINGS = 4, COMMAND_STATS = 5, COMMAND_MAIN_EXIT = 6, SETTINGS_ROTATE = 7,
    SETTINGS_MATCHLENGTH = 8, SETTINGS_ANIMATE = 9, SETTINGS_AILEVEL = 11,
    SETTINGS_TUTOR = 12, SETTINGS_EXIT = 13, STATS_NEXT_PAGE = 14, STATS_EXIT = 15;

    /**
     * vertical, animate and tutor are persisted by save and load, but sound and soundPresent are
     * not part of the settings record.
     */
    public static boolean vertical = false, animate = true, soundPresent, sound, tutor;
    /**
     * Holds odd values from 1 to 13, because menuAction steps it by 2 and wraps at both ends.
     */
    private static byte matchLength = 1;
    /**
     * Ranges over 0, 1 and 2, which settingsMenu shows as easy, medium and hard.
     */
    public static byte aiLevel = 2;

    public static Display display;
    public static Object dicePlayer;
    public static boolean repaintWorkaround = false;

    /**
     * Stays null until a game is started; startApp treats a non-null game as a return from pause
     * and reinitialises it instead of rebuilding the UI.
     */
    private static Game game;
    /**
     * reinit replaces this canvas, so other code should fetch it through getCanvas rather than
     * keep a reference.
     */
    private static DefaultCanvas mc = new DefaultCanvas();

    private static RalreTec_2 instance;

    public void reinit() {
        game = null;
        mc = new DefaultCanvas();
        setup();
        mc.repaint();
    }

    public static RalreTec_2 getInstance() {
        return instance;
    }

    public static DefaultCanvas getCanvas() {
        return mc;
    }

    /**
     * Opening with createIfNecessary false throws when the store is absent, so a successful open
     * means a resumable game exists; only existence matters, so the store is closed at once.
     */
    private static boolean isResume() {
        try {
            RecordStore rs = RecordStore.openRecordStore("BgResume", false);
            rs.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    protected static void mainMenu() {
        // Hides the loading label that setProgress enabled, so returning from an AI game load does
        // not leave it on screen.
        progressText.enabled = false;
        int xPos = 40;
        Menu.reset();
        // Resume is added first and only when isResume succeeds, so the item order and count vary
        // between runs.
        if (isResume()) Menu.addMenuItem(new Menu(getString(STRING_RESUME), true, COMMAND_RESUME, xPos));
        Menu.addMenuItem(new Menu(getString(STRING_ONE_PLAYER), true, COMMAND_ONE_PLAYER, xPos));
        Menu.addMenuItem(new Menu(getString(STRING_TWO_PLAYER), true, COMMAND_TWO_PLAYER, xPos));
        Menu.addMenuItem(new Menu(getString(STRING_SETTINGS), true, COMMAND_SETTINGS, xPos));
        Menu.addMenuItem(new Menu(getString(STRING_STATISTICS), true, COMMAND_STATS, xPos));
        Menu.addMenuItem(new Menu(getString(STRING_EXIT), true, COMMAND_MAIN_EXIT, xPos));
        mc.repaint();
    }

    protected static void statsMenu() {
        int xPos = 40;
        Menu.reset();
        // Rows built with false and id -1 carry no command of their own; only the last row has an
        // id that menuAction handles.
        Menu.addMenuItem(new Menu(getString(STRING_WINS) + Statistics.matchesWon, false, -1, xPos));
        Menu.addMenuItem(new Menu(getString(STRING_LOSES) + Statistics.matchesLost, false, -1, xPos));
        Menu.addMenuItem(new Menu(getString(STRING_POINTS), false, -1, xPos));
        Menu.addMenuItem(new Menu(getString(STRING_WON) + Statistics.pointsWon, false, -1, xPos));
        Menu.addMenuItem(new Menu(getString(STRING_LOST) + Statistics.pointsLost, false, -1, xPos));
        Menu.addMenuItem(new Menu(getString(STRING_MORE), true, STATS_NEXT_PAGE, xPos));
        mc.repaint();
    }

    protected static void statsMenu2() {
        int xPos = 40;
        Menu.reset();
        Menu.addMenuItem(new Menu(getString(STRING_WINNING_STREAK), false, -1, xPos));
        Menu.addMenuItem(new Menu(getString(STRING_LONGEST) + Statistics.longestWinningStreak, false, -1, xPos));
        // Current streaks are listed only when nonzero, and update zeroes one streak whenever the
        // other grows, so at most one of these rows normally appears.
        if (Statistics.currentWinningStreak > 0) Menu.addMenuItem(new Menu(getString(STRING_CURRENT) + Statistics.currentWinningStreak, false, -1, xPos));
        Menu.addMenuItem(new Menu(getString(STRING_LOOSING_STREAK), false, -1, xPos));
        Menu.addMenuItem(new Menu(getString(STRING_LONGEST) + Statistics.longestLoosingStreak, false, -1, xPos));
        if (Statistics.currentLoosingStreak > 0) Menu.addMenuItem(new Menu(getString(STRING_CURRENT) + Statistics.currentLoosingStreak, false, -1, xPos));
        Menu.addMenuItem(new Menu(getString(STRING_EXIT), true, STATS_EXIT, xPos));
        mc.repaint();
    }

    protected static void settingsMenu() {
        int xPos = 40;
        Menu.reset();
        // Each label joins a translated prefix with the current value, and menuAction rebuilds the
        // same text with changeMenuText, so the two formats must stay identical.
        Menu.addMenuItem(new Menu(getString(STRING_ROTATE) + getStringYesOrNo(vertical), true, SETTINGS_ROTATE, xPos));
        Menu.addMenuItem(new Menu(getString(STRING_GAMELENGTH) + matchLength, true, SETTINGS_MATCHLENGTH, xPos));
        Menu.addMenuItem(new Menu(getString(STRING_ANIMATE) + getStringYesOrNo(animate), true, SETTINGS_ANIMATE, xPos));
        Menu.addMenuItem(new Menu(getString(STRING_LEVEL) + (aiLevel == 0 ? getString(STRING_EASY) : aiLevel == 1 ? getString(STRING_MEDIUM) : getString(STRING_HARD)), true, SETTINGS_AILEVEL, xPos));
        Menu.addMenuItem(new Menu(getString(STRING_TUTOR) + getStringYesOrNo(tutor), true, SETTINGS_TUTOR, xPos));
        Menu.addMenuItem(new Menu(getString(STRING_EXIT), true, SETTINGS_EXIT, xPos));
        mc.repaint();
    }

    public void setup() {
        try {
            // The background is anchored bottom-left at the canvas height. If any step throws, for
            // example on a missing image, the rest is skipped silently and the canvas is left
            // partly built.
            mc.addObject(new CanvasObject(Image.createImage("/media/bg.png"), 0, mc.getHeight(), Graphics.BOTTOM | Graphics.LEFT));
            mc.addObject(new CanvasObject(getString(STRING_RALRETEC), 30, 5, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE)));
            mc.addObject(progressText);
            mainMenu();
        } catch (Exception e) { }
    }

    public void startApp() throws MIDletStateChangeException {
        // startApp runs again when the MIDlet resumes from pause; if a game exists, only the game
        // is reinitialised.
        if (game != null) {
            game.reinit();
            return;
        }
        // Translations must load before setup and the menus call getString, otherwise the English
        // keys are shown.
        loadLanguage();
        instance = this;
        display = Display.getDisplay(this);
        // Settings are read from storage before any menu displays them.
        load();
        setup();
        display.setCurrent(mc);
        mc.repaint();
        Statistics.load();
        // serviceRepaints blocks until pending paints finish; the two tiny repaint regions force
        // additional paint passes after the first full one.
        mc.serviceRepaints();
        mc.repaint(2, 2, 1, 1);
        mc.repaint(5, 5, 1, 1);
        mc.serviceRepaints();
    }

    /**
     * Nothing is saved on pause or destroy; settings are written by save and statistics by
     * Statistics.update.
     */
    protected void pauseApp() { }
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException { }

    /* ---[ AI loading bar ] ------------------------------------------------ */

    private final static CanvasObject progressText = new CanvasObject("", 40, 40, false);

    public static void setProgress(byte percent) {
        // A call with 0 starts a load: the menu is cleared and the label is enabled. For example,
        // setProgress(40) then shows "Loading AI 40 %" using the translated prefix.
        if (percent == 0) {
            Menu.reset();
            progressText.enabled = true;
        }
        progressText.setData(getString(STRING_LOADING_AI) + percent + " %");
        mc.repaint();
        // Painting is flushed immediately so the label updates even while the caller keeps the
        // thread busy loading.
        mc.serviceRepaints();
    }

    /* ---[ Save / load settings ] ------------------------------------------ */

    private void load() {
        // failure stays true unless record 1 is exactly 5 bytes. A missing store, a wrong-sized
        // record or an exception therefore makes save write the current values, creating the
        // store.
        boolean failure = true;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("BgSettings", false);
            if (rs != null) {
                byte[] data = rs.getRecord(1);
                // Byte layout: vertical, matchLength, animate, aiLevel, tutor, with booleans
                // stored as 1 or 0; save must write the same order.
                if (data != null && data.length == 5) {
                    vertical = data[0] == 1;
                    matchLength = data[1];
                    animate = data[2] == 1;
                    aiLevel = data[3];
                    tutor = data[4] == 1;
                    failure = false;
                }
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            // Closes the store if it was opened before the failure, so the store is not left open.
            if (rs != null) try { rs.closeRecordStore(); } catch (Exception e1) { }
        }
        if (failure) save();
    }

    /**
     * Record ids start at 1, so an existing slot is overwritten; otherwise addRecord takes the
     * next free id, which equals number only when exactly number minus 1 records exist.
     */
    private static void saveSetting(int number, byte[] data, RecordStore rs) throws Exception {
        if (rs.getNumRecords() >= number) rs.setRecord(number, data, 0, data.length);
        else rs.addRecord(data, 0, data.length);
    }

    public static void save() {
        RecordStore rs = null;
        try {
            // Passing true creates the store on first use.
            rs = RecordStore.openRecordStore("BgSettings", true);
            byte[] data = { (byte) (vertical ? 1 : 0), matchLength, (byte) (animate ? 1 : 0), aiLevel, (byte) (tutor ? 1 : 0) };
            // On an empty store, addRecord yields id 1, which is the id load reads.
            if (rs.getNumRecords() > 0) rs.setRecord(1, data, 0, data.length);
            else rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
        } catch (Exception e) {
            if (rs != null) try { rs.closeRecordStore(); } catch (Exception e1) { }
        }
    }

    /* ---[ Main menu event and action handler ] ---------------------------- */

    public static void menuAction(int commandId, int action) {
        // action is only used by match length and AI level, where LEFT steps down and anything
        // else steps up.
        switch (commandId) {

            // Uses Game's no-argument constructor, without players or match length.
            case COMMAND_RESUME: /* Resume game */
                game = new Game();
                game.startGame();
                break;

            case COMMAND_ONE_PLAYER: /* One-player */
                // Shows the loading label before the AI player is constructed.
                setProgress((byte) 0);
                game = new Game(new HumanPlayer(), new BgLightPlayer(), matchLength);
                game.startGame();
                break;

            case COMMAND_TWO_PLAYER: /* Two-player */
                game = new Game(new HumanPlayer(), new HumanPlayer(), matchLength);
                game.startGame();
                break;

            case COMMAND_SETTINGS: /* Settings */
                settingsMenu();
                break;

            case COMMAND_STATS: /* Statistics */
                statsMenu();
                break;

            case COMMAND_MAIN_EXIT: /* Exit */
                // Relies on instance having been set in startApp.
                instance.notifyDestroyed();
                break;

            case SETTINGS_ROTATE: /* Rotate board */
                vertical = !vertical;
                // changeMenuText edits only the matching item, so the rest of the settings menu is
                // not rebuilt.
                Menu.changeMenuText(SETTINGS_ROTATE, getString(STRING_ROTATE) + getStringYesOrNo(vertical), mc);
                break;

            case SETTINGS_MATCHLENGTH: /* Match length */
                // Wraps in both directions. From 1, LEFT gives -1, which becomes 13; from 13, any
                // other key gives 15, which becomes 1.
                matchLength += (action == Canvas.LEFT ? -2 : 2);
                if (matchLength < 0) matchLength = 13;
                else if (matchLength > 13) matchLength = 1;
                Menu.changeMenuText(SETTINGS_MATCHLENGTH, getString(STRING_GAMELENGTH) + matchLength, mc);
                break;

            case SETTINGS_ANIMATE: /* Animations */
                animate = !animate;
                Menu.changeMenuText(SETTINGS_ANIMATE, getString(STRING_ANIMATE) + getStringYesOrNo(animate), mc);
                break;

            case SETTINGS_AILEVEL:
                // Same wrap rule. From 0, LEFT gives -1, which becomes 2; from 2, any other key
                // gives 3, which becomes 0.
                aiLevel += (action == Canvas.LEFT ? -1 : 1);
                if (aiLevel < 0) aiLevel = 2;
                else if (aiLevel > 2) aiLevel = 0;
                Menu.changeMenuText(SETTINGS_AILEVEL, getString(STRING_LEVEL) + (aiLevel == 0 ? getString(STRING_EASY) : aiLevel == 1 ? getString(STRING_MEDIUM) : getString(STRING_HARD)), mc);
                break;

            case SETTINGS_TUTOR:
                tutor = !tutor;
                Menu.changeMenuText(SETTINGS_TUTOR, getString(STRING_TUTOR) + getStringYesOrNo(tutor), mc);
                break;

            case SETTINGS_EXIT: /* Return */
                // Settings reach storage only when the user leaves through this item; toggles made
                // before are kept in memory only.
                save();
                mainMenu();
                break;

            case STATS_NEXT_PAGE:
                statsMenu2();
                break;

            case STATS_EXIT: /* Return */
                mainMenu();
                break;

        }
    }

    /* ---[ Language and translations ] ------------------------------------- */

    public static final Hashtable lang = new Hashtable();

    public static String getString(String key) {
        // A missing key returns the key itself, so the English constants act as both lookup keys
        // and default text.
        if (lang.containsKey(key)) return (String) lang.get(key);
        return key;
    }

    public static String getStringYesOrNo(boolean value) {
        return value ? getString(STRING_YES) : getString(STRING_NO);
    }

    /**
     * Reads resource /lang/xx, where each line has the form key;value.
     */
    private static void loadLanguage() {
        String locale = System.getProperty("microedition.locale");
        if (locale == null) return;
        // A locale such as "en-US" becomes "en"; a locale of two or fewer characters is used
        // unchanged, without lowercasing.
        if (locale.length() > 2) locale = locale.substring(0, 2).toLowerCase();
        InputStream is = RalreTec_2.class.getResourceAsStream("/lang/" + locale);
        if (is == null) return;
        try {
            while (is.available() > 0) {
                StringBuffer tmp = new StringBuffer();
                int data = is.read();
                // Skips the LF that follows a CR, so files with CRLF line endings parse line by
                // line.
                if (data == '\n') data = is.read();
                while (!(data == '\r' || data == '\n' || data == -1)) {
                    tmp.append((char) data);
                    data = is.read();
                }
                // Splits at the first ';', so values may contain ';' but keys cannot. A line
                // without one makes substring throw, and the catch below stops reading the
                // remaining lines.
                int index = tmp.toString().indexOf(';');
                lang.put(tmp.toString().substring(0, index), tmp.toString().substring(index + 1));
            }
        } catch (Exception e) { } /* No need to handle broken translation files */
        // The stream is closed whether or not parsing failed.
        try { is.close(); } catch (Exception e) { }
    }

    /**
     * These English texts double as translation keys, so renaming one breaks its lookup in every
     * language file.
     */
    public static final String STRING_RALRETEC = "RalreTec",
    STRING_YES = "Yes",
    STRING_NO = "No",
    STRING_RESUME = "Resume",
    STRING_ONE_PLAYER = "One player",
    STRING_TWO_PLAYER = "Two player",
    STRING_SETTINGS = "Settings",
    STRING_STATISTICS = "Statistics",
    STRING_EXIT = "Exit",
    STRING_WINS = "Wins: ",
    STRING_LOSES = "Losses: ",
    STRING_POINTS = "Points",
    STRING_WON = "Won: ",
    STRING_LOST = "Lost: ",
    STRING_MORE = "More",
    STRING_WINNING_STREAK = "Winning streak",
    STRING_LONGEST = "Longest: ",
    STRING_CURRENT = "Current: ",
    STRING_LOOSING_STREAK = "Losing streak",
    STRING_ROTATE = "Rotate: ",
    STRING_GAMELENGTH = "Match pts: ",
    STRING_ANIMATE = "Animate: ",
    STRING_LEVEL = "Level: ",
    STRING_EASY = "Easy",
    STRING_MEDIUM = "Medium",
    STRING_HARD = "Hard",
    STRING_TUTOR = "Tutor: ",

    STRING_LOADING_AI = "Loading AI ",
    STRING_DOUBLE_ACCEPTED = "Double accepted",
    STRING_BLACK = "Black",
    STRING_WHITE = "White",
    STRING_WINS_THE = " wins the ",
    STRING_MATCH = "match",
    STRING_ROUND = "round",
    STRING_WITH_BG = " with a backgammon",
    STRING_WITH_GAMMON = " with a gammon",
    STRING_RESIGN_ACCEPTED = "Resign accepted",
    STRING_RESIGN_REJECTED = "Resign rejected",
    STRING_SCORE = "Score ",

    STRING_CONFIRM = "Confirm",
    STRING_RESET = "Reset",
    STRING_DICE = "Dice",
    STRING_DOUBLE = "Double",
    STRING_RESIGN_NORMAL = "Resign normal",
    STRING_RESIGN_GAMMON = "Resign gammon",
    STRING_RESIGN_BG = "Resign backgammon",
    STRING_SHOW_MOVE = "Show move",
    STRING_AUTO_BEAROFF = "Auto bearoff",
    STRING_ACCEPT = "Accept",
    STRING_DROP = "Drop",
    STRING_REJECT = "Reject",
    STRING_END_GAME = "End game",
    STRING_RETHINK = "Rethink",
    STRING_CONTINUE = "Continue",
    STRING_HINT = "Hint",
    STRING_TUTOR_WARNING = "Tutor warning",
    STRING_PIPS = "Pip counts";

}
