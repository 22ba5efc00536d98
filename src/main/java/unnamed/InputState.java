/*
 * Holds one shared public static flag and no logic.
 */
package unnamed;

public class InputState {
	public static boolean enabled;
}
