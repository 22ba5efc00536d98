/*
 * Loads images and button strips by numeric id on first request and caches them until flush, so
 * every later call for an id returns the same object. Both public loaders go through read, which
 * turns a missing or unreadable resource into null. That null becomes a placeholder image or the
 * character strip, and the fallback is cached as well. All public methods lock on the class, so
 * loader threads and the game loop never fill a cache twice for one id.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Reads the images res/&lt;id&gt;.png from the classpath and keeps them until flush. No art ships:
 * a missing image is a blank placeholder and a missing strip a set of character cells.
 */
public class ResourceLoader {
	/** The side of a placeholder character cell. */
	static final int CELL = 24;
	/**
	 * Placeholders are cached too, so a missing file is looked up once per id until flush.
	 */
	private static final Map<Integer, GameImage> images = new HashMap<>();
	private static final Map<Integer, Button[]> strips = new HashMap<>();

	public static synchronized GameImage getImage(int id) {
		GameImage image = images.get(id);
		if (image == null) {
			BufferedImage read = read(id);
			// A missing image becomes a 32 by 32 outlined placeholder.
			image = new GameImage(read != null ? read : placeholder(32, 32));
			images.put(id, image);
		}
		return image;
	}

	/** Cuts strip id into square cells as tall as the strip. */
	public static synchronized Button[] loadButtons(int id) {
		Button[] cells = strips.get(id);
		if (cells == null) {
			BufferedImage strip = read(id);
			if (strip != null) {
				// Cell count is width divided by height, rounded down: a 100 by 24 strip gives
				// four cells and leaves the last 4 pixels unused, and a strip narrower than its
				// height gives none.
				int side = strip.getHeight();
				cells = new Button[strip.getWidth() / side];
				for (int i = 0; i < cells.length; i++) {
					cells[i] = new Button(new GameImage(strip.getSubimage(i * side, 0, side, side)));
				}
			} else {
				// Any strip that has no file gets the same 96 character cells.
				cells = characterCells();
			}
			strips.put(id, cells);
		}
		return cells;
	}

	public static synchronized void flush() {
		images.clear();
		strips.clear();
	}

	private static BufferedImage read(int id) {
		try (InputStream in = ResourceLoader.class.getResourceAsStream("/res/" + id + ".png")) {
			// A null stream means no such resource; ImageIO.read also yields null when no reader
			// knows the format, so both cases reach the callers' fallbacks.
			return in == null ? null : ImageIO.read(in);
		} catch (IOException e) {
			return null;
		}
	}

	/** A blank placeholder: transparent, with a one-pixel grey outline so that its place shows. */
	static BufferedImage placeholder(int width, int height) {
		// BufferedImage needs positive sides, so a zero or negative size becomes 1.
		BufferedImage image = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.GRAY);
		// The outline is drawn at width - 1 and height - 1 so that it stays inside the image.
		g.drawRect(0, 0, image.getWidth() - 1, image.getHeight() - 1);
		g.dispose();
		return image;
	}

	/** The placeholder strip: 96 cells, cell i showing the character 32 + i in the JDK's default font. */
	private static Button[] characterCells() {
		Button[] cells = new Button[96];
		Font font = new Font(Font.DIALOG, Font.BOLD, 18);
		for (int i = 0; i < cells.length; i++) {
			BufferedImage cell = new BufferedImage(CELL, CELL, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = cell.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g.setFont(font);
			g.setColor(Color.WHITE);
			// Cell 0 is a space and cell 95 is character 127; the baseline at 19 leaves room in
			// the 24-pixel cell for descenders.
			g.drawString(String.valueOf((char) (32 + i)), 1, 19);
			g.dispose();
			cells[i] = new Button(new GameImage(cell));
		}
		return cells;
	}
}
