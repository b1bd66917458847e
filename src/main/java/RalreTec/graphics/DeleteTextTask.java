/*
 * A timer task that clears the BgCanvas display text and, when given a canvas, makes it current
 * and repaints it.
 */
package RalreTec.graphics;

import RalreTec.RalreTec_2;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

public class DeleteTextTask extends TimerTask {

    private Canvas newCanvas;

    public DeleteTextTask(final Canvas c) {
	newCanvas = c;
    }

    public void run() {
	BgCanvas.setDisplayText(null);
	if (newCanvas != null) {
	    RalreTec_2.display.setCurrent(newCanvas);
	    newCanvas.repaint();
	}
    }

}
