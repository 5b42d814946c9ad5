/*
 * Checks the rules under the app's requests and account fields. A local HttpServer records the
 * path, headers and decoded form fields of a request and answers with an HTML page. That lets the
 * tests recompute the appSign header from what was sent, and see a non-JSON reply reported as a
 * server error; an unused port shows the network error. Tests may point Constant.BASE_API_URL
 * elsewhere, and the @After method puts it back and stops the server. The star-sign and age tests
 * call AppUtil directly at each boundary.
 */
package com.welledex;

import android.app.Activity;
import android.widget.EditText;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.welledex.activity.login.LoginActivity;
import com.welledex.api.ApiResponse;
import com.welledex.api.request.CheckRegisterSmsApiRequest;
import com.welledex.feiqu.R;
import com.welledex.util.AppUtil;

import host.Screen;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules logging in and registering rest on: what a request sends and signs, its failures, star sign and age. */
public class AccountRulesTest extends AppTestCase {
	/**
	 * Headers that are signed together with the form fields; appSign is not listed, since it
	 * carries the result.
	 */
	private static final String[] APP_HEADERS = {"appVersionName", "appVersionCode", "appType", "appDeviceId",
			"appChannel", "appDeviceModel", "appDeviceSystem", "appUserToken"};
	private final String gameServer = Constant.BASE_API_URL;
	private HttpServer server;

	@After
	public void backToTheGameServer() {
		Constant.BASE_API_URL = gameServer;
		if (server != null) {
			server.stop(0);
		}
	}

	/** On the login screen, with the app now talking to that server, types a phone and a password and taps login. */
	private Activity tapLogin(String baseUrl) {
		Screen.launch();
		Activity login = await(LoginActivity.class);
		// The URL is switched only after the login screen is up, so the launch itself still uses
		// the usual server.
		Constant.BASE_API_URL = baseUrl;
		((EditText) login.findViewById(R.id.et_phone)).setText("13912345678");
		((EditText) login.findViewById(R.id.et_password)).setText("p@ss word&1");
		login.findViewById(R.id.bt_login).performClick();
		return login;
	}

	/**
	 * TreeMap keeps the keys sorted, which both the toString checks and the signing order rely on.
	 */
	private final Map<String, String> form = new TreeMap<>();
	private Headers headers;
	private String path;

