/*
 * Covers the score tables and online submission. endedWith starts an endless game and kills the
 * player to reach name entry (state 15), and key taps the on-screen keypad. The tests then follow
 * the states that come next: 19 asks whether to submit, 20 sends, and 17 shows the server's list.
 * A new HighScores reads the save file again to prove what was written. A local HttpServer on a
 * free port, named to the game through the scoreUrl property, receives the submission.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ScoresTest {

	@BeforeEach
	void boot() throws Exception {
		Harness.boot();
	}

	/** A keypad key's touch during name entry; the keys run 1 2 3 4 / 5 6 7 8 / 9 0 #. */
	private static void key(String key) {
		// Keypad buttons run consecutively from BTN_6 in this string's order, so '#' is BTN_6 +
		// 10; a character not in the string gives indexOf -1 and the button just before BTN_6.
		int button = GameScreen.BTN_6 + "1234567890#".indexOf(key);
		Harness.touch(GameScreen.buttonX[button] + 10, GameScreen.buttonY[button] + 10);
	}

	/** An endless game that ended with score. */
	private static GameScreen2 endedWith(int score) {
		GameScreen2 game = Harness.start(1, 1, 0);
		Harness.frames(game, 1);
		game.keyPressed(27);
		// The score is planted on the running game and health is zeroed, so the next two frames
		// end the game at name entry.
		game.game.levelScore = score;
		game.player.health = 0;
		Harness.frames(game, 2);
		assertEquals(15, Game.state);
		return game;
	}

	@Test
	void aNameTypedOnTheKeypadEntersTheTableAndSurvivesARestart() throws Exception {
		endedWith(700);
		// Two presses of 2 give B, and five of 7 cycle P Q R S and back to P. The pause of over a
		// second lets the pending letter time out before 6 adds M, and '#' ends the entry.
		key("2");
		key("2");
		for (int i = 0; i < 5; i++) {
			key("7");
		}
		Thread.sleep(1100);
		Harness.screen.frame();
		key("6");
		key("#");
		assertEquals(19, Game.state);
		// A new HighScores rereads the save file, so this proves the entry was written and not
		// just held in memory; table 1 belongs to mode 1.
		List<String[]> table = new HighScores().tables[1];
		assertEquals("BPM", table.get(0)[0]);
		assertEquals("700", table.get(0)[1]);
	}

	@Test
	void completingALevelSavesTheProgressWhichAnEndlessGameKeepsAndWinningResets() {
		GameScreen2 game = Harness.play(1);
		// Pushing elapsedTicks to 1200 makes the next frames complete level 1 (state 13), which
		// saves level 2 as progress together with the current score.
		game.elapsedTicks = 1200;
		Harness.frames(game, 4);
		assertEquals(13, Game.state);
		HighScores saved = new HighScores();
		assertEquals(2, saved.progressLevel);
		assertTrue(saved.exists());
		assertEquals(Game.score, saved.progressScore);
		endedWith(700);
		// An endless game ending afterwards reaches state 19 and leaves the saved progressLevel at
		// 2.
		key("#");
		assertEquals(19, Game.state);
		assertEquals(2, new HighScores().progressLevel);
		// On level 12, killing the first enemy wins (state 10), and key 27 then leads to name
		// entry; the save file is gone, so winning clears the progress.
		game = Harness.play(12);
		game.enemies[0].health = 0;
		Harness.frames(game, 22);
		assertEquals(10, Game.state);
		game.keyPressed(27);
		assertEquals(15, Game.state);
		assertFalse(new HighScores().exists());
	}

	private static HttpServer server(int status, String answer, StringBuilder received) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// The handler records the request body and answers with the given status and text, so a
		// test can check both what the game sent and how it handles the reply.
		server.createContext("/score", exchange -> {
			received.append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// Port 0 lets the system pick a free port, and the real port is passed to the game in the
		// URL.
		System.setProperty("scoreUrl", "http://localhost:" + server.getAddress().getPort() + "/score");
		return server;
	}

	private static void waitWhile(int state) throws InterruptedException {
		// Polls every 20 ms, up to 100 times or about two seconds, while the state is unchanged,
		// submitStep is not 2 and the dialog has no result; the request finishes outside the frame
		// loop, so the test has to wait for it.
		for (int i = 0; i < 100 && Game.state == state && Game.submitStep != 2 && Harness.game().dialog.result == null; i++) {
			Thread.sleep(20);
		}
	}

	@Test
	void submittingOnlineShowsTheServersTopListAndBackReturns() throws Exception {
		StringBuilder received = new StringBuilder();
		// The reply holds two lines, the second with an empty name, and the game keeps each line
		// whole in onlineTop.
		HttpServer server = server(200, "ANN\t900\n\t800\n", received);
		try {
			GameScreen2 game = endedWith(800);
			key("#");
			// '#' accepts the empty name and key 27 accepts the question, starting the send in
			// state 20; the body sent is name=&score=800&mode=1.
			game.keyPressed(27);
			assertEquals(20, Game.state);
			waitWhile(20);
			assertEquals(17, Game.state);
			assertEquals("name=&score=800&mode=1", received.toString());
			assertEquals(List.of("ANN\t900", "\t800"), game.game.highScores.onlineTop);
			game.keyPressed(29);
			assertEquals(1, Game.scene);
		} finally {
			server.stop(0);
		}
	}

	@Test
	void aFailedSubmissionSaysSoAndBackStillReturns() throws Exception {
		HttpServer server = server(500, "", new StringBuilder());
		try {
			GameScreen2 game = endedWith(800);
			key("#");
			game.keyPressed(27);
			waitWhile(20);
			// A status of 500 leaves the game in state 20 with a dialog result set, and the
			// bottom-right corner still reaches the menu.
			assertEquals(20, Game.state);
			assertNotNull(game.dialog.result);
			Harness.touch(780, 445);
			assertEquals(1, Game.scene);
		} finally {
			server.stop(0);
		}
	}

	@Test
	void decliningTheSubmissionReturnsToTheMenu() {
		endedWith(800);
		key("#");
		assertEquals(19, Game.state);
		Harness.touch(780, 445);
		assertEquals(1, Game.scene);
	}

	@Test
	void tablesKeepTheFiveBestInOrder() {
		HighScores scores = new HighScores();
		for (int score : new int[] { 300, 100, 500, 200, 400, 600, 50 }) {
			// Seven scores go into mode 0; only the five best remain, highest first, and 100 and
			// 50 are dropped.
			scores.submit("P" + score, score, 0);
		}
		assertEquals(5, scores.tables[0].size());
		assertEquals(List.of("600", "500", "400", "300", "200"), scores.tables[0].stream().map(e -> e[1]).toList());
		// Against a full table a score must beat the lowest entry strictly (200 fails, 201
		// passes); mode 1's table is empty, so even 1 qualifies.
		assertFalse(scores.isHighScore(200, 0));
		assertTrue(scores.isHighScore(201, 0));
		assertTrue(scores.isHighScore(1, 1));
	}
}
