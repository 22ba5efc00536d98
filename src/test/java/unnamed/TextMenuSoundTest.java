/*
 * Tests the text box, the pause menu, sound switching, wrapping, menu pages and the sound bank on
 * a booted screen. Game-scene tests reach play through Harness.play and drive the pause menu by
 * touching its rows and the two bottom corners, (20, 445) for the left command and (780, 445) for
 * the right. They check Game.state, GameScreen2.menuIndex and how many slots each page leaves in
 * GameScreen.slotY. The later tests build TouchControls, SoundPlayer, Menu and TouchButtonBar
 * directly: SoundPlayer wraps text, and TouchButtonBar holds and times sounds.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TextMenuSoundTest {

	@BeforeEach
	void boot() throws Exception {
		Harness.boot();
	}

	@Test
	void screensShowTheirTextsFromTheTableWrappedToTheScreen() {
		GameScreen2 game = Harness.start(0, 1, 0);
		TouchControls box = Harness.screen.textBox;
		// The level's start text opens with its title line. Joined with spaces, the wrapped lines
		// equal text 66 with newlines turned into spaces, so wrapping neither drops nor adds
		// words.
		assertEquals("Level 1", box.block.lines.get(0));
		assertEquals(GameScreen.texts.getText(66).replace("\n", " "), String.join(" ", box.block.lines));
		assertTrue(box.block.lines.size() > 2);
		game = Harness.play(1);
		game.player.health = 0;
		// Dying in play reaches state 9, whose left and right commands are 42 and 52.
		Harness.frames(game, 3);
		assertEquals(9, Game.state);
		assertEquals(42, Game.leftCommand);
		assertEquals(52, Game.rightCommand);
	}

	@Test
	void theLeftSoftKeyCornerAnswersOnlyWhileItsKeyIsShown() {
		Harness.start(0, 1, 0);
		// On the start text the left corner is live and moves the game to state 6. On the top
		// pause page no left command is shown, so the same touch leaves state 2 unchanged.
		Harness.screen.frame();
		Harness.touch(20, 445);
		assertEquals(6, Game.state);
		Harness.play(1);
		// Touching inside sprite 6's rectangle pauses play.
		Harness.touch(GameScreen2.spriteX[6] + 10, GameScreen2.spriteY[6] + 10);
		assertEquals(2, Game.state);
		Harness.touch(20, 445);
		assertEquals(2, Game.state);
	}

	@Test
	void thePauseMenuResumesRestartsAndLeaves() {
		GameScreen2 game = Harness.play(1);
		Harness.touch(GameScreen2.spriteX[6] + 10, GameScreen2.spriteY[6] + 10);
		assertEquals(2, Game.state);
		assertEquals(0, GameScreen2.menuIndex);
		// The top pause page offers five rows, and row 0 resumes play in state 4.
		assertEquals(5, GameScreen.slotY.length);
		Harness.touchRow(0);
		assertEquals(4, Game.state);
		game.keyPressed(27);
		// Row 1 opens a confirm page (menuIndex 1) that has no slots. The right corner backs out
		// of it, and the left corner confirms a restart, which reloads through state 16 and
		// returns to play within 30 frames.
		Harness.touchRow(1);
		assertEquals(1, GameScreen2.menuIndex);
		assertEquals(0, GameScreen.slotY.length);
		Harness.touch(780, 445);
		assertEquals(0, GameScreen2.menuIndex);
		Harness.touchRow(1);
		Harness.touch(20, 445);
		assertEquals(16, Game.state);
		Harness.frames(game, 30);
		assertEquals(4, Game.state);
		game.keyPressed(27);
		// Row 4 opens page 3, where the left corner leaves for the menu scene; fadeStep is partway
		// through on arrival and reaches 8 after eight more frames.
		Harness.touchRow(4);
		assertEquals(3, GameScreen2.menuIndex);
		Harness.touch(20, 445);
		assertEquals(1, Game.scene);
		assertEquals(0, MenuScene.cursor);
		assertTrue(Game.fadeStep > 0 && Game.fadeStep < 8);
		for (int i = 0; i < 8; i++) {
			Harness.screen.frame();
		}
		assertEquals(8, Game.fadeStep);
	}

	@Test
	void theSoundItemSwitchesSoundAndItsLabelFollows() {
		GameScreen2 game = Harness.play(1);
		game.keyPressed(27);
		// The sound row's action follows the sound state, 11 while off and 10 while on, and each
		// touch on row 2 flips both.
		assertEquals(11, GameScreen2.menu.items[2].action);
		Harness.touchRow(2);
		assertTrue(GameScreen.soundOn);
		assertEquals(10, GameScreen2.menu.items[2].action);
		Harness.touchRow(2);
		assertFalse(GameScreen.soundOn);
		assertEquals(11, GameScreen2.menu.items[2].action);
	}

	@Test
	void helpShowsAllItsTextAndGoesBack() {
		GameScreen2 game = Harness.play(1);
		game.keyPressed(27);
		Harness.touchRow(3);
		assertEquals(2, GameScreen2.menuIndex);
		TouchControls box = Harness.screen.textBox;
		assertEquals(GameScreen.texts.getText(82).replace("\n", " "), String.join(" ", box.block.lines));
		Harness.touch(30, 30);
		assertEquals(0, box.first);
		assertEquals(1, Game.rightCommand);
		Harness.touch(780, 445);
		assertEquals(0, GameScreen2.menuIndex);
		assertEquals(2, Game.state);
	}

	@Test
	void aRestoredWindowPausesPlay() {
		Harness.play(1);
		// Sending state 1 and then state 2, as a window hidden and restored would, leaves play
		// paused on the top page.
		Harness.screen.sendState(1);
		Harness.screen.sendState(2);
		assertEquals(2, Game.state);
		assertEquals(0, GameScreen2.menuIndex);
	}

	@Test
	void theTextBoxScrollsOneLineWithinItsText() {
		TouchControls box = Harness.screen.textBox;
		// This text is long enough to wrap onto three or more lines.
		box.setString("one two three four five six seven eight nine ten eleven twelve thirteen fourteen fifteen sixteen seventeen eighteen nineteen twenty twenty-one twenty-two twenty-three twenty-four twenty-five", 1);
		int lines = box.block.lines.size();
		assertTrue(lines >= 3);
		// Scrolling down more times than there are lines stops with first at lines - 1, and
		// scroll(false) moves back one. setText resets first to 0, where scrolling up has no
		// effect.
		for (int i = 0; i < lines + 2; i++) {
			box.scroll(true);
		}
		assertEquals(lines - 1, box.first);
		box.scroll(false);
		assertEquals(lines - 2, box.first);
		box.setText(82, 1);
		assertEquals(0, box.first);
		box.scroll(false);
		assertEquals(0, box.first);
	}

	@Test
	void wrappingKeepsLinesWithinTheWidthAndWordsWhole() {
		// Each wrapped line fits width 200 by the font's stringWidth, a newline forces a break,
		// and getHeight is the line count times the font height.
		SoundPlayer block = new SoundPlayer(Harness.screen);
		BitmapFont font = Harness.screen.font;
		font.setStyle(GameScreen.bodyGlyphs);
		String text = "the quick brown fox jumps over the lazy dog\nand then some";
		block.wrap(font, text, 200);
		for (String line : block.lines) {
			assertTrue(font.stringWidth(line) <= 200, line);
		}
		assertEquals("and then some", block.lines.get(block.lines.size() - 1));
		assertEquals(text.replace("\n", " "), String.join(" ", block.lines));
		assertEquals(block.lines.size() * font.getHeight(), block.getHeight());
		// A single word wider than the width is kept whole on one line rather than split.
		block.wrap(font, "unbreakablewordlongerthanthewidth", 50);
		assertEquals(1, block.lines.size());
	}

	@Test
	void menuPagesLeadToTheirTargetsGoBackAndWrap() {
		Menu menu = new Menu(Harness.screen.gameState);
		menu.init(7, 3);
		// Page 0 gets three items with targets -1, 1 and 2, so the first can't be entered. moveUp
		// wraps the selection from 0 to the last item, whose target is page 2, and moveDown wraps
		// back to 0. Page 1 has no items and has page 0 as its parent.
		menu.setup(0, new int[] { 1, 2, 3 }, new int[] { -1, 1, 2 }, -1, -1, 3, -1, -1, -1, -1);
		menu.setup(1, null, null, 16, -1, 0, -1, 0, -1, 1);
		assertFalse(menu.canEnter(0));
		menu.moveUp(0);
		assertEquals(2, menu.pages[0].selected);
		assertTrue(menu.canEnter(0));
		assertEquals(2, menu.targetPage(0));
		menu.moveDown(0);
		assertEquals(0, menu.pages[0].selected);
		assertFalse(menu.canEnter(1));
		assertFalse(menu.canGoBack(0));
		assertTrue(menu.canGoBack(1));
		assertEquals(0, menu.parentPage(1));
		assertEquals(0, GameScreen.slotY.length);
	}

	@Test
	void theSoundBankKeepsItsTimingWithoutAnAudioDevice() throws Exception {
		// With no audio device, play still keeps timing. After 600 ms the sound added with -1 is
		// still playing and the one added with 1 has stopped.
		TouchButtonBar bank = new TouchButtonBar(Harness.screen, 2);
		bank.addSound(0, 30720, -1, 1);
		bank.addSound(3, 29696, 1, 1);
		bank.play(0, 0);
		bank.play(1, 3);
		assertTrue(bank.isPlaying(0));
		assertTrue(bank.isPlaying(1));
		Thread.sleep(600);
		assertTrue(bank.isPlaying(0));
		assertFalse(bank.isPlaying(1));
		// stopOthers(-1) stops every sound. While the bank is disabled play starts nothing, and
		// after enabling play starts again.
		bank.stopOthers(-1);
		assertFalse(bank.isPlaying(0));
		bank.setEnabled(false);
		bank.play(0, 0);
		assertFalse(bank.isPlaying(0));
		bank.setEnabled(true);
		bank.play(0, 3);
		assertTrue(bank.isPlaying(0));
	}
}
