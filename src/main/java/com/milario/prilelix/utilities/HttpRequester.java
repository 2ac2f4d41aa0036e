package com.milario.prilelix.utilities;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.milario.prilelix.common.Config;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.utilities.functions.MeSession;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Calls to the app's server and to the few outside services it uses, over HttpURLConnection. Each
 * blocking call returns the reply parsed as a JSON object; the callback forms run the same request
 * on a worker thread and report on the main thread.
 *
 * The flags, as the callers use them: addSession adds the session user's uuid and access_token to
 * the parameters (callers passing false put their credentials in by hand, or need none); useCache
 * lets the reply come from the HTTP response cache the splash screen installs, with the same
 * max-stale allowance as the app's own direct connections (false asks the server every time). A
 * reply with an error status is still parsed and returned by the blocking forms, since the
 * fundraising service answers its checks that way ("errors"); the callback forms report it through
 * onError. A reply that is not JSON ends in a JSONException, a failed connection in an IOException
 * (a ConnectTimeoutException when the connection could not be made in time).
 */
public class HttpRequester {

	public interface HttpRequesterCallback {
		void onSuccess(JSONObject result);

		void onError(String errorMessage);
	}

	/**
	 * Builds a parameter or header map in the order the entries are added.
	 */
	public static class ParameterBuilder {
		private final Map<String, String> parameters = new LinkedHashMap<String, String>();

		public static ParameterBuilder getInstance() {
			return new ParameterBuilder();
		}

		public ParameterBuilder addParameter(String key, String value) {
			parameters.put(key, value);
			return this;
		}

		public Map<String, String> build() {
			return parameters;
		}
	}

	public static JSONObject HttpPostRequest(Context context, String url, Map<String, String> params, boolean addSession) throws IOException, JSONException {
		return HttpPostRequest(context, url, params, addSession, false);
	}

	public static JSONObject HttpPostRequest(Context context, String url, Map<String, String> params, boolean addSession, boolean useCache) throws IOException, JSONException {
		return parse(request(context, "POST", url, params, null, null, null, addSession, useCache));
	}

	public static JSONObject HttpPostRequest(Context context, String url, Map<String, String> params, Map<String, String> headers, boolean addSession) throws IOException, JSONException {
		return parse(request(context, "POST", url, params, headers, null, null, addSession, false));
	}

	/**
	 * Sends body as it is (its type given in headers); params go in the query string.
	 */
	public static JSONObject HttpPostRequest(Context context, String url, Map<String, String> params, Map<String, String> headers, String body, boolean addSession) throws IOException, JSONException {
		return parse(request(context, "POST", url, params, headers, body, null, addSession, false));
	}

	public static void HttpPostRequest(Context context, String url, Map<String, String> params, Map<String, String> headers, boolean addSession, boolean useCache, HttpRequesterCallback callback) {
		async(context, "POST", url, params, headers, addSession, useCache, callback);
	}

	public static JSONObject HttpGetRequest(Context context, String url, Map<String, String> params, boolean addSession) throws IOException, JSONException {
		return HttpGetRequest(context, url, params, addSession, false);
	}

	public static JSONObject HttpGetRequest(Context context, String url, Map<String, String> params, boolean addSession, boolean useCache) throws IOException, JSONException {
		return parse(request(context, "GET", url, params, null, null, null, addSession, useCache));
	}

	public static JSONObject HttpGetRequest(Context context, String url, Map<String, String> params, Map<String, String> headers, boolean addSession, boolean useCache) throws IOException, JSONException {
		return parse(request(context, "GET", url, params, headers, null, null, addSession, useCache));
	}

	public static void HttpGetRequest(Context context, String url, Map<String, String> params, Map<String, String> headers, boolean addSession, boolean useCache, HttpRequesterCallback callback) {
		async(context, "GET", url, params, headers, addSession, useCache, callback);
	}

	/**
	 * Posts params as multipart form fields and each file under its key, with the file's name.
	 */
	public static JSONObject HttpMultipartRequest(Context context, String url, Map<String, ?> params, Map<String, File> files, boolean addSession) throws IOException, JSONException {
		return parse(request(context, "POST", url, params, null, null, files, addSession, false));
	}

	/** The status code and body of one reply. */
	private static class Reply {
		int status;
		String body;
	}

