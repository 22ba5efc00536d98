/*
 * Common playfield fields. release only clears active and leaves every other field, health and
 * bounds included, as it was.
 */
package unnamed;

/** Something on the playfield: an enemy, a pickup, or the player. */
public class Entity {
	public boolean active;
	public boolean collected;
	public Rect bounds = new Rect();
	public int frame;
	public int health;
	public int speed;
	public int spriteId;
	public byte state;
	public byte type;

	public void release() {
		active = false;
	}
}
