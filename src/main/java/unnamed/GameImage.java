/*
 * Wraps a BufferedImage and exposes its size to the layout and anchor code.
 */
package unnamed;

import java.awt.image.BufferedImage;

/** An image the game draws. */
public class GameImage {
	final BufferedImage image;

	GameImage(BufferedImage image) {
		this.image = image;
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}
}
