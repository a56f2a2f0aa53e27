/*
 * A stand-in for Facebook's servers (sign-in and the Graph API), which these machines cannot
 * reach. It is no part of the game: an in-JVM replacement with no sockets and no address, for the
 * tests. It signs a user in (an access token for a name, with the permissions that it grants) and
 * answers, through java.net.URL, the Graph calls that the game makes: GET /me, POST /me/feed, and
 * the SDK's own install ping and app-settings query. Any other call, or one without a valid token
 * or a granted permission, gets a Graph error; any other host fails as it would with no network.
 * URL.setURLStreamHandlerFactory can be set once per JVM while each Robolectric sandbox loads
 * classes anew, so its state lives in the system properties, in java.* types only.
 */
package com.ralsalin.games.fruitfill.stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FacebookServer {

	private static final String STATE = "fruitfill.stubs.FacebookServer";
	private static final String HOST = "graph.facebook.com";

	private FacebookServer() {
	}

	/** Answers, from now on in this JVM, every Graph call in place of Facebook's servers. */
	public static void install() {
		state();
	}

	/**
	 * Signs a user in and hands out a new access token for the user, with the permissions that
	 * the server grants.
	 */
	public static String signIn(String firstName, String... grantedPermissions) {
		Map<String, Object> state = state();
		synchronized (state) {
			int n = state.size();
			String token = "token" + n;
			List<String> user = new ArrayList<String>();
			user.add(Integer.toString(1000 + n));
			user.add(firstName);
			user.addAll(Arrays.asList(grantedPermissions));
			state.put(token, user);
			return token;
		}
	}

	/** The message of a post that the server keeps, or null. */
	public static String post(String id) {
		return (String) state().get("post:" + id);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> state() {
		Map<Object, Object> properties = System.getProperties();
		synchronized (properties) {
			Map<String, Object> state = (Map<String, Object>) properties.get(STATE);
			if (state == null) {
				state = new ConcurrentHashMap<String, Object>();
				properties.put(STATE, state);
				URL.setURLStreamHandlerFactory(protocol -> protocol.startsWith("http")
						? new URLStreamHandler() {
							@Override
							protected URLConnection openConnection(URL url) throws IOException {
								if (!HOST.equals(url.getHost())) {
									throw new UnknownHostException(url.getHost());
								}
								return new Graph(url);
							}
						}
						: null);
			}
			return state;
		}
	}

	/** One Graph call: the answer is made when the SDK first asks for the response code. */
	private static final class Graph extends HttpURLConnection {
		private final ByteArrayOutputStream body = new ByteArrayOutputStream();
		private String answer;

		Graph(URL url) {
			super(url);
		}

		@Override
		public void connect() {
			connected = true;
		}

		@Override
		public OutputStream getOutputStream() {
			return body;
		}

		@Override
		public int getResponseCode() throws IOException {
			if (answer == null) {
				answer = answer();
			}
			return responseCode;
		}

		@Override
		public InputStream getInputStream() throws IOException {
			if (getResponseCode() >= 400) {
				throw new IOException("Graph error " + responseCode);
			}
			return new ByteArrayInputStream(answer.getBytes("UTF-8"));
		}

		@Override
		public InputStream getErrorStream() {
			try {
				return getResponseCode() >= 400 ? new ByteArrayInputStream(answer.getBytes("UTF-8")) : null;
			} catch (IOException e) {
				return null;
			}
		}

		@Override
		public void disconnect() {
		}

		@Override
		public boolean usingProxy() {
			return false;
		}

		@SuppressWarnings("unchecked")
		private String answer() throws UnsupportedEncodingException {
			Map<String, String> params = new HashMap<String, String>();
			if (url.getQuery() != null) {
				for (String pair : url.getQuery().split("&")) {
					String[] kv = pair.split("=", 2);
					params.put(URLDecoder.decode(kv[0], "UTF-8"),
							kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
				}
			}
			String path = url.getPath().replaceFirst("^/v[0-9.]+", "");
			String method = getRequestMethod();
			Map<String, Object> state = state();
			List<String> user = params.get("access_token") == null ? null
					: (List<String>) state.get(params.get("access_token"));

			if ("POST".equals(method) && path.matches("/[0-9]+/activities")) {
				return ok("{\"success\":true}");
			}
			if ("GET".equals(method) && path.matches("/[0-9]+") && params.containsKey("fields")) {
				return ok("{\"id\":\"" + path.substring(1) + "\"}");
			}
			if (!path.equals("/me") && !path.equals("/me/feed")) {
				return error(400, 803, "Unknown path components: " + path);
			}
			if (user == null) {
				return error(400, 190, "Invalid OAuth access token.");
			}
			if ("GET".equals(method) && path.equals("/me")) {
				return ok("{\"id\":\"" + user.get(0) + "\",\"first_name\":" + quote(user.get(1))
						+ ",\"name\":" + quote(user.get(1)) + "}");
			}
			if ("POST".equals(method) && path.equals("/me/feed") && params.containsKey("message")) {
				if (!user.subList(2, user.size()).contains("publish_actions")) {
					return error(403, 200,
							"(#200) The user hasn't authorized the application to perform this action");
				}
				String id;
				synchronized (state) {
					id = user.get(0) + "_" + state.size();
					state.put("post:" + id, params.get("message"));
				}
				return ok("{\"id\":\"" + id + "\"}");
			}
			return error(400, 100, "Unsupported " + method + " request.");
		}

		private String ok(String json) {
			responseCode = 200;
			return json;
		}

		private String error(int code, int graphCode, String message) {
			responseCode = code;
			return "{\"error\":{\"message\":" + quote(message) + ",\"type\":\"OAuthException\",\"code\":"
					+ graphCode + "}}";
		}

		private static String quote(String s) {
			return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
		}
	}
}
