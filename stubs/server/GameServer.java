// A plain stand-in for the game's version and ranking server, which is not rebuilt.
// It keeps everything in memory and listens on 127.0.0.1 only, for tests and local runs.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameServer {

	/** One registered play. */
	private static class Row {
		String pId, hash, name;
		int score, time, id;
	}

	private final HttpServer http;
	private volatile int versionCode;
	private final Map<String, Row> rows = new HashMap<String, Row>();
	private int nextId = 1;

	private GameServer(HttpServer http, int versionCode) {
		this.http = http;
		this.versionCode = versionCode;
	}

	/** Starts the server on 127.0.0.1; port 0 picks a free port. */
	public static GameServer start(int port, int versionCode) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		GameServer s = new GameServer(http, versionCode);
		http.createContext("/", s::handle);
		http.start();
		return s;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + getPort() + "/home";
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String body;
		int status = 200;
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
			if (path.equals("/home/getVersionCode")) {
				body = versionCode + "\n";
			} else if (path.equals("/home/reg_play")) {
				body = regPlay(q);
			} else if (path.equals("/home/getLank")) {
				body = getLank(q.get("hash"));
			} else if (path.equals("/home/show_player")) {
				body = showPlayer(toi(q.get("limit"), 100), toi(q.get("start"), 0));
			} else {
				status = 404;
				body = "not found\n";
			}
		} catch (RuntimeException e) {
			status = 400;
			body = "bad request\n";
		}
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	private synchronized String regPlay(Map<String, String> q) {
		String hash = q.get("hash");
		if (hash == null || hash.isEmpty()) {
			throw new IllegalArgumentException("hash");
		}
		Row r = new Row();
		r.pId = q.getOrDefault("p_id", "1");
		r.hash = hash;
		// Commas and line breaks would break the comma-separated lines of show_player.
		r.name = q.getOrDefault("name", "").replaceAll("[,\r\n]", " ");
		r.score = toi(q.get("score"), 0);
		r.time = toi(q.get("time"), 0);
		Row old = rows.get(hash);
		r.id = old != null ? old.id : nextId++;
		rows.put(hash, r);
		return "OK\n";
	}

	private synchronized String getLank(String hash) {
		List<Row> list = sorted();
		int rank = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).hash.equals(hash)) {
				rank = i + 1;
			}
		}
		return rank + "," + list.size() + "\n";
	}

	private synchronized String showPlayer(int limit, int start) {
		List<Row> list = sorted();
		StringBuilder sb = new StringBuilder();
		for (int i = Math.max(start, 0); i < list.size() && i < start + limit; i++) {
			Row r = list.get(i);
			sb.append("p_id=").append(r.pId).append(",hash=").append(r.hash)
				.append(",name=").append(r.name).append(",score=").append(r.score)
				.append(",time=").append(r.time).append(",id=").append(r.id)
				.append(",lank=").append(i + 1).append("\n");
		}
		return sb.toString();
	}

	/** Rank order: higher score first, then shorter time, then earlier id. */
	private List<Row> sorted() {
		List<Row> list = new ArrayList<Row>(rows.values());
		list.sort((a, b) -> a.score != b.score ? Integer.compare(b.score, a.score)
				: a.time != b.time ? Integer.compare(a.time, b.time) : Integer.compare(a.id, b.id));
		return list;
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null) {
			return q;
		}
		for (String p : raw.split("&")) {
			int a = p.indexOf('=');
			String k = a < 0 ? p : p.substring(0, a);
			String v = a < 0 ? "" : p.substring(a + 1);
			q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return q;
	}

	private static int toi(String s, int def) {
		return s == null || s.isEmpty() ? def : Integer.parseInt(s.trim());
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		int version = args.length > 1 ? Integer.parseInt(args[1]) : 1;
		GameServer s = start(port, version);
		System.out.println("version.url = " + s.baseUrl() + "/getVersionCode?p_id=1");
		System.out.println("ranking.url = " + s.baseUrl());
		// The HTTP server thread keeps the JVM running until it is killed.
	}
}
