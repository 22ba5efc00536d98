package unnamed;

/** One animation of a sprite sheet: its frames' count and size, and their boxes by layer. */
public class Animation {
	public int frameCount;
	public int width;
	public int height;
	/** boxes[k] is layer k + 1's box within the frame. */
	Rect[] boxes;
}
