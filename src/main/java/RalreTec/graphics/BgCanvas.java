/*
 * Draws a backgammon board on an MIDP canvas through one shared instance, `impl`, which is created
 * and laid out when the class loads. `init` works out all geometry in landscape board coordinates
 * from the screen size; in vertical mode the board is rotated when drawn. A cached background
 * image, `table`, holds the points. Each full paint puts the checkers, borne-off stacks, match
 * scores, dice and a text box on top of it. The static setters change board, selection, dice,
 * progress or text and then ask for a repaint, with `needBigRedraw` choosing a full redraw or a
 * selection-only update. `animateMove` slides checkers over a prepared offscreen image, and
 * `pointerPressed` turns taps back into point numbers for the registered `HumanPlayer`.
 */
package RalreTec.graphics;

import RalreTec.Game;
import RalreTec.RalreTec_2;
import RalreTec.board.Board;
import RalreTec.board.HumanPlayer;
import RalreTec.board.Move;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class make board painting
 */
public class BgCanvas extends DefaultCanvas
{
	/**
	 * The board is 14 of these units wide: 12 point columns, the bar, and the move-out box that
	 * starts at 13*size.
	 */
	protected static byte size; // checker(point) size
	protected static byte checkerThickness;
	protected Board board;
	private byte[] diceValues; // dice values to paint, null if no dices are shown
	private boolean moveDone;
	protected int height; // board height
	protected int width; // board width
	protected int xStart2;
	/**
	 * Columns 0-5 are the left half; columns 6-11 start at xStart2 (7*size), just right of the bar
	 * column.
	 */
	protected int[] xCheckersPos = new int[12]; // x pos of checkers drawing
	protected int[] yCheckersPos;
	private Image table; // the game board
	/**
	 * Holds a point number 0-25, or 26 for the move-out box, or -1 when nothing is selected.
	 */
	private byte currentSelection = -1; // indicate which point should be
										// selected by highlighting it
	private byte previousSelection = -1;
	/**
	 * paint clears this after every call, so a setter must set it again before each repaint that
	 * needs a full redraw.
	 */
	private boolean needBigRedraw; // if true background image is painted
									// as result of paint method call;
									// if false on paint only selection
									// points is painted
	private static BgCanvas impl = new BgCanvas();  // own instance
	private static Image offscreen;
	private boolean secondSelection; // selection is drawn with the second marked color
	/**
	 * Row 0 holds white dice faces and row 1 grey faces; the grey row is shown once moveDone is
	 * set.
	 */
	private static Image[][] dices = new Image[2][6];
	private int[][] dicePos; // the positions where dices have to be painted
	
	private short progress = -1; // angle of the progress arc, from -360 to 0; -1 when not shown
	private static boolean vertical;
	private int[] moveOutBox; // boarded rectangle where checkers that are moved out should be put
	private int[] bar; // rectangle of the middle bar
	
	private static final byte diceSize = 15;
	private static short screenHeight, screenWidth, progressxPos, progressyPos;
	
	private static Font boardFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static String displayText;
	
	/**
	 * Each pair is {fill, outline}, and the outline is drawn only when it differs from the fill:
	 * black checkers have none, white ones get a black ring.
	 */
	private final static int player1Color[] = { 0x0, 0x0 }; // black
	private final static int player2Color[] = { 0xffffff, 0x0 }; // white
	private final static int evenPointColor = 0xffffff; // white
	private final static int oddPointColor = 0xff0000; // red
	private final static int markedColor = 0x004080; // dark blue
	private final static int secondMarkedColor = 0xffff00; // yellow
	private final static int backgroundColor = 0x008040;
	private final static int progressColor = 0x000000a0;

	/**
	 * While this is not -1 a move is being animated, and internalPaint only copies offscreen and
	 * draws the moving checker at animateX/animateY.
	 */
	private static int animateX = -1, animateY;
	/**
	 * Holds the moving player (1 or -1) during animateMove and 0 otherwise, so the lifted checker
	 * is not counted as borne off.
	 */
	private static byte animatingPlayer;
	
	/**
	 * When nonzero, the next paint clears it and passes the old value to a new Continue thread.
	 */
	public byte onInitCall;
	
	/**
	 * Angle of the last painted progress arc; setProgress compares against it to skip small
	 * changes.
	 */
	private static short lastProgress;
	
	static
	{
		impl.init();
	}
	
