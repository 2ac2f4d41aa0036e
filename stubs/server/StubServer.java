/*
 * Stands in for the app's back end (the https://*.example hosts), the Virgin Money Giving API
 * (api.virginmoneygiving.com), Google Places and geocoding (maps.googleapis.com) and the IP
 * lookup at http://ip-api.com, none of which can be reached from here. One HTTPS server answers
 * every host name of stubs/server/hosts on port 443 with a certificate that names them all (made
 * by scripts/stub-cert.sh, next to the trust store the JVM is given), and a cleartext one on port
 * 80 answers ip-api.com. Paths are matched exactly, the same
 * path on whichever host the app calls it. What the app sends is kept in memory (Store) and the
 * replies are built from it, with the fields the app's parsing code reads; the little content the
 * server itself holds (drink catalogue, articles, questionnaires...) is in Catalogue.
 *
 * Started in-process: StubServer.start() (ports 443 and 80) and StubServer.stop(). Billing and
 * payment checks answer unpaid unless test code calls setPaid.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

	/** One path's handler: returns a JSONObject, JSONArray, String (sent as JSON text) or Reply. */
	interface Route {
		Object handle(Req r) throws Exception;
	}

	private static final Map<String, Route> ROUTES = new HashMap<>();
	private static final Map<String, Route> PREFIX_ROUTES = new LinkedHashMap<>();

	static {
		AccountRoutes.register();
		SyncRoutes.register();
		SocialRoutes.register();
		ContentRoutes.register();
	}

	private static HttpsServer https;
	private static HttpServer http;
	static Store store = new Store();

	private StubServer() {
	}

	static void route(String path, Route route) {
		ROUTES.put(path, route);
	}

	/** For paths that end in a name the app appends (images, fundraiser page names and ids). */
	static void prefixRoute(String prefix, Route route) {
		PREFIX_ROUTES.put(prefix, route);
	}

	public static void start() throws IOException {
		start(443, 80);
	}

	/** Starts both servers on loopback with an empty store; does nothing when already running. */
	public static synchronized void start(int httpsPort, int httpPort) throws IOException {
		if (https != null) {
			return;
		}
		store = new Store();
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		https.createContext("/", StubServer::serve);
		https.start();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext("/", StubServer::serve);
		http.start();
	}

	/**
	 * Stops both servers. The lock is let go first: stopping waits for the dispatcher, which may
	 * be waiting for the lock to answer a late request.
	 */
	public static void stop() {
		HttpsServer stoppingHttps;
		HttpServer stoppingHttp;
		synchronized (StubServer.class) {
			stoppingHttps = https;
			stoppingHttp = http;
			https = null;
			http = null;
		}
		if (stoppingHttps != null) {
			stoppingHttps.stop(0);
			stoppingHttp.stop(0);
		}
	}

	/** Test hook: marks the account with this email as paid (or not). Nothing else sets it. */
	public static synchronized void setPaid(String email, boolean paid) {
		Store.User user = store.byEmail(email);
		if (user != null) {
			user.paid = paid;
		}
	}

	/** Test hook: sets the password of the account with this email (null: none, as an account made with Facebook). */
	public static synchronized void setPassword(String email, String password) {
		Store.User user = store.byEmail(email);
		if (user != null) {
			user.password = password;
		}
	}

	/** The key store made by scripts/stub-cert.sh, found next to the trust store the JVM uses. */
	private static SSLContext sslContext() throws IOException {
		String trustStore = System.getProperty("javax.net.ssl.trustStore");
		if (trustStore == null) {
			throw new IOException("javax.net.ssl.trustStore is not set; the server's key store lies next to it");
		}
		File keyStoreFile = new File(new File(trustStore).getParentFile(), "server.p12");
		try (InputStream in = new FileInputStream(keyStoreFile)) {
			char[] password = "changeit".toCharArray();
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(in, password);
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(keyStore, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keys.getKeyManagers(), null, null);
			return context;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Cannot load " + keyStoreFile, e);
		}
	}

	private static void serve(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Req req = new Req(exchange);
			Route route = ROUTES.get(req.path);
			if (route == null) {
				for (Map.Entry<String, Route> prefix : PREFIX_ROUTES.entrySet()) {
					if (req.path.startsWith(prefix.getKey())) {
						route = prefix.getValue();
						break;
					}
				}
			}
			if (route == null) {
				reply = Reply.json(404, new JSONObject().put("status", "error").put("error_msg", "No such path: " + req.path));
			} else {
				Object result;
				synchronized (StubServer.class) {
					result = route.handle(req);
				}
				reply = result instanceof Reply ? (Reply) result : Reply.json(200, result);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.body);
		}
	}

	static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply json(int status, Object json) throws JSONException {
			return new Reply(status, "application/json; charset=utf-8", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** An uploaded file part. */
	static final class Part {
		final String fileName;
		final String type;
		final byte[] bytes;

		Part(String fileName, String type, byte[] bytes) {
			this.fileName = fileName;
			this.type = type;
			this.bytes = bytes;
		}
	}

	/**
	 * One request: its path, the parameters of its query string and form or multipart body
	 * together, the uploaded files, a JSON body when it has one, and its headers.
	 */
	static final class Req {
		final String method;
		final String path;
		final Map<String, String> p = new LinkedHashMap<>();
		final Map<String, Part> files = new LinkedHashMap<>();
		final HttpExchange exchange;
		Object json;

		Req(HttpExchange exchange) throws Exception {
			this.exchange = exchange;
			method = exchange.getRequestMethod();
			path = exchange.getRequestURI().getRawPath();
			parseForm(exchange.getRequestURI().getRawQuery());
			byte[] body = readAll(exchange.getRequestBody());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			type = type == null ? "" : type;
			if (type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
			} else if (type.startsWith("application/json")) {
				String text = new String(body, StandardCharsets.UTF_8).trim();
				json = text.startsWith("[") ? new JSONArray(text) : new JSONObject(text.isEmpty() ? "{}" : text);
			} else {
				parseForm(new String(body, StandardCharsets.UTF_8));
			}
		}

		String get(String key) {
			return p.get(key);
		}

		String get(String key, String fallback) {
			String value = p.get(key);
			return value == null ? fallback : value;
		}

		int getInt(String key, int fallback) {
			try {
				return Integer.parseInt(p.get(key).trim());
			} catch (Exception e) {
				return fallback;
			}
		}

		/** A parameter that holds JSON text, or null. */
		JSONObject obj(String key) {
			try {
				return new JSONObject(p.get(key));
			} catch (Exception e) {
				return null;
			}
		}

		JSONArray arr(String key) {
			try {
				return new JSONArray(p.get(key));
			} catch (Exception e) {
				return new JSONArray();
			}
		}

		String header(String name) {
			return exchange.getRequestHeaders().getFirst(name);
		}

		/** The host name the app called, without the port. */
		String host() {
			String host = header("Host");
			return host == null ? "localhost" : host.replaceFirst(":\\d+$", "");
		}

		String remoteAddress() {
			return exchange.getRemoteAddress().getAddress().getHostAddress();
		}

		private void parseForm(String text) throws IOException {
			if (text == null || text.isEmpty()) {
				return;
			}
			for (String pair : text.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				p.put(key, value);
			}
		}

		private void parseMultipart(byte[] body, String boundary) {
			byte[] delimiter = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
			int start = indexOf(body, delimiter, 0);
			while (start >= 0) {
				int partStart = start + delimiter.length;
				if (partStart + 2 <= body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
					break;
				}
				partStart += 2;
				int next = indexOf(body, delimiter, partStart);
				if (next < 0) {
					break;
				}
				byte[] separator = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
				int headersEnd = indexOf(body, separator, partStart);
				String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
				byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
				String name = attribute(headers, "name");
				String fileName = attribute(headers, "filename");
				if (fileName != null) {
					String type = "application/octet-stream";
					for (String line : headers.split("\r\n")) {
						if (line.toLowerCase().startsWith("content-type:")) {
							type = line.substring(13).trim();
						}
					}
					files.put(name, new Part(fileName, type, content));
				} else if (name != null) {
					p.put(name, new String(content, StandardCharsets.UTF_8));
				}
				start = next;
			}
		}

		private static String attribute(String headers, String name) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
			return m.find() ? m.group(1) : null;
		}

		private static int indexOf(byte[] data, byte[] pattern, int from) {
			outer:
			for (int i = from; i <= data.length - pattern.length; i++) {
				for (int j = 0; j < pattern.length; j++) {
					if (data[i + j] != pattern[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}
	}

	static JSONObject ok() throws JSONException {
		return new JSONObject().put("status", "success");
	}

	static JSONObject fail(String message) throws JSONException {
		return new JSONObject().put("status", "error").put("error_msg", message);
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
