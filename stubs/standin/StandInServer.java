/*
 * Stand-in for the servers the app's libraries talk to, which can't be had here: the sign-in
 * (OAuth) server, the platform API and the licence server. It runs in-process on this machine,
 * at the port the settings (melvozaSPConfig_staging.properties) name, and answers from what it
 * was sent. The licence endpoint always refuses. It also stands in, on port 80 of this machine, for
 * the servers whose host names are fixed in the code (tracking, ad list and images, reward portal);
 * a hosts file given to the JVM (-Djdk.net.hosts.file) sends those names here. The tracking server
 * answers on https only, on port 443, with the test certificate that the build makes (the JVM's
 * default key and trust store, javax.net.ssl.* in pom.xml).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

import net.arnx.jsonic.JSON;

public class StandInServer implements HttpHandler {

	/** The user every sign-in on the authorize page is made for. */
	public static final String USER = "standin_user";

	private static StandInServer running;

	private final HttpServer server;
	private final HttpServer fixedHosts;
	private final HttpsServer secureHosts;
	/** How many tracking sends to fail before answering again. */
	private final AtomicInteger failTracking = new AtomicInteger();
	private final String oauthBase;

	/** authorization code -> user */
	private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	/** access token -> user */
	private final Map<String, String> accessTokens = new ConcurrentHashMap<String, String>();
	/** refresh token -> user */
	private final Map<String, String> refreshTokens = new ConcurrentHashMap<String, String>();
	private final List<String> received = new CopyOnWriteArrayList<String>();
	private volatile Platform platform;

	private StandInServer(String oauthServerUrl) throws IOException {
		URI uri = URI.create(oauthServerUrl);
		oauthBase = uri.getPath();
		platform = new Platform("http://" + uri.getHost() + ":" + uri.getPort() + "/");
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext("/", this);
		server.start();
		fixedHosts = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		fixedHosts.createContext("/", this);
		fixedHosts.start();
		secureHosts = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		try {
			secureHosts.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		secureHosts.createContext("/", this);
		secureHosts.start();
	}

	/**
	 * Starts the server at the sign-in server's address from the settings, once per process.
	 */
	public static synchronized StandInServer start(String oauthServerUrl) throws IOException {
		if (running == null) {
			running = new StandInServer(oauthServerUrl);
		}
		return running;
	}

	/** Forgets all that the platform API was sent, as a fresh server would. */
	public void reset() {
		platform = new Platform(platform.base);
		received.clear();
	}

	/** Forgets every token, so the next request must sign in again. */
	public void revokeTokens() {
		accessTokens.clear();
		refreshTokens.clear();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			byte[] body = body(exchange);
			Map<String, String> params = parameters(exchange, body);
			received.add(exchange.getRequestMethod() + " " + path + " " + new TreeMap<String, String>(params));
			String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
			if (host.endsWith(".example") && !path.startsWith("/api/") && fixed(exchange, host, path, params)) {
				return;
			}
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			String user = accessTokens.get(bearer(exchange));
			if (path.equals(oauthBase + "authorize")) {
				authorize(exchange, params);
			} else if (path.equals(oauthBase + "token")) {
				token(exchange, params);
			} else if (path.startsWith(oauthBase + "static/") || path.startsWith("/maintenance/")) {
				send(exchange, 200, "text/html", "<html><body>" + path + "</body></html>");
			} else if (path.startsWith("/images/") && platform.image(path.substring(8)) != null) {
				send(exchange, 200, "image/jpeg", platform.image(path.substring(8)));
			} else if (authorization != null && user == null) {
				// a token was sent but it is not (or no longer) valid
				send(exchange, 401, "text/plain", "unauthorized");
			} else if (path.startsWith("/api/sample/") || path.startsWith("/log/") || path.startsWith("/rpc/")) {
				open(exchange, path, params, body, user);
			} else if (path.startsWith("/api/now/")) {
				platform(exchange, path, params, body, user);
			} else if (user == null) {
				send(exchange, 401, "text/plain", "unauthorized");
			} else {
				api(exchange, path, params, body, user);
			}
		} catch (Platform.Refused e) {
			send(exchange, e.status, "text/plain", e.getMessage());
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain", String.valueOf(e));
		} finally {
			exchange.close();
		}
	}

	/** Every request received, as "METHOD path {params}", oldest first. */
	public List<String> received() {
		return new ArrayList<String>(received);
	}

	/** Makes the next tracking sends fail, as a server error would. */
	public void failTracking(int count) {
		failTracking.set(count);
	}

	/** The servers whose host names are fixed in the code; false for another host. */
	private boolean fixed(HttpExchange exchange, String host, String path, Map<String, String> params) throws IOException {
		if (host.equals("sp.affiliate.example") && exchange instanceof HttpsExchange) {
			if (failTracking.getAndDecrement() > 0) {
				send(exchange, 500, "text/plain", "tracking failed");
			} else {
				send(exchange, 200, "text/plain", "OK");
			}
		} else if (host.equals("ad.affiliate.example") && path.equals("/sdk/adList")) {
			// banners (type 0) only, one for the asking app
			List<Object> ads = new ArrayList<Object>();
			if ("0".equals(params.get("type"))) {
				ads.add(Platform.map("imageUrl", "http://img.adimages.example/ad/banner_" + params.get("app_id") + ".png",
						"linkUrl", "http://advertiser.example/app?from=" + params.get("app_id")));
			}
			sendJson(exchange, Platform.map("ads", ads));
		} else if (host.equals("img.adimages.example") && path.endsWith(".png")) {
			send(exchange, 200, "image/png", png(path));
		} else if (host.equals("sdk.rewardportal.example")) {
			send(exchange, 200, "text/html", "<html><body>reward portal " + path + "</body></html>");
		} else {
			return false;
		}
		return true;
	}

	/** A placeholder picture: banners 300x50, menu icons 64x51 ("_on" darker), one colour each. */
	private static byte[] png(String path) throws IOException {
		boolean banner = path.startsWith("/ad/");
		BufferedImage image = new BufferedImage(banner ? 300 : 64, banner ? 50 : 51, BufferedImage.TYPE_INT_RGB);
		int rgb = banner ? 0xEF6C00 : (path.contains("_on") ? 0x0D47A1 : 0x90CAF9);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** Expires every access token; refresh tokens still work. */
	public void expireAccessTokens() {
		accessTokens.clear();
	}

	/** Endpoints that answer with or without a signed-in user. */
	private void open(HttpExchange exchange, String path, Map<String, String> params, byte[] body, String user)
			throws IOException {
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		if (path.equals("/api/sample/echo/json")) {
			// answers what it was sent
			json.put("method", exchange.getRequestMethod());
			json.put("user", user);
			json.put("params", params);
			Map<String, String> files = new LinkedHashMap<String, String>();
			for (String[] part : parts(exchange, body)) {
				if (part[1] != null) {
					files.put(part[1], part[0]);
				}
			}
			json.put("files", files);
			json.put("bodyLength", body.length);
		} else if (path.equals("/api/sample/status/json")) {
			send(exchange, Integer.parseInt(params.get("code")), "text/plain", "status " + params.get("code"));
			return;
		} else if (path.equals("/log/api/actlog")) {
			json.put("logged", params.get("act"));
		} else if (path.startsWith("/rpc/")) {
			rpc(exchange, body);
			return;
		} else {
			send(exchange, 404, "text/plain", "not found");
			return;
		}
		sendJson(exchange, json);
	}

	/** JSON-RPC: echo(x) answers x, divide(a, b) answers a / b; anything else is an error. */
	@SuppressWarnings("unchecked")
	private void rpc(HttpExchange exchange, byte[] body) throws IOException {
		Map<String, Object> request = (Map<String, Object>) JSON.decode(new String(body, "UTF-8"));
		List<Object> args = (List<Object>) request.get("params");
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("id", request.get("id"));
		String method = String.valueOf(request.get("method"));
		if (exchange.getRequestURI().getPath().equals("/rpc/friendService.json")) {
			try {
				json.put("result", platform.friend(method, args, accessTokens.get(bearer(exchange))));
			} catch (Platform.Refused e) {
				if (e.status > 0) {
					throw e;
				}
				json.put("error", error(e.status, e.getMessage()));
			}
		} else if (method.equals("echo") && args.size() == 1) {
			json.put("result", args.get(0));
		} else if (method.equals("divide") && args.size() == 2) {
			BigDecimal divisor = new BigDecimal(String.valueOf(args.get(1)));
			if (divisor.signum() == 0) {
				json.put("error", error(-32603, "division by zero"));
			} else {
				json.put("result", new BigDecimal(String.valueOf(args.get(0))).divide(divisor));
			}
		} else {
			json.put("error", error(-32601, "method not found: " + method));
		}
		sendJson(exchange, json);
	}

	private static Map<String, Object> error(int code, String message) {
		Map<String, Object> error = new LinkedHashMap<String, Object>();
		error.put("code", code);
		error.put("message", message);
		return error;
	}

	/** The files of a multipart body: file name -> content. */
	private static Map<String, byte[]> files(HttpExchange exchange, byte[] body) throws IOException {
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		for (String[] part : parts(exchange, body)) {
			if (part[1] != null) {
				files.put(part[1], part[2].getBytes("ISO-8859-1"));
			}
		}
		return files;
	}

	/** The authorize page: signs the user in and sends the browser back with a code. */
	private void authorize(HttpExchange exchange, Map<String, String> params) throws IOException {
		if (params.get("client_id") == null || !"code".equals(params.get("response_type"))) {
			send(exchange, 400, "text/plain", "bad request");
			return;
		}
		String code = UUID.randomUUID().toString().replace("-", "");
		codes.put(code, USER);
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + oauthBase;
		exchange.getResponseHeaders().add("Location", base + "static/connect_authorize_success.html?code=" + code);
		send(exchange, 302, "text/html", "<html><body>signed in</body></html>");
	}

	/** The token endpoint: authorization_code and refresh_token grants. */
	private void token(HttpExchange exchange, Map<String, String> params) throws IOException {
		String user = null;
		if ("authorization_code".equals(params.get("grant_type")) && params.get("code") != null) {
			user = codes.remove(params.get("code"));
		} else if ("refresh_token".equals(params.get("grant_type")) && params.get("refresh_token") != null) {
			user = refreshTokens.remove(params.get("refresh_token"));
		}
		if (user == null) {
			send(exchange, 401, "text/plain", "unauthorized");
			return;
		}
		String access = UUID.randomUUID().toString();
		String refresh = UUID.randomUUID().toString();
		accessTokens.put(access, user);
		refreshTokens.put(refresh, user);
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("access_token", access);
		json.put("refresh_token", refresh);
		json.put("expires_in", 3600);
		sendJson(exchange, json);
	}

	/** The authorised API endpoints. */
	private void api(HttpExchange exchange, String path, Map<String, String> params, byte[] body, String user)
			throws IOException {
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		if (path.equals("/api/profile/user/getLoginUserProfile/json")) {
			json.put("profile", profile(user));
		} else if (path.equals("/api/profile/user/getProfiles/json")) {
			// melvozaIds=[a,b]: a list of one-entry maps, in the order asked
			List<Object> profiles = new ArrayList<Object>();
			String ids = params.get("melvozaIds");
			for (String id : ids.substring(1, ids.length() - 1).split(",")) {
				profiles.add(Collections.singletonMap("profile", profile(id)));
			}
			json.put("profiles", profiles);
		} else if (path.equals("/api/amember/user/getOwner/json")) {
			// the signed-in user owns every amember it asks about
			json.put("memberMelvozaId", params.get("melvozaId"));
			json.put("offset", Integer.valueOf(params.get("offset")));
			json.put("limit", Integer.valueOf(params.get("limit")));
			json.put("totalCount", 1);
			json.put("ownerList", Collections.singletonList(Collections.singletonMap("owner", profile(user))));
		} else if (path.equals("/licence/api/license/check/json")) {
			// the licence server never grants a licence
			json.put("packageName", params.get("packageName"));
			json.put("licensed", false);
		} else {
			platform(exchange, path, params, body, user);
			return;
		}
		sendJson(exchange, json);
	}

	private void platform(HttpExchange exchange, String path, Map<String, String> params, byte[] body, String user)
			throws IOException {
		Object json = platform.handle(path, params, files(exchange, body), user);
		if (json == null) {
			send(exchange, 404, "text/plain", "not found");
		} else {
			sendJson(exchange, json);
		}
	}

	private static Map<String, Object> profile(String user) {
		Map<String, Object> profile = new HashMap<String, Object>();
		profile.put("melvozaId", user);
		return profile;
	}

	private static String bearer(HttpExchange exchange) {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		return header != null && header.startsWith("OAuth ") ? header.substring(6) : "";
	}

	private static Map<String, String> parameters(HttpExchange exchange, byte[] body) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(body, "UTF-8"), params);
		}
		for (String[] part : parts(exchange, body)) {
			if (part[1] == null) {
				params.put(part[0], new String(part[2].getBytes("ISO-8859-1"), "UTF-8"));
			}
		}
		return params;
	}

	/** The parts of a multipart body: {name, file name or null, content as ISO-8859-1}. */
	private static List<String[]> parts(HttpExchange exchange, byte[] body) throws IOException {
		List<String[]> parts = new ArrayList<String[]>();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.startsWith("multipart/form-data")) {
			return parts;
		}
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		for (String part : new String(body, "ISO-8859-1").split(Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String headers = part.substring(0, split);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			String content = part.substring(split + 4);
			if (name.find()) {
				parts.add(new String[] { name.group(1), file.find() ? file.group(1) : null,
						content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content });
			}
		}
		return parts;
	}

	private static void parse(String query, Map<String, String> params) throws IOException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static byte[] body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void sendJson(HttpExchange exchange, Object json) throws IOException {
		send(exchange, 200, "application/json; charset=UTF-8", JSON.encode(json));
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		send(exchange, status, type, body.getBytes("UTF-8"));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
