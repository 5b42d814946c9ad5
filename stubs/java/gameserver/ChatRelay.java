// Stand-in for the app's game server: the chat relay behind the chat SDK stand-in (chat/login,
// chat/logout, chat/send, chat/poll) and push(...), through which the game logic sends its commands.
// Messages wait in a queue per userId until a session of that user polls them.
package gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static gameserver.GameServer.fail;
import static gameserver.GameServer.ok;
import static gameserver.GameServer.route;

public final class ChatRelay {

    private static final long POLL_WAIT_MS = 1000;

    /** session id -> {userId, state: live / replaced / ended} */
    private static final Map<String, String[]> SESSIONS = new HashMap<>();
    /** userId -> its live session id */
    private static final Map<String, String> LIVE = new HashMap<>();
    private static final Map<String, List<JsonObject>> QUEUES = new HashMap<>();

    private ChatRelay() {
    }

    /**
     * Queues a message from one user to another, e.g. a game command (type "CMD", body = the command).
     * A text message sent this way on a user's behalf also reaches that user's own chat, as the sender's copy.
     */
    public static void push(String from, String to, String type, String body, Map<String, Object> attributes) {
        JsonObject message = new JsonObject();
        message.addProperty("msgId", UUID.randomUUID().toString());
        message.addProperty("from", from);
        message.addProperty("to", to);
        message.addProperty("type", type);
        message.addProperty("body", body);
        message.add("attributes", attributes == null ? new JsonObject() : GameServer.GSON.toJsonTree(attributes));
        message.addProperty("msgTime", System.currentTimeMillis());
        enqueue(to, message);
        if ("TXT".equals(type)) {
            enqueue(from, message);
        }
    }

    private static synchronized void enqueue(String userId, JsonObject message) {
        QUEUES.computeIfAbsent(userId, k -> new ArrayList<>()).add(message);
        ChatRelay.class.notifyAll();
    }

    static void install() {
        route("chat/login", req -> {
            String userId = req.get("userId");
            if (!Users.exists(userId)) {
                return fail("用户不存在");
            }
            String session = UUID.randomUUID().toString().replace("-", "");
            synchronized (ChatRelay.class) {
                String old = LIVE.put(userId, session);
                if (old != null) {
                    SESSIONS.get(old)[1] = "replaced";
                }
                SESSIONS.put(session, new String[]{userId, "live"});
                ChatRelay.class.notifyAll();
            }
            Map<String, Object> reply = ok("成功");
            reply.put("session", session);
            return reply;
        });
        route("chat/logout", req -> {
            synchronized (ChatRelay.class) {
                String[] session = SESSIONS.get(req.get("session"));
                if (session != null) {
                    if ("live".equals(session[1])) {
                        LIVE.remove(session[0]);
                    }
                    session[1] = "ended";
                    ChatRelay.class.notifyAll();
                }
            }
            return ok("成功");
        });
        route("chat/send", req -> {
            String from;
            synchronized (ChatRelay.class) {
                String[] session = SESSIONS.get(req.get("session"));
                if (session == null || !"live".equals(session[1])) {
                    return fail("未登录");
                }
                from = session[0];
            }
            String to = req.get("to"), type = req.get("type");
            if (!Users.exists(to)) {
                return fail("对方不存在");
            }
            if (!"TXT".equals(type) && !"CMD".equals(type)) {
                return fail("不支持的消息类型");
            }
            JsonElement attributes;
            try {
                attributes = req.get("attributes").isEmpty() ? new JsonObject() : JsonParser.parseString(req.get("attributes"));
            } catch (RuntimeException e) {
                attributes = null;
            }
            if (attributes == null || !attributes.isJsonObject()) {
                return fail("attributes 不是 JSON 对象");
            }
            JsonObject message = new JsonObject();
            message.addProperty("msgId", req.get("msgId").isEmpty() ? UUID.randomUUID().toString() : req.get("msgId"));
            message.addProperty("from", from);
            message.addProperty("to", to);
            message.addProperty("type", type);
            message.addProperty("body", req.params.getOrDefault("body", ""));
            message.add("attributes", attributes);
            message.addProperty("msgTime", req.get("msgTime").matches("\\d+") ? Long.parseLong(req.get("msgTime")) : System.currentTimeMillis());
            enqueue(to, message);
            return ok("成功");
        });
        route("chat/poll", req -> {
            long deadline = System.currentTimeMillis() + POLL_WAIT_MS;
            synchronized (ChatRelay.class) {
                while (true) {
                    String[] session = SESSIONS.get(req.get("session"));
                    if (session == null || "ended".equals(session[1])) {
                        return fail("未登录");
                    }
                    if ("replaced".equals(session[1])) {
                        Map<String, Object> reply = new HashMap<>();
                        reply.put("code", "CONFLICT");
                        reply.put("message", "账号已在其他设备登录");
                        return reply;
                    }
                    List<JsonObject> queue = QUEUES.remove(session[0]);
                    long left = deadline - System.currentTimeMillis();
                    if (queue != null || left <= 0) {
                        JsonArray messages = new JsonArray();
                        if (queue != null) {
                            queue.forEach(messages::add);
                        }
                        Map<String, Object> reply = ok("成功");
                        reply.put("messages", messages);
                        return reply;
                    }
                    ChatRelay.class.wait(left);
                }
            }
        });
    }
}
