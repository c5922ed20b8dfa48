// Stand-in for the app's server at http://app-server.example (NetTask's /app/... calls and the picture URLs it
// answers), which can't be had: same calls on loopback, state in memory, seeded from stubs/server/seed.json.
package appserver;

import com.lansavo.keepfit.util.CommonUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppServer implements HttpHandler {

	static final String HOST = "app-server.example";
	static final String IMAGES = "http://" + HOST + "/images/";
	static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	/** A request the server turns down: answered as {"code": code, "tip": tip}. */
	static class Bad extends Exception {
		private static final long serialVersionUID = 1L;
		final String code;
		Bad(String tip) { this("ERROR", tip); }
		Bad(String code, String tip) { super(tip); this.code = code; }
	}

	static class Shop { int id; String name, address, audit; double lat, lng; List<Food> foods = new ArrayList<Food>(); }
	static class Food { int id; Shop shop; String name; Integer kcal; int audit = 1; }
	static class Pic { int id; Food food; String owner, file; int w, h; long time; }
	static class User { String id, type, pid, nick = "", headimg = "", age = "", height = "", weight = ""; int sex; }
	static class Fav { int id; String owner; Food food; Pic pic; long time; }
	static class Tip { int id; String owner, content; Pic pic; long time; boolean read; }

	static final Comparator<Pic> NEWEST = new Comparator<Pic>() {
		public int compare(Pic a, Pic b) { return a.time != b.time ? Long.compare(b.time, a.time) : b.id - a.id; }
	};

	final Path dir;
	final List<Shop> shops = new ArrayList<Shop>();
	final Map<Integer, Food> foods = new LinkedHashMap<Integer, Food>();
	final Map<Integer, Pic> pics = new LinkedHashMap<Integer, Pic>();
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, String> binds = new HashMap<String, String>(); // "type:pid" -> user id
	final List<Fav> favs = new ArrayList<Fav>();
	final List<Tip> tips = new ArrayList<Tip>();
	final Map<Integer, JSONObject> cooks = new LinkedHashMap<Integer, JSONObject>(); // catalogue: id, name, kcal
	final List<String[]> feedback = new ArrayList<String[]>();
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	String[] sports;
	double[] rates;
	JSONArray moreApps = new JSONArray();
	int lastShop, lastFood, lastPic, lastUser, lastFav, lastTip, lastUpload;
	HttpServer http;
	ExecutorService pool;

	AppServer(Path dir) throws IOException, JSONException, Bad {
		this.dir = dir;
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(dir.resolve("seed.json")), StandardCharsets.UTF_8));
		JSONArray a = seed.getJSONArray("sports");
		sports = new String[a.length()];
		rates = new double[a.length()];
		for (int i = 0; i < a.length(); i++) {
			sports[i] = a.getJSONObject(i).getString("name");
			rates[i] = a.getJSONObject(i).getDouble("kcal_per_min");
		}
		a = seed.getJSONArray("catalogue");
		for (int i = 0; i < a.length(); i++) cooks.put(a.getJSONObject(i).getInt("id"), a.getJSONObject(i));
		a = seed.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			User u = new User();
			u.id = o.getString("user_id"); u.type = o.getString("type"); u.pid = o.getString("pid");
			u.nick = o.getString("NickName"); u.headimg = IMAGES + o.getString("headimg"); u.sex = o.getInt("sex");
			u.age = o.getString("age"); u.height = o.getString("height"); u.weight = o.getString("weight");
			users.put(u.id, u);
			binds.put(u.type + ":" + u.pid, u.id);
			lastUser = Math.max(lastUser, Integer.parseInt(u.id));
		}
		a = seed.getJSONArray("shops");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Shop s = new Shop();
			s.id = o.getInt("shop_id"); s.name = o.getString("name"); s.address = o.getString("address");
			s.lat = o.getDouble("lat"); s.lng = o.getDouble("lng"); s.audit = o.getString("audit");
			shops.add(s);
			lastShop = Math.max(lastShop, s.id);
			JSONArray fa = o.getJSONArray("foods");
			for (int j = 0; j < fa.length(); j++) {
				JSONObject fo = fa.getJSONObject(j);
				Food f = new Food();
				f.id = fo.getInt("food_id"); f.shop = s; f.name = fo.getString("food"); f.audit = fo.optInt("audit", 1);
				if (fo.has("cook_id")) f.kcal = cooks.get(fo.getInt("cook_id")).getInt("kcal");
				s.foods.add(f);
				foods.put(f.id, f);
				lastFood = Math.max(lastFood, f.id);
				JSONArray pa = fo.getJSONArray("pics");
				for (int k = 0; k < pa.length(); k++) {
					JSONObject po = pa.getJSONObject(k);
					Pic p = new Pic();
					p.id = po.getInt("image_id"); p.food = f; p.owner = "u:" + po.getString("user_id");
					p.file = po.getString("file"); p.time = parseTime(po.getString("addtime"));
					int[] wh = size(Files.readAllBytes(dir.resolve("images").resolve(p.file)), null);
					p.w = wh[0]; p.h = wh[1];
					pics.put(p.id, p);
					lastPic = Math.max(lastPic, p.id);
				}
			}
		}
		a = seed.getJSONArray("favorites");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			addFav("u:" + o.getString("user_id"), foods.get(o.getInt("food_id")), pics.get(o.getInt("image_id")),
					parseTime(o.getString("addtime")));
		}
		a = seed.getJSONArray("more_apps");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			moreApps.put(new JSONObject().put("name", o.getString("name")).put("description", o.getString("description"))
					.put("image", IMAGES + o.getString("image")).put("download", o.getString("download")));
		}
	}

	/** Starts the server on 127.0.0.1 (port 0 = a free port), data from stubs/server under the working directory. */
	public static AppServer start(int port) throws IOException {
		AppServer s;
		try {
			s = new AppServer(Paths.get("stubs", "server"));
		} catch (JSONException | Bad e) {
			throw new IOException("bad seed data", e);
		}
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.http.createContext("/", s);
		s.pool = Executors.newCachedThreadPool();
		s.http.setExecutor(s.pool);
		s.http.start();
		return s;
	}

	public int getPort() { return http.getAddress().getPort(); }

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath();
			if (uri.getHost() != null && !HOST.equalsIgnoreCase(uri.getHost())) {
				send(ex, 404, "text/plain", ("no host " + uri.getHost()).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/images/")) {
				byte[] b = image(path.substring(8));
				if (b == null) send(ex, 404, "text/plain", "no image".getBytes(StandardCharsets.UTF_8));
				else send(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".gif") ? "image/gif"
						: path.endsWith(".bmp") ? "image/bmp" : "image/jpeg", b);
			} else if (path.startsWith("/app/")) {
				Map<String, String> p = new HashMap<String, String>();
				byte[] file = readParams(ex, p);
				String reply;
				synchronized (this) {
					reply = call(path.substring(5), p, file).toString();
				}
				send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
	}

	synchronized byte[] image(String name) throws IOException {
		if (uploads.containsKey(name)) return uploads.get(name);
		if (!name.matches("[A-Za-z0-9_-][A-Za-z0-9_.-]*")) return null;
		Path f = dir.resolve("images").resolve(name);
		return Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
	}

	/** Fills p from a url-encoded or multipart/form-data body; answers the bytes of the "image" file part, if any. */
	static byte[] readParams(HttpExchange ex, Map<String, String> p) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = ex.getRequestBody().readAllBytes();
		if (type == null || !type.toLowerCase().startsWith("multipart/form-data")) {
			String cs = headerParam(type, "charset");
			for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
				if (pair.isEmpty()) continue;
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
				p.put(URLDecoder.decode(k, cs == null ? "UTF-8" : cs), URLDecoder.decode(v, cs == null ? "UTF-8" : cs));
			}
			return null;
		}
		byte[] delim = ("--" + headerParam(type, "boundary")).getBytes(StandardCharsets.ISO_8859_1);
		byte[] file = null;
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length + 2; // past the boundary and its CRLF
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] value = Arrays.copyOfRange(body, headEnd + 4, next - 2); // minus the CRLF before the boundary
			String name = null, cs = null;
			boolean isFile = false;
			for (String line : head.split("\r\n")) {
				String l = line.toLowerCase();
				if (l.startsWith("content-disposition:")) {
					name = headerParam(line, "name");
					isFile = headerParam(line, "filename") != null;
				} else if (l.startsWith("content-type:")) {
					cs = headerParam(line, "charset");
				}
			}
			if (isFile && "image".equals(name)) file = value;
			else if (name != null) p.put(name, new String(value, cs == null ? "UTF-8" : cs));
			at = next;
		}
		return file;
	}

	/** The value of `key=...` in a header such as `multipart/form-data; boundary=xyz` (quotes taken off). */
	static String headerParam(String header, String key) {
		if (header == null) return null;
		for (String part : header.split(";")) {
			part = part.trim();
			int eq = part.indexOf('=');
			if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(key)) {
				String v = part.substring(eq + 1).trim();
				return v.length() > 1 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
			}
		}
		return null;
	}

	static int indexOf(byte[] b, byte[] what, int from) {
		outer: for (int i = Math.max(from, 0); i <= b.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
			return i;
		}
		return -1;
	}

	JSONObject call(String name, Map<String, String> p, byte[] image) throws JSONException {
		try {
			if (!CommonUtil.ACCESS_TOKEN.equals(p.get("access_token"))) throw new Bad("wrong access_token");
			Object result;
			if (name.equals("food/catesnearby")) result = catesNearby(p);
			else if (name.equals("shop/shopnearby")) result = shopNearby(p);
			else if (name.equals("shop/shopinfo")) result = shopInfo(p);
			else if (name.equals("food/shopfoodpics")) result = shopFoodPics(p);
			else if (name.equals("shop/addshopinfo")) result = addShopInfo(p, image);
			else if (name.equals("food/foodinfo")) result = foodInfo(p);
			else if (name.equals("store/favorite")) result = favorite(p);
			else if (name.equals("account/infos")) result = infos(p);
			else if (name.equals("account/delinfos")) result = delInfos(p);
			else if (name.equals("account/tips")) result = tips(p);
			else if (name.equals("account/updatetips")) result = updateTips(p);
			else if (name.equals("account/userinfo")) result = userInfo(p);
			else if (name.equals("UserBind/getbind")) result = getBind(p);
			else if (name.equals("UserBind/unbind")) result = unbind(p);
			else if (name.equals("account/uploadavatar")) result = uploadAvatar(p, image);
			else if (name.equals("food/searchfood")) result = searchFood(p);
			else if (name.equals("Account/checkNickName")) result = checkNickName(p);
			else if (name.equals("account/suggest")) result = suggest(p);
			else throw new Bad("no call " + name);
			JSONObject r = new JSONObject().put("code", "OK");
			return result == null ? r : r.put("result", result);
		} catch (Bad e) {
			return new JSONObject().put("code", e.code).put("tip", e.getMessage());
		}
	}

	// ---- the calls

	JSONArray catesNearby(Map<String, String> p) throws Bad, JSONException {
		double lat = num(p, "lat"), lng = num(p, "lng"), distance = num(p, "distance");
		String owner = owner(p, false);
		List<Pic> l = new ArrayList<Pic>();
		for (Pic pic : pics.values()) if (km(lat, lng, pic.food.shop) <= distance) l.add(pic);
		Collections.sort(l, NEWEST);
		JSONArray a = new JSONArray();
		for (Pic pic : page(l, p, true)) {
			Food f = pic.food;
			a.put(new JSONObject().put("food_id", str(f.id)).put("name", f.name).put("image", IMAGES + pic.file)
					.put("iwidth", pic.w).put("iheight", pic.h).put("level", level(f)).put("shop", f.shop.name)
					.put("shop_id", str(f.shop.id)).put("keepnum", keepnum(f)).put("lat", str(f.shop.lat))
					.put("lng", str(f.shop.lng)).put("author", author(pic.owner)).put("author_pic", authorPic(pic.owner))
					.put("is_favorites", fav(owner, f) != null ? 1 : 0).put("image_id", str(pic.id)));
		}
		return a;
	}

	JSONArray shopNearby(Map<String, String> p) throws Bad, JSONException {
		final double lat = num(p, "lat"), lng = num(p, "lng"), distance = num(p, "distance");
		String keyword = opt(p, "keyword");
		List<Shop> l = new ArrayList<Shop>();
		for (Shop s : shops) if (km(lat, lng, s) <= distance && s.name.contains(keyword)) l.add(s);
		Collections.sort(l, new Comparator<Shop>() {
			public int compare(Shop a, Shop b) { return Double.compare(km(lat, lng, a), km(lat, lng, b)); }
		});
		JSONArray a = new JSONArray();
		for (Shop s : page(l, p, true)) {
			StringBuilder names = new StringBuilder();
			List<Food> fl = foodsOf(s);
			for (int i = 0; i < fl.size() && i < 3; i++) names.append(i > 0 ? "、" : "").append(fl.get(i).name);
			a.put(new JSONObject().put("shop_id", str(s.id)).put("name", s.name).put("address", s.address)
					.put("lat", str(s.lat)).put("lng", str(s.lng)).put("food", names.toString())
					.put("distance", String.format(Locale.US, "%.2f", km(lat, lng, s))));
		}
		return a;
	}

	JSONObject shopInfo(Map<String, String> p) throws Bad, JSONException {
		Shop s = shop(p);
		int num = p.containsKey("num") ? count(p, "num") : Integer.MAX_VALUE;
		JSONArray fa = new JSONArray();
		List<Food> fl = foodsOf(s);
		for (int i = 0; i < fl.size() && i < num; i++) {
			Food f = fl.get(i);
			List<Pic> pl = picsOf(f);
			Pic n = pl.isEmpty() ? null : pl.get(0);
			fa.put(new JSONObject().put("food_id", str(f.id)).put("food", f.name).put("level", level(f))
					.put("image", n == null ? "" : IMAGES + n.file).put("width", n == null ? "0" : str(n.w))
					.put("height", n == null ? "0" : str(n.h)).put("upnum", pl.size()));
		}
		return new JSONObject().put("shop_id", s.id).put("name", s.name).put("address", s.address)
				.put("lat", str(s.lat)).put("lng", str(s.lng)).put("audit", s.audit).put("food", fa);
	}

	JSONArray shopFoodPics(Map<String, String> p) throws Bad, JSONException {
		Shop s = shop(p);
		Food f = food(p);
		if (f.shop != s) throw new Bad("food_id is not in shop_id");
		JSONArray a = new JSONArray();
		for (Pic pic : page(picsOf(f), p, true)) {
			a.put(new JSONObject().put("image_id", str(pic.id)).put("food_id", str(f.id)).put("image", IMAGES + pic.file)
					.put("iwidth", str(pic.w)).put("iheight", str(pic.h)));
		}
		return a;
	}

	JSONObject addShopInfo(Map<String, String> p, byte[] image) throws Bad, JSONException {
		if (image == null) throw new Bad("missing image");
		String[] ext = new String[1];
		int[] wh = size(image, ext);
		String owner = owner(p, true);
		Shop shop = null;
		String shopName = null;
		double lat = 0, lng = 0;
		if (opt(p, "shop_id").isEmpty()) {
			shopName = need(p, "shop_name");
			lat = num(p, "lat");
			lng = num(p, "lng");
		} else {
			shop = shop(p);
		}
		Food food = null;
		String foodName = null;
		if (!opt(p, "food_id").isEmpty()) {
			food = food(p);
			if (food.shop != shop) throw new Bad("food_id is not in shop_id");
		} else {
			foodName = need(p, "food");
			if (shop != null) for (Food f : shop.foods) if (f.name.equals(foodName)) food = f;
		}
		JSONObject cook = null;
		if (!opt(p, "cook_id").isEmpty()) {
			cook = cooks.get(intParam(p, "cook_id"));
			if (cook == null) throw new Bad("no cook_id " + p.get("cook_id"));
		}
		// all checked: now change the state
		if (shop == null) {
			shop = new Shop();
			shop.id = ++lastShop; shop.name = shopName; shop.address = ""; shop.lat = lat; shop.lng = lng; shop.audit = "0";
			shops.add(shop);
		}
		if (food == null) {
			food = new Food();
			food.id = ++lastFood; food.shop = shop; food.name = foodName; food.audit = 0;
			shop.foods.add(food);
			foods.put(food.id, food);
		}
		if (cook != null) food.kcal = cook.getInt("kcal");
		Pic pic = new Pic();
		pic.id = ++lastPic; pic.food = food; pic.owner = owner; pic.w = wh[0]; pic.h = wh[1];
		pic.time = System.currentTimeMillis();
		pic.file = "up" + pic.id + "." + ext[0];
		uploads.put(pic.file, image);
		pics.put(pic.id, pic);
		return new JSONObject().put("image_id", str(pic.id)).put("food_id", str(food.id)).put("shop_id", str(shop.id))
				.put("is_heat", food.kcal != null ? "1" : "0");
	}

	JSONObject foodInfo(Map<String, String> p) throws Bad, JSONException {
		Food f = food(p);
		Pic pic = picParam(p, f);
		List<Pic> pl = picsOf(f);
		if (pic == null && !pl.isEmpty()) pic = pl.get(0);
		String owner = owner(p, false);
		JSONArray minutes = new JSONArray();
		for (double rate : rates) minutes.put(f.kcal == null ? 0 : Math.round(f.kcal / rate));
		return new JSONObject().put("food_id", str(f.id)).put("name", f.name)
				.put("image", pic == null ? "" : IMAGES + pic.file).put("iwidth", pic == null ? "0" : str(pic.w))
				.put("iheight", pic == null ? "0" : str(pic.h)).put("level", level(f))
				.put("author", pic == null ? "" : author(pic.owner)).put("author_pic", pic == null ? "" : authorPic(pic.owner))
				.put("shop", f.shop.name).put("shop_id", str(f.shop.id)).put("keepnum", keepnum(f)).put("upnum", pl.size())
				.put("addtime", pic == null ? "" : time(pic.time))
				.put("audit", f.audit).put("heat", f.kcal == null ? "" : str(f.kcal))
				.put("fit_eval", fitEval(f.kcal)).put("nu_eval", nuEval(f.kcal))
				.put("is_favorites", fav(owner, f) != null ? 1 : 0).put("sports", minutes.toString());
	}

	JSONObject favorite(Map<String, String> p) throws Bad, JSONException {
		String owner = owner(p, true);
		Food f = food(p);
		Pic pic = picParam(p, f);
		Fav had = fav(owner, f);
		if (had != null) {
			favs.remove(had);
		} else {
			List<Pic> pl = picsOf(f);
			addFav(owner, f, pic != null || pl.isEmpty() ? pic : pl.get(0), System.currentTimeMillis());
		}
		return new JSONObject().put("keepnum", keepnum(f)).put("is_favorites", had == null ? 1 : 0);
	}

	JSONArray infos(Map<String, String> p) throws Bad, JSONException {
		String owner = owner(p, true);
		String type = need(p, "type");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (type.equals("1")) {
			List<Pic> l = new ArrayList<Pic>();
			for (Pic pic : pics.values()) if (pic.owner.equals(owner)) l.add(pic);
			Collections.sort(l, NEWEST);
			for (Pic pic : l) rows.add(row(pic.food, pic, pic.id, pic.time));
		} else if (type.equals("2")) {
			List<Fav> l = new ArrayList<Fav>();
			for (Fav fv : favs) if (fv.owner.equals(owner)) l.add(fv);
			Collections.sort(l, new Comparator<Fav>() {
				public int compare(Fav a, Fav b) { return a.time != b.time ? Long.compare(b.time, a.time) : b.id - a.id; }
			});
			for (Fav fv : l) {
				Pic pic = fv.pic != null && pics.containsKey(fv.pic.id) ? fv.pic : null;
				List<Pic> pl = picsOf(fv.food);
				rows.add(row(fv.food, pic != null || pl.isEmpty() ? pic : pl.get(0), fv.id, fv.time));
			}
		} else {
			throw new Bad("wrong type " + type);
		}
		JSONArray a = new JSONArray();
		for (JSONObject o : page(rows, p, false)) a.put(o);
		return a;
	}

	JSONObject row(Food f, Pic pic, int fid, long time) throws JSONException {
		return new JSONObject().put("shop_id", str(f.shop.id)).put("shop_name", f.shop.name).put("address", f.shop.address)
				.put("lat", str(f.shop.lat)).put("lng", str(f.shop.lng)).put("food_id", str(f.id)).put("food_name", f.name)
				.put("level", level(f)).put("image", pic == null ? "" : IMAGES + pic.file)
				.put("iwidth", pic == null ? "0" : str(pic.w)).put("iheight", pic == null ? "0" : str(pic.h))
				.put("addtime", time(time)).put("fid", str(fid))
				.put("image_id", pic == null ? "" : str(pic.id));
	}

	Object delInfos(Map<String, String> p) throws Bad {
		String owner = owner(p, true);
		if (!need(p, "type").equals("1")) throw new Bad("wrong type " + p.get("type"));
		Food f = food(p);
		int n = 0;
		for (Iterator<Pic> it = pics.values().iterator(); it.hasNext();) {
			Pic pic = it.next();
			if (pic.food == f && pic.owner.equals(owner)) { it.remove(); uploads.remove(pic.file); n++; }
		}
		if (n == 0) throw new Bad("no uploads of food_id " + f.id);
		return null;
	}

	JSONObject tips(Map<String, String> p) throws Bad, JSONException {
		String owner = owner(p, true);
		JSONArray a = new JSONArray();
		int noread = 0;
		for (int i = tips.size() - 1; i >= 0; i--) {
			Tip t = tips.get(i);
			if (!t.owner.equals(owner)) continue;
			if (!t.read) noread++;
			a.put(new JSONObject().put("tid", str(t.id)).put("user_id", owner.substring(2)).put("content", t.content)
					.put("fsid", str(t.pic.food.id)).put("is_read", t.read ? "1" : "0").put("is_global", "0")
					.put("image_id", str(t.pic.id)).put("shop_id", str(t.pic.food.shop.id))
					.put("addtime", time(t.time)));
		}
		return new JSONObject().put("noread", str(noread)).put("alltips", a);
	}

	Object updateTips(Map<String, String> p) throws Bad {
		int tid = intParam(p, "tid");
		String owner = owner(p, false);
		for (Tip t : tips) {
			if (t.id != tid) continue;
			if (owner != null && !t.owner.equals(owner)) throw new Bad("tid " + tid + " is not this user's");
			t.read = true;
			return null;
		}
		throw new Bad("no tid " + tid);
	}

	JSONObject userInfo(Map<String, String> p) throws Bad, JSONException {
		User u = user(p);
		String[] keys = { "sex", "age", "height", "weight" };
		boolean any = false;
		for (String k : keys) {
			if (!p.containsKey(k)) continue;
			any = true;
			String v = p.get(k).trim();
			if (k.equals("sex") ? !v.matches("\\d+") : !v.isEmpty() && !v.matches("\\d+(\\.\\d+)?")) throw new Bad("wrong " + k);
		}
		if (!any) throw new Bad("missing sex/age/height/weight");
		if (p.containsKey("sex")) u.sex = Integer.parseInt(p.get("sex").trim());
		if (p.containsKey("age")) u.age = p.get("age").trim();
		if (p.containsKey("height")) u.height = p.get("height").trim();
		if (p.containsKey("weight")) u.weight = p.get("weight").trim();
		return login(u);
	}

	JSONObject getBind(Map<String, String> p) throws Bad, JSONException {
		String type = need(p, "type");
		if (!type.equals("1") && !type.equals("2")) throw new Bad("wrong type " + type);
		String pid = need(p, "pid");
		User u = users.get(binds.get(type + ":" + pid));
		if (u == null) {
			u = new User();
			u.id = str(++lastUser); u.type = type; u.pid = pid;
			users.put(u.id, u);
			binds.put(type + ":" + pid, u.id);
		}
		if (!opt(p, "NickName").isEmpty()) u.nick = opt(p, "NickName");
		if (!opt(p, "headimg").isEmpty()) u.headimg = opt(p, "headimg");
		String temp = opt(p, "temp_user");
		if (!temp.isEmpty()) {
			String from = "t:" + temp, to = "u:" + u.id;
			for (Pic pic : pics.values()) if (pic.owner.equals(from)) pic.owner = to;
			for (Tip t : tips) if (t.owner.equals(from)) t.owner = to;
			for (Iterator<Fav> it = favs.iterator(); it.hasNext();) {
				Fav fv = it.next();
				if (!fv.owner.equals(from)) continue;
				if (fav(to, fv.food) != null) it.remove();
				else fv.owner = to;
			}
		}
		JSONObject r = login(u);
		return r.put("pid", pid);
	}

	Object unbind(Map<String, String> p) throws Bad {
		User u = user(p);
		String type = need(p, "type"), pid = opt(p, "pid");
		for (Iterator<Map.Entry<String, String>> it = binds.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> e = it.next();
			if (e.getValue().equals(u.id) && e.getKey().startsWith(type + ":") && (pid.isEmpty() || e.getKey().equals(type + ":" + pid))) {
				it.remove();
				return null;
			}
		}
		throw new Bad("user " + u.id + " has no binding of type " + type);
	}

	JSONObject uploadAvatar(Map<String, String> p, byte[] image) throws Bad, JSONException {
		User u = user(p);
		if (image == null) throw new Bad("missing image");
		String[] ext = new String[1];
		size(image, ext);
		String file = "head" + u.id + "_" + (++lastUpload) + "." + ext[0];
		uploads.put(file, image);
		u.headimg = IMAGES + file;
		return new JSONObject().put("headimg", u.headimg);
	}

	JSONArray searchFood(Map<String, String> p) throws Bad, JSONException {
		if (!p.containsKey("food_name")) throw new Bad("missing food_name");
		String name = p.get("food_name").trim();
		JSONArray a = new JSONArray();
		for (JSONObject c : cooks.values()) {
			if (c.getString("name").contains(name)) a.put(new JSONObject().put("id", str(c.getInt("id"))).put("name", c.getString("name")));
		}
		return a;
	}

	Object checkNickName(Map<String, String> p) throws Bad {
		String nick = need(p, "NickName"), me = opt(p, "user_id");
		for (User u : users.values()) if (!u.id.equals(me) && u.nick.equals(nick)) throw new Bad("USED", "NickName in use");
		return null;
	}

	JSONArray suggest(Map<String, String> p) throws Bad {
		String content = opt(p, "content");
		if (!content.isEmpty()) {
			String owner = owner(p, false);
			feedback.add(new String[] { owner == null ? "" : owner, content, opt(p, "contact"), time(System.currentTimeMillis()) });
		}
		return moreApps;
	}

	// ---- data helpers

	void addFav(String owner, Food f, Pic pic, long time) {
		Fav fv = new Fav();
		fv.id = ++lastFav; fv.owner = owner; fv.food = f; fv.pic = pic; fv.time = time;
		favs.add(fv);
		if (pic != null && !pic.owner.equals(owner)) {
			Tip t = new Tip();
			t.id = ++lastTip; t.owner = pic.owner; t.pic = pic; t.time = time;
			t.content = author(owner) + "收藏了你上传的“" + f.name + "”";
			tips.add(t);
		}
	}

	Fav fav(String owner, Food f) {
		if (owner != null) for (Fav fv : favs) if (fv.owner.equals(owner) && fv.food == f) return fv;
		return null;
	}

	int keepnum(Food f) {
		int n = 0;
		for (Fav fv : favs) if (fv.food == f) n++;
		return n;
	}

	List<Pic> picsOf(Food f) {
		List<Pic> l = new ArrayList<Pic>();
		for (Pic pic : pics.values()) if (pic.food == f) l.add(pic);
		Collections.sort(l, NEWEST);
		return l;
	}

	/** A shop's foods, the one with the newest picture first; foods without pictures last. */
	List<Food> foodsOf(Shop s) {
		final Map<Food, Long> newest = new HashMap<Food, Long>();
		for (Food f : s.foods) {
			List<Pic> pl = picsOf(f);
			newest.put(f, pl.isEmpty() ? Long.MIN_VALUE : pl.get(0).time);
		}
		List<Food> l = new ArrayList<Food>(s.foods);
		Collections.sort(l, new Comparator<Food>() {
			public int compare(Food a, Food b) { return Long.compare(newest.get(b), newest.get(a)); }
		});
		return l;
	}

	String author(String owner) {
		User u = owner.startsWith("u:") ? users.get(owner.substring(2)) : null;
		return u == null ? "游客" : u.nick;
	}

	String authorPic(String owner) {
		User u = owner.startsWith("u:") ? users.get(owner.substring(2)) : null;
		return u == null ? "" : u.headimg;
	}

	JSONObject login(User u) throws JSONException {
		return new JSONObject().put("headimg", u.headimg).put("NickName", u.nick).put("pid", u.pid).put("user_id", u.id)
				.put("age", u.age).put("height", u.height).put("weight", u.weight).put("sex", u.sex);
	}

	/** The food's rating, 1-5 stars from its kcal per serving (lighter = more); "0" while its kcal is unknown. */
	static String level(Food f) {
		if (f.kcal == null) return "0";
		return f.kcal < 200 ? "5" : f.kcal < 350 ? "4" : f.kcal < 500 ? "3" : f.kcal < 650 ? "2" : "1";
	}

	static String fitEval(Integer kcal) {
		if (kcal == null) return "热量计算中";
		return kcal < 200 ? "热量低，放心吃" : kcal < 400 ? "热量适中" : kcal < 600 ? "热量偏高，少吃为宜" : "热量很高，慎食";
	}

	static String nuEval(Integer kcal) {
		if (kcal == null) return "热量计算中";
		return kcal < 200 ? "清淡，可搭配主食" : kcal < 400 ? "搭配均衡" : kcal < 600 ? "油脂偏多，配些蔬菜" : "油腻，建议与人分享";
	}

	static double km(double lat, double lng, Shop s) {
		double dLat = Math.toRadians(s.lat - lat), dLng = Math.toRadians(s.lng - lng);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(s.lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** Width and height of a picture (and its file extension into ext[0]); not a picture -> Bad. */
	static int[] size(byte[] b, String[] ext) throws Bad {
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(b))) {
			Iterator<ImageReader> it = in == null ? null : ImageIO.getImageReaders(in);
			if (it != null && it.hasNext()) {
				ImageReader r = it.next();
				try {
					r.setInput(in);
					if (ext != null) ext[0] = r.getFormatName().toLowerCase().replace("jpeg", "jpg");
					return new int[] { r.getWidth(0), r.getHeight(0) };
				} finally {
					r.dispose();
				}
			}
		} catch (IOException e) {
			// falls through: not a picture
		}
		throw new Bad("image is not a picture");
	}

	static String time(long t) {
		return TIME.format(Instant.ofEpochMilli(t).atZone(ZONE));
	}

	static long parseTime(String s) {
		return LocalDateTime.parse(s, TIME).atZone(ZONE).toInstant().toEpochMilli();
	}

	// ---- request fields

	static String str(Object o) { return String.valueOf(o); }

	static String opt(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v.trim();
	}

	static String need(Map<String, String> p, String k) throws Bad {
		String v = opt(p, k);
		if (v.isEmpty()) throw new Bad("missing " + k);
		return v;
	}

	static double num(Map<String, String> p, String k) throws Bad {
		try {
			double d = Double.parseDouble(need(p, k));
			if (!Double.isNaN(d) && !Double.isInfinite(d)) return d;
		} catch (NumberFormatException e) {
			// falls through
		}
		throw new Bad("wrong " + k);
	}

	static int intParam(Map<String, String> p, String k) throws Bad {
		try {
			return Integer.parseInt(need(p, k));
		} catch (NumberFormatException e) {
			throw new Bad("wrong " + k);
		}
	}

	static int count(Map<String, String> p, String k) throws Bad {
		int n = intParam(p, k);
		if (n < 0) throw new Bad("wrong " + k);
		return n;
	}

	/** The start/length slice of l; without both fields the whole list when not required. */
	static <T> List<T> page(List<T> l, Map<String, String> p, boolean required) throws Bad {
		if (!required && !p.containsKey("start") && !p.containsKey("length")) return l;
		int start = count(p, "start"), length = count(p, "length");
		int from = Math.min(start, l.size());
		return l.subList(from, (int) Math.min((long) from + length, l.size()));
	}

	/** The user: "u:<user_id>" when user_id is given (a known user), else "t:<temp_user>"; neither -> null or Bad. */
	String owner(Map<String, String> p, boolean required) throws Bad {
		String id = opt(p, "user_id");
		if (!id.isEmpty()) {
			if (!users.containsKey(id)) throw new Bad("no user_id " + id);
			return "u:" + id;
		}
		String temp = opt(p, "temp_user");
		if (!temp.isEmpty()) return "t:" + temp;
		if (required) throw new Bad("missing user_id or temp_user");
		return null;
	}

	User user(Map<String, String> p) throws Bad {
		User u = users.get(need(p, "user_id"));
		if (u == null) throw new Bad("no user_id " + p.get("user_id"));
		return u;
	}

	Shop shop(Map<String, String> p) throws Bad {
		int id = intParam(p, "shop_id");
		for (Shop s : shops) if (s.id == id) return s;
		throw new Bad("no shop_id " + id);
	}

	Food food(Map<String, String> p) throws Bad {
		Food f = foods.get(intParam(p, "food_id"));
		if (f == null) throw new Bad("no food_id " + p.get("food_id"));
		return f;
	}

	/** The picture image_id names, which must be of food f; absent or empty -> null. */
	Pic picParam(Map<String, String> p, Food f) throws Bad {
		if (opt(p, "image_id").isEmpty()) return null;
		Pic pic = pics.get(intParam(p, "image_id"));
		if (pic == null || pic.food != f) throw new Bad("no image_id " + p.get("image_id") + " of food_id " + f.id);
		return pic;
	}
}
