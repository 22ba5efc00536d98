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
		BitmapFont font = GameScreen.instance.background;
		font.setStyle(GameScreen.spriteSheetC);
		String text = result == null ? GameScreen.fontSet.getText(112) : GameScreen.fontSet.getText(113) + " " + result;
		GameScreen.soundPlayer.wrap(font, text, Game.width - (Menu.marginX << 1));
		int top = Game.height - GameScreen.soundPlayer.getHeight() >> 1;
		g.setColor(2099026);
		g.fillRect(0, top - 10, Game.width, GameScreen.soundPlayer.getHeight() + 20);
		GameScreen.soundPlayer.draw(g, Game.width - GameScreen.soundPlayer.getWidth() >> 1, top, 17);
		game.drawSoftKeys(-1, 1, g, false);
	}
}