	/** A server of this test's that keeps what a request sends and answers with a page, not JSON; returns its URL. */
	private String captureServer() throws IOException {
		// Port 0 lets the system pick a free port, which is read back on the return line.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			path = exchange.getRequestURI().getPath();
			headers = exchange.getRequestHeaders();
			// The body is URL-encoded form text: it is split on & and then on the first =, so an
			// encoded & or = inside a value does not break the pair.
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
			}
			// Status 200 with an HTML page means the request succeeds on the network, so only JSON
			// parsing can fail.
			byte[] reply = "<html>502 Bad Gateway</html>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** The sign of what the captured request sent: its fields and the app's headers. */
	private String signOfSent() throws Exception {
		// The sign covers the sent fields plus every app header, all sorted by name; entries with
		// empty values are left out, such as the empty appUserToken before login.
		Map<String, String> signed = new TreeMap<>(form);
		for (String name : APP_HEADERS) {
			signed.put(name, headers.getFirst(name));
		}
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> e : signed.entrySet()) {
			if (!e.getValue().isEmpty()) {
				// Values go into the signed text decoded, not URL-encoded, so the password's space
				// and & appear as they are.
				text.append(e.getKey()).append('=').append(e.getValue()).append('&');
			}
		}
		text.append("key=SIGN_KEY_PLACEHOLDER");
		byte[] md5 = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
		// %032X gives uppercase hex padded to 32 digits; BigInteger with signum 1 keeps the digest
		// positive, so a leading zero byte becomes padding.
		return String.format("%032X", new BigInteger(1, md5));
	}

	@Test
	public void requestSendsItsFieldsSignedAndBadJsonIsAServerError() throws Exception {
		tapLogin(captureServer());
		until("the server error toast", () -> toasted("服务器异常"));
		assertTrue(Screen.current() instanceof LoginActivity);
		// The loading dialog must be dismissed on failure too.
		assertFalse("the loading dialog is closed", ShadowDialog.getLatestDialog().isShowing());

		assertEquals("/Api/Login/PhoneLogin", path);
		// Only the two typed fields were sent, and once decoded they match exactly what was typed.
		assertEquals("{password=p@ss word&1, phoneNum=13912345678}", form.toString());
		// With no token before login, the header is still sent, as an empty value, and is
		// therefore left out of the sign.
		assertEquals("", headers.getFirst("appUserToken"));
		assertEquals("android", headers.getFirst("appType"));
		assertEquals(signOfSent(), headers.getFirst("appSign"));
	}

	@Test
	public void fieldLeftNullIsNeitherSentNorSigned() throws Exception {
		// The URL is set directly here; no screen is opened.
		Constant.BASE_API_URL = captureServer();
		CheckRegisterSmsApiRequest request = new CheckRegisterSmsApiRequest();
		// Only the phone is set; the request's other fields stay null and must be absent from both
		// the form and the sign.
		request.setPhoneNum("13912345678");
		request.request(new ApiResponse<CheckRegisterSmsApiRequest.Result>(RuntimeEnvironment.getApplication()) {
			@Override
			public void handleResult(CheckRegisterSmsApiRequest.Result result) {
				// A page body must never reach handleResult; the failure shows up as the error
				// toast instead.
				throw new AssertionError("a page is no result");
			}
		});
		until("the server error toast", () -> toasted("服务器异常"));
		assertEquals("{phoneNum=13912345678}", form.toString());
		assertEquals(signOfSent(), headers.getFirst("appSign"));
	}

	@Test
	public void noServerAsksToCheckTheNetwork() throws IOException {
		int port;
		// Opening and closing a socket on port 0 gives a port that is very likely unused, so the
		// connection is refused.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		tapLogin("http://127.0.0.1:" + port + "/");
		until("the network toast", () -> toasted("请检查网络连接"));
		assertTrue(Screen.current() instanceof LoginActivity);
		assertFalse("the loading dialog is closed", ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void starSignChangesOnEachSignsFirstDay() {
		// Each entry is the first day of a sign; the day before must still give the previous sign,
		// starting with the value held in before for January 19.
		String[] firstDays = {"1-20 水瓶座", "2-19 双鱼座", "3-21 白羊座", "4-20 金牛座", "5-21 双子座", "6-22 巨蟹座",
				"7-23 狮子座", "8-23 处女座", "9-23 天秤座", "10-24 天蝎座", "11-23 射手座", "12-22 摩羯座"};
		String before = "摩羯座";
		for (String firstDay : firstDays) {
			String[] parts = firstDay.split("[- ]");
			int month = Integer.parseInt(parts[0]), day = Integer.parseInt(parts[1]);
			// For 1-20 this checks January 19 against the previous sign; day - 1 never reaches 0,
			// because every first day is 19 or later.
			assertEquals(firstDay, before, AppUtil.getStarSign(month, day - 1));
			assertEquals(firstDay, parts[2], AppUtil.getStarSign(month, day));
			before = parts[2];
		}
		// The sign in before at the start spans the year end, so both December 31 and January 1
		// give it.
		assertEquals("摩羯座", AppUtil.getStarSign(1, 1));
		assertEquals("摩羯座", AppUtil.getStarSign(12, 31));
	}

	@Test
	public void ageGrowsOnTheBirthdayItself() {
		LocalDate today = LocalDate.now();
		// Exactly 20 years before today counts as 20, one day later still 19, and a date in the
		// future gives 0, not a negative age.
		assertEquals(20, AppUtil.getAge(date(today.minusYears(20))));
		assertEquals(19, AppUtil.getAge(date(today.minusYears(20).plusDays(1))));
		assertEquals(0, AppUtil.getAge(date(today.plusDays(1))));
	}

	private static Date date(LocalDate day) {
		// Start of that day in the system zone, the same zone LocalDate.now used to pick today.
		return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
	}
}
