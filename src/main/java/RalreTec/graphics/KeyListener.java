/*
 * Callback receiving a key code already mapped by DefaultCanvas, plus its canvas.
 */
package RalreTec.graphics;

import javax.microedition.lcdui.Canvas;

public interface KeyListener {

    abstract void keyPressed(int key, Canvas c);

}
