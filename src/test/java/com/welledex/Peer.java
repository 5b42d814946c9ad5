package com.welledex;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;

/**
 * Another user of the game, acting on the stand-in server over HTTP as a second phone would: it registers,
 * calls the API with its token, and chats through the chat relay.
 */
public class Peer {
	private static final AtomicLong PHONES = new AtomicLong(System.currentTimeMillis() % 1_000_000_000L);
	private static final ByteArrayOutputStream console = new ByteArrayOutputStream();

	public final String phone;
	public final String password = "secret123";
	public String userId;
	public String token;
	public String nickname;
	private String session;

	private Peer(String phone) {
		this.phone = phone;
	}

	/** The SMS codes reach the server's console: keep a copy of what it prints. */
	static synchronized void captureSms() {
		if (System.out instanceof Tee) {
			return;
		}
		System.setOut(new Tee(System.out));
	}

	/** A fresh, unused phone number. */
	public static String newPhone() {
		return "1" + String.format("%010d", PHONES.incrementAndGet() % 10_000_000_000L);
	}

	/** The last SMS code the server sent to that phone. */
	public static String smsCode(String phone) {
		Matcher m = Pattern.compile("SMS to " + phone + ": code (\\d+)").matcher(consoleText());
		String code = null;
		while (m.find()) {
			code = m.group(1);
		}
		return code;
	}

	private static synchronized String consoleText() {
		return console.toString(StandardCharsets.UTF_8);
	}

	/** Registers a new user through the register API, then logs it in. */
	public static Peer register(String nickname) {
		Peer peer = new Peer(newPhone());
		peer.nickname = nickname;
		peer.ok("Api/Register/GetRegisterSms", "phoneNum", peer.phone);
		peer.ok("Api/Register/CheckRegisterSms", "phoneNum", peer.phone, "checkCode", smsCode(peer.phone));
		peer.ok("Api/Register/ValidatePassword", "phoneNum", peer.phone, "password", peer.password);
		JsonObject registered = JsonParser.parseString(multipart("Api/Register/Register", null, "headFile",
				"phoneNum", peer.phone, "password", peer.password, "nickname", nickname, "sex", "1",
				"birthday", "1995-06-15", "age", "31", "constellation", "双子座")).getAsJsonObject();
		assertEquals(registered.toString(), "SUCCESS", registered.get("code").getAsString());
		JsonObject login = peer.ok("Api/Login/PhoneLogin", "phoneNum", peer.phone, "password", peer.password);
		peer.userId = login.getAsJsonObject("userInfo").get("userId").getAsString();
		peer.token = login.getAsJsonObject("userInfo").get("userToken").getAsString();
		return peer;
	}

	/** This user's info as the server gives it (what the app saves as its signed-in user). */
	public com.welledex.api.UserInfoBean userInfo() {
		JsonObject info = ok("Api/UserInfo/MyUserInfo").getAsJsonObject("userInfo");
		return com.welledex.util.JsonUtil.fromJson(info.toString(), com.welledex.api.UserInfoBean.class);
	}

	/** Calls the API and expects SUCCESS. */
	public JsonObject ok(String url, String... params) {
		JsonObject reply = call(url, params);
		assertEquals(url + " " + reply, "SUCCESS", reply.get("code").getAsString());
		return reply;
	}

	/** Calls the API with form parameters (name, value, name, value ...) and this user's token. */
	public JsonObject call(String url, String... params) {
		return JsonParser.parseString(post(url, token, params)).getAsJsonObject();
	}

	/** Signs in to chat. */
	public void chatLogin() {
		session = ok("chat/login", "userId", userId).get("session").getAsString();
	}

	/** Sends a text message to a user through the chat relay. */
	public void sendText(String to, String text) {
		JsonObject attributes = new JsonObject();
		attributes.addProperty("userId", userId);
		attributes.addProperty("nickname", nickname);
		attributes.addProperty("head", "");
		ok("chat/send", "session", session, "to", to, "type", "TXT", "body", text, "attributes", attributes.toString(),
				"msgId", UUID.randomUUID().toString(), "msgTime", String.valueOf(System.currentTimeMillis()));
	}

	/** The messages that reached this user's chat within about a second. */
	public List<JsonObject> poll() {
		List<JsonObject> messages = new ArrayList<>();
		JsonArray array = ok("chat/poll", "session", session).getAsJsonArray("messages");
		for (JsonElement e : array) {
			messages.add(e.getAsJsonObject());
		}
		return messages;
	}

	/** Polls until a command with that key_cmd arrives (up to 10 s) and returns its key_data, or null. */
	public JsonObject awaitCmd(String cmd) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (JsonObject m : poll()) {
				JsonObject attributes = m.getAsJsonObject("attributes");
				if (attributes.has("key_cmd") && cmd.equals(attributes.get("key_cmd").getAsString())) {
					return JsonParser.parseString(attributes.get("key_data").getAsString()).getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** Posts the parameters as multipart/form-data with a small picture as the file field. */
	static String multipart(String url, String token, String fileField, String... params) {
		String boundary = "----peer" + UUID.randomUUID();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(body, true, StandardCharsets.UTF_8);
		for (int i = 0; i + 1 < params.length; i += 2) {
			out.print("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + params[i] + "\"\r\n\r\n"
					+ params[i + 1] + "\r\n");
		}
		out.print("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField
				+ "\"; filename=\"head.png\"\r\nContent-Type: image/png\r\n\r\n");
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
		out.print("\r\n--" + boundary + "--\r\n");
		return send(url, token, "multipart/form-data; boundary=" + boundary, body.toByteArray());
	}

	static String post(String url, String token, String... params) {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i + 1 < params.length; i += 2) {
				form.append(form.length() == 0 ? "" : "&").append(params[i]).append('=')
						.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
			}
			return send(url, token, "application/x-www-form-urlencoded", form.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String send(String url, String token, String contentType, byte[] body) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(Constant.BASE_API_URL + url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			connection.setRequestProperty("appUserToken", token == null ? "" : token);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body);
			}
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			try (InputStream reply = in) {
				return new String(reply.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Prints as before and keeps a copy. */
	static class Tee extends PrintStream {
		Tee(PrintStream original) {
			super(new OutputStream() {
				@Override
				public void write(int b) {
					original.write(b);
					synchronized (Peer.class) {
						console.write(b);
					}
				}
			}, true);
		}
	}
}