	protected void init()
	{
		// In vertical mode width and height are swapped, so all layout below is in board
		// coordinates and drawing maps a board point (x, y) to screen (height - y - size, x).
		if(RalreTec_2.vertical)
		{
			height = getWidth();
			width = getHeight();
			vertical = true;
		} else
		{
			height = getHeight();
			width = getWidth();
			vertical = false;
		}
		
		// Stored so internalPaint can notice a size change and run init again.
		screenHeight = (short) getHeight();
		screenWidth = (short) getWidth();
		
		// Example: width 176 gives size 12, checkerThickness 3 and progressxPos 72, which places
		// the progress arc in the bar column.
		size = (byte) (width / 14);
		checkerThickness = (byte) (size >> 2);
		progressxPos = (short) (size * 6);
		progressyPos = (short) ((height - size) >> 1);
		
		// creation of dices images
		for(int j = 0; j < 2; j++)
		{
			// Pips are 3x3 squares on a 15x15 face: odd values get the centre pip, every value
			// above 1 one diagonal pair, 4 and up the other diagonal, and 6 the middle-row pair;
			// so 5 is the centre plus four corners.
			for(int i = 1; i <= 6; i++)
			{
				dices[j][i - 1] = Image.createImage(diceSize, diceSize);
				Graphics image = dices[j][i - 1].getGraphics();
				image.setColor( j == 0 ? 0xffffff : 0xAAAAAA );
				image.fillRect(0, 0, diceSize, diceSize);
				image.setColor(0);
				image.drawRect(0, 0, diceSize - 1, diceSize - 1);
				// checks what number to be painted
				if(i % 2 == 1)
					image.fillRect(6, 6, 3, 3);
				if(i != 1)
				{
					image.fillRect(2, 2, 3, 3);
					image.fillRect(10, 10, 3, 3);
				}
				if(i >= 4)
				{
					image.fillRect(10, 2, 3, 3);
					image.fillRect(2, 10, 3, 3);
				}
				if(i == 6)
				{
					image.fillRect(2, 6, 3, 3);
					image.fillRect(10, 6, 3, 3);
				}
			}
		}
		
		// Dice centres are in screen coordinates: the first over the left half at 3*size, the
		// second at 9*size + width/10, both at half the board height; vertical mode swaps the two
		// axes.
		dicePos = new int[][] {
			{
				vertical ? height >> 1 : size * 3,
				vertical ? size * 3 : height >> 1
			},
			{
				vertical ? height >> 1 : size * 9 + width / 10,
				vertical ? size * 9 + width / 10 : height >> 1
			}
		};		
		
		xStart2 = size * 7;
		for(int i = 0; i < 6; i++)
		{
			xCheckersPos[i] = size * i;
		}
		for(int i = 0; i < 6; i++)
		{
			xCheckersPos[i + 6] = xStart2 + size * i;
		}
		
		// length of each line of a point triangle, from its edge to its middle
		yCheckersPos = new int[(size >> 1) + 1];
		// Each entry is the length of the j-th line pair of a triangle, (y2 + 1) * 2j / size,
		// growing linearly to about a third of the board height at the centre column; e.g. size 12
		// and height 144 give 49 at j = 6.
		int y = 1;
		int y2 = (2 * height) / 6;
		for (int j = 0; j < (size >> 1) + 1; j++)
		{
			yCheckersPos[j] = (((y2 + y) * j) * 2) / size;
		}
		
		// Used as the back buffer when the platform lacks double buffering, and as the frozen
		// board image during animation.
		offscreen = Image.createImage(getWidth(), getHeight());
		
		if(!vertical)
		{
			// Both rectangles are {x, y, w, h} in screen coordinates: the move-out box fills
			// everything right of 13*size, and the bar is column 6.
			moveOutBox = new int[]{13 * size, 0, width - 13 * size, height};
			bar = new int[]{size * 6, 0, size, height};
		} else
		{
			moveOutBox = new int[]{0, 13 * size, height, width - 13 * size};
			bar = new int[]{0, size * 6, height, size};
		}
	}

	public static BgCanvas getInstance()
	{
		return impl;
	}

