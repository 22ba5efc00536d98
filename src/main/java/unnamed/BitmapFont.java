/*
 * Maps characters to glyph cells and lays text out by each glyph's measured advance. setStyle must
 * be given a strip before any other call, and the strip can be swapped between calls.
 */
package unnamed;

/** Text drawn from a strip of glyph cells, cell i being the character 32 + i. */
public class BitmapFont {
	private Button[] glyphs;

	public void setStyle(Button[] glyphs) {
		this.glyphs = glyphs;
	}

	public int getHeight() {
		return glyphs[0].height;
	}

	public int charHeight(char c) {
		return glyph(c).height;
	}

	int stringWidth(String text) {
		int width = 0;
		for (int i = 0; i < text.length(); i++) {
			width += glyph(text.charAt(i)).advance();
		}
		return width;
	}

	public void drawString(GraphicsContext g, String text, int x, int y, int anchor) {
		int left = GraphicsContext.alignX(x, stringWidth(text), anchor);
		// The whole string is aligned once, and then each cell is drawn top-left from there.
		int top = GraphicsContext.alignY(y, getHeight(), anchor);
		for (int i = 0; i < text.length(); i++) {
			Button cell = glyph(text.charAt(i));
			cell.draw(g, left, top, 20);
			left += cell.advance();
		}
	}

	public void drawChar(GraphicsContext g, char c, int x, int y, int anchor) {
		drawString(g, String.valueOf(c), x, y, anchor);
	}

	/** A character the strip lacks is drawn as '?'. */
	private Button glyph(char c) {
		// 'A' (65) gives cell 33. Anything out of range falls back to cell 31, so the strip needs
		// at least 32 cells.
		int i = c - 32;
		return glyphs[i >= 0 && i < glyphs.length ? i : '?' - 32];
	}
}
