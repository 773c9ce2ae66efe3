package com.jalraro.favechic;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.widget.EditText;

import com.jalraro.favechic.social.xmpp.XMPPService;
import com.jalraro.favechic.util.PrefUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Fresh users made on the backend replacement as other clients would, and the app logged in as one of them. */
public class People {

	public final String id, cid, pw, name;

	private People(String id, String cid, String pw, String name) {
		this.id = id;
		this.cid = cid;
		this.pw = pw;
		this.name = name;
	}

	/** Registers a fresh user; the customer id gets a random suffix, the e-mail and phone derive from it. */
	public static People register(String first) {
		String cid = first.toLowerCase() + (100000 + new Random().nextInt(900000));
		String r = post("xmlregister.php", "<xml><customerid>" + cid + "</customerid><password>pw-" + cid + "</password><firstname>" + first
				+ "</firstname><lastname>" + cid + "</lastname><email>" + cid + "@mail.example</email></xml>");
		return new People(tag(r, "id"), cid, "pw-" + cid, first + " " + cid);
	}

	public void follow(People other) {
		tag(post("xmladdfollow.php", "<xml><id>" + id + "</id><fid>" + other.id + "</fid></xml>"), "Result");
	}

	public void fave(long itemNo) {
		tag(post("xmladdfavourite.php", "<xml><id>" + id + "</id><customerid>" + cid + "</customerid><itemno>" + itemNo + "</itemno></xml>"), "Result");
	}

	/** Views a product, as its detail screen reports it. */
	public void view(long itemNo) {
		tag(post("xmladdview.php", "<xml><id>" + id + "</id><customerid>" + cid + "</customerid><itemno>" + itemNo + "</itemno></xml>"), "Result");
	}

	/** Gives the user a phone number the way the backend learns one: the contact number of an order. */
	public String phone() {
		String phone = "0813" + (10000000 + new Random().nextInt(90000000));
		tag(post("xmlconfirmnew.php", "<xml><id>" + id + "</id><item><itemno>1001</itemno><qty>1</qty></item><currcode>IDR</currcode><code>ID</code>"
				+ "<address1>Jl. Mawar 1</address1><city>Jakarta</city><contact>" + phone + "</contact></xml>"), "orderid");
		return phone;
	}

	/** The backend's list of the users this one follows. */
	public String following() {
		return post("xmlloadfollowing.php", "<Request><id>" + id + "</id><queryid>" + id + "</queryid></Request>");
	}

	/** Stores a moment of one picture as the app does: the picture to xmlimagesupload.php, then its name to xmlimagesstore.php. */
	public String moment(String description) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://media.shop.example/media/xmlimagesupload.php").openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
			try (OutputStream o = c.getOutputStream()) {
				o.write(("--XyZ\r\nContent-Disposition: form-data; name=\"id\"\r\n\r\n" + id + "\r\n--XyZ\r\nContent-Disposition: form-data; "
						+ "name=\"uploaded\"; filename=\"m.png\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				o.write(PICTURE);
				o.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
			}
			String file = tag(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8), "images");
			return tag(post("xmlimagesstore.php", "<Request><id>" + id + "</id><description>" + description + "</description><images>" + file
					+ "</images></Request>"), "id");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** A small picture file (the backend's placeholder PNG). */
	public static final byte[] PICTURE = read("stubs/backend/img/teal.png");

	/**
	 * From the launcher through the login screen into the main screen, as a user on a phone (touch mode).
	 * The chat service stays unbound (Robolectric would hand its connection a null binder): these jobs
	 * don't use chat.
	 */
	public MainActivity logIn() {
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
				new ComponentName(RuntimeEnvironment.getApplication(), XMPPService.class));
		final GettingStartedActivity start = Robolectric.buildActivity(GettingStartedActivity.class).setup().get();
		Wait.until(() -> PrefUtils.getInitValue(start) != null);
		PrefUtils.setIsFirstInstall(start, false);
		start.findViewById(R.id.btnLogin).performClick();
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
		((EditText) login.findViewById(R.id.txtUsername)).setText(cid);
		((EditText) login.findViewById(R.id.txtPassword)).setText(pw);
		login.findViewById(R.id.btnLogin).performClick();
		Wait.until(() -> login.isFinishing() && PrefUtils.getAccount(login) != null);
		return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	static String post(String page, String xml) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://www.shop.example/xbus/" + page).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			try (OutputStream o = c.getOutputStream()) { o.write(xml.getBytes(StandardCharsets.UTF_8)); }
			try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static byte[] read(String path) {
		try {
			return Files.readAllBytes(Paths.get(path));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	static String tag(String xml, String tag) {
		Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
		if (!m.find() || xml.contains("<Error>")) throw new IllegalStateException("backend refused: " + xml);
		return m.group(1);
	}
}
