/*
 * Holds three public static vertical values and nothing else.
 */
package unnamed;

public class HudLayout {
	public static int baseY;
	public static int offsetY;
	public static int anchorY;
}
