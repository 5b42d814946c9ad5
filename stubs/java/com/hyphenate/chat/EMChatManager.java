// Stand-in for the chat SDK's EMChatManager: message listeners, sending through the game server
// stand-in's chat relay, and the signed-in user's conversations, kept in memory per user.
package com.hyphenate.chat;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final EMClient client;
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();
    /** userId of the signed-in user -> (conversation id -> conversation). */
    private final Map<String, Map<String, EMConversation>> conversationsByUser = new ConcurrentHashMap<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** The current user's conversations, keyed by conversation id (the peer's userId). */
    public Map<String, EMConversation> getAllConversations() {
        return conversationsOf(client.getCurrentUser());
    }

    private Map<String, EMConversation> conversationsOf(String user) {
        return conversationsByUser.computeIfAbsent(user == null ? "" : user, k -> new ConcurrentHashMap<>());
    }

    /** The conversation with that id, or null when there is none yet. */
    public EMConversation getConversation(String id) {
        return getAllConversations().get(id);
    }

    private EMConversation conversation(String user, String id) {
        return conversationsOf(user).computeIfAbsent(id, k -> new EMConversation(k, EMConversation.EMConversationType.Chat));
    }

    public int getUnreadMessageCount() {
        int count = 0;
        for (EMConversation conversation : getAllConversations().values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /**
     * Stores a TXT message in its conversation at once, then sends it in the background;
     * the message's status callback (if set) reports the relay's answer.
     */
    public void sendMessage(final EMMessage message) {
        if (message.getType() == EMMessage.Type.TXT) {
            conversation(client.getCurrentUser(), message.conversationId()).add(message);
        }
        client.worker.execute(() -> {
            EMCallBack callBack = message.statusCallback;
            String sess = client.session;
            if (sess == null) {
                if (callBack != null) {
                    callBack.onError(EMError.USER_NOT_LOGIN, "not signed in");
                }
                return;
            }
            JsonObject reply;
            try {
                reply = EMClient.post("chat/send", "session", sess, "to", message.getTo(),
                        "type", message.getType().name(), "body", message.getBody().text(),
                        "attributes", new Gson().toJson(message.attributes), "msgId", message.getMsgId(),
                        "msgTime", String.valueOf(message.getMsgTime()));
            } catch (IOException e) {
                if (callBack != null) {
                    callBack.onError(EMError.NETWORK_ERROR, e.toString());
                }
                return;
            }
            if (callBack == null) {
                return;
            }
            if ("SUCCESS".equals(EMClient.text(reply, "code"))) {
                callBack.onSuccess();
            } else {
                callBack.onError(EMError.GENERAL_ERROR, EMClient.text(reply, "message"));
            }
        });
    }

    /** Called on the polling thread with the relay's messages. CMD messages are not stored. */
    void onReceived(String user, JsonArray messages) {
        List<EMMessage> texts = new ArrayList<>();
        List<EMMessage> cmds = new ArrayList<>();
        for (JsonElement element : messages) {
            EMMessage message = EMMessage.received(element.getAsJsonObject(), user);
            if (message.getType() == EMMessage.Type.CMD) {
                cmds.add(message);
            } else {
                conversation(user, message.conversationId()).add(message);
                texts.add(message);
            }
        }
        for (EMMessageListener listener : listeners) {
            try {
                if (!texts.isEmpty()) {
                    listener.onMessageReceived(texts);
                }
                if (!cmds.isEmpty()) {
                    listener.onCmdMessageReceived(cmds);
                }
            } catch (RuntimeException e) {
                // a failing listener must not stop delivery to the others or end the polling
                e.printStackTrace();
            }
        }
    }
}
