/*
 * Stand-in for the shop's REST backend, which can't be had here. It serves, on a loopback port,
 * every path the app's screens ask CJWebService for, from the data in backend.json and what the calls change in
 * memory (sessions, coupons, wishlists, members' points, views, shares and locations).
 *
 * Run on its own: ShopBackend <port>. Point CJWebService.BASE_URL at url() + "/api/v1".
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves JSON on a loopback HttpServer: handle runs route under this object's lock and turns a
 * JSONException or RuntimeException into a 400 error reply. route reads the resource and id after
 * API. Catalogue reads, promotion view and share calls, location posts and login need no session.
 * Coupon, wishlist and other member calls go through member, which wants a known sessionid cookie
 * and, for non-GET methods, an X-CSRFToken matching the csrftoken that login issued. list pages
 * each collection by offset and limit. The public getters read the in-memory state under the same
 * lock, returning the collections as copies, so a test can inspect it while requests run.
 */
public class ShopBackend {

	public static final String API = "/api/v1/";
	/** Page size when a list request names no limit. Kept small so paging shows. */
	public static final int DEFAULT_LIMIT = 3;

	private final HttpServer server;
	private final JSONObject data;
	private final Map<String, Integer> sessions = new HashMap<String, Integer>();
	private final Map<String, String> csrfTokens = new HashMap<String, String>();
	private final Map<Integer, JSONObject> coupons = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, Integer> couponOwners = new HashMap<Integer, Integer>();
	private final Map<Integer, Set<Integer>> wishlists = new HashMap<Integer, Set<Integer>>();
	private final Map<Integer, Integer> views = new HashMap<Integer, Integer>();
	private final List<JSONObject> shares = new ArrayList<JSONObject>();
	private final List<JSONObject> locations = new ArrayList<JSONObject>();
	private final AtomicInteger nextCouponId = new AtomicInteger(1);

	/** A reply: its status and its body, null for none. */
	static class Reply {
		final int status;
		final String body;
		final List<String> cookies = new ArrayList<String>();

		Reply(int status, Object body) {
			this.status = status;
			this.body = body == null ? null : body.toString();
		}
	}

	public ShopBackend(int port) throws IOException {
		try (InputStream in = ShopBackend.class.getResourceAsStream("/backend.json")) {
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		// The members' earlier coupons, as the data file gives them.
		try {
			for (JSONObject c : items("coupons")) {
				int id = c.getInt("id");
				coupons.put(id, new JSONObject(c.toString()).put("promotion", promotion(find("promotions", c.getInt("promotion"))))
						.put("resource_uri", uri("coupon", id)));
				couponOwners.put(id, c.getInt("member"));
				nextCouponId.set(Math.max(nextCouponId.get(), id + 1));
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public synchronized int viewsOf(int promotionId) {
		return views.getOrDefault(promotionId, 0);
	}

	public synchronized List<JSONObject> shares() {
		return new ArrayList<JSONObject>(shares);
	}

	public synchronized List<JSONObject> locations() {
		return new ArrayList<JSONObject>(locations);
	}

	public synchronized String pushTokenOf(int memberId) {
		try {
			return find("members", memberId).optString("push_token", null);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized Set<Integer> wishlistOf(int memberId) {
		return new LinkedHashSet<Integer>(wishlists.getOrDefault(memberId, Collections.<Integer>emptySet()));
	}

	private void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			synchronized (this) {
				reply = route(exchange, body);
			}
		} catch (JSONException | RuntimeException e) {
			reply = new Reply(400, error(String.valueOf(e.getMessage())));
		}
		for (String cookie : reply.cookies) {
			exchange.getResponseHeaders().add("Set-Cookie", cookie);
		}
		byte[] bytes = reply.body == null ? new byte[0] : reply.body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static JSONObject error(String message) {
		try {
			return new JSONObject().put("error", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
				params.putIfAbsent(key, value);
			}
		}
		return params;
	}

	/** The request's known session id, or null. */
	private String session(HttpExchange exchange) {
		String header = exchange.getRequestHeaders().getFirst("Cookie");
		if (header != null) {
			for (String cookie : header.split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair.length == 2 && "sessionid".equals(pair[0]) && sessions.containsKey(pair[1])) {
					return pair[1];
				}
			}
		}
		return null;
	}

	private Integer member(HttpExchange exchange) {
		String session = session(exchange);
		// A change needs the session's csrftoken in X-CSRFToken, as Django asks.
		if (session == null || (!"GET".equals(exchange.getRequestMethod())
				&& !csrfTokens.get(session).equals(exchange.getRequestHeaders().getFirst("X-CSRFToken")))) {
			return null;
		}
		return sessions.get(session);
	}

	private Reply route(HttpExchange exchange, String body) throws JSONException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getRawPath().replaceAll("/+", "/");
		if (!path.startsWith(API)) {
			return new Reply(404, error("not found"));
		}
		String[] parts = path.substring(API.length()).replaceAll("/$", "").split("/");
		Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
		String resource = parts[0];
		String id = parts.length > 1 ? parts[1] : null;
		boolean get = "GET".equals(method);

		if (get && resource.equals("product_category")) {
			return list(resource, params, items("product_categories"));
		} else if (get && resource.equals("campaign_type")) {
			return list(resource, params, items("campaign_types"));
		} else if (get && resource.equals("campaign")) {
			return campaigns(params, id);
		} else if (resource.equals("promotion")) {
			return promotions(method, params, parts, body);
		} else if (get && resource.equals("general_promotion")) {
			String category = params.get("product_category");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject p : items("promotions")) {
				if (category != null && category.equals(p.optString("product_category"))) {
					found.add(promotion(p));
				}
			}
			return list(resource, params, sortBy(found, params.get("order_by")));
		} else if (get && resource.equals("redeemable_promotion")) {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject p : items("promotions")) {
				if (p.getInt("redemption_point") > 0) {
					found.add(promotion(p));
				}
			}
			return list(resource, params, found);
		} else if (get && resource.equals("shop")) {
			return shops(params);
		} else if ("POST".equals(method) && resource.equals("location")) {
			JSONArray sent = new JSONArray(body);
			for (int i = 0; i < sent.length(); i++) {
				locations.add(sent.getJSONObject(i));
			}
			return new Reply(201, null);
		} else if (resource.equals("member")) {
			return members(exchange, method, id, body);
		}
		Integer memberId = member(exchange);
		if (memberId == null) {
			return new Reply(401, error("login required"));
		} else if (resource.equals("coupon")) {
			return coupons(method, memberId, parts, params, body);
		} else if (resource.equals("wishlist")) {
			return wishlist(method, memberId, params, body);
		}
		return new Reply(404, error("not found"));
	}

	private List<JSONObject> items(String name) throws JSONException {
		JSONArray array = data.getJSONArray(name);
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			result.add(array.getJSONObject(i));
		}
		return result;
	}

