/*
 * Holds a wrapped text and a window onto it: setString wraps only when the text changes, draw
 * paints the window's lines under a clip, and scroll moves the window. first is the window's top
 * line; draw reads it and scroll and setString change it.
 */
package unnamed;

/** The scrolling text box: a text wrapped to the screen width, a number of its lines shown at a time. */
public class TouchControls {
	private final GameScreen screen;
	final SoundPlayer block;
	private String text;
	private int visible;
	int first;

	public TouchControls(GameScreen screen) {
		this.screen = screen;
		this.block = new SoundPlayer(screen);
	}

	public void setText(int textId, int lines) {
		setString(GameScreen.texts.getText(textId), lines);
	}

	/** Shows lines lines of the text, wrapped and from the top when the text is new. */
	public void setString(String text, int lines) {
		// The same text keeps its wrap and scroll position, and only the line count changes; a
		// null text throws.
		if (!text.equals(this.text)) {
			this.text = text;
			first = 0;
			// The style is set before wrapping so the widths measured match those draw uses.
			screen.font.setStyle(GameScreen.bodyGlyphs);
			block.wrap(screen.font, text, Game.width - (Menu.marginX << 1));
		}
		visible = lines;
	}

	/** Draws the shown lines from y = top, spacing pixels apart; the clip is left on the box. */
	public void draw(GraphicsContext g, int top, boolean centered, int spacing) {
		BitmapFont font = screen.font;
		font.setStyle(GameScreen.bodyGlyphs);
		int step = font.getHeight() + spacing;
		// With 16-pixel lines, spacing 4 and 5 visible lines, the clip is 100 pixels tall.
		g.setClip(0, top, Game.width, visible * step);
		// Drawing stops early when fewer lines remain than are visible.
		for (int i = 0; i < visible && first + i < block.lines.size(); i++) {
			String line = block.lines.get(first + i);
			if (centered) {
				font.drawString(g, line, Game.width >> 1, top + i * step, 17);
			} else {
				// Uncentred lines start at the left margin.
				font.drawString(g, line, Menu.marginX, top + i * step, 20);
			}
		}
	}

	/** Up moves the text up one line, showing the next; down moves it back. */
	public void scroll(boolean up) {
		if (up) {
			// With 10 lines and 4 visible, first stops at 6; with fewer lines than visible, the
			// upper bound is negative and the max keeps first at 0.
			first = Math.max(Math.min(first + 1, block.lines.size() - visible), 0);
		} else {
			first = Math.max(first - 1, 0);
		}
	}
}
