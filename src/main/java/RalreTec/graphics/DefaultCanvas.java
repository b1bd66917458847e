/*
 * Paints a background fill, then every added CanvasObject, then the menu, and forwards input.
 * Keypad digits 2, 4, 6, 8 and 5 become up, left, right, down and fire; other keys pass through
 * getGameAction. The listener is static and shared by every instance.
 */
package RalreTec.graphics;

import RalreTec.Menu;
import RalreTec.RalreTec_2;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class DefaultCanvas extends Canvas {

    private static KeyListener keyListener;
    protected static final int bgColor = 0x218618;

    public static  void setKeyListener(final KeyListener kl) {
	keyListener = kl;
    }

    protected void keyPressed(int key) {
	if (keyListener != null) {
	    switch (key) {
	    case KEY_NUM2:
		key = Canvas.UP;
		break;
	    case KEY_NUM4:
		key = Canvas.LEFT;
		break;
	    case KEY_NUM6:
		key = Canvas.RIGHT;
		break;
	    case KEY_NUM8:
		key = Canvas.DOWN;
		break;
	    case KEY_NUM5:
		key = Canvas.FIRE;
		break;
	    default:
		key = getGameAction(key);
	    }
	    keyListener.keyPressed(key, this);
	}
    }

    private Vector objects = new Vector();

    public void addObject(final CanvasObject object) {
	if (object != null) {
	    objects.addElement(object);
	}
    }

    protected void paint (final Graphics g) {
	// a clip at x 2 with width 1 switches on the full-repaint workaround
	if (g.getClipX() == 2 && g.getClipWidth() == 1) {
	    RalreTec_2.repaintWorkaround = true;
	}
	g.setColor(bgColor);
	g.fillRect(0, 0, getWidth(), getHeight());
    	// Objects get full=true only when the clip covers the whole width, so a narrower clip
    	// draws only the objects flagged by CanvasObject.repaint.
    	for (final Enumeration enm = objects.elements(); enm.hasMoreElements();) {
    	    ((CanvasObject) enm.nextElement()).paint(g, g.getClipWidth() == getWidth());
	}
    	Menu.paint(g);
    }

    protected void pointerPressed(final int x, final int y) {
	// Taps are ignored until a listener is set, yet they go to Menu rather than the listener.
	if (keyListener != null) {
	    Menu.userPressed(x, y, this);
	}
    }

}
