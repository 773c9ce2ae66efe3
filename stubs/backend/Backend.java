/*
 * Stands in for the app's backend: the XML-over-HTTP servers under http(s)://www.shop.example/xbus/ and the
 * other hosts the code names (media, gallery, reports, the payment page, the image hosts). Plain JDK, run on its
 * own by run.sh, never part of the app's classes. State (accounts, favourites, cart, orders, follows, moments,
 * uploads) lives in memory for the life of the process; the catalogue comes from catalog.txt beside this file.
 * Requests are read as ParamsBuilder writes them: the XML as the raw POST body, or as any form field (urlencoded
 * or multipart) whose value starts with "<". Every reply is computed from the request and the state.
 */
import com.sun.net.httpserver.*;
import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

public class Backend {

	static final int PAGE = 15, FEED_PAGE = 10;
	static final String MEDIA = "http://media.shop.example/media/", IMAGES = "http://images.example/i/",
			BANNERS = "http://www.fashionstore.example/xbus/images/iosmenu/", PAY_HOST = "http://www.stylehub.example/xbus/";
	static final List<String> WHOLE = Arrays.asList("MYR", "SGD", "JPY", "KRW");
	static File dataDir, outDir, upDir;

	// catalogue (catalog.txt)
	static String[] init;
	static final Map<String, Double> fx = new LinkedHashMap<>();
	static final Map<String, String[]> ship = new LinkedHashMap<>();
	static final List<String[]> payOpts = new ArrayList<>(), discounts = new ArrayList<>(), cats = new ArrayList<>(),
			stores = new ArrayList<>(), menus = new ArrayList<>();
	static final Map<Long, Product> products = new LinkedHashMap<>();

	// state
	static final Map<Integer, User> users = new LinkedHashMap<>();
	static final Map<String, Order> orders = new LinkedHashMap<>();
	static final Map<Long, Moment> moments = new LinkedHashMap<>();
	static final Map<String, int[]> uploads = new HashMap<>(); // file name -> {owner id, width, height}
	static final List<String> reports = new ArrayList<>(), outbox = new ArrayList<>();
	static int nextUser = 1001, nextAgent = 500001, nextOrder = 70001, nextReport = 1;
	static long nextMoment = 900001;

	static class Product {
		long no;
		String group, store, type, colour, title;
		double usd;
		String[] specs;
		final Map<String, List<String>> opts = new LinkedHashMap<>();
		final List<List<String[]>> variants = new ArrayList<>(); // each: list of {name, value}

		String pic(int n) { return IMAGES + colour + "-p" + no + (n > 0 ? "-" + n : "") + ".png"; }

		String label(List<String[]> v) {
			StringBuilder s = new StringBuilder();
			for (String[] o : v) s.append(s.length() > 0 ? "/" : "").append(o[1]);
			return s.toString();
		}

		boolean hasLabel(String l) {
			for (List<String[]> v : variants) if (label(v).equals(l)) return true;
			return false;
		}
	}

	static class User {
		int id;
		String cid, pw, first = "", last = "", email = "", phone = "", gender = "", cur, lang, country = "", state = "";
		boolean face;
		final Set<Integer> follows = new LinkedHashSet<>();
		final LinkedHashMap<Long, Long> favs = new LinkedHashMap<>(); // item -> time
		final LinkedList<Long> recents = new LinkedList<>();
		long viewedAt; // time of the latest view
		final LinkedHashMap<Long, String> cart = new LinkedHashMap<>(); // item -> option label
		final Set<String> usedCodes = new HashSet<>();

		String name() { String n = (first + " " + last).trim(); return n.isEmpty() ? cid : n; }
	}

	static class Order {
		String id, cur, a1, a2, city, state, code, country, contact, note, choice, date, status = "Awaiting payment", tx = "", dcode = "";
		int uid, qty;
		double items, ship, disc, pay, usd;
	}

	static class Moment {
		long id, time;
		int uid;
		String desc;
		List<String> files = new ArrayList<>();
	}

	static class Req {
		Document doc;
		final Map<String, String> form = new HashMap<>(), fileNames = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();

		String v(String tag) {
			String s = form.get(tag);
			if (doc != null) {
				NodeList l = doc.getElementsByTagName(tag);
				if (l.getLength() > 0) s = l.item(0).getTextContent();
			}
			s = s == null ? "" : s.trim();
			return s.equals("null") ? "" : s;
		}

		List<String> all(String tag) {
			List<String> r = new ArrayList<>();
			if (doc != null) {
				NodeList l = doc.getElementsByTagName(tag);
				for (int i = 0; i < l.getLength(); i++) r.add(l.item(i).getTextContent().trim());
			}
			return r;
		}
	}

	static class Rep {
		int code = 200;
		String type = "text/xml; charset=UTF-8", loc;
		byte[] body;

		Rep(String s) { body = s.getBytes(StandardCharsets.UTF_8); }
	}

	// ------------------------------------------------------------------ start

	public static void main(String[] a) throws Exception {
		dataDir = new File(a[0]);
		outDir = new File(a[1]);
		upDir = new File(outDir, "uploads");
		upDir.mkdirs();
		for (File f : upDir.listFiles()) f.delete(); // uploads live as long as the state that names them
		load(new File(dataDir, "catalog.txt"));
		HttpHandler h = Backend::handle;
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		char[] pass = a[3].toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(a[2])) { ks.load(in, pass); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", h);
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
		System.out.println("backend ready on 127.0.0.1:80 and :443, " + products.size() + " products, " + users.size() + " users");
	}

