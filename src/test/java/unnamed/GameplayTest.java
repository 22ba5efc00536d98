/*
 * JUnit 5 tests that drive GameScreen2 through Harness: each boots fresh state, starts a level,
 * feeds keys, touches and frames, then checks Game's static fields and the scene's own fields.
 * They set up cases by writing fields directly, such as positions, health, ticks and state, so
 * they rely on those fields staying public and on the exact state numbers and limits they assert.
 * Game and Harness state is static, so the tests rely on each boot to clear what the last test
 * left.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;
import main.GameMIDlet;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GameplayTest {

	@BeforeEach
	void boot() throws Exception {
		Harness.boot();
		// Clearing cheat mode stops one test's cheat setting from reaching the next.
		GameMIDlet.cheatMode = null;
	}

	/** Keeps enemies and pickups away while a test looks at the player alone. */
	private static void clearField(GameScreen2 game) {
		for (Enemy enemy : game.enemies) {
			// Enemies are moved rather than deactivated, and their shots are grounded so no shot
			// already flying can hit the player.
			enemy.bounds.x = 5000;
			for (Shot shot : enemy.shots) {
				shot.flying = false;
			}
		}
		// Only the first special enemy, the one pickUp uses, is moved away.
		game.specialEnemies[0].bounds.x = 5000;
	}

	@Test
	void storyLevelOneGoesFromLoadingThroughStartTextIntroAndTipToPlay() {
		GameScreen2 game = Harness.start(0, 1, 0);
		assertEquals(8, Game.state);
		assertNotNull(game.player);
		assertEquals(0, Game.loadCounter);
		// Each key 27 moves one screen on: from 8 to 6, then 5, then the play state 4.
		game.keyPressed(27);
		assertEquals(6, Game.state);
		game.keyPressed(27);
		assertEquals(5, Game.state);
		game.keyPressed(27);
		assertEquals(4, Game.state);
	}

	@Test
	void swipesMoveThePlayerUpAndDownToTheLimits() {
		GameScreen2 game = Harness.play(1);
		clearField(game);
		// An upward swipe sets moveUp, and 40 frames are enough to reach the upper limit, 70 above
		// topLimit.
		Harness.swipe(300, 300, 300, 150);
		assertTrue(GameScreen2.moveUp);
		Harness.frames(game, 40);
		assertEquals(Layout.topLimit - 70, game.player.bounds.y);
		// A release (type 3) clears the flag on the next frame.
		TouchInput.add(3, 300, 150, 1);
		Harness.screen.frame();
		assertFalse(GameScreen2.moveUp);
		Harness.swipe(300, 150, 300, 300);
		Harness.frames(game, 40);
		// The lower limit keeps the player's bottom a quarter of topLimit above groundY.
		assertEquals(game.groundY - (Layout.topLimit >> 2) - game.player.bounds.height, game.player.bounds.y);
		TouchInput.add(3, 300, 300, 1);
		Harness.screen.frame();
		assertFalse(GameScreen2.moveDown);
		// A downward swipe that drifts a pixel to the right, at about -179.6 degrees.
		Harness.swipe(300, 150, 301, 300);
		// The one-pixel drift must not stop the swipe from counting as down.
		assertTrue(GameScreen2.moveDown);
	}

	@Test
	void theFireButtonShootsAShotThatFliesRightAndEnds() {
		GameScreen2 game = Harness.play(1);
		clearField(game);
		// A press 10 pixels inside the fire button at sprite 4 starts the attack (state 5) on the
		// same frame.
		TouchInput.add(1, GameScreen2.spriteX[4] + 10, GameScreen2.spriteY[4] + 10, 1);
		Harness.screen.frame();
		assertEquals(5, game.player.state);
		// The shot is flying one frame later, moves right each frame, and has ended within 20 more
		// frames, leaving the player in state 7.
		Harness.frames(game, 1);
		Shot shot = game.player.bullets[0];
		assertTrue(shot.flying);
		int x = shot.box.x;
		Harness.frames(game, 1);
		assertTrue(shot.box.x > x);
		Harness.frames(game, 20);
		assertFalse(shot.flying);
		assertEquals(7, game.player.state);
	}

	@Test
	void theSpecialAttackNeedsAFullMeterWhichDrainsAndRefills() {
		GameScreen2 game = Harness.play(1);
		clearField(game);
		// A level starts with the meter full.
		assertEquals(GameScreen2.meterMax, game.meterLevel);
		// Key 16 starts the special attack (state 3) and clears the full flag; ten frames drain
		// 50.
		game.keyPressed(16);
		assertEquals(3, game.player.state);
		assertFalse(GameScreen2.meterFull);
		Harness.frames(game, 10);
		assertEquals(GameScreen2.meterMax - 50, game.meterLevel);
		// A second key 16 during the attack moves the player to state 7.
		game.keyPressed(16);
		assertEquals(7, game.player.state);
		// The meter is empty within 11 frames and has begun to refill 10 frames later.
		Harness.frames(game, 11);
		assertEquals(0, game.meterLevel);
		Harness.frames(game, 10);
		assertTrue(game.meterFilling);
		assertTrue(game.meterLevel > 0 && game.meterLevel < GameScreen2.meterMax);
		// One below the maximum lets two frames show the full flag set again.
		game.meterLevel = GameScreen2.meterMax - 1;
		Harness.frames(game, 2);
		assertTrue(GameScreen2.meterFull);
	}

	@Test
	void theMeterStandsStillWhileATipIsShown() {
		GameScreen2 game = Harness.play(5);
		game.keyPressed(16);
		Harness.frames(game, 4);
		int level = game.meterLevel;
		// A first power pickup on level 5 opens its tip (state 5), and the meter does not move
		// while it shows.
		game.spawnHazard(1, 0);
		assertEquals(5, Game.state);
		Harness.frames(game, 5);
		assertEquals(level, game.meterLevel);
		// Dismissing the tip with key 27 lets the drain continue.
		game.keyPressed(27);
		Harness.frames(game, 1);
		assertTrue(game.meterLevel < level);
	}

	@Test
	void enemiesSpawnByTheLevelTableMoveLeftAndShoot() {
		GameScreen2 game = Harness.play(2);
		Set<Byte> types = new HashSet<>();
		// At elapsedTicks 0, 50 spawns give only type 0; at 600, type 1 must appear within another
		// 50, which the test expects of the level table's odds.
		for (int i = 0; i < 50; i++) {
			game.spawnEnemy(0, 0);
			game.enemies[0].active = false;
			game.spawnEnemies();
			types.add(game.enemies[0].type);
		}
		assertEquals(Set.of((byte) 0), types);
		game.elapsedTicks = 600;
		for (int i = 0; i < 50; i++) {
			game.enemies[0].active = false;
			game.spawnEnemies();
			types.add(game.enemies[0].type);
		}
		assertEquals(Set.of((byte) 0, (byte) 1), types);
		game.spawnEnemy(1, 0);
		Enemy shooter = game.enemies[0];
		// The shooter is placed on screen with a cooldown of 30 and is expected to be moving left
		// and shooting within 4 frames.
		shooter.bounds.x = 700;
		shooter.bounds.y = 100;
		shooter.shots[0].cooldown = 30;
		int x = shooter.bounds.x;
		game.paused = false;
		Harness.frames(game, 4);
		assertTrue(shooter.bounds.x < x);
		assertTrue(shooter.shots[0].flying);
		int shotX = shooter.shots[0].box.x;
		Harness.frames(game, 1);
		assertTrue(shooter.shots[0].box.x < shotX);
	}

	@Test
	void contactAndShotsCostHealth() {
		GameScreen2 game = Harness.play(1);
		clearField(game);
		Enemy enemy = game.enemies[0];
		// An enemy standing on the player costs 1 health, from 30 to 29, and its state becomes 0.
		game.spawnEnemy(0, 0);
		enemy.bounds.x = game.player.bounds.x;
		enemy.bounds.y = game.player.bounds.y;
		enemy.speed = 0;
		Harness.frames(game, 1);
		assertEquals(29, game.player.health);
		assertEquals(0, enemy.state);
		clearField(game);
		Shot shot = game.enemies[1].shots[0];
		game.enemies[1].speed = 0;
		shot.flying = true;
		// A shot box overlapping the player costs 1 more health, stops the shot and sets player
		// state 8.
		shot.box.set(game.player.bounds.x + 20, game.player.bounds.y + 20, 16, 17);
		Harness.frames(game, 1);
		assertEquals(28, game.player.health);
		assertFalse(shot.flying);
		assertEquals(8, game.player.state);
	}

	private static void pickUp(GameScreen2 game, int type) {
		Entity pickup = game.specialEnemies[0];
		game.spawnHazard(type, 0);
		// Forcing state 4 skips any tip the spawn opened, and placing the pickup on the player
		// lets one frame collect it.
		Game.state = 4;
		pickup.bounds.x = game.player.bounds.x;
		pickup.bounds.y = game.player.bounds.y;
		pickup.speed = 0;
		Harness.frames(game, 1);
	}

	@Test
	void pickupsHealUpToThirtyPowerTheShotsOrFreezeThePlayer() {
		GameScreen2 game = Harness.play(1);
		clearField(game);
		game.player.health = 20;
		// Health pickups add 5: 20 becomes 25, and 28 is capped at 30.
		pickUp(game, 0);
		assertEquals(25, game.player.health);
		assertEquals(3, game.specialEnemies[0].state);
		Harness.frames(game, 6);
		game.player.health = 28;
		pickUp(game, 0);
		assertEquals(30, game.player.health);
		Harness.frames(game, 6);
		// A type 1 pickup powers the shots, and the bullet count is 3 by the next frame.
		pickUp(game, 1);
		assertTrue(game.powered);
		Harness.frames(game, 1);
		assertEquals(3, Layout.bulletCount);
		Harness.frames(game, 6);
		// A type 2 pickup puts the player in state 0, and key 21 then leaves it there.
		pickUp(game, 2);
		assertEquals(0, game.player.state);
		game.keyPressed(21);
		assertEquals(0, game.player.state);
	}

	@Test
	void eachPickupShowsItsTipTheFirstTime() {
		GameScreen2 game = Harness.play(5);
		// On level 5 the health tip is already marked 2 (seen); the power tip goes to 1 while
		// shown and to 2 when dismissed, so a second spawn opens no tip.
		assertEquals(2, game.storyHealthTip);
		game.spawnHazard(1, 0);
		assertEquals(5, Game.state);
		assertEquals(1, game.storyPowerTip);
		game.keyPressed(27);
		assertEquals(4, Game.state);
		assertEquals(2, game.storyPowerTip);
		game.spawnHazard(1, 0);
		assertEquals(4, Game.state);
	}

	@Test
	void reachingTheEndOfTheTrackEndsTheLevelAndTheNextKeepsTheScore() {
		GameScreen2 game = Harness.play(1);
		clearField(game);
		// Two ticks before the end of the track: the next frame is still play, and the one after
		// ends the level (state 21, level 2).
		game.elapsedTicks = 1198;
		Harness.frames(game, 1);
		assertEquals(4, Game.state);
		Harness.frames(game, 1);
		assertEquals(21, Game.state);
		assertEquals(2, Game.level);
		Harness.frames(game, 1);
		// Then state 13 shows a score of at least 500; after 21 frames key 27 moves to 16, and 30
		// frames later level 2 loads (state 8) with the score unchanged.
		assertEquals(13, Game.state);
		int score = Game.score;
		assertTrue(score >= 500);
		Harness.frames(game, 21);
		game.keyPressed(27);
		assertEquals(16, Game.state);
		Harness.frames(game, 30);
		assertEquals(8, Game.state);
		assertEquals(2, Game.level);
		assertEquals(score, Game.score);
	}

	/** A boss fight as a player plays it: the special attack whenever the meter is full, else fire. */
	private static void fightBoss(int level, boolean attack) throws Exception {
		// Each fight boots again, because one test runs several fights in a row.
		Harness.boot();
		GameScreen2 game = Harness.play(level);
		// At most 2000 frames, stopping as soon as the state leaves play (4) or tip (5).
		for (int i = 0; i < 2000 && (Game.state == 4 || Game.state == 5); i++) {
			if (Game.state == 5) {
				// Tips are dismissed so the fight goes on.
				game.keyPressed(27);
			} else if (attack) {
				game.keyPressed(16);
				if (game.player.state == 7) {
					game.keyPressed(21);
				}
			}
			Harness.frames(game, 1);
		}
	}

	@Test
	void theBossesFallToAPlayerWhoAttacksAndBeatOneWhoDoesNot() throws Exception {
		// Levels 4 and 8 lead on to the next level (state 21); level 12 ends the game as won
		// (state 10). A passive player loses instead (state 9), and the level stays the same.
		for (int level : new int[] { 4, 8, 12 }) {
			fightBoss(level, true);
			if (level == 12) {
				assertEquals(10, Game.state);
				assertTrue(Game.gameWon);
			} else {
				assertEquals(21, Game.state);
				assertEquals(level + 1, Game.level);
			}
			fightBoss(level, false);
			assertEquals(9, Game.state);
			assertEquals(level, Game.level);
		}
	}

	@Test
	void deathInStoryShowsTheLoseScreenWithContinueAndRetry() {
		GameScreen2 game = Harness.play(1);
		// Zero health gives the lose screen (state 9) within 2 frames.
		game.player.health = 0;
		Harness.frames(game, 2);
		assertEquals(9, Game.state);
		// Key 29 is ignored at first; after 21 frames it moves to state 16.
		game.keyPressed(29);
		assertEquals(9, Game.state);
		Harness.frames(game, 21);
		game.keyPressed(29);
		assertEquals(16, Game.state);
		Harness.frames(game, 30);
		game.player.health = 0;
		Game.state = 4;
		Harness.frames(game, 2);
		Harness.frames(game, 21);
		// A second death, answered with key 27, leads to state 15.
		game.keyPressed(27);
		assertEquals(15, Game.state);
	}

	@Test
	void deathInEndlessGoesToNameEntryInEitherTheme() throws Exception {
		// Each theme starts from a fresh boot; start(1, 1, 0) goes straight to play (state 4).
		for (byte theme = 0; theme < 2; theme++) {
			Harness.boot();
			Game.selectedTheme = theme;
			GameScreen2 game = Harness.start(1, 1, 0);
			assertEquals(4, Game.state);
			Harness.frames(game, 1);
			game.keyPressed(27);
			// The loader returns the cached instance for an id, so equality shows the theme's own
			// strip was loaded.
			assertEquals(ResourceLoader.getImage(theme == 0 ? 20480 : 21506), game.backStripImages[0]);
			game.player.health = 0;
			Game.state = 4;
			Harness.frames(game, 2);
			// In this mode, death goes to state 15 with no lose screen between.
			assertEquals(15, Game.state);
		}
	}

	@Test
	void theTopCentreEndsTheLevelOnlyInCheatMode() {
		GameScreen2 game = Harness.play(1);
		clearField(game);
		// A touch at (400, 20) does nothing without cheat mode.
		Harness.touch(400, 20);
		assertEquals(4, Game.state);
		GameMIDlet.cheatMode = "true";
		// With cheat mode set to "true" the same touch ends the level, and either 21 or the
		// following state 13 is accepted.
		Harness.touch(400, 20);
		assertEquals(2, Game.level);
		assertTrue(Game.state == 21 || Game.state == 13);
	}
}
