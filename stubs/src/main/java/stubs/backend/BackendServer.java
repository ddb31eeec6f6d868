// This project's stand-in for the app's backend and the outside web services it calls (Google Places,
// the Facebook Graph friend list, Twitter's OAuth sign-in and status update, Instagram's sign-in),
// written for this project. One plain JDK HTTP server on localhost; every route lives under one port:
//   /api/<endpoint>                  the app's backend (Api)
//   /images/<size>/<file>            uploaded post pictures (any size segment)
//   /maps/api/place/...              Places nearby search and autocomplete (Places, PlacesData)
//   /graph/v2.2/me/friends           Facebook friends (Api.graphFriends)
//   /twitter/...  /instagram/...     sign-in and status stand-ins (Twitter, Instagram)
// State lives in memory while the server runs.
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Api api = new Api();
	private final Twitter twitter = new Twitter();
	private final Instagram instagram = new Instagram();

	private BackendServer(int port) throws IOException {
		// Binds only to the loopback address, so unlike the real backend and web services it
		// stands in for, it can only be reached from the same machine.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(pool);
	}

	/** Starts a server on localhost; port 0 picks any free port. */
	public static BackendServer start(int port) {
		try {
			BackendServer s = new BackendServer(port);
			s.server.start();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException("cannot start the backend on port " + port, e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Backend listening on http://localhost:" + s.port() + "/");
	}

	// ---- accessors for tests (copies, taken under the API's lock) ----

	public Api.User userByEmail(String email) {
		synchronized (api) {
			return api.userByEmail(email);
		}
	}

	public List<Api.Post> posts() {
		synchronized (api) {
			return new ArrayList<>(api.posts.values());
		}
	}

	public List<Api.Follow> follows() {
		synchronized (api) {
			return new ArrayList<>(api.follows);
		}
	}

	public List<Api.Notification> notifications() {
		synchronized (api) {
			return new ArrayList<>(api.notifications);
		}
	}

	public List<Api.Device> devices() {
		synchronized (api) {
			return new ArrayList<>(api.devices.values());
		}
	}

	public List<String> abuseReports() {
		synchronized (api) {
			return new ArrayList<>(api.reports);
		}
	}

	/** Stored bytes of an uploaded picture (the feed_image file name), or null. */
	public byte[] image(String file) {
		synchronized (api) {
			return api.images.get(file);
		}
	}

	public List<Twitter.Status> twitterStatuses() {
		synchronized (twitter) {
			return new ArrayList<>(twitter.statuses);
		}
	}

	// ---- routing ----

	private void handle(HttpExchange ex) throws IOException {
		Res res;
		try {
			Req req = Req.read(ex);
			res = route(req);
		} catch (Exception e) {
			e.printStackTrace();
			res = Res.json(500, Json.obj("status", "false", "error", "Server error: " + e, "msg", "Server error: " + e));
		}
		res.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
		ex.getResponseHeaders().set("Content-Type", res.contentType);
		ex.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(res.body);
		}
	}

	private Res route(Req r) {
		String p = r.path;
		if (p.startsWith("/api/")) {
			return api.call(p.substring(5), r);
		}
		if (p.startsWith("/images/")) {
			// Only the last path segment is used to look up the picture, so every size segment
			// returns the same stored original bytes and no resized copy is made.
			byte[] img = image(p.substring(p.lastIndexOf('/') + 1));
			if (img == null) {
				return Res.text(404, "text/plain", "no such image");
			}
			// The content type is picked from the file name alone: a name ending in ".png" (in any
			// case) is sent as image/png, and any other name is sent as image/jpeg, whatever the
			// stored bytes are.
			return new Res(200, p.toLowerCase(Locale.ROOT).endsWith(".png") ? "image/png" : "image/jpeg", img);
		}
		if (p.equals("/maps/api/place/search/json") || p.equals("/maps/api/place/nearbysearch/json")) {
			return Res.json(200, Places.nearby(r));
		}
		if (p.equals("/maps/api/place/autocomplete/json")) {
			return Res.json(200, Places.autocomplete(r));
		}
		// Any path that starts with "/graph/" and ends with "/me/friends" is accepted, so the
		// version segment in between is not checked.
		if (p.startsWith("/graph/") && p.endsWith("/me/friends")) {
			return api.graphFriends(r);
		}
		if (p.startsWith("/twitter/")) {
			return twitter.handle(p.substring(9), r);
		}
		if (p.startsWith("/instagram/")) {
			return instagram.handle(p.substring(11), r);
		}
		return Res.text(404, "text/plain", "not found: " + p);
	}

	// ---- requests ----

	/** One request: its parameters come from the query string and the form or multipart body. */
	static final class Req {
		String method, path, base;
		final Map<String, String> headers = new LinkedHashMap<>();
		final Map<String, String> params = new LinkedHashMap<>();
		final Map<String, Part> files = new LinkedHashMap<>();

		/** A parameter, "" when it is missing or bare (never null). */
		String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		String header(String name) {
			String v = headers.get(name.toLowerCase(Locale.ROOT));
			return v == null ? "" : v;
		}

		static Req read(HttpExchange ex) throws IOException {
			Req r = new Req();
			r.method = ex.getRequestMethod();
			r.path = ex.getRequestURI().getRawPath();
			ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(Locale.ROOT), v.get(0)));
			String host = r.header("host");
			r.base = "http://" + (host.isEmpty() ? "localhost:" + ex.getLocalAddress().getPort() : host) + "/";
			parseForm(ex.getRequestURI().getRawQuery(), r.params);
			byte[] body = readAll(ex.getRequestBody());
			String type = r.header("content-type");
			if (type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
				parseMultipart(body, type, r);
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.ISO_8859_1), r.params);
			}
			return r;
		}
	}

	/** An uploaded file part. */
	static final class Part {
		final String filename;
		final byte[] bytes;

		Part(String filename, byte[] bytes) {
			this.filename = filename;
			this.bytes = bytes;
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	/** a=1&b&c=x%20y into the map; a bare key is "". */
	static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(urlDecode(k), urlDecode(v));
		}
	}

	/** Percent-decoding read as UTF-8, or as ISO-8859-1 when the bytes are not valid UTF-8. */
	static String urlDecode(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') {
				b.write(' ');
			} else if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
					&& Character.digit(s.charAt(i + 2), 16) >= 0) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				b.write(c);
			}
		}
		return text(b.toByteArray());
	}

	static String text(byte[] bytes) {
		try {
			return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(bytes)).toString();
		} catch (CharacterCodingException e) {
			return new String(bytes, StandardCharsets.ISO_8859_1);
		}
	}

	/** A lenient multipart/form-data reader: parts with a filename (or a binary type) are files. */
	static void parseMultipart(byte[] body, String contentType, Req r) {
		String boundary = null;
		for (String piece : contentType.split(";")) {
			piece = piece.trim();
			if (piece.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
				boundary = piece.substring(9).replace("\"", "");
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int next = indexOf(body, delim, start);
			if (next < 0) {
				next = body.length;
			}
			byte[] part = Arrays.copyOfRange(body, start, next);
			int split = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
			if (split >= 0) {
				String head = new String(part, 0, split, StandardCharsets.ISO_8859_1);
				int end = part.length;
				if (end >= split + 6 && part[end - 2] == '\r' && part[end - 1] == '\n') {
					end -= 2;
				}
				byte[] data = Arrays.copyOfRange(part, split + 4, Math.max(split + 4, end));
				String name = headerParam(head, "name");
				String filename = headerParam(head, "filename");
				String lower = head.toLowerCase(Locale.ROOT);
				boolean binary = lower.contains("content-type: application/octet-stream") || lower.contains("content-type: image/");
				if (name != null && (filename != null || binary)) {
					if (data.length > 0) {
						r.files.put(name, new Part(filename == null ? "" : filename, data));
					} else {
						r.params.put(name, "");
					}
				} else if (name != null) {
					r.params.put(name, text(data));
				}
			}
			at = next < body.length ? next : -1;
		}
	}

	private static String headerParam(String head, String key) {
		String lower = head.toLowerCase(Locale.ROOT);
		int i = lower.indexOf("; " + key + "=");
		if (i < 0) {
			i = lower.indexOf(";" + key + "=");
			if (i < 0) {
				return null;
			}
			i -= 1;
		}
		int v = i + key.length() + 3;
		if (v < head.length() && head.charAt(v) == '"') {
			int close = head.indexOf('"', v + 1);
			return head.substring(v + 1, close < 0 ? head.length() : close);
		}
		int stop = v;
		while (stop < head.length() && ";\r\n".indexOf(head.charAt(stop)) < 0) {
			stop++;
		}
		return head.substring(v, stop).trim();
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---- responses ----

	static final class Res {
		final int code;
		final String contentType;
		final byte[] body;
		final Map<String, String> headers = new LinkedHashMap<>();

		Res(int code, String contentType, byte[] body) {
			this.code = code;
			this.contentType = contentType;
			this.body = body;
		}

		static Res json(int code, Object value) {
			return new Res(code, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
		}

		static Res text(int code, String type, String body) {
			return new Res(code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
		}

		static Res redirect(String location) {
			Res r = text(302, "text/plain", "Redirecting to " + location);
			r.headers.put("Location", location);
			return r;
		}
	}

	/** A tiny JSON writer for Map / List / String / Number / Boolean (null is written as ""). */
	static final class Json {
		static Map<String, Object> obj(Object... kv) {
			Map<String, Object> m = new LinkedHashMap<>();
			for (int i = 0; i < kv.length; i += 2) {
				m.put((String) kv[i], kv[i + 1]);
			}
			return m;
		}

		static String write(Object v) {
			StringBuilder sb = new StringBuilder();
			write(v, sb);
			return sb.toString();
		}

		private static void write(Object v, StringBuilder sb) {
			if (v instanceof Map) {
				sb.append('{');
				boolean first = true;
				for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
					sb.append(first ? "" : ",");
					first = false;
					write(String.valueOf(e.getKey()), sb);
					sb.append(':');
					write(e.getValue(), sb);
				}
				sb.append('}');
			} else if (v instanceof List) {
				sb.append('[');
				boolean first = true;
				for (Object o : (List<?>) v) {
					sb.append(first ? "" : ",");
					first = false;
					write(o, sb);
				}
				sb.append(']');
			} else if (v instanceof Number || v instanceof Boolean) {
				sb.append(v);
			} else {
				// A null value is written as the empty string "", not as the JSON null literal, so
				// a client reads a missing value as an empty string.
				String s = v == null ? "" : v.toString();
				sb.append('"');
				for (int i = 0; i < s.length(); i++) {
					char c = s.charAt(i);
					switch (c) {
						case '"': sb.append("\\\""); break;
						case '\\': sb.append("\\\\"); break;
						case '\n': sb.append("\\n"); break;
						case '\r': sb.append("\\r"); break;
						case '\t': sb.append("\\t"); break;
						default:
							if (c < 0x20) {
								sb.append(String.format("\\u%04x", (int) c));
							} else {
								sb.append(c);
							}
					}
				}
				sb.append('"');
			}
		}
	}
}
