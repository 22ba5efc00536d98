/*
 * Public static fields rather than constants, so any code can change a value at run time.
 */
package unnamed;

/** Sizes and positions for the 800 x 480 screen. */
public class Layout {
	public static int introBoxHeight = 200;
	public static int healthTipHeight = 136;
	public static int powerTipHeight = 136;
	public static int freezeTipHeight = 136;
	/**
	 * With barHeight 8, the health bar runs from y 10 to 18, and the power bar starts at y 24,
	 * leaving a 6-pixel gap.
	 */
	public static int barHeight = 8;
	public static int textTop = 30;
	public static int topLimit = 150;
	/** Where the player's body sits in its frames. */
	public static int playerOffsetX = 10;
	public static int playerOffsetY = 20;
	public static int bulletSpeed = 20;
	public static int bossShotOffsetY = 40;
	public static int bossTrackOffset = 40;
	/** The box layers of the boss animations that give the bosses their hit boxes. */
	public static int bossLayerLevel4 = 2;
	public static int bossLayerLevel8 = 2;
	public static int bossLayerLevel12 = 2;
	public static int bossBeamLayer = 3;
	/**
	 * Both bars start at x 10 and run 150 px, ending at x 160.
	 */
	public static int healthBarX = 10;
	public static int healthBarY = 10;
	public static int healthBarWidth = 150;
	public static int powerBarX = 10;
	public static int powerBarY = 24;
	public static int powerBarWidth = 150;
	public static int promptTop = 160;
	public static int promptHeight = 80;
	public static int helpLineOffset = 4;
	/** Player shots in flight at once: 3 while powered, else 1. */
	public static int bulletCount = 1;
}
