/*
 * Runs the title screen entirely from paint: every painted frame draws the background and the
 * logo, and the splash counter advances per paint, so timing follows the paint rate. The static
 * state connects keyPressed to paint, and the switch to the menu happens on the first paint after
 * the key.
 */
package unnamed;

/**
 * The start scene: a splash with the background and logo, then (state 3) "touch to start" and the
 * title loop. A touch or key there sets state 10, which opens the main menu.
 */
public class StartScene extends Screen {
	public static int state;
	private int splashFrames;

	@Override
	public void onShow(boolean resumed) {
		// A resume keeps the current state, so a suspended splash or title carries on where it
		// was.
		if (!resumed) {
			state = 0;
			splashFrames = 0;
		}
	}

	@Override
	public void paint(GraphicsContext g) {
		g.drawImage(GameScreen.bgImage, Game.width >> 1, Game.height >> 1, 3);
		g.drawImage(GameScreen.logoImage, Game.width >> 1, Game.height >> 2, 3);
		// After 20 paints the state becomes 3, so the sound plays once and the counter stops.
		if (state < 3 && ++splashFrames >= 20) {
			state = 3;
			GameScreen.instance.playSound((byte) 0);
		}
		if (state == 3) {
			GameScreen.instance.font.setStyle(GameScreen.bodyGlyphs);
			GameScreen.instance.font.drawString(g, GameScreen.texts.getText(109), Game.width >> 1, Game.height * 3 >> 2, 17);
		} else if (state == 10) {
			Settings.nextPage = 0;
			Game.fadeStep = 0;
			switchTo(1, true);
		}
	}

	@Override
	public void keyPressed(int key) {
		// Keys before the title state are ignored, so the splash cannot be skipped.
		if (state == 3) {
			state = 10;
		}
	}
}
