/*
 * An entity carrying three shots, three hit boxes, shot offsets, an attack lock and its sprites.
 */
package unnamed;

public class Player extends Entity {
	public boolean attackLocked;
	public int bulletOffsetX;
	public int bulletOffsetY;
	public Shot[] bullets = { new Shot(), new Shot(), new Shot() };
	public Rect[] hitBoxes = { new Rect(), new Rect(), new Rect() };
	public SpriteSet sprites;
}
