/*
 * A mutable rectangle: set assigns all four fields at once, and fill and draw paint the rectangle
 * passed to them, solid or outlined, in the given colour.
 */
package unnamed;

public class Rect {
	public int x;
	public int y;
	public int width;
	public int height;

	public Rect() {
	}

	public Rect(int x, int y, int width, int height) {
		set(x, y, width, height);
	}

	public void set(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void fill(GraphicsContext g, Rect rect, int rgb) {
		g.setColor(rgb);
		g.fillRect(rect.x, rect.y, rect.width, rect.height);
	}

	public void draw(GraphicsContext g, Rect rect, int rgb) {
		g.setColor(rgb);
		g.drawRect(rect.x, rect.y, rect.width, rect.height);
	}
}
