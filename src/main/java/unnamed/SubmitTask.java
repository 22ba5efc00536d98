/*
 * Runs off the game loop: it posts a form with the score and then parses the reply into
 * HighScores.onlineTop. submitStep moves to 1 at the start and to 2 only on success, and any
 * failure leaves it at 1 with the dialog's result set. The dialog reads that result on its next
 * draw.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends the entered name, Game.score and Game.mode to the score server (system property scoreUrl).
 * Its answer, the top list one "name TAB score" a line, goes to HighScores and the game shows it
 * (state 17); on failure the dialog shows the reason and the game stays in state 20.
 */
public class SubmitTask implements Runnable {
	private final GameScreen2 scene;

	public SubmitTask(GameScreen2 scene) {
		this.scene = scene;
	}

	@Override
	public void run() {
		Game.submitStep = 1;
		HighScores scores = scene.game.highScores;
		try {
			// Without the property, the address defaults to localhost on port 8080.
			HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("scoreUrl", "http://localhost:8080/score")).openConnection();
			// Connect and read time out after 5 seconds each, so an unreachable server ends in a
			// dialog message rather than a hung thread.
			http.setConnectTimeout(5000);
			http.setReadTimeout(5000);
			http.setRequestMethod("POST");
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Only the name needs encoding; score and mode are numbers. A null name throws inside
			// the try and lands in the dialog.
			String form = "name=" + URLEncoder.encode(scores.name.trim(), StandardCharsets.UTF_8) + "&score=" + Game.score + "&mode=" + Game.mode;
			try (OutputStream out = http.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			if (http.getResponseCode() != 200) {
				// A non-200 answer becomes an IOException, so its code shows in the dialog like
				// any other failure.
				throw new IOException("the server answered " + http.getResponseCode());
			}
			List<String> top = new ArrayList<>();
			try (InputStream in = http.getInputStream()) {
				for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
					if (!line.isBlank()) {
						// stripTrailing removes the carriage return left by CRLF line ends; blank
						// lines are dropped.
						top.add(line.stripTrailing());
					}
				}
			}
			scores.onlineTop = top;
			Game.submitStep = 2;
			// Only the state 20 moves on, so if the player left it while the request ran, the
			// state is left alone.
			if (Game.state == 20) {
				Game.state = 17;
			}
		} catch (IOException | RuntimeException e) {
			// Some exceptions carry no message, so their toString is shown instead.
			scene.dialog.result = e.getMessage() != null ? e.getMessage() : e.toString();
		}
	}
}
