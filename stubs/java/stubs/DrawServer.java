// Stand-in for the LotoNumbers draws/lottery server, not the real backend: a small
// in-memory HTTP/JSON server on 127.0.0.1 for tests and local runs. It serves the
// draws loaded from stubs/draws.json, push tokens, and columns shared per account.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class DrawServer {
	private final TreeMap<Long, JSONObject> draws = new TreeMap<>();
	private final List<String> tokens = new ArrayList<>();
	private final Map<String, String> accounts = new HashMap<>(); // device -> account
	private final Map<String, Map<String, JSONObject>> columns = new HashMap<>(); // account -> "device|drawId|column" -> column
	private final HttpServer http;

	private DrawServer(int port, File data) throws IOException, JSONException {
		if (data != null) {
			JSONArray a = new JSONArray(Files.readString(data.toPath()));
			for (int i = 0; i < a.length(); i++) putDraw(a.getJSONObject(i));
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts a server on 127.0.0.1 (port 0 picks a free one) holding the draws of {@code data} (may be null). */
	public static DrawServer start(int port, File data) {
		try {
			return new DrawServer(port, data);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (JSONException e) {
			throw new IllegalArgumentException("bad draws file " + data, e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) {
		DrawServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, new File(args.length > 1 ? args[1] : "stubs/draws.json"));
		System.out.println(s.url());
	}

	private static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private void handle(HttpExchange x) throws IOException {
		int code = 200;
		String out;
		try {
			String body = new String(x.getRequestBody().readAllBytes(), UTF_8);
			JSONObject r;
			synchronized (this) {
				r = route(x.getRequestMethod(), x.getRequestURI().getPath(), query(x.getRequestURI().getRawQuery()), body);
			}
			if (r == null) throw new Fail(404, "not found");
			out = r.toString();
		} catch (Fail f) {
			code = f.code;
			out = err(f.getMessage());
		} catch (JSONException | IllegalArgumentException e) {
			code = 400;
			out = err(String.valueOf(e.getMessage()));
		} catch (RuntimeException e) {
			code = 500;
			out = err(String.valueOf(e));
		}
		byte[] b = out.getBytes(UTF_8);
		x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		x.sendResponseHeaders(code, b.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(b);
		}
	}

	private static String err(String msg) {
		return "{\"error\":" + JSONObject.quote(msg) + "}";
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) for (String p : raw.split("&")) {
			int i = p.indexOf('=');
			q.put(URLDecoder.decode(i < 0 ? p : p.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), UTF_8));
		}
		return q;
	}

	/** The string at {@code k}, "" when missing or null. */
	private static String str(JSONObject o, String k) {
		return o.isNull(k) ? "" : o.optString(k);
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("ok", true);
	}

	private JSONObject route(String method, String path, Map<String, String> q, String body) throws JSONException {
		String dev = q.get("device"), acc = accounts.get(dev);
		switch (method + " " + path) {
			case "GET /draws": {
				long after = Long.MIN_VALUE;
				try {
					after = Long.parseLong(q.getOrDefault("after", "").trim());
				} catch (NumberFormatException e) {
					// missing or not a number: all draws
				}
				return new JSONObject().put("JsonRespDrawData", new JSONArray(draws.tailMap(after, false).values()));
			}
			case "POST /draws":
				putDraw(new JSONObject(body));
				return ok();
			case "GET /info": {
				Map.Entry<Long, JSONObject> last = draws.lastEntry();
				return new JSONObject().put("latestDrawId", last == null ? 0 : last.getKey())
					.put("latestDrawDate", last == null ? "" : str(last.getValue(), "drawDate"))
					.put("draws", draws.size());
			}
			case "POST /token": {
				String t = str(new JSONObject(body), "token");
				if (t.isEmpty()) throw new Fail(400, "no token");
				if (!tokens.contains(t)) tokens.add(t);
				return ok();
			}
			case "GET /tokens":
				return new JSONObject().put("tokens", new JSONArray(tokens));
			case "POST /columns":
				return postColumns(new JSONObject(body));
			case "GET /columns": {
				JSONArray a = new JSONArray();
				if (acc != null) for (JSONObject c : columns.getOrDefault(acc, Map.of()).values()) {
					if (!dev.equals(str(c, "device"))) a.put(c);
				}
				return new JSONObject().put("columns", a);
			}
			case "GET /devices": {
				TreeSet<String> s = new TreeSet<>();
				for (Map.Entry<String, String> e : accounts.entrySet()) {
					if (e.getValue().equals(acc) && !e.getKey().equals(dev)) s.add(e.getKey());
				}
				return new JSONObject().put("devices", new JSONArray(s));
			}
			default:
				return null;
		}
	}

	private void putDraw(JSONObject d) throws JSONException {
		JSONArray n = d.optJSONArray("numbers");
		if (!d.has("drawID") || n == null || n.length() != 5) throw new Fail(400, "a draw needs drawID and 5 numbers");
		draws.put(d.getLong("drawID"), d);
	}

	private JSONObject postColumns(JSONObject b) throws JSONException {
		String dev = str(b, "device"), acc = str(b, "account");
		if (dev.isEmpty()) throw new Fail(400, "no device");
		JSONArray a = b.optJSONArray("columns");
		List<JSONObject> cs = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) cs.add(new JSONObject(a.getJSONObject(i).toString()).put("device", dev));
		if (!acc.isEmpty()) {
			if (str(b, "key").isEmpty()) throw new Fail(403, "not signed in");
			accounts.put(dev, acc);
		} else if ((acc = accounts.get(dev)) == null) {
			throw new Fail(403, "device not registered");
		}
		Map<String, JSONObject> m = columns.computeIfAbsent(acc, k -> new LinkedHashMap<>());
		// A device's whole set replaces the columns it sent before; other posts only add.
		if (b.optBoolean("whole"))
			m.keySet().removeIf(k -> k.startsWith(dev + "|"));
		for (JSONObject c : cs) m.put(dev + "|" + c.optLong("drawId") + "|" + c.optInt("column"), c);
		return new JSONObject().put("stored", cs.size());
	}
}