	private static JSONObject parse(Reply reply) throws JSONException {
		return new JSONObject(reply.body);
	}

	private static void async(final Context context, final String method, final String url, final Map<String, String> params, final Map<String, String> headers,
			final boolean addSession, final boolean useCache, final HttpRequesterCallback callback) {
		final Handler mainThread = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject result = null;
				String error;
				try {
					Reply reply = request(context, method, url, params, headers, null, null, addSession, useCache);
					if (reply.status >= 400) {
						error = reply.body.isEmpty() ? "HTTP " + reply.status : reply.body;
					} else {
						result = parse(reply);
						error = null;
					}
				} catch (Exception e) {
					error = String.valueOf(e.getMessage());
				}
				final JSONObject success = result;
				final String failure = error;
				mainThread.post(new Runnable() {
					@Override
					public void run() {
						if (success != null) {
							callback.onSuccess(success);
						} else {
							callback.onError(failure);
						}
					}
				});
			}
		}).start();
	}

	private static Reply request(Context context, String method, String url, Map<String, ?> params, Map<String, String> headers, String body,
			Map<String, File> files, boolean addSession, boolean useCache) throws IOException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				// a field whose value is null is left out
				if (entry.getKey() != null && entry.getValue() != null) {
					fields.put(entry.getKey(), String.valueOf(entry.getValue()));
				}
			}
		}
		if (addSession) {
			MeSession.checkNGetCurrentUser(context);
			if (MeSession.currentUserModel != null) {
				putIfAbsent(fields, "uuid", MeSession.currentUserModel.getU_uuid());
				putIfAbsent(fields, "access_token", MeSession.currentUserModel.getU_access_token());
			}
		}

		String encoded = encode(fields);
		boolean inQuery = method.equals("GET") || body != null;
		String target = url;
		if (inQuery && encoded.length() > 0) {
			if (url.indexOf('?') < 0) {
				target = url + "?" + encoded;
			} else {
				target = url + (url.endsWith("?") || url.endsWith("&") ? "" : "&") + encoded;
			}
		}

		HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
		try {
			connection.setConnectTimeout(Config.SERVER_CONNECTION_TIMEOUT);
			connection.setReadTimeout(Config.SERVER_READ_TIMEOUT);
			connection.setRequestMethod(method);
			connection.setRequestProperty("Accept", "application/json");
			connection.setUseCaches(useCache);
			if (useCache) {
				connection.addRequestProperty("Cache-Control", "max-stale=" + PrileLixProperties.max_catch_time);
			}
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}

			byte[] payload = null;
			if (files != null) {
				String boundary = "----" + UUID.randomUUID().toString();
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				payload = multipart(boundary, fields, files);
			} else if (body != null) {
				payload = body.getBytes("UTF-8");
			} else if (method.equals("POST")) {
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				payload = encoded.getBytes("UTF-8");
			}

			try {
				if (payload != null) {
					connection.setDoOutput(true);
					connection.setFixedLengthStreamingMode(payload.length);
					OutputStream out = connection.getOutputStream();
					out.write(payload);
					out.close();
				} else {
					connection.connect();
				}
			} catch (SocketTimeoutException e) {
				throw new ConnectTimeoutException("No connection to " + url + " within " + Config.SERVER_CONNECTION_TIMEOUT + " ms");
			}

			Reply reply = new Reply();
			reply.status = connection.getResponseCode();
			InputStream in = reply.status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			reply.body = in == null ? "" : new String(readAll(in), "UTF-8");
			return reply;
		} finally {
			connection.disconnect();
		}
	}

	private static void putIfAbsent(Map<String, String> fields, String key, String value) {
		if (value != null && !fields.containsKey(key)) {
			fields.put(key, value);
		}
	}

	private static String encode(Map<String, String> fields) throws IOException {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
		}
		return query.toString();
	}

	private static byte[] multipart(String boundary, Map<String, String> fields, Map<String, File> files) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n"
					+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
			out.write(field.getValue().getBytes("UTF-8"));
			out.write("\r\n".getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> file : files.entrySet()) {
			if (file.getValue() == null) {
				continue;
			}
			String type = URLConnection.guessContentTypeFromName(file.getValue().getName());
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\"" + file.getValue().getName() + "\"\r\n"
					+ "Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file.getValue());
			try {
				out.write(readAll(in));
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
