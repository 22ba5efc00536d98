/*
 * Measures and draws wrapped text: wrap fills lines and records the widest line, getHeight and
 * getWidth give the block's size for placing it, and draw lays out each line within that width.
 * Every call needs a prior wrap, because the font is set there.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** A block of text wrapped to a width, drawn line by line. */
public class SoundPlayer {
	final List<String> lines = new ArrayList<>();
	private BitmapFont font;
	private int width;

	public SoundPlayer(GameScreen screen) {
	}

	/** Breaks the text at spaces and line ends into lines no wider than width; a longer word stands alone. */
	public void wrap(BitmapFont font, String text, int width) {
		this.font = font;
		lines.clear();
		// The width is rebuilt by add as the largest line width.
		this.width = 0;
		// The limit -1 keeps trailing empty pieces, so "a\n" gives two lines, the second empty,
		// and blank lines survive.
		for (String paragraph : text.split("\n", -1)) {
			String line = "";
			for (String word : paragraph.split(" ")) {
				String longer = line.isEmpty() ? word : line + " " + word;
				// A word that alone exceeds width still starts a line. For example, at width 50,
				// with "aa" and "bb" 30 wide each and "aa bb" 65 wide, "aa" is added and "bb"
				// begins the next line.
				if (!line.isEmpty() && font.stringWidth(longer) > width) {
					add(line);
					line = word;
				} else {
					line = longer;
				}
			}
			add(line);
		}
	}

	private void add(String line) {
		lines.add(line);
		width = Math.max(width, font.stringWidth(line));
	}

	public int getHeight() {
		// Lines are stacked with no gap between them.
		return lines.size() * font.getHeight();
	}

	/** The widest line's width. */
	public int getWidth() {
		return width;
	}

	/** Draws the block with its top-left at (x, y), each line placed in it by the anchor's horizontal part. */
	public void draw(GraphicsContext g, int x, int y, int anchor) {
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			int w = font.stringWidth(line);
			// Bit 1 centres a line within the widest line, bit 8 right-aligns it, and otherwise it
			// is left-aligned: at width 100, a 60-pixel centred line starts at x + 20.
			int left = (anchor & 1) != 0 ? x + (width - w) / 2 : (anchor & 8) != 0 ? x + width - w : x;
			font.drawString(g, line, left, y + i * font.getHeight(), 20);
		}
	}
}
