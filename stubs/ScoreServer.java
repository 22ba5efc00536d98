// Stand-in for the game's online score server, which is outside this project and cannot be had.
// It keeps the submitted scores per mode in memory and answers each submission with that mode's
// top five, one "name<TAB>score" a line. Run it with: java stubs/ScoreServer.java 8080
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
	private static final Map<String, List<String[]>> scores = new HashMap<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/score", exchange -> {
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			StringBuilder answer = new StringBuilder();
			int status = 200;
			try {
				int score = Integer.parseInt(form.get("score"));
				List<String[]> list;
				synchronized (scores) {
					list = scores.computeIfAbsent(form.getOrDefault("mode", "0"), m -> new ArrayList<>());
					list.add(new String[] { form.getOrDefault("name", ""), String.valueOf(score) });
					list.sort(Comparator.comparingInt((String[] e) -> Integer.parseInt(e[1])).reversed());
					for (int i = 0; i < list.size() && i < 5; i++) {
						answer.append(list.get(i)[0]).append('\t').append(list.get(i)[1]).append('\n');
					}
				}
			} catch (RuntimeException e) {
				status = 400;
				answer.append("bad submission\n");
			}
			byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("score server stand-in on http://localhost:" + port + "/score");
	}
}
