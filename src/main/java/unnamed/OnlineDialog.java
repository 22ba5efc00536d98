/*
 * Draws the submission dialog while visible: a band in one colour behind text wrapped to the
 * screen width less both side margins. open shows it and clears result, so the sending text shows
 * until SubmitTask stores a failure reason.
 */
package unnamed;

/** The online submission's dialog: "sending" while SubmitTask runs, then its failure, if any. */
public class OnlineDialog {
	public static int mode;
	public boolean visible;
	public String result;
	private final Game game;

	public OnlineDialog(Game game) {
		this.game = game;
	}

	public void open() {
		visible = true;
		result = null;
	}

	public void draw(GraphicsContext g) {
		if (!visible) {
			return;
		}
		BitmapFont font = GameScreen.instance.font;
		font.setStyle(GameScreen.bodyGlyphs);
		String text = result == null ? GameScreen.texts.getText(112) : GameScreen.texts.getText(113) + " " + result;
		GameScreen.textBlock.wrap(font, text, Game.width - (Menu.marginX << 1));
		// Subtraction binds before the shift, so a 60-pixel block on a 480-pixel screen starts at
		// 210.
		int top = Game.height - GameScreen.textBlock.getHeight() >> 1;
		g.setColor(2099026);
		g.fillRect(0, top - 10, Game.width, GameScreen.textBlock.getHeight() + 20);
		// Anchor 17 has bit 1 set, so SoundPlayer.draw centres each line within the block.
		GameScreen.textBlock.draw(g, Game.width - GameScreen.textBlock.getWidth() >> 1, top, 17);
		game.drawSoftKeys(-1, 1, g, false);
	}
}