	/**
	 * Paint the checkers(pawns)
	 * param graphics = graphics
	 * param point = point on which drawing is made
	 */
	protected void drawCheckers(Graphics graphics, int point)
	{
		// x0 and y axis of every point
		int x = 0;
		// The first checker of a bottom-row point sits at height-1-size and the stack grows
		// upward; top-row points start at 1 and grow downward.
		int y = 1;
		// points up to 12 are drawn at the bottom, the others at the top
		if (point <= 12)
			y = height - 1 - size;
		// Points 0 and 25 are the two bar stacks, drawn in the bar column; when the cube is above
		// 1 its value is written at the owner's end and that side's stack is shifted by one font
		// height to make room.
		if(point == 0 || point == 25)
		{
			x = size * 6 + 1;
			if(Game.game.cube > 1)
			{
				String value = (new Byte(Game.game.cube)).toString();
				graphics.setColor(0);
				if(Game.game.xOwns)
				{
					if (point == 0)
						y -= graphics.getFont().getHeight() + 1;
					if(vertical)
						graphics.drawString(value, 1, size * 6, Graphics.TOP | Graphics.LEFT);
					else
						graphics.drawString(value, x + size / 2, height - 1, Graphics.BOTTOM | Graphics.HCENTER);
				} else
				{
					if (point == 25)
						y += graphics.getFont().getHeight() + 1;
					if(vertical)
						graphics.drawString(value, height - 1, size * 6, Graphics.TOP | Graphics.RIGHT);
					else
						graphics.drawString(value, x + size / 2, 1, Graphics.TOP | Graphics.HCENTER);
				}		
			}
		}
		else if (point <= 12)
		{
			// Points 1-12 run right to left along the bottom (point 1 is column 11), and 13-24
			// left to right along the top.
			x = xCheckersPos[12 - point];
		} else
		{
			x = xCheckersPos[point - 13];
		}

		// The sign gives the owner: positive counts are player 1 (black) and negative ones player
		// 2 (white).
		byte checkers = board.getCheckers(point);
		if (checkers == 0)
			return;
		if (vertical)
		{
			// Returns early when the first checker's square lies wholly outside the clip, with the
			// rectangle rotated in vertical mode.
			if (graphics.getClipX() > height - (y)
					|| graphics.getClipX() + graphics.getClipWidth() < height - (y) - size
					|| graphics.getClipY() > x + size || graphics.getClipY() + graphics.getClipHeight() < x)
				return;
		} else if (graphics.getClipX() > x + size || graphics.getClipX() + graphics.getClipWidth() < x
				|| graphics.getClipY() > y + size || graphics.getClipY() + graphics.getClipHeight() < y)
			return;

		// paint checkers for the point
		if (checkers < 0)
			checkers = (byte) -checkers;
		// The selected point's checkers get a one-element array, so they are filled in the
		// selection colour without an outline.
		int colors[] = (point == currentSelection) ? new int[] { (secondSelection ? secondMarkedColor : markedColor)}
				: (board.getCheckers(point) < 0 ? player2Color : player1Color);
		graphics.setColor(colors[0]);
		// If a full-size stack would pass half the screen height the spacing shrinks to
		// (getHeight() - size) / (2 * checkers); e.g. a screen height of 128, size 12 and 6
		// checkers give 72 > 64, so inc = 116 / 12 = 9.
		byte inc = (byte) ((size * checkers > (getHeight() >> 1)) ? (getHeight() - size) / (checkers << 1): size);
		for (byte i = 0; i < checkers; i++)
		{
			graphics.fillArc(vertical ? height - y - size : x, vertical ? x : y, size, size, 0, 360);
			if (colors.length > 1 && colors[0] != colors[1])
			{
				graphics.setColor(colors[1]);
				graphics.drawArc(vertical ? height - y - size : x, vertical ? x : y, size, size, 0, 360);
				graphics.setColor(colors[0]);
			}
			y += (point > 12) ? inc : -inc;
		}
	}

	/**
	 * An empty selected point is highlighted by colouring its triangle, since it has no checkers
	 * to recolour; otherwise even points are white and odd ones red.
	 */
	protected int getPointColor(int i)
	{
		if(i == currentSelection && board.getCheckers(i) == 0)
			return secondSelection ? secondMarkedColor : markedColor;
		else if(i % 2 == 0)
			return evenPointColor;
		return oddPointColor;
	}
	
	/*
	 * paint only the points,not dynamic load
	 */
	protected void createTable()
	{
		// Built lazily and reused by every full redraw until init runs again; points i and 25 - i
		// are drawn in pairs, so 12 passes draw all 24 triangles.
		table = Image.createImage(getWidth(), getHeight());
		Graphics g = table.getGraphics();
		g.setColor(backgroundColor); //dark green
		g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
		
		for(int i = 1; i <= 12; i += 1)
		{
			drawPoint(g, i, getPointColor(i));
			drawPoint(g, 25 - i, getPointColor(25 - i));
		}
		g.setColor(0);
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		
		g.setColor(0);
		g.drawRect(moveOutBox[0], moveOutBox[1], moveOutBox[2], moveOutBox[3]);
		g.drawRect(bar[0], bar[1], bar[2], bar[3]);
	}
	