	static void load(File f) throws IOException {
		Map<String, User> byCid = new HashMap<>();
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) continue;
			String[] c = line.split("\\|");
			for (int i = 0; i < c.length; i++) c[i] = c[i].trim();
			switch (c[0]) {
			case "I": init = c; break;
			case "X": fx.put(c[1], Double.valueOf(c[2])); break;
			case "H": ship.put(c[1], c); break;
			case "O": payOpts.add(c); break;
			case "D": discounts.add(c); break;
			case "C": cats.add(c); break;
			case "S": stores.add(c); break;
			case "M": menus.add(c); break;
			case "P": {
				Product p = new Product();
				p.no = Long.parseLong(c[1]);
				p.group = c[2]; p.store = c[3]; p.type = c[4]; p.usd = Double.parseDouble(c[5]); p.colour = c[6]; p.title = c[7];
				for (String o : c[8].split(";")) {
					String[] kv = o.split("=");
					p.opts.put(kv[0], Arrays.asList(kv[1].split(",")));
				}
				p.specs = c[9].split(";");
				p.variants.add(new ArrayList<>());
				for (Map.Entry<String, List<String>> o : p.opts.entrySet()) { // every combination of the options
					List<List<String[]>> next = new ArrayList<>();
					for (List<String[]> v : p.variants) for (String val : o.getValue()) {
						List<String[]> n = new ArrayList<>(v);
						n.add(new String[] { o.getKey(), val });
						next.add(n);
					}
					p.variants.clear();
					p.variants.addAll(next);
				}
				products.put(p.no, p);
				break;
			}
			case "U": {
				User u = newUser(c[1], c[2]);
				u.first = c[3]; u.last = c[4]; u.email = c[5]; u.phone = c[6];
				byCid.put(u.cid, u);
				break;
			}
			case "F": byCid.get(c[1]).favs.put(Long.valueOf(c[2]), System.currentTimeMillis() - Long.parseLong(c[3]) * 60000); break;
			case "W": byCid.get(c[1]).follows.add(byCid.get(c[2]).id); xmppFriends(byCid.get(c[1]), byCid.get(c[2])); break;
			}
		}
	}

	static User newUser(String cid, String pw) {
		User u = new User();
		u.id = nextUser++;
		u.cid = cid;
		u.pw = pw;
		u.cur = init[1];
		u.lang = init[2];
		users.put(u.id, u);
		xmppAccount(cid, pw);
		return u;
	}

	/** Hook for the XMPP server: gives a new user its chat account {customerid}@social.example. */
	static void xmppAccount(String cid, String pw) {
		prosodyctl("register", cid, "social.example", pw);
	}

	/**
	 * Hook for the XMPP server: two users who follow each other (friends) have each other in their rosters with
	 * subscription both; otherwise neither. Set by the running prosody through its admin shell, which stores the rosters
	 * and pushes the change to users who are online.
	 */
	static void xmppFriends(User a, User b) {
		String item = a.follows.contains(b.id) && b.follows.contains(a.id) ? "{subscription = \"both\", groups = {}}" : "nil";
		prosodyctl("shell", String.format("> local rm = require \"core.rostermanager\"; for _, p in ipairs({{%s, %s}, {%2$s, %1$s}}) do"
				+ " local c = p[2] .. \"@social.example\"; local r = rm.load_roster(p[1], \"social.example\"); r[c] = %s;"
				+ " rm.save_roster(p[1], \"social.example\", r, c); rm.roster_push(p[1], \"social.example\", c) end",
				lua(a.cid), lua(b.cid), item));
	}

	static String lua(String s) {
		return "\"" + s.toLowerCase(Locale.ROOT).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** Runs prosodyctl, when it is there, on stubs/prosody's configuration and the data stubs/servers.sh gave prosody. */
	static void prosodyctl(String... args) {
		for (String d : String.valueOf(System.getenv("PATH")).split(":"))
			if (new File(d, "prosodyctl").canExecute()) {
				List<String> cmd = new ArrayList<>(Arrays.asList("prosodyctl", "--config", new File(dataDir, "../prosody/prosody.cfg.lua").getPath()));
				cmd.addAll(Arrays.asList(args));
				ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true)
						.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(outDir, "prosodyctl.log")));
				pb.environment().put("PROSODY_DATA", new File(outDir, "prosody").getPath());
				try {
					pb.start().waitFor();
				} catch (IOException | InterruptedException e) {
					System.out.println("prosodyctl: " + e);
				}
				return;
			}
	}

	// ------------------------------------------------------------------ transport

	static void handle(HttpExchange x) throws IOException {
		Rep r;
		String path = x.getRequestURI().getPath(), name = path.substring(path.lastIndexOf('/') + 1), note = "";
		try {
			byte[] body = x.getRequestBody().readAllBytes();
			Req q = request(x, body);
			note = q.doc != null ? new String(body, StandardCharsets.UTF_8) : q.form.toString() + q.fileNames;
			synchronized (Backend.class) { r = route(x.getRequestMethod(), path, name, q); }
		} catch (IllegalArgumentException e) {
			r = status(err(e.getMessage()), 400);
		} catch (Exception e) {
			e.printStackTrace();
			r = status(err("Server error: " + e), 500);
		}
		if (r.loc != null) x.getResponseHeaders().set("Location", r.loc);
		x.getResponseHeaders().set("Content-Type", r.type);
		x.sendResponseHeaders(r.code, r.body.length);
		try (OutputStream o = x.getResponseBody()) { o.write(r.body); }
		String out = r.type.startsWith("image") ? r.body.length + " bytes" : new String(r.body, StandardCharsets.UTF_8);
		System.out.println(new Date() + " " + x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("Host") + path + " "
				+ cut(note) + " -> " + r.code + " " + cut(out));
	}

	static String cut(String s) { return s.length() > 400 ? s.substring(0, 400) + "..." : s; }

	static Req request(HttpExchange x, byte[] body) throws Exception {
		Req q = new Req();
		String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type")), s = new String(body, StandardCharsets.UTF_8).trim();
		if (x.getRequestURI().getRawQuery() != null) form(x.getRequestURI().getRawQuery(), q);
		if (ct.toLowerCase().startsWith("multipart/")) multipart(body, ct, q);
		else if (!s.startsWith("<")) form(s, q);
		String xml = s.startsWith("<") ? s : null;
		for (String v : q.form.values()) if (xml == null && v.trim().startsWith("<")) xml = v.trim();
		if (xml != null) {
			try {
				javax.xml.parsers.DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				db.setErrorHandler(new org.xml.sax.helpers.DefaultHandler()); // no stderr noise; the reply says what was wrong
				q.doc = db.parse(new org.xml.sax.InputSource(new StringReader(xml)));
			} catch (Exception e) {
				throw new IllegalArgumentException("malformed XML request: " + e.getMessage());
			}
		}
		return q;
	}

	static void form(String s, Req q) throws UnsupportedEncodingException {
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) q.form.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	static void multipart(byte[] b, String ct, Req q) {
		byte[] sep = ("--" + ct.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
		for (int i = find(b, sep, 0); i >= 0;) {
			int start = i + sep.length;
			if (start + 1 >= b.length || (b[start] == '-' && b[start + 1] == '-')) break;
			start += 2;
			int next = find(b, sep, start), he = find(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || he < 0 || he > next) break;
			String head = new String(b, start, he - start, StandardCharsets.UTF_8), n = attr(head, "name"), fn = attr(head, "filename");
			byte[] data = Arrays.copyOfRange(b, he + 4, Math.max(he + 4, next - 2));
			if (fn != null) { q.files.put(n, data); q.fileNames.put(n, fn); }
			else if (n != null) q.form.put(n, new String(data, StandardCharsets.UTF_8));
			i = next;
		}
	}

	static String attr(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)\\b" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	static int find(byte[] b, byte[] p, int from) {
		outer: for (int i = from; i <= b.length - p.length; i++) {
			for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ------------------------------------------------------------------ helpers

	static String esc(Object o) {
		return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	static String e(String tag, Object v) { return "<" + tag + ">" + esc(v == null ? "" : v) + "</" + tag + ">"; }

	static Rep xml(CharSequence inner) { return new Rep("<ResponseXML>" + inner + "</ResponseXML>"); }

	static Rep err(String msg) { return xml(e("Error", msg)); }

	static Rep fail(String msg) { return xml(e("Result", "Failed") + e("Error", msg)); }

	static Rep status(Rep r, int code) { r.code = code; return r; }

	static String num(double d) { return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString(); }

	static double factor(String cur) { return fx.getOrDefault(cur, 1.0); }

	/** A USD amount in another currency, rounded the way the app shows it: IDR up to 1000, MYR/SGD/JPY/KRW whole. */
	static double conv(double usd, String cur) {
		double v = usd * factor(cur);
		if (cur.equals("IDR")) {
			long i = (long) v;
			return i >= 1000 && i % 1000 > 0 ? i + 1000 - i % 1000 : i;
		}
		return WHOLE.contains(cur) ? (long) v : Math.round(v * 100) / 100.0;
	}

	static String date(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t)); }

	static long lng(String s) {
		try { return Long.parseLong(s); } catch (NumberFormatException e) { return -1; }
	}

	static User user(Req q, String tag) { return users.get((int) lng(q.v(tag))); }

	static User byCid(String cid) {
		for (User u : users.values()) if (u.cid.equals(cid)) return u;
		return null;
	}

	static String face(User u) { return MEDIA + "face/" + u.id + ".jpg"; }

	static String sha1(String s) throws Exception {
		StringBuilder h = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) h.append(String.format("%02x", b));
		return h.toString();
	}

	/** The shopper of an add/view request: <id> is the user id, <customerid> must be that user's. */
	static String shopper(Req q, User[] out) {
		User u = user(q, "id");
		if (u == null) return "Unknown user " + q.v("id");
		if (!q.v("customerid").isEmpty() && !q.v("customerid").equals(u.cid)) return "Customer ID " + q.v("customerid") + " does not match user " + u.id;
		out[0] = u;
		return null;
	}

	// ------------------------------------------------------------------ routes

	static Rep route(String method, String path, String name, Req q) throws Exception {
		String low = name.toLowerCase();
		if (method.equals("GET") && (low.endsWith(".png") || low.endsWith(".jpg") || low.endsWith(".jpeg"))) return image(path, name);
		switch (name) {
		case "xmlinit.php": return init();
		case "xmllogin.php": return login(q);
		case "xmlregister.php": return register(q);
		case "xmlforget.php": return forget(q);
		case "xmlloaduser.php": return loadUser(q);
		case "xmlface.php": return upload(q, true);
		case "xmlimagesupload.php": return upload(q, false);
		case "xmlloadcurrency.php": case "xmlsetcurrency.php": return currency(q, name.equals("xmlsetcurrency.php"));
		case "xmlsetlanguage.php": return language(q);
		case "xmlmenu.php": return menu(false);
		case "xmlsubmenu.php": return menu(true);
		case "xmlindexnew.php": return productPage(q);
		case "xmlsearch.php": return search(q);
		case "xmlview.php": return detail(q);
		case "xmladdview.php": case "xmladdfavourite.php": case "xmladdcart.php": return add(q, name);
		case "xmlloadfavourite.php": case "xmlloadview.php": case "xmlloadcart.php": return list(q, name);
		case "xmlremovefavourite.php": case "xmlremovecart.php": return remove(q, name.equals("xmlremovecart.php"));
		case "xmlorders.php": return history(q);
		case "xmlvieworder.php": { Order o = orders.get(q.v("orderid")); return o == null ? fail("Unknown order " + q.v("orderid")) : order(o); }
		case "xmlconfirmnew.php": return orderNow(q);
		case "xmlverifydiscount.php": return verifyDiscount(q);
		case "xmlpaymentopt.php": return paymentOptions(q);
		case "xmlpayment.php": return paymentReport(q);
		case "mpayment.php": return method.equals("POST") ? webPay(q) : webPayPage(q);
		case "ipayresponse.php": return webPayDone(q);
		case "xmlfeednew1.php": return feed(q);
		case "xmlloadfriends.php": case "xmlloadfollowers.php": case "xmlloadfollowing.php": case "xmlloadfollow.php":
		case "xmlsearchfollow.php": return people(q, name);
		case "xmlloadusers.php": return matchUsers(q);
		case "xmladdfollow.php": case "xmlremovefollow.php": return follow(q, name.equals("xmladdfollow.php"));
		case "xmlimagesid.php": case "xmlimagesproductid.php": return momentList(q, name.equals("xmlimagesid.php"));
		case "xmlimagesstore.php": return momentStore(q);
		case "xmlreportproduct.php": return report(q);
		}
		return status(err("No such page: " + path), 404);
	}

	static Rep image(String path, String name) throws IOException {
		File f = null;
		if (path.contains("/media/face/")) {
			f = new File(upDir, "face-" + name.replaceAll("\\..*", "") + ".jpg");
			if (!f.exists() && users.containsKey((int) lng(name.replaceAll("\\..*", ""))))
				f = new File(dataDir, "img/" + new String[] { "grey", "teal", "orange", "purple" }[(int) (lng(name.replaceAll("\\..*", "")) % 4)] + ".png");
		} else if (path.contains("/media/uploads/")) {
			f = new File(upDir, name);
		} else {
			f = new File(dataDir, "img/" + name.replaceAll("[-.].*", "") + ".png");
		}
		if (!f.isFile() || name.contains("..")) return status(err("No such image: " + path), 404);
		Rep r = new Rep("");
		r.body = Files.readAllBytes(f.toPath());
		r.type = f.getName().endsWith(".png") ? "image/png" : "image/jpeg";
		return r;
	}

	// ------------------------------------------------------------------ account

	static Rep init() {
		return xml(e("id", nextAgent++) + e("currcode", init[1]) + e("currfactor", num(factor(init[1]))) + e("languagecode", init[2])
				+ e("exc", num(factor(init[1]))) + e("city", init[3]) + e("regionName", init[4]) + e("country", init[5]) + e("countryCode", init[6]));
	}

	static Rep login(Req q) {
		if (q.v("customerid").isEmpty()) return fail("Please enter your customer ID");
		User u = byCid(q.v("customerid"));
		if (u == null) return fail("Unknown user " + q.v("customerid"));
		if (!u.pw.equals(q.v("password"))) return fail("Wrong password");
		return xml(e("Result", "Success") + e("id", u.id));
	}

	static Rep register(Req q) {
		String cid = q.v("customerid"), email = q.v("email");
		if (cid.isEmpty() || q.v("password").isEmpty()) return fail("Customer ID and password are required");
		if (byCid(cid) != null) return fail("Customer ID " + cid + " is already registered");
		for (User o : users.values()) if (!email.isEmpty() && o.email.equalsIgnoreCase(email)) return fail("E-mail " + email + " is already registered");
		User u = newUser(cid, q.v("password"));
		u.first = q.v("firstname"); u.last = q.v("lastname"); u.email = email; u.gender = q.v("gender");
		u.country = q.v("country"); u.state = q.v("state");
		String cur = q.v("currcode").toUpperCase(), lang = q.v("languagecode");
		for (String[] s : ship.values()) if (s[2].equals(cur)) u.cur = cur; // accounts shop in a currency that ships
		if (!lang.isEmpty()) u.lang = lang;
		return xml(e("Result", "Success") + e("id", u.id));
	}

	static Rep forget(Req q) {
		String c = q.v("customerid");
		for (User u : users.values())
			if (u.cid.equals(c) || (!u.email.isEmpty() && u.email.equalsIgnoreCase(c))) {
				if (u.email.isEmpty()) return fail("No e-mail address is registered for " + c);
				outbox.add(u.email);
				System.out.println("mail to " + u.email + ": password reminder for " + u.cid);
				return xml(e("Result", "Success") + e("id", u.id));
			}
		return fail(c.isEmpty() ? "Please enter your customer ID or e-mail" : "Unknown user " + c);
	}

	static Rep loadUser(Req q) {
		User u = user(q, "id");
		if (u == null) return err("Unknown user " + q.v("id"));
		return xml("<User>" + e("name", u.name()) + e("face", face(u)) + e("customerid", u.cid) + e("id", u.id)
				+ e("Followers", followers(u).size()) + e("Following", u.follows.size()) + e("follow", u.follows.size())
				+ e("Friends", friends(u).size()) + "</User>");
	}

	/** Multipart id + uploaded (the avatar, or a moment picture that xmlimagesstore.php then names). */
	static Rep upload(Req q, boolean avatar) throws IOException {
		User u = users.get((int) lng(q.v("id")));
		byte[] data = q.files.get("uploaded");
		if (u == null) return status(err("Unknown user " + q.v("id")), 400);
		if (data == null) return status(err("No picture in field 'uploaded'"), 400);
		java.awt.image.BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
		if (img == null) return status(err("The upload is not a picture"), 400);
		String ext = String.valueOf(q.fileNames.get("uploaded")).toLowerCase().endsWith(".png") ? ".png" : ".jpg";
		String file = avatar ? "face-" + u.id + ".jpg" : "m" + u.id + "-" + (uploads.size() + 1) + ext;
		Files.write(new File(upDir, file).toPath(), data);
		if (avatar) {
			u.face = true;
			return xml(e("Result", "Success") + e("face", face(u)));
		}
		uploads.put(file, new int[] { u.id, img.getWidth(), img.getHeight() });
		return xml(e("Result", "Success") + e("images", file) + e("url", MEDIA + "uploads/" + file));
	}

	static Rep currency(Req q, boolean set) {
		User u = user(q, "id");
		if (u == null) return err("Unknown user " + q.v("id"));
		String c = q.v("currcode").toUpperCase(), error = "";
		if (set && fx.containsKey(c)) u.cur = c;
		else if (set) error = e("Error", "Unknown currency " + c);
		return xml(e("currcode", u.cur) + e("currfactor", num(factor(u.cur))) + error);
	}

	static Rep language(Req q) {
		User u = user(q, "id");
		if (u == null) return fail("Unknown user " + q.v("id"));
		if (!q.v("languagecode").matches("[A-Za-z]{2,3}([-_][A-Za-z0-9]{2,4})?")) return fail("Unknown language " + q.v("languagecode"));
		u.lang = q.v("languagecode");
		return xml(e("Result", "Success") + e("languagecode", u.lang));
	}

	// ------------------------------------------------------------------ catalogue

	static Rep menu(boolean withMenus) {
		StringBuilder s = new StringBuilder("<CategoryArray>");
		for (String[] c : cats) {
			s.append("<Category>").append(e("Title", c[2])).append(e("icon", c[3])).append("<StoreCategoryArray>");
			for (String[] st : stores) {
				if (!st[1].equals(c[1])) continue;
				s.append("<StoreCategory>").append(e("StoreTitle", st[3])).append(e("Group", st[1])).append(e("Icon", st[4]))
						.append(e("Store", st[2])).append(e("Banner", st[5]));
				if (withMenus) {
					s.append("<MenuArray>");
					for (String[] m : menus)
						if (m[1].equals(st[1]) && m[2].equals(st[2]))
							s.append("<Menu>").append(e("Title", m[4])).append(e("Group", m[1])).append(e("Icon", m[5])).append(e("Store", m[2]))
									.append(e("Type", m[3])).append("</Menu>");
					s.append("</MenuArray>");
				}
				s.append("</StoreCategory>");
			}
			s.append("</StoreCategoryArray></Category>");
		}
		return xml(s.append("</CategoryArray>"));
	}

	static String productXml(Product p, String price) {
		return "<Product>" + e("ItemNo", p.no) + e("Title", p.title) + e("Picture", p.pic(0)) + e("Price", price) + "</Product>";
	}

	static Rep productPage(Req q) {
		List<Product> l = new ArrayList<>();
		for (Product p : products.values())
			if ((q.v("group").isEmpty() || q.v("group").equalsIgnoreCase(p.group)) && (q.v("store").isEmpty() || q.v("store").equalsIgnoreCase(p.store))
					&& (q.v("type").isEmpty() || q.v("type").equalsIgnoreCase(p.type)))
				l.add(p);
		int page = (int) Math.max(1, lng(q.v("page"))), total = Math.max(1, (l.size() + PAGE - 1) / PAGE);
		StringBuilder s = new StringBuilder("<ProductArray>");
		for (int i = (page - 1) * PAGE; i < Math.min(l.size(), page * PAGE); i++) s.append(productXml(l.get(i), num(l.get(i).usd)));
		return xml(s.append("</ProductArray>").append(e("TotalPages", total)).append(e("PageNumber", page)));
	}

	static Rep search(Req q) {
		String cur = fx.containsKey(q.v("currcode").toUpperCase()) ? q.v("currcode").toUpperCase() : "USD";
		String[] words = q.v("q").toLowerCase().split("\\s+");
		StringBuilder s = new StringBuilder("<ProductArray>");
		int n = 0;
		for (Product p : products.values()) {
			String hay = (p.title + " " + p.type + " " + p.opts).toLowerCase();
			boolean all = !q.v("q").isEmpty();
			for (String w : words) all &= hay.contains(w);
			if (all && n++ < 50) s.append(productXml(p, num(conv(p.usd, cur))));
		}
		s.append("</ProductArray>").append(e("TotalPages", 1)).append(e("PageNumber", 1));
		if (q.v("q").isEmpty()) s.append(e("Error", "Please enter a search term"));
		return xml(s);
	}

	static Rep detail(Req q) {
		Product p = products.get(lng(q.v("itemno")));
		if (p == null) return err("Unknown product " + q.v("itemno"));
		String cur = fx.containsKey(q.v("currcode").toUpperCase()) ? q.v("currcode").toUpperCase() : "USD";
		StringBuilder s = new StringBuilder("<Product>").append(e("ItemNo", p.no)).append(e("Title", p.title)).append(e("Picture", p.pic(0)))
				.append(e("Price", cur + " " + num(conv(p.usd, cur))));
		List<String> sizes = p.opts.get("Size");
		if (sizes != null)
			s.append(e("SizeInfo", "<p>Available sizes: " + String.join(", ", sizes) + "<br><img src=http://www.fashionstore.example/xbus/images/size/grey-chart-" + p.type + ".png>"));
		s.append("<PictureArray>");
		for (int i = 1; i <= 3; i++) s.append(e("Picture", p.pic(i)));
		s.append("</PictureArray><ItemspecsArray>");
		for (String sp : p.specs) s.append(e("Itemspec", sp));
		s.append("</ItemspecsArray><labelelementarray>");
		for (List<String[]> v : p.variants) {
			s.append("<labelelement>").append(e("label", p.label(v)));
			for (String[] o : v) s.append("<options>").append(e("optionname", o[0])).append(e("optionvalue", o[1])).append("</options>");
			s.append("</labelelement>");
		}
		return xml(s.append("</labelelementarray></Product>"));
	}

	// ------------------------------------------------------------------ favourites, recents, cart

	static Rep add(Req q, String name) {
		User[] u = new User[1];
		String bad = shopper(q, u);
		Product p = products.get(lng(q.v("itemno")));
		if (bad != null) return fail(bad);
		if (p == null) return fail("Unknown product " + q.v("itemno"));
		if (name.equals("xmladdview.php")) {
			u[0].recents.remove(p.no);
			u[0].recents.addFirst(p.no);
			while (u[0].recents.size() > 20) u[0].recents.removeLast();
			u[0].viewedAt = System.currentTimeMillis();
		} else if (name.equals("xmladdfavourite.php")) {
			if (u[0].favs.containsKey(p.no)) return fail(p.title + " is already in your favourites");
			u[0].favs.put(p.no, System.currentTimeMillis());
		} else {
			String label = q.v("label");
			if (!label.isEmpty() && !p.hasLabel(label)) return fail("Unknown option " + label + " for " + p.title);
			if (u[0].cart.containsKey(p.no)) return fail(p.title + " is already in your cart");
			u[0].cart.put(p.no, label);
		}
		return xml(e("Result", "Success") + e("id", u[0].id));
	}

	static Rep list(Req q, String name) {
		User u = user(q, "id");
		if (u == null && name.equals("xmlloadfavourite.php")) u = byCid(q.v("customerid"));
		if (u == null) return err("Unknown user " + q.v("id"));
		StringBuilder s = new StringBuilder();
		if (name.equals("xmlloadcart.php")) {
			double total = 0;
			for (Map.Entry<Long, String> c : u.cart.entrySet()) {
				Product p = products.get(c.getKey());
				total += p.usd;
				s.append("<Product>").append(e("ItemNo", p.no)).append(e("Picture", p.pic(0)))
						.append(e("Title", p.title + (c.getValue().isEmpty() ? "" : " (" + c.getValue() + ")"))).append(e("Price", num(p.usd))).append(e("Label", c.getValue())).append("</Product>");
			}
			return xml(s.append(e("Count", u.cart.size())).append(e("Total", num(total))).append(e("TotalLocal", u.cur + " " + num(sumConv(u.cart.keySet(), u.cur)))));
		}
		List<Long> items = new ArrayList<>(name.equals("xmlloadview.php") ? u.recents : u.favs.keySet());
		if (!name.equals("xmlloadview.php")) Collections.reverse(items);
		for (Long no : items) s.append("<Product>").append(e("ItemNo", no)).append(e("Picture", products.get(no).pic(0))).append(e("Title", products.get(no).title)).append("</Product>");
		return xml(s);
	}

	static double sumConv(Collection<Long> items, String cur) {
		double t = 0;
		for (Long no : items) t += conv(products.get(no).usd, cur);
		return t;
	}

	static Rep remove(Req q, boolean cart) {
		User u = user(q, "id");
		if (u == null) return fail("Unknown user " + q.v("id"));
		Long no = lng(q.v("itemno"));
		if ((cart ? u.cart.remove(no) : u.favs.remove(no)) == null) return fail("Item " + q.v("itemno") + " is not in your " + (cart ? "cart" : "favourites"));
		return xml(e("Result", "Success") + e("id", u.id));
	}

	// ------------------------------------------------------------------ orders and payment

	static Rep history(Req q) {
		User u = user(q, "id");
		if (u == null) return err("Unknown user " + q.v("id"));
		List<Order> l = new ArrayList<>();
		for (Order o : orders.values()) if (o.uid == u.id) l.add(0, o);
		StringBuilder s = new StringBuilder("<orders>");
		for (Order o : l)
			s.append("<order>").append(e("orderid", o.id)).append(e("amount", num(o.pay))).append(e("currency", o.cur)).append(e("orderdate", o.date))
					.append(e("orderstatus", o.status)).append("</order>");
		return xml(s.append("</orders>"));
	}

	/** xmlvieworder / xmlconfirmnew reply. No <Error> on success (its presence alone empties the app's list). */
	static Rep order(Order o) {
		User u = users.get(o.uid);
		return xml(e("customerid", u.cid) + e("name", u.name()) + e("first_name", u.first) + e("last_name", u.last) + e("address1", o.a1)
				+ e("address2", o.a2) + e("city", o.city) + e("state", o.state) + e("country", o.country) + e("contact", o.contact)
				+ e("ordernote", o.note) + e("choice", o.choice) + e("currcode", o.cur) + "<transaction>" + e("qty", o.qty) + e("ordernote", o.note)
				+ "</transaction>" + e("shipfee", num(o.ship)) + e("itemsprice", num(o.items)) + e("payable", num(o.pay)) + e("orderid", o.id)
				+ e("Result", "Success") + e("id", u.id) + e("priceusd", num(o.usd)) + e("orderstatus", o.status)
				+ (o.disc > 0 ? e("discount", num(o.disc)) : ""));
	}

	static String[] discount(String code) {
		for (String[] d : discounts) if (d[1].equalsIgnoreCase(code)) return d;
		return null;
	}

	/** Why the code can't be used on that many USD of goods, or null. */
	static String discountProblem(User u, String[] d, String code, double usd) {
		if (d == null) return "Unknown discount code " + code;
		if (!d[5].equals("active")) return "Discount code " + d[1] + " has expired";
		if (u.usedCodes.contains(d[1])) return "Discount code " + d[1] + " was already used";
		if (usd < Double.parseDouble(d[4])) return "Discount code " + d[1] + " needs items worth USD " + d[4] + " or more";
		return null;
	}

	static Rep verifyDiscount(Req q) {
		User u = user(q, "id");
		if (u == null) return fail("Unknown user " + q.v("id"));
		String cur = q.v("currcode").toUpperCase();
		double price;
		try { price = Double.parseDouble(q.v("itemsprice")); } catch (NumberFormatException e) { return fail("Bad items price " + q.v("itemsprice")); }
		String[] d = discount(q.v("discountcode"));
		String bad = discountProblem(u, d, q.v("discountcode"), price / factor(cur));
		if (bad != null) return fail(bad);
		return xml(e("Result", "Success") + e("discountid", d[2]) + e("percent", d[3]));
	}

	static Rep orderNow(Req q) {
		User u = user(q, "id");
		if (u == null) return fail("Unknown user " + q.v("id"));
		List<String> nos = q.all("itemno"), qtys = q.all("qty");
		if (nos.isEmpty()) return fail("Your order is empty");
		String cur = q.v("currcode").toUpperCase();
		String[] sh = ship.get(q.v("code").toUpperCase());
		if (sh == null || !fx.containsKey(cur)) return fail("We ship only to " + String.join(", ", ship.keySet()) + " (currency " + cur + ", code " + q.v("code") + ")");
		if (q.v("address1").isEmpty() || q.v("city").isEmpty() || q.v("contact").isEmpty()) return fail("Please fill in address, city and contact number");
		Order o = new Order();
		double usd = 0;
		for (int i = 0; i < nos.size(); i++) {
			Product p = products.get(lng(nos.get(i)));
			if (p == null) return fail("Unknown product " + nos.get(i));
			int n = (int) Math.max(1, i < qtys.size() ? lng(qtys.get(i)) : 1);
			o.qty += n;
			o.items += conv(p.usd, cur) * n;
			usd += p.usd * n;
		}
		if (!q.v("discountid").isEmpty()) {
			String[] d = discount(q.v("discountcode"));
			String bad = d != null && !d[2].equals(q.v("discountid")) ? "Discount " + q.v("discountid") + " does not belong to code " + q.v("discountcode")
					: discountProblem(u, d, q.v("discountcode"), usd);
			if (bad != null) return fail(bad);
			double dv = o.items * Double.parseDouble(d[3]) / 100;
			o.disc = cur.equals("IDR") ? Math.floor(dv / 1000) * 1000 : WHOLE.contains(cur) ? Math.floor(dv) : Math.round(dv * 100) / 100.0; // IDR in thousands, as the app rounds the payable
			o.dcode = d[1];
			u.usedCodes.add(d[1]);
		}
		o.ship = sh[2].equals(cur) ? Double.parseDouble(sh[3]) : conv(Double.parseDouble(sh[3]) / factor(sh[2]), cur);
		o.pay = o.items - o.disc + o.ship;
		o.usd = Math.round(o.pay / factor(cur) * 100) / 100.0;
		o.id = String.valueOf(nextOrder++);
		o.uid = u.id; o.cur = cur; o.code = sh[1]; o.country = sh[4]; o.choice = q.v("choice");
		o.a1 = q.v("address1"); o.a2 = q.v("address2"); o.city = q.v("city"); o.state = q.v("state"); o.contact = q.v("contact"); o.note = q.v("ordernote");
		o.date = date(System.currentTimeMillis());
		orders.put(o.id, o);
		u.phone = o.contact;
		for (String no : nos) u.cart.remove(lng(no));
		return order(o);
	}

	static Rep paymentOptions(Req q) {
		String cur = q.v("currcode").toUpperCase();
		if (!fx.containsKey(cur)) return err("Unknown currency " + cur);
		StringBuilder s = new StringBuilder();
		for (String[] p : payOpts)
			if (p[1].equals(cur) || p[1].equals("*")) {
				s.append("<paymentopt>").append(e("type", p[2]));
				for (String m : p[3].split(",")) s.append(e("payment", m));
				s.append("</paymentopt>");
			}
		return xml(s);
	}

	static boolean methodFits(Order o, String type, String payment) {
		for (String[] p : payOpts)
			if ((p[1].equals(o.cur) || p[1].equals("*")) && p[2].equals(type) && Arrays.asList(p[3].split(",")).contains(payment)) return true;
		return false;
	}

	/** PayPal's report (tx = PayPal id) or the web page's (tx "0": paid only if a payment was reported before). */
	static Rep paymentReport(Req q) throws Exception {
		Order o = orders.get(q.v("orderid"));
		if (o == null) return status(fail("Unknown order " + q.v("orderid")), 404);
		User u = users.get(o.uid);
		String h = q.v("hash");
		if (!h.equalsIgnoreCase(sha1(u.name())) && !h.equalsIgnoreCase(sha1(u.cid + o.id))) return status(fail("Payment hash does not match order " + o.id), 403);
		double gross;
		try { gross = Double.parseDouble(q.v("mc_gross")); } catch (NumberFormatException e) { return status(fail("Bad amount " + q.v("mc_gross")), 400); }
		String cur = q.v("mc_currency").toUpperCase();
		// the app reports the local payable or priceusd, in the order's currency or USD (OrderUtils.getPaypalCurrency)
		if (Math.abs(gross - o.pay) >= 0.01 && Math.abs(gross - o.usd) >= 0.01 || !(cur.isEmpty() || cur.equals(o.cur) || cur.equals("USD")))
			return status(fail("Amount " + q.v("mc_gross") + " " + cur + " does not match order " + o.id), 400);
		if (q.v("tx").equals("0") || q.v("tx").isEmpty()) {
			if (!o.status.startsWith("Paid")) return status(fail("No payment received for order " + o.id), 402);
		} else {
			o.status = "Paid (PayPal)";
			o.tx = q.v("tx");
		}
		return xml(e("Result", "Success") + e("orderid", o.id) + e("orderstatus", o.status));
	}

	static Rep html(String title, String body, int code) {
		Rep r = new Rep("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
				+ "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>");
		r.type = "text/html; charset=UTF-8";
		r.code = code;
		return r;
	}

	static Rep webPayPage(Req q) {
		Order o = orders.get(q.v("orderid"));
		if (o == null) return html("Unknown order", "<p>There is no order " + esc(q.v("orderid")) + ".</p>", 404);
		if (o.status.startsWith("Paid")) return html("Order " + o.id, "<p>This order is already paid.</p>", 200);
		if (!methodFits(o, q.v("type"), q.v("payment"))) return html("Order " + o.id, "<p>" + esc(q.v("payment")) + " (" + esc(q.v("type")) + ") is not offered for " + o.cur + ".</p>", 400);
		return html("Order " + o.id, "<p>Amount: " + o.cur + " " + num(o.pay) + "</p><p>Method: " + esc(q.v("payment")) + " (" + esc(q.v("type"))
				+ ")</p><form method=\"post\" action=\"mpayment.php\"><input type=\"hidden\" name=\"orderid\" value=\"" + o.id
				+ "\"><input type=\"hidden\" name=\"payment\" value=\"" + esc(q.v("payment")) + "\"><input type=\"hidden\" name=\"type\" value=\""
				+ esc(q.v("type")) + "\"><button id=\"pay\" type=\"submit\">Pay " + o.cur + " " + num(o.pay) + "</button></form>", 200);
	}

	/** The page's Pay button. A billing stand-in: it takes no payment, so the order stays unpaid and the page leads to a declined response. */
	static Rep webPay(Req q) {
		Order o = orders.get(q.v("orderid"));
		if (o == null) return html("Unknown order", "<p>There is no order " + esc(q.v("orderid")) + ".</p>", 404);
		if (!o.status.startsWith("Paid") && !methodFits(o, q.v("type"), q.v("payment")))
			return html("Order " + o.id, "<p>That payment method is not offered.</p>", 400);
		Rep r = html("Order " + o.id, "<p>Redirecting...</p>", 303);
		r.loc = PAY_HOST + "ipayresponse.php?orderid=" + o.id + "&status=" + (o.status.startsWith("Paid") ? 1 : 0);
		return r;
	}

	static Rep webPayDone(Req q) {
		Order o = orders.get(q.v("orderid"));
		if (o == null) return html("Unknown order", "<p>There is no order " + esc(q.v("orderid")) + ".</p>", 404);
		return html("Order " + o.id, "<p>Status: " + esc(o.status) + "</p><p>Amount: " + o.cur + " " + num(o.pay) + "</p>", 200);
	}

	// ------------------------------------------------------------------ social

	static List<User> followers(User u) {
		List<User> l = new ArrayList<>();
		for (User o : users.values()) if (o.follows.contains(u.id)) l.add(o);
		return l;
	}

	static List<User> friends(User u) {
		List<User> l = new ArrayList<>();
		for (User o : followers(u)) if (u.follows.contains(o.id)) l.add(o);
		return l;
	}

	/** The common Follow block: user u as seen by me. */
	static String followXml(User u, User me) {
		StringBuilder s = new StringBuilder("<Follow>").append(e("fid", u.id)).append(e("customerid", u.cid)).append(e("name", u.name()))
				.append(e("face", face(u))).append(e("email", u.email)).append(e("status", u.phone));
		List<Long> favs = new ArrayList<>(u.favs.keySet());
		Collections.reverse(favs);
		for (Long no : favs.subList(0, Math.min(3, favs.size())))
			s.append("<Product>").append(e("itemno", no)).append(e("picture", products.get(no).pic(0))).append("</Product>");
		return s.append(e("followliked", me != null && me.follows.contains(u.id))).append(e("followingliked", me != null && u.follows.contains(me.id)))
				.append("</Follow>").toString();
	}

	static Rep people(Req q, String name) {
		User me = user(q, "id"), of = name.endsWith("followers.php") || name.endsWith("following.php") ? user(q, "queryid") : me;
		if (me == null || of == null) return err("Unknown user " + (me == null ? q.v("id") : q.v("queryid")));
		List<User> l = new ArrayList<>();
		String count = "Followers";
		switch (name) {
		case "xmlloadfriends.php": l = friends(me); break;
		case "xmlloadfollowers.php": l = followers(of); break;
		case "xmlloadfollowing.php": for (int id : of.follows) l.add(users.get(id)); count = "Following"; break;
		case "xmlloadfollow.php": // suggested: everybody I don't follow yet, most followed first
			for (User u : users.values()) if (u != me && !me.follows.contains(u.id)) l.add(u);
			l.sort((a, b) -> followers(b).size() - followers(a).size());
			break;
		default: // xmlsearchfollow.php: by name, customer id or e-mail
			String s = q.v("query").toLowerCase();
			if (s.isEmpty()) return err("Please enter a name to search for");
			for (User u : users.values())
				if (u != me && (u.name().toLowerCase().contains(s) || u.cid.toLowerCase().contains(s) || u.email.toLowerCase().contains(s))) l.add(u);
		}
		StringBuilder s = new StringBuilder(name.equals("xmlloadfriends.php") ? "" : e(count, l.size()));
		for (User u : l) s.append(followXml(u, me));
		return xml(s);
	}

	static String digits(String s) { return s.replaceAll("\\D", ""); }

	static String tail(String s) { return s.substring(Math.max(0, s.length() - 8)); }

	/** Find friends by phone numbers, e-mails and Facebook ids (customer ids), in any of the shapes ParamsBuilder sends. */
	static Rep matchUsers(Req q) {
		User me = user(q, "id");
		if (me == null) return err("Unknown user " + q.v("id"));
		List<String> phones = q.all("number"), mails = q.all("email"), ids = q.all("userid");
		if (phones.isEmpty()) phones = Arrays.asList(q.v("phoneNumbers").split("[,;\\s]+"));
		if (mails.isEmpty()) mails = Arrays.asList(q.v("emails").split("[,;\\s]+"));
		if (ids.isEmpty()) { // <userids> holding escaped "<user><userid>..</userid>..</user>" text
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("<userid>([^<]*)</userid>").matcher(q.v("userids"));
			while (m.find()) ids.add(m.group(1).replace("&amp;", "&").trim());
		}
		StringBuilder s = new StringBuilder("<MatchUsers>");
		for (User u : users.values()) {
			if (u == me) continue;
			boolean hit = ids.contains(u.cid);
			for (String m : mails) hit |= !m.isEmpty() && m.equalsIgnoreCase(u.email);
			for (String p : phones) hit |= digits(p).length() >= 6 && tail(digits(p)).equals(tail(digits(u.phone))); // +62812.. matches 0812..
			if (hit)
				s.append("<User>").append(e("name", u.name())).append(e("email", u.email)).append(e("contact", u.phone)).append(e("customerid", u.cid))
						.append(e("id", u.id)).append(e("face", face(u))).append(e("followliked", me.follows.contains(u.id))).append("</User>");
		}
		return xml(s.append("</MatchUsers>"));
	}

	static Rep follow(Req q, boolean add) {
		User me = user(q, "id"), u = user(q, "fid");
		if (me == null || u == null) return fail("Unknown user " + (me == null ? q.v("id") : q.v("fid")));
		if (me == u) return fail("You cannot follow yourself");
		if (add ? !me.follows.add(u.id) : !me.follows.remove(u.id)) return fail(add ? "You already follow " + u.name() : "You don't follow " + u.name());
		xmppFriends(me, u);
		return xml(e("Result", "Success") + e("id", me.id));
	}

	static String momentXml(Moment m, boolean withDate) {
		StringBuilder s = new StringBuilder("<Product>");
		if (withDate) s.append(e("date", date(m.time)));
		s.append(e("productid", m.id)).append(e("description", m.desc)).append("<ImageArray>");
		for (String f : m.files) {
			int[] d = uploads.get(f);
			s.append("<Image>").append(e("imageid", f)).append(e("url", MEDIA + "uploads/" + f)).append(e("imagex", d[1])).append(e("imagey", d[2]))
					.append(e("imagestatus", 1)).append("</Image>");
		}
		return s.append("</ImageArray></Product>").toString();
	}

	/** Friends' activity: favourites and moments of the users I follow, and my own, and what they recently viewed, newest first. */
	static Rep feed(Req q) {
		User me = user(q, "id");
		if (me == null) return err("Unknown user " + q.v("id"));
		List<Object[]> ev = new ArrayList<>(); // {time, user, item no or moment}
		for (User u : users.values()) {
			if (u != me && !me.follows.contains(u.id)) continue;
			for (Map.Entry<Long, Long> f : u.favs.entrySet()) ev.add(new Object[] { f.getValue(), u, f.getKey() });
			for (Moment m : moments.values()) if (m.uid == u.id) ev.add(new Object[] { m.time, u, m });
			if (u != me && !u.recents.isEmpty()) ev.add(new Object[] { u.viewedAt, u, new ArrayList<>(u.recents) });
		}
		ev.sort((a, b) -> Long.compare((Long) b[0], (Long) a[0]));
		int total = Math.max(1, (ev.size() + FEED_PAGE - 1) / FEED_PAGE), page = (int) Math.min(total, Math.max(1, lng(q.v("page"))));
		StringBuilder s = new StringBuilder(e("page", page + " of " + total));
		for (Object[] x : ev.subList((page - 1) * FEED_PAGE, Math.min(ev.size(), page * FEED_PAGE))) {
			User u = (User) x[1];
			s.append("<Follow>").append(e("fid", u.id)).append(e("customerid", u.cid)).append(e("name", u.name())).append(e("face", face(u)))
					.append(e("status", u.phone));
			if (x[2] instanceof Moment) s.append("<MomentArray>").append(momentXml((Moment) x[2], true)).append("</MomentArray>");
			else if (x[2] instanceof List) {
				s.append("<RecentArray>").append(e("date", date((Long) x[0])));
				for (Object no : (List<?>) x[2]) s.append("<Product>").append(e("itemno", no)).append(e("picture", products.get(no).pic(0))).append("</Product>");
				s.append("</RecentArray>");
			}
			else s.append("<FavouriteArray>").append(e("date", date((Long) x[0]))).append("<Product>").append(e("itemno", x[2]))
					.append(e("picture", products.get((Long) x[2]).pic(0))).append("</Product></FavouriteArray>");
			s.append("</Follow>");
		}
		return xml(s);
	}

	static Rep momentList(Req q, boolean ofUser) {
		User u = user(q, "id");
		Moment one = moments.get(lng(q.v("productid")));
		if (u == null) return err("Unknown user " + q.v("id"));
		if (!ofUser && one == null) return err("Unknown moment " + q.v("productid"));
		List<Moment> l = new ArrayList<>();
		for (Moment m : moments.values()) if (ofUser ? m.uid == u.id : m == one) l.add(0, m);
		StringBuilder s = new StringBuilder("<ProductArray>");
		for (Moment m : l) s.append(momentXml(m, false));
		return xml(s.append("</ProductArray>"));
	}

	static Rep momentStore(Req q) {
		User u = user(q, "id");
		if (u == null) return fail("Unknown user " + q.v("id"));
		Moment m = new Moment();
		for (String f : q.v("images").split(",")) {
			int[] d = uploads.get(f.trim());
			if (d == null || d[0] != u.id) return fail("No uploaded picture " + f.trim() + " of user " + u.id);
			m.files.add(f.trim());
		}
		m.id = nextMoment++;
		m.uid = u.id;
		m.desc = q.v("description");
		m.time = System.currentTimeMillis();
		moments.put(m.id, m);
		return xml(e("Result", "Success") + e("id", m.id));
	}

	static Rep report(Req q) {
		User u = user(q, "id");
		long id = lng(q.v("productid"));
		if (u == null) return fail("Unknown user " + q.v("id"));
		if (!moments.containsKey(id) && !products.containsKey(id)) return fail("Unknown product " + q.v("productid"));
		if (!q.v("reason").matches("[dsrc]")) return fail("Unknown reason " + q.v("reason"));
		reports.add(date(System.currentTimeMillis()) + " user " + u.id + " reported " + id + " reason " + q.v("reason"));
		System.out.println("report: " + reports.get(reports.size() - 1));
		return xml(e("Result", "Success") + e("id", nextReport++));
	}
}
