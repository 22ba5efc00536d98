/*
 * Wraps one GameImage with its size. The glyph advance is measured once from the alpha channel and
 * cached, and scaled builds a new Button with its own cache.
 */
package unnamed;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/** One cell of a sprite strip: a touch button's image or a font glyph. */
public class Button {
	public int width;
	public int height;
	final GameImage image;
	private int advance = -1;

	Button(GameImage image) {
		this.image = image;
		this.width = image.getWidth();
		this.height = image.getHeight();
	}

	public void draw(GraphicsContext g, int x, int y, int anchor) {
		g.drawImage(image, x, y, anchor);
	}

	/** Every cell of a strip has the same size, so any frame's width is this cell's. */
	public int frameWidth(int frame) {
		return width;
	}

	public int frameHeight(int frame) {
		return height;
	}

	/** A copy of this cell at percent of its size. */
	public Button scaled(int percent) {
		// Percent is an integer and the result is floored, with at least 1 pixel: 50% of 25 x 10
		// gives 12 x 5.
		int w = Math.max(width * percent / 100, 1);
		int h = Math.max(height * percent / 100, 1);
		BufferedImage copy = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = copy.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image.image, 0, 0, w, h, null);
		g.dispose();
		return new Button(new GameImage(copy));
	}

	/** As a glyph, how far the pen moves: the cell's drawn columns and a gap; a blank cell is a third wide. */
	int advance() {
		if (advance < 0) {
			int right = -1;
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					// A column counts as drawn if any pixel in it has alpha above 40. The scan
					// goes on past it, so right ends as the last such column.
					if ((image.image.getRGB(x, y) >>> 24) > 40) {
						right = x;
						break;
					}
				}
			}
			// Width 20 with last drawn column 11 gives 14; width 12 caps the same cell at 12; a
			// blank cell of width 20 gives 6.
			advance = right < 0 ? width / 3 : Math.min(right + 3, width);
		}
		return advance;
	}
}
