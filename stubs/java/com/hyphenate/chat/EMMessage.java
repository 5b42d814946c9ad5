// Stand-in for the chat SDK's EMMessage: a text or command message with string/boolean
// attributes, as sent to and received from the game server stand-in's chat relay.
package com.hyphenate.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.hyphenate.EMCallBack;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage {
    public enum Type { TXT, CMD }

    public enum Direct { SEND, RECEIVE }

    private final Type type;
    private final Direct direct;
    private final String msgId;
    private final String from;
    private final String to;
    private final long msgTime;
    private final EMMessageBody body;
    private volatile boolean unread;
    final Map<String, Object> attributes = Collections.synchronizedMap(new LinkedHashMap<>());
    volatile EMCallBack statusCallback;

    private EMMessage(Type type, Direct direct, String msgId, String from, String to, long msgTime, EMMessageBody body) {
        this.type = type;
        this.direct = direct;
        this.msgId = msgId;
        this.from = from;
        this.to = to;
        this.msgTime = msgTime;
        this.body = body;
    }

    /** A text message from the signed-in user to the user username. */
    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(Type.TXT, Direct.SEND, UUID.randomUUID().toString(), EMClient.getInstance().getCurrentUser(),
                username, System.currentTimeMillis(), new EMTextMessageBody(content));
    }

    /**
     * A message from one of the relay's poll replies for user: {msgId, from, to, type, body, attributes, msgTime}.
     * One that user sent (from another device or by the server for them) counts as sent, read.
     */
    static EMMessage received(JsonObject json, String user) {
        Type type = Type.valueOf(EMClient.text(json, "type"));
        String body = EMClient.text(json, "body");
        String from = EMClient.text(json, "from");
        Direct direct = from.equals(user) ? Direct.SEND : Direct.RECEIVE;
        EMMessage message = new EMMessage(type, direct, EMClient.text(json, "msgId"), from,
                EMClient.text(json, "to"), json.has("msgTime") ? json.get("msgTime").getAsLong() : System.currentTimeMillis(),
                type == Type.CMD ? new EMCmdMessageBody(body) : new EMTextMessageBody(body));
        message.unread = type == Type.TXT && direct == Direct.RECEIVE;
        if (json.has("attributes") && json.get("attributes").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("attributes").entrySet()) {
                JsonElement value = e.getValue();
                if (!value.isJsonPrimitive()) {
                    if (!value.isJsonNull()) {
                        message.attributes.put(e.getKey(), value.toString());
                    }
                    continue;
                }
                JsonPrimitive p = value.getAsJsonPrimitive();
                message.attributes.put(e.getKey(), p.isBoolean() ? p.getAsBoolean() : p.isNumber() ? p.getAsNumber() : p.getAsString());
            }
        }
        return message;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    /** The attribute's value when it is a string, else defaultValue. */
    public String getStringAttribute(String key, String defaultValue) {
        Object value = attributes.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        statusCallback = callback;
    }

    public Type getType() {
        return type;
    }

    public Direct direct() {
        return direct;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public EMMessageBody getBody() {
        return body;
    }

    /** The peer's userId: the receiver of a sent message, the sender of a received one. */
    public String conversationId() {
        return direct == Direct.SEND ? to : from;
    }

    boolean isUnread() {
        return unread;
    }

    void setUnread(boolean unread) {
        this.unread = unread;
    }
}
