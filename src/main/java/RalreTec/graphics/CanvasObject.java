/*
 * Holds one String or Image at a fixed point, drawn during its owning canvas's paint pass. A call
 * to repaint sets a per-object flag and asks the canvas to redraw. paint then draws the item on a
 * full-width pass or when that flag is set, and clears the flag afterwards.
 */
package RalreTec.graphics;

import RalreTec.RalreTec_2;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CanvasObject {

    private Object data;
    private int x, y;
    private int anchor = Graphics.TOP | Graphics.LEFT;
    public boolean enabled = true;
    private boolean isSelected;
    /**
     * Selected text uses this bold font and this color. Unselected text uses the default font in
     * black.
     */
    private static final Font selectedFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private static final int selectedColor = 0xffff3c;
    /**
     * Set by repaint and cleared by every paint call, so a partial paint redraws only the objects
     * that asked for it.
     */
    private boolean repaint;
    private static final Font defaultFont = Font.getDefaultFont();
    private Font font;

    /**
     * Keeps the default top-left anchor.
     */
    public CanvasObject(final Object object, final int x, final int y, final boolean enable) {
        data = object;
        this.x = x;
        this.y = y;
        enabled = enable;
    }

    /**
     * Leaves enabled at its initial true.
     */
    public CanvasObject(final Object data, final int x, final int y, final int anchor) {
        this.data = data;
        this.x = x;
        this.y = y;
        this.anchor = anchor;
    }

    public CanvasObject(final String data, final int x, final int y, final Font font) {
        this(data, x, y, true);
        this.font = font;
    }

    /**
     * Inclusive hit test on the text box measured from x,y with the selected or default font,
     * ignoring any custom font and the anchor. It expects data to be a String. For example, at x
     * 10 with a text width of 40, the points from 10 to 50 across count as inside.
     */
    public boolean isInside(final int x, final int y) {
        final Font font = isSelected ? selectedFont : defaultFont;
        return x >= this.x && y >= this.y && x <= this.x + font.stringWidth((String) data) && y <= this.y + font.getHeight();
    }

    public void repaint(final Canvas canvas) {
        // The font that paint uses: a custom font replaces the selected or default one.
        final Font font = this.font != null ? this.font : isSelected ? selectedFont : defaultFont;
        // Marks this object so the next partial paint draws it, before that paint can run.
        repaint = true;
        // With the workaround on, or for an image, the whole canvas is redrawn. Otherwise only
        // this text's box is redrawn.
        if (RalreTec_2.repaintWorkaround || data instanceof Image) {
	    canvas.repaint();
	} else {
	    canvas.repaint(x, y, font.stringWidth((String) data), font.getHeight());
	}
    }

    /**
     * full is true on a pass whose clip spans the canvas width. Otherwise only a flagged object
     * draws.
     */
    protected void paint(final Graphics g, final boolean full) {
        if (enabled && (full || repaint)) {
            if (data instanceof String) {
                g.setFont(isSelected ? selectedFont : defaultFont);
                if (font != null) {
                    // A custom font overrides the selected or default font, but the selected color
                    // still applies.
                    g.setFont(font);
                }
                g.setColor(isSelected ? selectedColor : 0x0);
                g.drawString((String) data, x, y, anchor);
            } else if (data instanceof Image) {
                g.drawImage((Image) data, x, y, anchor);
            }
        }
        // Cleared even when the object is disabled or was not drawn, so a stale flag never carries
        // over.
        repaint = false;
    }

    public void setData(final Object data) {
        this.data = data;
    }

    public void setSelected(final boolean b) {
        isSelected = b;
    }

}
