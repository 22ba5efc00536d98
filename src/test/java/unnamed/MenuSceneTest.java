/*
 * Exercises the main menu through touches. Setup boots, waits for the start scene to reach state
 * 3, and taps to enter the menu scene on page 0. Each test then taps rows by slot and checks which
 * page MenuScene.cursor shows, or which game start (Game.scene 2 with mode, level, theme and
 * score) a row leads to.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MenuSceneTest {

	@BeforeEach
	void toTheMainMenu() throws Exception {
		GameScreen screen = Harness.boot();
		// Frames run until the start scene reaches state 3, where the tap below is accepted,
		// giving up after 25.
		for (int i = 0; i < 25 && StartScene.state != 3; i++) {
			screen.frame();
		}
		assertEquals(3, StartScene.state);
		Harness.touch(400, 300);
		// Game.scene reads 1 only after one more frame beyond the touch.
		Harness.screen.frame();
		assertEquals(1, Game.scene);
		assertEquals(0, MenuScene.cursor);
	}

	@Test
	void rowsOpenTheirPagesAndEscOrBackGoesUp() {
		Harness.touchRow(0);
		assertEquals(1, MenuScene.cursor);
		// Escape goes straight to the screen's AWT key listeners, as a real key press would, and
		// the next frame applies it.
		for (KeyListener listener : Harness.screen.getKeyListeners()) {
			listener.keyPressed(new KeyEvent(Harness.screen, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
		}
		Harness.screen.frame();
		assertEquals(0, MenuScene.cursor);
		Harness.touchRow(1);
		assertEquals(8, MenuScene.cursor);
		// The bottom-right corner (780, 445) acts as back here, returning from page 8 to page 0.
		Harness.touch(780, 445);
		assertEquals(0, MenuScene.cursor);
	}

	@Test
	void newGameStartsStoryLevelOneFromItsLoadingBar() {
		Harness.touchRow(0);
		Harness.touchRow(0);
		assertEquals(2, Game.scene);
		assertEquals(0, Game.mode);
		assertEquals(1, Game.level);
		assertEquals(0, Game.savedScore);
		Harness.load();
		// The story start loads into state 8 and not into play; the endless start below loads
		// straight into state 4.
		assertEquals(8, Game.state);
	}

	@Test
	void continueIsRefusedWithoutSavedProgressAndResumesIt() {
		Harness.touchRow(0);
		// With no saved progress the continue row leaves Game.scene at 1. Setting progressLevel
		// and progressScore on the live HighScores makes the same touch start level 5, and the
		// saved score is applied only once loading has run.
		Harness.touchRow(1);
		assertEquals(1, Game.scene);
		HighScores scores = Harness.screen.gameState.highScores;
		scores.progressLevel = 5;
		scores.progressScore = 2000;
		Harness.touchRow(1);
		assertEquals(2, Game.scene);
		assertEquals(5, Game.level);
		Harness.load();
		assertEquals(2000, Game.score);
	}

	@Test
	void endlessStartsModeOneWithTheChosenTheme() {
		Harness.touchRow(1);
		Harness.touchRow(1);
		assertEquals(2, Game.scene);
		assertEquals(1, Game.mode);
		assertEquals(1, Game.selectedTheme);
		Harness.load();
		assertEquals(4, Game.state);
	}

	@Test
	void theHighScoresHintSwitchesBetweenTheTwoTables() {
		Harness.touchRow(2);
		assertEquals(5, MenuScene.cursor);
		// The high-scores page has no touch slots, so touchRow cannot be used; a tap at (20, 10)
		// flips which mode's table is shown.
		assertEquals(0, GameScreen.slotY.length);
		Game.mode = 0;
		Harness.touch(20, 10);
		assertEquals(1, Game.mode);
		Harness.touch(20, 10);
		assertEquals(0, Game.mode);
	}

	@Test
	void exitAsksAndNoReturns() {
		Harness.touchRow(3);
		// Page 10 asks for confirmation, and its second row answers no.
		assertEquals(10, MenuScene.cursor);
		Harness.touchRow(1);
		assertEquals(0, MenuScene.cursor);
	}
}