	/*
	 * draw the triangle of a point with the given color
	 */
	protected void drawPoint(Graphics g, int i, int color)
	{
		g.setColor(color);
		
		// y is the board edge the triangle grows from: 1 for the top row and height-1 for the
		// bottom row.
		int y = 1;
		int y2 = (height << 1) / 6;
		int x = xStart2;
		// offset is the column inside the half that starts at x: points 1-6 give columns 5..0 of
		// the right half, 7-12 columns 5..0 of the left, 13-18 columns 0..5 of the left and 19-24
		// columns 0..5 of the right, matching xCheckersPos.
		int offset = 6 - i;
		
		if (i <= 12)
		{
			y = height - 1;
			y2 = height - y2;
		}
		
		if (i > 6 && i <= 12)
		{
			x = 0;
			offset = 12 - i;
		}
		else if (i > 12 && i <= 18)
		{
			x = 0;
			offset = i - 13;
		}
		else if (i > 18)
		{
			offset = i - 19;
		}
		
		int xTmp = x + (offset) * size;
		int xTmp2 = x + (offset + 1) * size;
		
		// Each step draws two lines, inward from the left and right borders of the column, with
		// length yCheckersPos[j], so the pair meets at the centre and forms the triangle's tip.
		for (int j = 0; j < (size >> 1) + 1; j++)
		{
			if(vertical)
			{
				if (i > 12)
				{
					g.drawLine(height - y, xTmp + j, height - (y + yCheckersPos[j]), xTmp + j);
					g.drawLine(height - y, xTmp2 - j, height - (y + yCheckersPos[j]), xTmp2 - j);
				} else
				{
					g.drawLine(height - y, xTmp + j, height - (y - yCheckersPos[j]), xTmp + j);
					g.drawLine(height - y, xTmp2 - j, height - (y - yCheckersPos[j]), xTmp2 - j);
				}
			} else
			{
				if (i > 12)
				{
					g.drawLine(xTmp + j, y, xTmp + j, y + yCheckersPos[j]);
					g.drawLine(xTmp2 - j, y, xTmp2 - j, y + yCheckersPos[j]);
				} else
				{
					g.drawLine(xTmp + j, y, xTmp + j, y - yCheckersPos[j]);
					g.drawLine(xTmp2 - j, y, xTmp2 - j, y - yCheckersPos[j]);
				}
			}
		}
	}
	
