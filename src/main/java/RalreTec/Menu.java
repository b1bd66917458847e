package RalreTec;

import RalreTec.graphics.DefaultCanvas;
import RalreTec.graphics.KeyListener;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * This class handles the menu shown on the canvas.
 */
public class Menu implements KeyListener {
    /**
     * Highlight colour of the selected item, as 0xRRGGBB.
     */
    private static final int selectedColor = 0xffff3c;
    private static final Font selectedFont = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private String text;
    private boolean isSelectable;
    public int commandId;
    private int xPos;
    /**
     * Top of the first row; each later row is one default font height lower.
     */
    private static final int yPos = 25;

    /**
     * The constructor of a menu.
     *
     * @param text           The text for the menu item.
     * @param isSelectable   Whether the text is selectable.
     * @param commandId      A number used to identify the menu item later.
     * @param xPos           The x position.
     */
    public Menu(final String text, final boolean isSelectable,
            final int commandId, final int xPos) {
        this.text = text;
        this.isSelectable = isSelectable;
        this.commandId = commandId;
        this.xPos = xPos;
    }
    private static final int yInc = Font.getDefaultFont().getHeight();
    private static Vector menuItems = new Vector();
    /**
     * Shared instance registered as the key listener; its own fields are not used.
     */
    private static final Menu menu = new Menu(null, false, 0, 0);
    /**
     * Counts only selectable items, not positions in menuItems.
     */
    private static int selected = 0;

    /**
     * Resets the menu.
     */
    public static void reset() {
        menuItems.removeAllElements();
        selected = 0;
    }

    /**
     * Adds a menu item.
     *
     * @param menu  The menu item that is to be added.
     */
    public static void addMenuItem(final Menu menu) {
        menuItems.addElement(menu);
    }

    /**
     * Paints the menu.
     *
     * @param graphics  The graphics object on which to paint.
     */
    public static void paint(final Graphics graphics) {
        int yCurrent = yPos;
        int current = 0;
        Menu item;
        int size = menuItems.size();
        for (int i = 0; i < size; i++) {
            item = (Menu) menuItems.elementAt(i);
            // current counts selectable items seen so far, so the highlight falls on the
            // selected-th selectable item.
            if (current == selected && item.isSelectable) {
                graphics.setFont(selectedFont);
                graphics.setColor(selectedColor);
            } else {
                graphics.setFont(Font.getDefaultFont());
                graphics.setColor(0);
            }
            if (item.isSelectable) {
                current++;
            }
            graphics.drawString(item.text, item.xPos, yCurrent,
                    Graphics.TOP | Graphics.LEFT);
            yCurrent += yInc;
        }
        // Registered again on every paint, so the menu takes keys whenever it is shown.
        DefaultCanvas.setKeyListener(menu);
    }

    private static int selectable() {
        int res = 0;
        for (int i = 0; i < menuItems.size(); i++) {
            if (((Menu) menuItems.elementAt(i)).isSelectable) {
                res++;
            }
        }
        return res;
    }

    private Menu getSelected() {
        int current = 0;
        for (int i = 0; i < menuItems.size(); i++) {
            if (((Menu) menuItems.elementAt(i)).isSelectable) {
                if (current == selected) {
                    return (Menu) menuItems.elementAt(i);
                }
                current++;
            }
        }
        throw new IllegalStateException("selected does not match any entry.");
    }

    public void keyPressed(final int gameAction, final Canvas canvas) {
        if (gameAction == Canvas.UP) {
            // Going up from the first selectable item wraps to the last one.
            selected--;
            if (selected < 0) {
                selected = selectable() - 1;
            }
        } else if (gameAction == Canvas.DOWN) {
            // Going down from the last selectable item wraps to the first.
            selected++;
            if (selected == selectable()) {
                selected = 0;
            }
        } else {
            // Every other action goes to the selected item. With nothing selectable, getSelected
            // throws and the key is ignored without a repaint.
            try {
                // make sure this is a selectable item
                RalreTec_2.menuAction(getSelected().commandId, 
                        gameAction);
            } catch (IllegalStateException ex) {
            }
            return;
        }
        canvas.repaint();
    }

    /**
     * Called when a touch screen event is captured.
     *
     * @param x       The x coordinate of the event
     * @param y       The y coordinate of the event
     * @param canvas  The Canvas object on which the event occours.
     */
    public static void userPressed(final int x, final int y,
            final Canvas canvas) {
        Font f = Font.getDefaultFont();
        Menu current;
        int selectableBefore = 0;
        for (int i = 0; i < menuItems.size(); i++) {
            current = (Menu) menuItems.elementAt(i);
            // Rows are placed by their index in menuItems, including non-selectable ones, and
            // widths use the default font. selected counts selectable items only.
            if (x >= current.xPos && y >= yPos + i * yInc
                    && x <= current.xPos + f.stringWidth(current.text)
                    && y <= yPos + i * yInc + f.getHeight()) {
                    selected = selectableBefore;
                    canvas.repaint();
                    RalreTec_2.menuAction(current.commandId,
                            Canvas.FIRE);
                    return;
            }
            if (current.isSelectable) {
                selectableBefore++;
            }
        }
    }

    /**
     * Changes the menu text.
     *
     * @param commandId  The id of the menu item that is to be changed.
     * @param newText    The new value of the menu item.
     * @param canvas     The canvas on which to repaint.
     */
    public static void changeMenuText(final int commandId,
            final String newText, final Canvas canvas) {
        // Only the first item with a matching commandId is changed.
        for (int i = 0; i < menuItems.size(); i++) {
            if (((Menu) menuItems.elementAt(i)).commandId == commandId) {
                ((Menu) menuItems.elementAt(i)).text = newText;
                canvas.repaint();
                return;
            }
        }
    }
}
