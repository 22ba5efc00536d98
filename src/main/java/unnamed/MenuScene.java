/*
 * Every page change goes through show, which resets the selection and rebuilds the touch rows. Key
 * 27 acts on the row held in GameScreen.selectedSlot.
 */
package unnamed;

/**
 * The main menu. Pages: 0 the main page, 1 story (new game, continue), 8 endless (two themes), 5
 * the high scores of one mode, 10 the exit question. It opens on Settings.nextPage with a short
 * wipe, and starts a game by switching to scene 2 in its loading state.
 */
public class MenuScene extends Screen {
	/** The page shown. */
	public static int cursor;
	private Menu menu;

	@Override
	public void onShow(boolean resumed) {
		if (menu == null) {
			menu = new Menu(getGame());
			// Pages have at most 7 rows, and eleven page slots make ids 0 to 10 valid.
			menu.init(7, 11);
			menu.setSpacing(6);
		}
		// On resume, the page shown stays, along with its selection.
		if (!resumed) {
			show(Settings.nextPage);
		}
	}

	private void show(int page) {
		cursor = page;
		Game.menuState = page;
		menu.pages[page].reset();
		switch (page) {
			case 0:
				menu.setup(0, new int[] { 100, 101, 102, 103 }, new int[] { 1, 8, 5, 10 }, -1, -1, 4, -1, -1, -1, -1);
				GameScreen.instance.playSound((byte) 0);
				break;
			case 1:
				// Targets of -1 make both story rows actions, which select handles.
				menu.setup(1, new int[] { 104, 105 }, new int[] { -1, -1 }, 100, -1, 2, -1, 0, -1, 1);
				break;
			case 8:
				menu.setup(8, new int[] { 106, 107 }, new int[] { -1, -1 }, 101, -1, 2, -1, 0, -1, 1);
				break;
			case 5:
				menu.setup(5, null, null, 102, -1, 0, -1, 0, -1, 1);
				break;
			case 10:
				// Row 0 exits; row 1 leads back to page 0.
				menu.setup(10, new int[] { 2, 3 }, new int[] { -1, 0 }, 108, -1, 2, -1, 0, -1, 1);
				break;
		}
	}

	@Override
	public void keyPressed(int key) {
		if (key == 27) {
			select();
		} else if (key == 29 || key == 15) {
			if (menu.canGoBack(cursor)) {
				show(menu.parentPage(cursor));
			}
		} else if ((key == 2 || key == 5) && cursor == 5) {
			// On the high-score page, keys 2 and 5 flip the mode from 0 to 1 and back.
			Game.mode = (byte) (1 - Game.mode);
		}
	}

	/** The touched row (GameScreen.selectedSlot) leads to its page or starts its action. */
	private void select() {
		Menu.Page page = menu.pages[cursor];
		page.selected = GameScreen.selectedSlot;
		if (menu.canEnter(cursor)) {
			show(menu.targetPage(cursor));
		} else if (cursor == 1) {
			HighScores scores = getGame().highScores;
			// Row 0 is a new game at level 1 with score 0; row 1 continues from the saved
			// progress.
			start(0, page.selected == 0 ? 1 : scores.progressLevel, page.selected == 0 ? 0 : scores.progressScore);
		} else if (cursor == 8) {
			Game.selectedTheme = (byte) page.selected;
			start(1, 1, 0);
		} else if (cursor == 10 && page.selected == 0) {
			GameScreen.destroy();
		}
	}

	private void start(int mode, int level, int score) {
		Game.mode = (byte) mode;
		Game.level = (byte) level;
		Game.savedScore = score;
		Game.state = 16;
		// Sounds stop before the switch, so no menu sound runs on into the loading state.
		GameScreen.instance.stopSounds();
		switchTo(2, true);
	}

	@Override
	public void paint(GraphicsContext g) {
		g.drawImage(GameScreen.bgImage, Game.width >> 1, Game.height >> 1, 3);
		if (cursor == 5) {
			getGame().highScores.drawScreen(g, cursor);
			// Shows the other mode's label (page 0 uses 100 for story and 101 for endless) at
			// BTN_4.
			GameScreen.instance.font.drawString(g, GameScreen.texts.getText(Game.mode == 0 ? 101 : 100), GameScreen.buttonX[GameScreen.BTN_4] + 4, GameScreen.buttonY[GameScreen.BTN_4] + 4, 20);
		} else {
			menu.draw(g, cursor);
		}
		if (Game.fadeStep < 8) {
			Game.fadeStep++;
			g.setColor(0);
			// Each paint narrows a black cover drawn from the left: step 1 covers 7/8, which is
			// 700 of 800 px. At step 8 nothing is drawn and the counter stops.
			g.fillRect(0, 0, Game.width * (8 - Game.fadeStep) / 8, Game.height);
		}
	}
}
