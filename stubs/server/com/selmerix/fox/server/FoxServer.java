/*
 * Stand-in for the shop's HTTP API server (which can't be had here): a small working replacement
 * on the JDK's HTTP server, with its state in memory, loaded from seed.json beside this class.
 * It answers "api/..." GET and POST (form or multipart) with the envelope
 * {"success":1|0,"message":...,"data":...} that Api.parse reads, and any /media/ path with one
 * plain generated PNG. Routes come in one class per job group, each registered by one line below.
 */
package com.selmerix.fox.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class FoxServer {
	/** The port of the app's API address setting (R.string.api_url). */
	public static final int PORT = 18086;

	/** A route's answer: the envelope's data, or a Fail for success 0. */
	public interface Route {
		Object answer(Request request) throws Fail;
	}

	/** Ends a route with success 0 and this message. */
	public static class Fail extends Exception {
		public Fail(String message) {
			super(message);
		}
	}

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, String> queries = new HashMap<String, String>();
	private HttpServer http;
	private int port = PORT;
	private byte[] png;
	State state;

	public FoxServer() {
		state = State.load(port);
		new UserRoutes(this);
		new ShopRoutes(this);
		new MyRoutes(this);
		new GoodsRoutes(this);
		new OrderRoutes(this);
		new AccountRoutes(this);
		new MemberRoutes(this);
	}

	public static void main(String[] args) throws IOException {
		new FoxServer().start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
	}

	/** Listens on 127.0.0.1 at the port, with the state fresh from the seed. */
	public FoxServer start(int port) throws IOException {
		this.port = port;
		reset();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
		log("listening on 127.0.0.1:" + port);
		return this;
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
	}

	/** Puts the state back to the seed: users, tokens, codes and everything the routes changed. */
	public synchronized void reset() {
		state = State.load(port);
	}

	/** The last SMS code sent to this mobile number (as written to the log), or null. */
	public synchronized String smsCode(String mobile) {
		State.Code code = state.codes.get(mobile);
		return code == null ? null : code.code;
	}

	/** The state, for tests that look at or prepare it (e.g. a user's balance). */
	public synchronized State state() {
		return state;
	}

	/** The raw query of the last request to this path (null when it had none), for tests. */
	public synchronized String query(String path) {
		return queries.get(path);
	}

	/** Registers a route by its path, e.g. "api/user/signIn". */
	public void route(String path, Route route) {
		routes.put(path, route);
	}

	/** An answer object from key, value pairs, in order. */
	static Map<String, Object> map(Object... pairs) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}

	static void log(String line) {
		System.out.println("[FoxServer] " + line);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			// one request a connection: the app's HTTP client is not to reuse one the server may close
			exchange.getResponseHeaders().set("Connection", "close");
			String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
			if (path.startsWith("media/")) {
				send(exchange, "image/png", png());
				return;
			}
			Route route = routes.get(path);
			if (route == null) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			Request request = new Request(exchange);
			Map<String, Object> envelope = new LinkedHashMap<String, Object>();
			synchronized (this) {
				queries.put(path, exchange.getRequestURI().getRawQuery());
				try {
					Object data = route.answer(request);
					envelope.put("success", 1);
					envelope.put("message", "ok");
					envelope.put("data", data);
				} catch (Fail fail) {
					envelope.put("success", 0);
					envelope.put("message", fail.getMessage());
				}
			}
			send(exchange, "application/json; charset=utf-8", GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized byte[] png() throws IOException {
		if (png == null) {
			BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 64; x++) {
				for (int y = 0; y < 64; y++) {
					image.setRGB(x, y, 0xF08C3C);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			png = out.toByteArray();
		}
		return png;
	}

	/** One request's parameters (query, form or multipart fields) and uploaded files. */
	public static class Request {
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();

		Request(HttpExchange exchange) throws IOException {
			parseQuery(exchange.getRequestURI().getRawQuery());
			byte[] body = exchange.getRequestBody().readAllBytes();
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
			} else if (body.length > 0) {
				parseQuery(new String(body, StandardCharsets.UTF_8));
			}
		}

		private void parseQuery(String query) {
			if (query == null) {
				return;
			}
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
				}
			}
		}

		private static String decode(String s) {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		}

		/** Splits the body at the boundary; ISO-8859-1 keeps each byte as one char. */
		private void parseMultipart(byte[] body, String boundary) {
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split("--" + boundary)) {
				int split = part.indexOf("\r\n\r\n");
				if (split < 0) {
					continue;
				}
				String head = part.substring(0, split);
				String content = part.substring(split + 4);
				if (content.endsWith("\r\n")) {
					content = content.substring(0, content.length() - 2);
				}
				String name = attribute(head, "name");
				byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
				if (name == null) {
					continue;
				}
				if (attribute(head, "filename") != null) {
					files.put(name, bytes);
				} else {
					params.put(name, new String(bytes, StandardCharsets.UTF_8));
				}
			}
		}

		private static String attribute(String head, String key) {
			int at = head.indexOf(" " + key + "=\"");
			if (at < 0) {
				at = head.indexOf(";" + key + "=\"");
			}
			if (at < 0) {
				return null;
			}
			int start = at + key.length() + 3;
			return head.substring(start, head.indexOf('"', start));
		}

		/** The parameter, or "" when absent. */
		public String str(String name) {
			String value = params.get(name);
			return value == null ? "" : value.trim();
		}

		public int num(String name, int otherwise) {
			try {
				return Integer.parseInt(str(name));
			} catch (NumberFormatException e) {
				return otherwise;
			}
		}

		/** The parameter as a number, or NaN when absent or not a number. */
		public double dbl(String name) {
			try {
				return Double.parseDouble(str(name));
			} catch (NumberFormatException e) {
				return Double.NaN;
			}
		}

		/** An uploaded file's bytes, or null. */
		public byte[] file(String name) {
			return files.get(name);
		}
	}
}
