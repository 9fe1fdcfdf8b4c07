/*
 * Stand-in for the game's score server, which is not rebuilt here: a small HTTP server on this
 * machine (loopback only) that keeps the scores it is sent, in memory, and answers the list.
 * POST /scores with the lines name, score, country adds one; GET /scores answers one line a score,
 * best first. Start: java stubs/ScoreServer.java [port], port 8765 by default (the JAD's address).
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class ScoreServer {

	private final List<String[]> scores = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("Score server on http://localhost:" + server.getAddress().getPort() + "/scores");
	}

	/** Starts a server on the port (0 for a free one); getAddress tells the port. */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		ScoreServer scores = new ScoreServer();
		server.createContext("/scores", scores::handle);
		server.start();
		return server;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		if ("POST".equals(exchange.getRequestMethod())) {
			String[] entry = read(exchange.getRequestBody()).split("\n");
			if (entry.length < 3 || !entry[1].matches("\\d+")) {
				reply(exchange, 400, "name, score and country, one a line\n");
				return;
			}
			scores.add(entry);
			scores.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
			reply(exchange, 200, "ok\n");
			return;
		}
		StringBuilder list = new StringBuilder();
		for (String[] entry : scores) {
			list.append(entry[1]).append("  ").append(entry[0]).append(" (").append(entry[2]).append(")\n");
		}
		reply(exchange, 200, list.toString());
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
			bytes.write(buffer, 0, n);
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
