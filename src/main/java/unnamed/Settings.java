/*
 * Static values shared across scenes: the menu's opening page and an invincibility flag.
 */
package unnamed;

public class Settings {
	/** The menu page that the menu scene opens on. */
	public static int nextPage;
	public static boolean invincible;
}
