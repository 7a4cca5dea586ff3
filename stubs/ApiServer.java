/*
 * Stand-in for the app's backend (api.service.example), which cannot be had here: a small working
 * replacement on the JDK's HttpServer. It checks each request's sign (md5 of key + imei, the
 * token for home and user, the action number for syshelp), issues and remembers a token per imei,
 * answers a user's page for a token it issued, compares the app's version with the newest it
 * knows and keeps suggestions. Run: java stubs/ApiServer.java [newestVersion] (port 80).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ApiServer {
	private static final String HOST = "http://api.service.example";
	private final Map<String, String> tokens = new ConcurrentHashMap<>();
	private final Map<String, Integer> loads = new ConcurrentHashMap<>();
	private final List<String> suggestions = new ArrayList<>();
	private final String newestVersion;

	ApiServer(String newestVersion) {
		this.newestVersion = newestVersion;
	}

	public static void main(String[] args) throws IOException {
		ApiServer api = new ApiServer(args.length > 0 ? args[0] : "1.1");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/service/home.ashx", exchange -> api.answer(exchange, api::home));
		server.createContext("/service/user.ashx", exchange -> api.answer(exchange, api::user));
		server.createContext("/service/syshelp.ashx", exchange -> api.answer(exchange, api::syshelp));
		server.start();
		System.out.println("backend stand-in on http://127.0.0.1:80, newest version " + api.newestVersion);
	}

	interface Handler {
		String handle(Map<String, String> query);
	}

	private void answer(HttpExchange exchange, Handler handler) throws IOException {
		byte[] body = handler.handle(query(exchange.getRequestURI().getRawQuery()))
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** home.ashx: a new or unknown token gets a new one for that imei. */
	private String home(Map<String, String> q) {
		String imei = q.getOrDefault("imei", "");
		String token = q.getOrDefault("token", "");
		if (!signed(q, token)) {
			return "{\"state\":1,\"msg\":\"sign\"}";
		}
		if (!token.equals(tokens.get(imei))) {
			token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(imei, token);
		}
		int quantity = loads.merge(imei, 1, Integer::sum);
		return "{\"state\":0,\"data\":{\"Token\":\"" + token + "\",\"Url\":\"" + userPage(token)
				+ "\",\"Quantity\":\"" + quantity + "\"}}";
	}

	/** user.ashx: the user's page for a token that this server issued to that imei. */
	private String user(Map<String, String> q) {
		String token = q.getOrDefault("token", "");
		if (!signed(q, token)) {
			return "{\"state\":1,\"msg\":\"sign\"}";
		}
		if (token.isEmpty() || !token.equals(tokens.get(q.getOrDefault("imei", "")))) {
			return "{\"state\":2,\"msg\":\"token\"}";
		}
		return "{\"state\":0,\"data\":\"" + userPage(token) + "\"}";
	}

	private String syshelp(Map<String, String> q) {
		String action = q.getOrDefault("action", "");
		if (!signed(q, action)) {
			return "{\"state\":\"1\",\"msg\":\"sign\"}";
		}
		if (action.equals("1")) {
			boolean newer = compare(newestVersion, q.getOrDefault("vers", "")) > 0;
			String link = newer ? HOST + "/download/DsBrowser_" + newestVersion + ".apk" : "";
			String memo = newer ? "发现新版本 " + newestVersion : "已是最新版本";
			return "{\"state\":0,\"data\":{\"VersionNo\":\"" + newestVersion + "\",\"Link\":\"" + link
					+ "\",\"Memo\":\"" + memo + "\"}}";
		}
		if (action.equals("2")) {
			String content = q.getOrDefault("Content", "").trim();
			if (content.isEmpty() || content.length() > 500) {
				return "{\"state\":\"2\",\"msg\":\"content\"}";
			}
			synchronized (suggestions) {
				suggestions.add(q.get("imei") + ": " + content + " <" + q.getOrDefault("Email", "") + ">");
			}
			System.out.println("suggestion kept: " + content);
			return "{\"state\":\"0\"}";
		}
		return "{\"state\":\"3\",\"msg\":\"action\"}";
	}

	private static String userPage(String token) {
		return HOST + "/user/" + token + ".html";
	}

	private static boolean signed(Map<String, String> q, String key) {
		return md5(key + q.getOrDefault("imei", "")).equals(q.get("sign"));
	}

	/** Compares dotted version numbers part by part. */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(number(x, i), number(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int number(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
