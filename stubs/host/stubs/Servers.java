/*
 * Stand-in for the servers that the app calls and that can't be had here: the Graph API (the
 * friends request and profile pictures), the track API (track info and the images it names) and the
 * clip server (sending clips, favourites). It listens on this machine's ports 80 and 443, and a hosts
 * file given to the JVM points the app's host names here, so the URLs in the code stay as written.
 * Friends (per access token) and tracks (by id) come from stubs/data or from a run's own calls;
 * what the app sends is stored where a run can read it back.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Servers implements HttpHandler {

	static final File DATA = new File("stubs/data");
	static final Pattern TRACK = Pattern.compile("/tracks/(\\w+)\\.json");
	static final Pattern PICTURE = Pattern.compile("/\\w+/picture");

	static final Map<String, JSONArray> friends = new HashMap<String, JSONArray>();
	static final Map<String, JSONObject> tracks = new HashMap<String, JSONObject>();
	static final List<JSONObject> clips = Collections.synchronizedList(new ArrayList<JSONObject>());
	static final Set<String> favorites = Collections.synchronizedSet(new HashSet<String>());
	/** While set, every request is dropped unanswered, as with no connectivity. */
	public static volatile boolean down;

	/** Starts both servers, with the key in the given PKCS12 store for https. */
	public static void start(File keyStore, String password) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(keyStore), password.toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password.toCharArray());
		final SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl) {
			@Override
			public void configure(HttpsParameters params) {
				SSLParameters sslParams = ssl.getDefaultSSLParameters();
				// Android's OkHttp wants the protocol settled by ALPN
				sslParams.setApplicationProtocols(new String[] { "http/1.1" });
				params.setSSLParameters(sslParams);
			}
		});
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", new Servers());
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		reset();
	}

	/** Reloads friends and tracks from stubs/data and forgets what was sent. */
	public static synchronized void reset() throws IOException, JSONException {
		friends.clear();
		tracks.clear();
		clips.clear();
		favorites.clear();
		down = false;
		JSONObject friendData = new JSONObject(read("friends.json"));
		for (Iterator<String> tokens = friendData.keys(); tokens.hasNext();) {
			String token = tokens.next();
			friends.put(token, friendData.getJSONArray(token));
		}
		JSONObject trackData = new JSONObject(read("tracks.json"));
		for (Iterator<String> ids = trackData.keys(); ids.hasNext();) {
			String id = ids.next();
			tracks.put(id, trackData.getJSONObject(id));
		}
	}

	public static synchronized void setFriends(String token, JSONArray list) {
		friends.put(token, list);
	}

	public static synchronized Map<String, JSONObject> tracks() {
		return tracks;
	}

	/** One entry per recipient of each clip sent. */
	public static List<JSONObject> clips() {
		return clips;
	}

	/** "userId:soundcloudId" of each favourite. */
	public static Set<String> favorites() {
		return favorites;
	}

	static String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			if (down) {
				return;
			}
			String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (host.equals("graph.facebook.com")) {
				graph(exchange, path, query);
			} else if (host.equals("api.soundcloud.com")) {
				trackApi(exchange, path);
			} else if (path.endsWith("/SendClipToContacts.php")) {
				sendJson(exchange, 200, result(storeClip(body) ? "success" : "fail"));
			} else if (path.endsWith("/favorite_check_exists.php")) {
				sendJson(exchange, 200, result(favorites.contains(favorite(query)) ? "exists" : "not_exists"));
			} else if (path.endsWith("/favorite_create.php")) {
				favorites.add(favorite(query));
				sendJson(exchange, 200, result("success"));
			} else if (path.endsWith("/favorite_delete.php")) {
				favorites.remove(favorite(query));
				sendJson(exchange, 200, result("success"));
			} else {
				sendJson(exchange, 404, result("not_found"));
			}
		} catch (JSONException e) {
			send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	void graph(HttpExchange exchange, String path, Map<String, String> query) throws IOException, JSONException {
		if (path.endsWith("/me/friends")) {
			JSONArray list;
			synchronized (Servers.class) {
				list = friends.get(query.get("access_token"));
			}
			if (list == null) {
				sendJson(exchange, 400, new JSONObject().put("error",
						new JSONObject().put("message", "Invalid OAuth access token.").put("type", "OAuthException").put("code", 190)));
				return;
			}
			String[] fields = query.containsKey("fields") ? query.get("fields").split(",") : new String[] { "id", "name" };
			JSONArray data = new JSONArray();
			for (int i = 0; i < list.length(); i++) {
				JSONObject friend = new JSONObject();
				for (String field : fields) {
					if (list.getJSONObject(i).has(field)) {
						friend.put(field, list.getJSONObject(i).get(field));
					}
				}
				data.put(friend);
			}
			sendJson(exchange, 200, new JSONObject().put("data", data));
		} else if (PICTURE.matcher(path).matches()) {
			send(exchange, 200, "image/png", Files.readAllBytes(new File(DATA, "picture.png").toPath()));
		} else {
			// what the SDK asks on its own (app settings and the like) gets a plain empty answer
			sendJson(exchange, 200, new JSONObject());
		}
	}

	void trackApi(HttpExchange exchange, String path) throws IOException, JSONException {
		Matcher track = TRACK.matcher(path);
		JSONObject info = null;
		if (track.matches()) {
			synchronized (Servers.class) {
				info = tracks.get(track.group(1));
			}
		}
		File image = new File(DATA, path.replaceFirst("^/images/", "").replace("t500x500", "large"));
		if (info != null) {
			sendJson(exchange, 200, info);
		} else if (path.startsWith("/images/") && image.isFile()) {
			send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
		} else {
			send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Stores the posted clip for each person in send_to; false, and nothing stored, for anything else. */
	static boolean storeClip(String body) {
		try {
			JSONObject posted = new JSONObject(body);
			JSONArray sendTo = posted.getJSONArray("send_to");
			if (sendTo.length() == 0) {
				return false;
			}
			List<JSONObject> received = new ArrayList<JSONObject>();
			for (int i = 0; i < sendTo.length(); i++) {
				JSONObject clip = new JSONObject();
				for (String key : new String[] { "user_id", "soundcloud_id", "track_message", "start_time", "end_time", "sent_at", "num_people" }) {
					clip.put(key, posted.get(key));
				}
				received.add(clip.put("person_id", sendTo.getJSONObject(i).getString("person_id"))
						.put("email", sendTo.getJSONObject(i).opt("email")));
			}
			clips.addAll(received);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	static String favorite(Map<String, String> query) {
		return query.get("user_id") + ":" + query.get("soundcloud_id");
	}

	static JSONObject result(String result) throws JSONException {
		return new JSONObject().put("result", result);
	}

	static Map<String, String> parseQuery(String rawQuery) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				String[] parts = pair.split("=", 2);
				query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
			}
		}
		return query;
	}

	static void sendJson(HttpExchange exchange, int status, JSONObject json) throws IOException {
		send(exchange, status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
