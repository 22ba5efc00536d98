/*
 * A positioned image: its picture and its x and y.
 */
package unnamed;

public class Tile {
	public GameImage image;
	public int x;
	public int y;
}
