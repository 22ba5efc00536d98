/*
 * Draws animation frames from sprite sheets and gives collision boxes from a text table. load
 * fetches one sheet per palette. loadAnimations parses the table and works out the row where each
 * animation starts, stacking rows in table order. draw reads those row tops and swaps in a lazily
 * made blank of the frame's size whenever the frame lies outside the sheet, which is always the
 * case with 32-pixel placeholder sheets. getFrameBox uses only the table, not the images.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Animated sprites: sheet images, with frame f of animation a at x = f * width in row a, and the
 * animation table res/&lt;id&gt;.txt. Each table line is "frames width height" and then, optionally,
 * boxes "x y w h" for layers 1, 2, ...; a layer without a box is the whole frame.
 */
public class SpriteSet {
	public Animation[] animations;
	private GameImage[] sheets;
	private int[] rowTops;
	private BufferedImage[] blanks;

	public void load(int[] ids) {
		// The index into sheets is the palette number that draw takes.
		sheets = new GameImage[ids.length];
		for (int i = 0; i < ids.length; i++) {
			sheets[i] = ResourceLoader.getImage(ids[i]);
		}
	}

	public void loadAnimations(int id) {
		List<Animation> list = new ArrayList<>();
		try (InputStream in = SpriteSet.class.getResourceAsStream("/res/" + id + ".txt")) {
			// A missing resource gives a null stream, and the reader constructor then throws
			// NullPointerException, which the catch below reports as a missing table.
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			for (String line; (line = reader.readLine()) != null;) {
				line = line.trim();
				// Blank and # lines take no index, so animation numbers count data lines only.
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] v = line.split("\\s+");
				Animation a = new Animation();
				// Lines with fewer than three fields, or with non-numbers, throw exceptions that
				// the catch below does not handle.
				a.frameCount = Integer.parseInt(v[0]);
				a.width = Integer.parseInt(v[1]);
				a.height = Integer.parseInt(v[2]);
				// An incomplete trailing box is ignored: nine fields give one box and drop the
				// last two.
				a.boxes = new Rect[(v.length - 3) / 4];
				for (int k = 0; k < a.boxes.length; k++) {
					a.boxes[k] = new Rect(Integer.parseInt(v[3 + k * 4]), Integer.parseInt(v[4 + k * 4]), Integer.parseInt(v[5 + k * 4]), Integer.parseInt(v[6 + k * 4]));
				}
				list.add(a);
			}
		} catch (IOException | NullPointerException e) {
			throw new IllegalStateException("animation table " + id + " is missing", e);
		}
		animations = list.toArray(new Animation[0]);
		rowTops = new int[animations.length];
		// Running sum of heights: with heights 32 and 48, rows start at 0, 32 and 80.
		for (int a = 1; a < animations.length; a++) {
			rowTops[a] = rowTops[a - 1] + animations[a - 1].height;
		}
		// The blanks fill in only as draw needs them.
		blanks = new BufferedImage[animations.length];
	}

	/** Draws a frame with its top-left at (x, y) from sheet palette, mirrored and scaled as asked. */
	public void draw(GraphicsContext g, int palette, boolean mirror, int anim, int frame, int x, int y, int scale) {
		Animation a = animations[anim];
		// A palette past the loaded sheets falls back to sheet 0.
		BufferedImage image = sheets[palette < sheets.length ? palette : 0].image;
		int sx = frame * a.width;
		int sy = rowTops[anim];
		// Any frame that does not fit entirely within the sheet is drawn from the blank.
		if (sx + a.width > image.getWidth() || sy + a.height > image.getHeight()) {
			if (blanks[anim] == null) {
				blanks[anim] = ResourceLoader.placeholder(a.width, a.height);
			}
			image = blanks[anim];
			sx = 0;
			sy = 0;
		}
		int w = a.width * scale;
		// Swapping the destination x edges mirrors the frame; the destination is scale times the
		// source size, so at scale 2 a 16-pixel frame covers 32 pixels.
		g.g.drawImage(image, mirror ? x + w : x, y, mirror ? x : x + w, y + a.height * scale, sx, sy, sx + a.width, sy + a.height, null);
	}

	/** The box of a layer of an animation's frames, moved by (x, y). */
	public FrameBox getFrameBox(int spriteId, int anim, int frame, int layer, int x, int y) {
		Animation a = animations[anim];
		FrameBox box = new FrameBox();
		// Layers count from 1, so layer 0 or a negative layer gives the whole frame too.
		if (layer >= 1 && layer <= a.boxes.length) {
			Rect r = a.boxes[layer - 1];
			box.set(r.x + x, r.y + y, r.width, r.height);
		} else {
			box.set(x, y, a.width, a.height);
		}
		return box;
	}

	public void release() {
		// Animations and rowTops stay, but draw needs load and loadAnimations again before it can
		// run.
		sheets = null;
		blanks = null;
	}
}