	private void internalPaint(Graphics graphics, boolean needBigRedraw)
	{
		// A changed screen size or orientation recomputes the geometry, drops the cached table and
		// forces a full redraw.
		if(getWidth() != screenWidth || getHeight() != screenHeight ||
				RalreTec_2.vertical != vertical)
		{
			init();
			table = null;
			needBigRedraw = true;
		}
		// A clip that covers the whole screen, as in a repaint of the entire canvas, is also
		// treated as a full redraw.
		if (!needBigRedraw
				&& (getWidth() == graphics.getClipWidth() && getHeight() == graphics.getClipHeight()))
			needBigRedraw = true;

		if (table == null)
			createTable();
		
		if(animateX != -1)
		{
			graphics.drawImage(offscreen, 0, 0, Graphics.TOP | Graphics.LEFT);
			
			// paint animated checker
			int colors[] = board.getMovingPlayer() == 1 ? player1Color : player2Color;
			graphics.setColor(colors[0]);
			graphics.fillArc(animateX, animateY, size, size, 0, 360);
			if(colors[0] != colors[1])
			{
				graphics.setColor(colors[1]);
				graphics.drawArc(animateX, animateY, size, size, 0, 360);
			}
			return;
		} 
		
		// While progress is shown only the arc is painted, starting at 90 degrees (12 o'clock) and
		// sweeping a negative, clockwise angle over whatever is already on screen.
		if(progress != -1)
		{
			graphics.setColor(progressColor);
			if(vertical)
				graphics.fillArc(progressyPos, progressxPos, size, size, 90, progress);
			else
				graphics.fillArc(progressxPos, progressyPos, size, size, 90, progress);
			lastProgress = progress;
			return;
		}
		
		Graphics g;
		// Without platform double buffering the drawing goes into offscreen under the same clip
		// and is copied to the screen at the end.
		if (!isDoubleBuffered())
		{
			g = offscreen.getGraphics();
			g.setFont(boardFont);
			g.clipRect(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics
					.getClipHeight());
		} else
			g = graphics;
		
		if (needBigRedraw)
		{
			// draw background
			g.drawImage(table, 0, 0, Graphics.TOP | Graphics.LEFT);
			//paint selected
			if(currentSelection != -1 && currentSelection != 26)
			{
				if(board.getCheckers(currentSelection) == 0)
					drawPoint(g, currentSelection, getPointColor(currentSelection));
			}
			// paint checkers
			for(int i = 0; i < 26; i++)
			{
				drawCheckers(g, i);
			}
			
			// paint moved out checkers
			int p1 = 0, p2 = 0;
			for(byte i = 0; i <= 25; i++)
			{
				if(board.getCheckers(i) > 0)
					p1 += board.getCheckers(i); 
				else
					p2 -= board.getCheckers(i);
			}
			// During animation the moving checker has been removed from the board copy, so it is
			// added back to avoid showing it as borne off.
			if(animatingPlayer == -1)
				p2 += 1;
			else if(animatingPlayer == 1)
				p1 += 1;
			
			int startPos = 1;
			// A gameLength other than 1 is treated as a match; each side's score is gameLength
			// minus its away count.
			if(Game.game.gameLength != 1)
			{
				// logic for the counters of every player
				g.setColor(0);
				// write the nbr of games that every player has won
				if(vertical) {
					g.drawString((new Short((short) (Game.game.gameLength - Game.game.oAway))).
							toString(), moveOutBox[2] - 2, moveOutBox[1] + 1, Graphics.TOP | Graphics.RIGHT);
				} else {
					g.drawString( (new Short((short) (Game.game.gameLength - Game.game.oAway))).
							toString(), moveOutBox[0] + 2, moveOutBox[1] + 1, Graphics.TOP | Graphics.LEFT);
				}
				// Pushes that side's bar stack past the score text.
				startPos = g.getFont().getHeight() + 1;
			} 
			
			g.setColor(player1Color[0]);
			// Player 1's bars stack up from the bottom of the box (from the left in vertical
			// mode), each checkerThickness thick with a 1-pixel gap.
			for(byte i = 0; i < 15 - p1; i++)
			{
				if(vertical)
				{
					g.fillRect(startPos + i * checkerThickness + i, 13 * size + 2,
							checkerThickness, size);
				} else
				{
					g.fillRect(13 * size + 2, height - startPos - (i + 1)
							* checkerThickness - i,
							size, checkerThickness);
				}
			}
			
			startPos = 1;
			if(Game.game.gameLength != 1)
			{
				// write the nbr of games that X has won
				g.setColor(0);
				// write the nbr of games that every player has won 
				if(vertical) {					
					g.drawString( (new Short((short) (Game.game.gameLength - Game.game.xAway))).
							toString(), moveOutBox[0] + 2, moveOutBox[1] + 1, Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawString( (new Short((short) (Game.game.gameLength - Game.game.xAway))).
							toString(), moveOutBox[0] + 2, moveOutBox[3] - 1, Graphics.BOTTOM | Graphics.LEFT);
				}
				startPos = g.getFont().getHeight() + 1;
			}
			
			if(Game.game.gameLength != 1)
			{
				// game score
				g.setColor(0);
				if(vertical)
					g.drawString((new Short(Game.game.gameLength)).toString(), height / 2, moveOutBox[1] + 1,
							Graphics.TOP | Graphics.HCENTER);
				else
					g.drawString((new Short(Game.game.gameLength)).toString(), moveOutBox[0] + 2, (height - g.getFont().getHeight()) / 2,
							Graphics.TOP | Graphics.LEFT);
			}
			
			g.setColor(player2Color[0]);
			// Player 2's bars stack from the opposite end of the box, after the second score line.
			for(int i = 0; i < 15 - p2; i++)
			{
				if(vertical)
				{
					g.fillRect(height - startPos - (i + 1)
							* checkerThickness - i, 13 * size + 2,
							checkerThickness, size);
				} else
				{
					g.fillRect(1 + 13 * size + 2, startPos + i * checkerThickness + i,
							size, checkerThickness);
				}
			}
			
			// paint dices
			if(diceValues != null)
			{
				// The face index is value - 1, so diceValues must hold two values from 1 to 6.
				g.drawImage(dices[moveDone? 1 : 0][diceValues[0]-1], dicePos[0][0], dicePos[0][1], Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(dices[moveDone? 1 : 0][diceValues[1]-1], dicePos[1][0], dicePos[1][1], Graphics.HCENTER | Graphics.VCENTER);
			}
			if(currentSelection == 26)
			{
				g.setColor(secondMarkedColor);
				g.drawRect(moveOutBox[0], moveOutBox[1], moveOutBox[2], moveOutBox[3]);
			}
			
			if(displayText != null)
			{
				Font font = Font.getDefaultFont();
				String txt = new String(displayText);
				Vector lines = new Vector();
				int maxWidth = 0;
				// Greedy wrap: the rest of the text becomes one line once it is narrower than the
				// screen; otherwise it is cut at the last space, stepping back to earlier spaces
				// until the prefix fits.
				while(txt.length() > 0)
				{
					if(font.stringWidth(txt) < getWidth())
					{
						if(font.stringWidth(txt) > maxWidth)
							maxWidth = font.stringWidth(txt);
						lines.addElement(txt);
						txt = new String();
					} else {
						int index = txt.lastIndexOf(' ');
						while(font.stringWidth(txt.substring(0, index)) > getWidth())
							index = txt.lastIndexOf(' ', index - 1);
						lines.addElement(txt.substring(0, index));
						if(font.stringWidth(txt.substring(0, index)) > maxWidth)
							maxWidth = font.stringWidth(txt.substring(0, index));
						txt = txt.substring(index + 1);
					}
				}
				
				g.setFont(font);
				g.setColor(0xffffff);
				// The white rounded box is 10 pixels wider and 4 pixels taller than the text block
				// and is centred on the screen.
				int x = ((getWidth() - maxWidth) >> 1) - 5,
				    y = ((getHeight() - font.getHeight() * lines.size()) >> 1) - 2;
				g.fillRoundRect(x, y,
						maxWidth + 10, font.getHeight() * lines.size() + 4, 3, 3);
				g.setColor(0);
				g.drawRoundRect(x, y,
								maxWidth + 10, font.getHeight() * lines.size() + 4, 3, 3);
				for(int i = 0; i < lines.size(); i++)
				{
					txt = (String) lines.elementAt(i);
					g.drawString(txt, getWidth() >> 1,
							((getHeight() - font.getHeight() * lines.size()) >> 1) + i * font.getHeight(),
							Graphics.TOP | Graphics.HCENTER);
				}
			}
			
		} else
		{
			// The partial path redraws only the old and the new selection, as a bare triangle when
			// the point is empty or as its checkers otherwise.
			if(previousSelection != -1 && previousSelection != 26)
			{
				if(board.getCheckers(previousSelection) == 0)
					drawPoint(g, previousSelection, getPointColor(previousSelection));
				else
					drawCheckers(g, previousSelection);
			}
			
			if(currentSelection != -1 && currentSelection != 26)
			{
				if(board.getCheckers(currentSelection) == 0)
					drawPoint(g, currentSelection, getPointColor(currentSelection));
				else
					drawCheckers(g, currentSelection);
			}
			if(currentSelection == 26 || previousSelection == 26)
			{
				// Yellow outlines a selected move-out box; black restores the normal border once
				// the selection has moved away.
				g.setColor(currentSelection == 26 ? secondMarkedColor : 0);
				g.drawRect(moveOutBox[0], moveOutBox[1], moveOutBox[2], moveOutBox[3]);
			}
		}

		if (!isDoubleBuffered())
			graphics.drawImage(offscreen, 0, 0, Graphics.TOP | Graphics.LEFT);
		
		if(onInitCall != 0)
		{
			byte tmp = onInitCall;
			onInitCall = 0;
			new Continue(tmp).start();
		}
	}
	
	/**
	 * The flag is consumed here, so a later repaint that no setter marked takes the selection-only
	 * path.
	 */
	protected synchronized void paint(Graphics graphics)
	{
		internalPaint(graphics, needBigRedraw);
		needBigRedraw = false;
	}

	/** Repaints the specified point */
	public static void repaintPoint(byte point)
	{
		// With the workaround enabled the whole canvas is repainted instead of a region.
		if (RalreTec_2.repaintWorkaround)
		{
			impl.repaint();
			impl.needBigRedraw = true;
			return;
		}
		// The repaint region is the bar for 0 and 25, the move-out box for 26, and otherwise that
		// point's half-height column; -1 asks for no region.
		if (point == 0 || point == 25)
			impl.repaint(impl.bar[0], impl.bar[1], impl.bar[2], impl.bar[3]);
		else if(point == 26)
		{
			impl.repaint(impl.moveOutBox[0], impl.moveOutBox[1], impl.moveOutBox[2], impl.moveOutBox[3]);
		}
		else if (point > 0)
		{
			int x = (point > 12) ? impl.xCheckersPos[point - 13] : impl.xCheckersPos[12 - point];
			if(vertical)
				impl.repaint(point > 12 ? impl.height / 2 : 0, x, impl.height / 2, size);
			else
				impl.repaint(x, point > 12 ? 0 : impl.height / 2, size, impl.height / 2);
		}
		// Set even for a regional repaint, so the next paint redraws everything inside that
		// region.
		impl.needBigRedraw = true;
	}

	/** Select the specified point */
	public static void selectPoint(byte point, boolean secondSelect)
	{
		// Both the old and the new spot are queued before the fields change; the paint runs later
		// and sees the new values.
		if(point != impl.currentSelection || secondSelect != impl.secondSelection)
		{
			repaintPoint(impl.currentSelection);
			repaintPoint(point);
			impl.previousSelection = impl.currentSelection;
			impl.currentSelection = point;
			impl.secondSelection = secondSelect;
		}
	}

	/** removes current selection, if any */
	public static void removeSelection()
	{
		// Repaints the old spot so its highlight is removed; afterwards nothing is selected.
		impl.previousSelection = impl.currentSelection;
		repaintPoint(impl.currentSelection);
		impl.currentSelection = -1;
	}

	/** Draws the specified board on the canvas */
	public static void setBoard(Board b, boolean forceRedraw)
	{
		// With forceRedraw, serviceRepaints blocks until the new board has been painted.
		impl.board = b;
		impl.needBigRedraw = true;
		impl.repaint();
		if(forceRedraw)
			impl.serviceRepaints();
	}
	
	public static void setBoard(Board b)
	{
		setBoard(b, true);
	}

	public static Board getBoard()
	{
		return impl.board;
	}

	public static void setMove(byte[] dices)
	{
		// New dice always start with moveDone cleared, which also triggers the repaint.
		impl.diceValues = dices;
		setMoveDone(false);
	}

	public static void setMoveDone(boolean state)
	{
		impl.moveDone = state;
		impl.needBigRedraw = true;
		impl.repaint();
		impl.serviceRepaints();
	}
	
	public static void setProgress(byte progress)
	{
		// A percentage maps to a negative angle, e.g. 25 gives -90.
		if(progress == -1)
			impl.progress = -1;
		else
			impl.progress = (short) (-360 * progress / 100);
		// the progress must differ with more then 20 degree form the last one
		if(impl.progress < lastProgress - 20 || impl.progress > lastProgress)
		{
			if (RalreTec_2.repaintWorkaround)
				impl.repaint();
			else
				if(vertical)
					impl.repaint(progressyPos, progressxPos, size, size);
				else
					impl.repaint(progressxPos, progressyPos, size, size);
		
			impl.serviceRepaints();
		}
	}
	
	/**
	 * Receives tap results; without one, taps are ignored.
	 */
	private static HumanPlayer pl;
	
	public static void registerPointerListener(HumanPlayer player)
	{
		pl = player;
	}
	
	
	protected void pointerPressed(int x, int y)
	{
		if(pl == null)
			return;
		
		// A tap within diceSize of either die centre is reported as -1.
		if(Math.abs(dicePos[0][0] - x) < diceSize && Math.abs(dicePos[0][1] - y) < diceSize ||
				Math.abs(dicePos[1][0] - x) < diceSize && Math.abs(dicePos[1][1] - y) < diceSize)
		{
			pl.userPressed((byte) -1);
			return;
		}
		// Example, horizontal with size 12: a tap at x = 100, y = 10 gives column 8, which is past
		// the bar, so column 7 in the top half, i.e. point 20.
		int pos = (vertical ? y : x) / size;
		// Column 6 (the bar) always reports 0, and anything from column 13 on reports the move-out
		// box, 26.
		if(pos == 6)
			pl.userPressed((byte) 0);
		else if(pos > 12)
			pl.userPressed((byte) 26);
		else 
		{
			// In vertical mode the top board row lies at large screen x, so x above the midline
			// means points 13-24.
			if(vertical ? x > height >> 1 : y < height >> 1)
				pl.userPressed((byte) ((pos > 6 ? pos - 1: pos) + 13));
			else
				pl.userPressed((byte) (12 - (pos > 6 ? pos - 1: pos)));
		}
	}

	public static void setDisplayText(String text)
	{
		displayText = text;
		impl.needBigRedraw = true;
		impl.repaint();
	}
	
	/**
	 * Uses the same placement as drawCheckers to give the screen top-left of the checker at
	 * 0-based slot number on a point, using that board's stack size for the spacing.
	 */
	private static int[] getCheckerPosition(Board board, int point, int number)
	{
		// x0 and y axis of every point
		int x = 0;
		int y = 1;
		// points up to 12 are drawn at the bottom, the others at the top
		if (point <= 12)
			y = impl.height - 1 - size;
		if(point == 0 || point == 25)
		{
			x = size * 6 + 1;
			if(Game.game.cube > 1)
			{
				if(Game.game.xOwns && point == 0)
						y -= boardFont.getHeight() + 1;
				else if(!Game.game.xOwns && point == 25)
						y += boardFont.getHeight() + 1;		
			}
		}
		else if (point <= 12)
		{
			x = impl.xCheckersPos[12 - point];
		} else
		{
			x = impl.xCheckersPos[point - 13];
		}

		byte checkers = (byte) Math.abs(board.getCheckers(point));
		byte inc = (byte) ((size * checkers > (impl.getHeight() >> 1)) ? (impl.getHeight() - size) / (checkers << 1): size);
		y += (number * (point > 12 ? inc : -inc));
		return vertical ? new int[] { impl.height - y - size, x } 
			: new int[] { x, y };
		
	}
	
	public static void animateMove(Board board, Move m)
	{
		// Works on a copy so the caller's board is not changed while checkers are lifted and
		// placed.
		animatingPlayer = board.getMovingPlayer();
		byte[] movements = m.getMoves();
		Board current = new Board(board);
		for(int i = 0; i < m.getNbrOfMoves(); i++)
		{
			int startPos = movements[i << 1], endPos = movements[(i << 1) + 1];
			
			// The checker is lifted first, so the shown board and offscreen lack it while it
			// moves.
			current.getBoard()[startPos] -= current.getMovingPlayer();
			// Without double buffering the paint itself updates the offscreen, so it is awaited.
			setBoard(current, !impl.isDoubleBuffered());
			
			// update the offscreen
			if(impl.isDoubleBuffered())
				impl.internalPaint(offscreen.getGraphics(), true);
			
			// The start slot is the one just above the remaining stack, where the lifted checker
			// stood; the end slot is the next free one, or slot 0 when a single opposing checker
			// is hit.
			int start[] = getCheckerPosition(current, startPos, Math.abs(current.getCheckers(startPos)));
			int end[] = getCheckerPosition(current, endPos, (current.getCheckers(endPos) == -current.getMovingPlayer()) ? 0
					: Math.abs(current.getCheckers(endPos)));

			// A destination of 0 is treated as bearing off: the checker flies to the moving
			// player's end of the move-out box.
			if(endPos == 0)
			{
				end = vertical ? new int[] { board.getMovingPlayer() == 1 ? 1 : impl.moveOutBox[2] - size - 1, impl.moveOutBox[1] }
					: new int[] { impl.moveOutBox[0], board.getMovingPlayer() == 1 ? impl.height - size - 1: 1};
			}
			
			// The axis with the larger distance is stepped 2 pixels per frame; the snap when 1
			// pixel away lets the loop reach the end exactly.
			boolean xInc = Math.abs(start[0] - end[0]) > Math.abs(start[1] - end[1]);
			animateX = start[0];
			animateY = start[1];
			while((xInc && (animateX != end[0] )) || !xInc && animateY != end[1])
			{
				int x = animateX - 1, y = animateY - 1;
				if(xInc)
				{
					animateX += (end[0] > start[0] ? 2 : -2);
					if(Math.abs(animateX - end[0]) == 1)
						animateX = end[0];
					// The other coordinate follows start + (start - end) * (a² - s²) / (s² - e²),
					// which gives the start at a = s and, since the fraction is -1 at a = e,
					// exactly the end there.
					animateY = start[1] + (start[1] - end[1]) * (animateX * animateX - start[0] * start[0])
								 / (start[0] * start[0] - end[0] * end[0]);
				} else
				{
					animateY += (end[1] > start[1] ? 2 : -2);
					if(Math.abs(animateY - end[1]) == 1)
						animateY = end[1];
					animateX = start[0] + (start[0] - end[0]) * (animateY * animateY - start[1] * start[1])
							 / (start[1] * start[1] - end[1] * end[1]);
				}
				long time = System.currentTimeMillis();
				// Repaints the union of the old and new checker squares with a small margin, then
				// sleeps to keep frames about 20 ms apart; a negative wait makes sleep throw,
				// which the empty catch absorbs.
				impl.repaint(Math.max(Math.min(animateX - 1, x), 0), Math.max(Math.min(animateY - 1, y), 0), Math.max(animateX - 1, x) + size + 3,
						Math.max(animateY - 1, y) + size + 3);
				impl.serviceRepaints();
				long waitTime = 20 - (System.currentTimeMillis() - time);
				try {
					Thread.sleep(waitTime);
				} catch(Exception e) {};
			}
			animateX = -1;
			
			// examine if this is a hit
			if(current.getBoard()[endPos] == -current.getMovingPlayer())
			{
				current.getBoard()[endPos] = 0;
				current.getBoard()[current.getMovingPlayer() == 1 ? 0 : 25] -= current.getMovingPlayer();
			}
			
			// set the checker on endPos
			if(endPos != 0)
				current.getBoard()[endPos] += current.getMovingPlayer();
		}
		// Resetting this stops the borne-off count from adding the flying checker back.
		animatingPlayer = 0;
	}
}
