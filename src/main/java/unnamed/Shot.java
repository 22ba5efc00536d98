/*
 * A projectile with its box, a cooldown counter and an in-flight flag.
 */
package unnamed;

public class Shot {
	public Rect box = new Rect();
	public int cooldown;
	public boolean flying;
}
