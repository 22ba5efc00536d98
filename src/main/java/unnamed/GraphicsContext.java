/*
 * A thin adapter: every call passes straight to the wrapped Graphics2D except drawImage, which
 * first turns the anchor into a top-left corner.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Drawing on a Graphics2D with phone meanings: colours as 0xRRGGBB, outlines one pixel wider and
 * taller than the size given, and anchors 1 HCENTER, 2 VCENTER, 4 LEFT, 8 RIGHT, 16 TOP, 32
 * BOTTOM, 64 BASELINE, with 0 read as TOP | LEFT.
 */
public class GraphicsContext {
	final Graphics2D g;

	GraphicsContext(Graphics2D g) {
		this.g = g;
	}

	public void setColor(int rgb) {
		// Color(int) ignores the top byte, so colours are always opaque.
		g.setColor(new Color(rgb));
	}

	public void fillRect(int x, int y, int width, int height) {
		g.fillRect(x, y, width, height);
	}

	public void drawRect(int x, int y, int width, int height) {
		g.drawRect(x, y, width, height);
	}

	public void setClip(int x, int y, int width, int height) {
		g.setClip(x, y, width, height);
	}

	public void drawImage(GameImage image, int x, int y, int anchor) {
		g.drawImage(image.image, alignX(x, image.getWidth(), anchor), alignY(y, image.getHeight(), anchor), null);
	}

	/** The left edge of something width wide anchored at x. */
	static int alignX(int x, int width, int anchor) {
		// Horizontal centre wins over right: x 400, width 100 and anchor 17 give 350; anchor 8
		// gives 300; LEFT or 0 keeps 400.
		return (anchor & 1) != 0 ? x - width / 2 : (anchor & 8) != 0 ? x - width : x;
	}

	/** The top edge of something height tall anchored at y; the baseline is its bottom. */
	static int alignY(int y, int height, int anchor) {
		// Bottom and baseline both put the bottom edge at y: y 470, height 20 and anchor 33 give
		// 450.
		return (anchor & 2) != 0 ? y - height / 2 : (anchor & (32 | 64)) != 0 ? y - height : y;
	}
}