	private JSONObject find(String name, int id) throws JSONException {
		for (JSONObject item : items(name)) {
			if (item.getInt("id") == id) {
				return item;
			}
		}
		return null;
	}

	private static String uri(String resource, int id) {
		return API + resource + "/" + id + "/";
	}

	/** A page of the items, with meta.next leading to the next page or null on the last. */
	private Reply list(String resource, Map<String, String> params, List<JSONObject> all) throws JSONException {
		int limit = params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : DEFAULT_LIMIT;
		int offset = params.containsKey("offset") ? Integer.parseInt(params.get("offset")) : 0;
		JSONArray objects = new JSONArray();
		for (int i = offset; i < Math.min(all.size(), offset + limit); i++) {
			objects.put(all.get(i));
		}
		String next = null;
		if (offset + limit < all.size()) {
			// The filters come first and the format last, as the app cuts the query after its last "&".
			StringBuilder link = new StringBuilder(API + resource + "/?");
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (!param.getKey().equals("offset") && !param.getKey().equals("limit") && !param.getKey().equals("format")) {
					link.append(param.getKey()).append('=').append(java.net.URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8)).append('&');
				}
			}
			next = link.append("offset=").append(offset + limit).append("&limit=").append(limit).append("&format=json").toString();
		}
		JSONObject meta = new JSONObject().put("limit", limit).put("offset", offset).put("total_count", all.size()).put("next", next == null ? JSONObject.NULL : next);
		return new Reply(200, new JSONObject().put("meta", meta).put("objects", objects));
	}

	private static List<JSONObject> sortBy(List<JSONObject> items, String field) {
		if (field != null) {
			Collections.sort(items, Comparator.comparingInt((JSONObject item) -> item.optInt(field)));
		}
		return items;
	}

	private JSONObject campaign(JSONObject c) throws JSONException {
		JSONObject result = new JSONObject(c.toString());
		result.put("campaign_type", find("campaign_types", c.getInt("campaign_type")));
		result.put("resource_uri", uri("campaign", c.getInt("id")));
		return result;
	}

	private JSONObject promotion(JSONObject p) throws JSONException {
		JSONObject result = new JSONObject(p.toString());
		result.put("type", find("promotion_types", p.getInt("type")));
		result.put("campaign", uri("campaign", p.getInt("campaign")));
		result.put("resource_uri", uri("promotion", p.getInt("id")));
		return result;
	}

	private Reply campaigns(Map<String, String> params, String id) throws JSONException {
		if (id != null) {
			JSONObject c = find("campaigns", Integer.parseInt(id));
			return c == null ? new Reply(404, error("no such campaign")) : new Reply(200, campaign(c));
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject c : items("campaigns")) {
			if (!params.containsKey("type") || params.get("type").equals(c.optString("campaign_type"))) {
				found.add(campaign(c));
			}
		}
		return list("campaign", params, found);
	}

	private Reply promotions(String method, Map<String, String> params, String[] parts, String body) throws JSONException {
		if (parts.length > 1 && parts[1].equals("addstat")) {
			int id = Integer.parseInt(params.get("id"));
			views.put(id, viewsOf(id) + 1);
			return new Reply(200, new JSONObject().put("id", id).put("views", viewsOf(id)));
		} else if (parts.length > 1 && parts[1].equals("shared") && "POST".equals(method)) {
			shares.add(new JSONObject(body));
			return new Reply(201, null);
		} else if (parts.length > 1) {
			JSONObject p = find("promotions", Integer.parseInt(parts[1]));
			if (p == null) {
				return new Reply(404, error("no such promotion"));
			} else if (parts.length > 2 && parts[2].equals("recommend")) {
				List<JSONObject> related = new ArrayList<JSONObject>();
				for (JSONObject other : items("promotions")) {
					if (other.getInt("campaign") == p.getInt("campaign") && other.getInt("id") != p.getInt("id")) {
						related.add(promotion(other));
					}
				}
				return list("promotion/" + parts[1] + "/recommend", params, related);
			}
			return new Reply(200, promotion(p));
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject p : items("promotions")) {
			if (!params.containsKey("campaign") || params.get("campaign").equals(p.optString("campaign"))) {
				found.add(promotion(p));
			}
		}
		return list("promotion", params, sortBy(found, params.get("order_by")));
	}

	private Reply shops(Map<String, String> params) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		String name = params.get("name__contains");
		String address = params.get("address_contains");
		for (JSONObject shop : items("shops")) {
			boolean searched = name != null || address != null;
			if (!searched || (name != null && shop.getString("name").toLowerCase().contains(name.toLowerCase()))
					|| (address != null && shop.getString("address").toLowerCase().contains(address.toLowerCase()))) {
				JSONObject result = new JSONObject(shop.toString());
				result.put("resource_uri", uri("shop", shop.getInt("id")));
				found.add(result);
			}
		}
		if (params.containsKey("latitude") && params.containsKey("longitude")) {
			final double lat = Double.parseDouble(params.get("latitude"));
			final double lng = Double.parseDouble(params.get("longitude"));
			Collections.sort(found, Comparator.comparingDouble((JSONObject s) -> Math.hypot(s.optDouble("latitude") - lat, s.optDouble("longitude") - lng)));
		}
		return list("shop", params, found);
	}

	private JSONObject memberJson(int id) throws JSONException {
		JSONObject m = new JSONObject(find("members", id).toString());
		m.put("resource_uri", uri("member", id));
		return m;
	}

	private Reply members(HttpExchange exchange, String method, String id, String body) throws JSONException {
		if ("login".equals(id) && "POST".equals(method)) {
			JSONObject sent = new JSONObject(body);
			for (JSONObject m : items("members")) {
				if (m.getString("member_id").equals(sent.optString("member_id")) && m.getString("citizen_id").equals(sent.optString("citizen_id"))) {
					m.put("push_token", sent.opt("push_token")).put("device_token", sent.opt("device_token"));
					String session = UUID.randomUUID().toString().replace("-", "");
					String csrf = UUID.randomUUID().toString().replace("-", "");
					sessions.put(session, m.getInt("id"));
					csrfTokens.put(session, csrf);
					Reply reply = new Reply(200, memberJson(m.getInt("id")));
					reply.cookies.add("sessionid=" + session + "; Path=/");
					reply.cookies.add("csrftoken=" + csrf + "; Path=/");
					return reply;
				}
			}
			return new Reply(401, error("wrong member id or citizen id"));
		}
		Integer memberId = member(exchange);
		if (memberId == null) {
			return new Reply(401, error("login required"));
		} else if ("logout".equals(id) && "POST".equals(method)) {
			sessions.remove(session(exchange));
			return new Reply(200, new JSONObject().put("success", true));
		} else if ("update_token".equals(id) && "PATCH".equals(method)) {
			JSONObject sent = new JSONObject(body);
			find("members", memberId).put("push_token", sent.opt("push_token")).put("device_token", sent.opt("device_token"));
			return new Reply(202, null);
		} else if (id != null && "GET".equals(method)) {
			int wanted = Integer.parseInt(id);
			return wanted == memberId ? new Reply(200, memberJson(wanted)) : new Reply(403, error("not your member"));
		}
		return new Reply(404, error("not found"));
	}

	private int idOfUri(String uri, String resource) {
		String prefix = API + resource + "/";
		if (uri == null || !uri.startsWith(prefix)) {
			throw new IllegalArgumentException("not a " + resource + ": " + uri);
		}
		return Integer.parseInt(uri.substring(prefix.length()).replace("/", ""));
	}

	private Reply coupons(String method, int memberId, String[] parts, Map<String, String> params, String body) throws JSONException {
		Integer couponId = parts.length > 1 ? Integer.valueOf(parts[1]) : null;
		if (couponId == null && "POST".equals(method)) {
			JSONObject p = find("promotions", idOfUri(new JSONObject(body).optString("promotion"), "promotion"));
			JSONObject member = find("members", memberId);
			if (p == null || p.getInt("redemption_point") <= 0) {
				return new Reply(400, error("not a redeemable promotion"));
			} else if (member.getInt("point") < p.getInt("redemption_point")) {
				return new Reply(400, error("not enough points"));
			}
			member.put("point", member.getInt("point") - p.getInt("redemption_point"));
			int id = nextCouponId.getAndIncrement();
			JSONObject coupon = new JSONObject().put("id", id).put("status", "ISSUED").put("promotion", promotion(p))
					.put("resource_uri", uri("coupon", id));
			coupons.put(id, coupon);
			couponOwners.put(id, memberId);
			return new Reply(201, coupon);
		} else if (couponId == null && "GET".equals(method)) {
			List<JSONObject> own = new ArrayList<JSONObject>();
			for (JSONObject coupon : coupons.values()) {
				if (couponOwners.get(coupon.getInt("id")) == memberId) {
					own.add(coupon);
				}
			}
			return list("coupon", params, own);
		}
		JSONObject coupon = coupons.get(couponId);
		if (coupon == null || couponOwners.get(couponId) != memberId) {
			return new Reply(404, error("no such coupon"));
		} else if (parts.length > 2 && parts[2].equals("redeem") && "PUT".equals(method)) {
			if (!"ISSUED".equals(coupon.getString("status"))) {
				return new Reply(400, error("coupon is " + coupon.getString("status")));
			}
			String staff = new JSONObject(body).optString("staffID");
			if (staff.isEmpty()) {
				return new Reply(400, error("staff code missing"));
			}
			coupon.put("status", "USED").put("staff", staff).put("transaction_code", String.format("TX%06d%04d", couponId, Math.abs(staff.hashCode()) % 10000));
			return new Reply(200, coupon);
		} else if (parts.length == 2 && "DELETE".equals(method)) {
			coupons.remove(couponId);
			couponOwners.remove(couponId);
			return new Reply(204, null);
		}
		return new Reply(404, error("not found"));
	}

	private Reply wishlist(String method, int memberId, Map<String, String> params, String body) throws JSONException {
		Set<Integer> saved = wishlists.computeIfAbsent(memberId, k -> new LinkedHashSet<Integer>());
		if ("PATCH".equals(method)) {
			JSONObject sent = new JSONObject(body);
			JSONArray added = sent.optJSONArray("objects");
			for (int i = 0; added != null && i < added.length(); i++) {
				saved.add(idOfUri(added.getJSONObject(i).getString("promotion"), "promotion"));
			}
			JSONArray deleted = sent.optJSONArray("deleted_objects");
			for (int i = 0; deleted != null && i < deleted.length(); i++) {
				saved.remove(idOfUri(deleted.getJSONObject(i).getString("promotion"), "promotion"));
			}
			return new Reply(202, null);
		} else if ("GET".equals(method)) {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (int id : saved) {
				found.add(promotion(find("promotions", id)));
			}
			return list("wishlist", params, found);
		}
		return new Reply(405, error("method not allowed"));
	}

	public static void main(String[] args) throws IOException {
		ShopBackend backend = new ShopBackend(Integer.parseInt(args[0]));
		backend.start();
		System.out.println("Shop backend stand-in at " + backend.url() + API);
	}
}
