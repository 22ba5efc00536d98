/*
 * Adds a behavior number, a hit box and four Shot slots to Entity.
 */
package unnamed;

public class Enemy extends Entity {
	public int behavior;
	public Rect hitBox = new Rect();
	public Shot[] shots = { new Shot(), new Shot(), new Shot(), new Shot() };
}
