// Stand-in for the chat SDK's EMClient: a small client of the game server stand-in's chat relay
// (POST chat/login, chat/poll, chat/send, chat/logout to System property "chat.server.url").
// Sign-in starts a polling thread that delivers messages to the EMChatManager's listeners.
package com.hyphenate.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the chat relay through HTTP form POSTs made on one daemon worker thread. A successful
 * login stores the user and session, starts a chat-poll thread and notifies connection listeners,
 * and logout clears both fields, which ends that poll loop. Unlike the SDK's client, it needs no
 * init call before use.
 */
public class EMClient {
    private static final EMClient instance = new EMClient();

    /** Runs login, logout and sending one after another, off the caller's thread. */
    final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "chat-worker");
        t.setDaemon(true);
        return t;
    });
    private final EMChatManager chatManager = new EMChatManager(this);
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private volatile String currentUser;
    volatile String session;

    public static EMClient getInstance() {
        return instance;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    /** The signed-in user's id, null when nobody is signed in. */
    public String getCurrentUser() {
        return currentUser;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    /** Any password is accepted: the relay signs in every registered userId. */
    public void login(final String userId, String password, final EMCallBack callBack) {
        worker.execute(() -> {
            if (currentUser != null) {
                callBack.onError(EMError.USER_ALREADY_LOGIN, "User is already login");
                return;
            }
            JsonObject reply;
            try {
                reply = post("chat/login", "userId", userId);
            } catch (IOException e) {
                callBack.onError(EMError.NETWORK_ERROR, e.toString());
                return;
            }
            if (!"SUCCESS".equals(text(reply, "code"))) {
                callBack.onError(EMError.USER_NOT_FOUND, text(reply, "message"));
                return;
            }
            final String sess = text(reply, "session");
            currentUser = userId;
            session = sess;
            Thread poller = new Thread(() -> poll(userId, sess), "chat-poll");
            poller.setDaemon(true);
            poller.start();
            for (EMConnectionListener listener : connectionListeners) {
                listener.onConnected();
            }
            callBack.onSuccess();
        });
    }

    /** Signs out on this device (even when the relay can't be reached), then calls back. */
    public void logout(boolean unbindToken, final EMCallBack callBack) {
        worker.execute(() -> {
            String sess = session;
            session = null;
            currentUser = null;
            if (sess != null) {
                try {
                    post("chat/logout", "session", sess);
                } catch (IOException e) {
                    // the session ends on the relay anyway once a newer login replaces it
                }
            }
            if (callBack != null) {
                callBack.onSuccess();
            }
        });
    }

    /**
     * A relay that can't be reached is retried every second without telling connection listeners,
     * whereas the SDK reports a lost connection through onDisconnected.
     */
    private void poll(String userId, String sess) {
        while (sess.equals(session)) {
            JsonObject reply;
            try {
                reply = post("chat/poll", "session", sess);
            } catch (IOException e) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    return;
                }
                continue;
            }
            if (!sess.equals(session)) {
                return;
            }
            String code = text(reply, "code");
            if ("CONFLICT".equals(code)) {
                session = null;
                for (EMConnectionListener listener : connectionListeners) {
                    listener.onDisconnected(EMError.USER_LOGIN_ANOTHER_DEVICE);
                }
                return;
            }
            if (!"SUCCESS".equals(code)) {
                return;
            }
            if (reply.has("messages")) {
                chatManager.onReceived(userId, reply.getAsJsonArray("messages"));
            }
        }
    }

    static String text(JsonObject json, String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** POSTs form fields (name, value, name, value ...) to the chat relay and parses its JSON reply. */
    static JsonObject post(String path, String... fields) throws IOException {
        String base = System.getProperty("chat.server.url", "http://127.0.0.1:" + System.getProperty("gameserver.port", "8931") + "/");
        HttpURLConnection conn = (HttpURLConnection) new URL(base.endsWith("/") ? base + path : base + "/" + path).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(15000);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
        }
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            if (in == null) {
                throw new IOException("HTTP " + conn.getResponseCode() + " from " + path);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            JsonElement json = JsonParser.parseString(body.toString("UTF-8"));
            if (!json.isJsonObject()) {
                throw new IOException("not a JSON object from " + path);
            }
            return json.getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("bad reply from " + path, e);
        } finally {
            conn.disconnect();
        }
    }
}
