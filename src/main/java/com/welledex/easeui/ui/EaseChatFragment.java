/*
 * Shows one conversation's messages from the chat SDK, sends text, and sends each click either to
 * an optional EaseChatFragmentHelper or to default actions on ChatActivity. onViewCreated reads
 * the arguments and wires the views. onResume registers messageListener and reloads the list, and
 * onPause unregisters it. The listener runs on the chat thread: it saves sender profiles and, when
 * a message belongs to this chat, posts a reload to the main thread. MessageAdapter draws rows
 * from the shared messages list and hands messages claimed by the custom provider to their
 * presenters.
 */
package com.welledex.easeui.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welledex.DbConstant;
import com.welledex.EaseHelper;
import com.welledex.activity.BaseViewHolder;
import com.welledex.activity.chat.ChatActivity;
import com.welledex.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.welledex.easeui.widget.presenter.EaseChatRowPresenter;
import com.welledex.feiqu.R;
import com.welledex.util.DbOpenHelper;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * 和参数"userId"指定的用户单聊：消息列表、发送文字、邀请对战和加好友。
 * 参数"chatType"：不传为单聊，2群聊，3聊天室（只有单聊显示对战和加好友）。
 */
public class EaseChatFragment extends Fragment implements View.OnClickListener {

    /** 页面定制：消息属性、自定义行、各处点击 */
    public interface EaseChatFragmentHelper {
        /** 发送前给消息设置扩展属性 */
        void onSetMessageAttributes(EMMessage message);

        /** 点击标题 */
        void onEnterToChatDetails();

        /**
         * Receives the sender id (getFrom) of the row whose avatar was tapped.
         */
        void onAvatarClick(String username);

        /**
         * The adapter consumes the long press after this call, whatever the helper does.
         */
        void onAvatarLongClick(String username);

        /** 返回true表示已处理 */
        boolean onMessageBubbleClick(EMMessage message);

        /**
         * The list consumes the long press after this call, so no item click follows.
         */
        void onMessageBubbleLongClick(EMMessage message);

        /** 点击底部菜单（对战、加好友），返回true表示已处理，不再执行默认操作 */
        boolean onExtendMenuItemClick(int itemId, View view);

        /**
         * Read only once, in onViewCreated. A null provider leaves only the plain sent and
         * received rows.
         */
        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }

    /**
     * Default when the "chatType" argument is absent, and the only value that shows the bottom
     * menu.
     */
    private static final int CHAT_TYPE_SINGLE = 1;
    /**
     * Built-in view types. Custom row types are numbered above TYPE_RECEIVE, so they never collide
     * with these two.
     */
    private static final int TYPE_SEND = 0;
    private static final int TYPE_RECEIVE = 1;

    /**
     * May stay null. Every call site checks it first and then falls back to defaults or does
     * nothing.
     */
    private EaseChatFragmentHelper chatFragmentHelper;
    private EaseCustomChatRowProvider customChatRowProvider;
    /**
     * The "userId" argument. It is both the key for looking up the conversation and the recipient
     * of sent messages.
     */
    private String toChatUsername;
    private Context appContext;
    /**
     * Read by the adapter and the click listeners and rebuilt by refreshMessages. The chat-thread
     * listener never touches it directly; it posts to handler instead.
     */
    private final List<EMMessage> messages = new ArrayList<>();
    /**
     * Bound to the main looper so that listener callbacks can reach the adapter on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ListView lv_message;
    private EditText et_message;
    private MessageAdapter adapter;

    /**
     * Must be called before onViewCreated, because the custom row provider is taken from the
     * helper only there.
     */
    public void setChatFragmentHelper(EaseChatFragmentHelper chatFragmentHelper) {
        this.chatFragmentHelper = chatFragmentHelper;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ease_fragment_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() must be non-null and should carry "userId"; a missing bundle throws here.
        appContext = getActivity().getApplicationContext();
        toChatUsername = getArguments().getString("userId");
        int chatType = getArguments().getInt("chatType", CHAT_TYPE_SINGLE);
        if (chatFragmentHelper != null) {
            // Asked once. Rows drawn later keep using this provider even if the helper changes.
            customChatRowProvider = chatFragmentHelper.onSetCustomChatRowProvider();
        }
        String name = DbOpenHelper.getInstance(appContext).getName(toChatUsername);
        TextView tv_chat_title = view.findViewById(R.id.tv_chat_title);
        // Prefers the locally stored name and falls back to the raw id when none is saved.
        tv_chat_title.setText(TextUtils.isEmpty(name) ? toChatUsername : name);
        tv_chat_title.setOnClickListener(this);
        view.findViewById(R.id.iv_chat_back).setOnClickListener(this);
        view.findViewById(R.id.bt_send).setOnClickListener(this);
        view.findViewById(R.id.tv_game_yzdd).setOnClickListener(this);
        view.findViewById(R.id.tv_game_zhsc).setOnClickListener(this);
        view.findViewById(R.id.tv_game_wajdc).setOnClickListener(this);
        view.findViewById(R.id.tv_friend_invite).setOnClickListener(this);
        view.findViewById(R.id.ll_chat_menu).setVisibility(chatType == CHAT_TYPE_SINGLE ? View.VISIBLE : View.GONE);
        et_message = view.findViewById(R.id.et_message);
        lv_message = view.findViewById(R.id.lv_message);
        // The adapter has to exist before onResume, which calls refreshMessages, which uses it.
        adapter = new MessageAdapter();
        lv_message.setAdapter(adapter);
        lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (chatFragmentHelper != null) {
                    // position indexes messages directly, because the list has no header rows.
                    chatFragmentHelper.onMessageBubbleClick(messages.get(position));
                }
            }
        });
        lv_message.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onMessageBubbleLongClick(messages.get(position));
                }
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // 聊天页在前台时不发新消息通知
        EaseHelper.getInstance().pushActivity(getActivity());
        // Registered only while resumed, paired with the removal in onPause, so callbacks stop
        // while the screen is paused.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        // Picks up anything that arrived while the listener was detached.
        refreshMessages();
    }

    @Override
    public void onPause() {
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        super.onPause();
    }

    @Override
    public void onStop() {
        // Pairs with the pushActivity call in onResume.
        EaseHelper.getInstance().popActivity(getActivity());
        super.onStop();
    }

    /** 重新读取会话的消息并标为已读，滚到最后一条 */
    private void refreshMessages() {
        // Rebuilds the whole list from the conversation rather than patching it. Old items go even
        // when the conversation is missing.
        messages.clear();
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
        // No conversation yet, as with a first chat, leaves the list empty.
        if (conversation != null) {
            // Clears the unread count that EaseConversationListFragment shows for this chat.
            conversation.markAllMessagesAsRead();
            messages.addAll(conversation.getAllMessages());
        }
        adapter.notifyDataSetChanged();
        lv_message.setSelection(adapter.getCount() - 1);
    }

    private void sendTextMessage() {
        String text = et_message.getText().toString();
        // Whitespace-only input is dropped. Any other text is sent exactly as typed, spaces
        // included.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        EMMessage message = EMMessage.createTxtSendMessage(text, toChatUsername);
        if (chatFragmentHelper != null) {
            // Runs before sendMessage so that the extension attributes travel with the message.
            chatFragmentHelper.onSetMessageAttributes(message);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        et_message.setText("");
        refreshMessages();
    }

    @Override
    public void onClick(View v) {
        // Fixed controls are handled here and return early. Every other id falls through to the
        // bottom menu handling.
        switch (v.getId()) {
            case R.id.iv_chat_back:
                getActivity().finish();
                return;
            case R.id.tv_chat_title:
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onEnterToChatDetails();
                }
                return;
            case R.id.bt_send:
                sendTextMessage();
                return;
        }
        // 底部菜单：页面未处理时执行默认操作
        if (chatFragmentHelper != null && chatFragmentHelper.onExtendMenuItemClick(v.getId(), v)) {
            return;
        }
        // The defaults need the host to be ChatActivity; any other host throws ClassCastException
        // here.
        ChatActivity chatActivity = (ChatActivity) getActivity();
        switch (v.getId()) {
            case R.id.tv_game_yzdd:
                chatActivity.showChooseQuestionTypeDialog(toChatUsername, DbConstant.Common_GameTypeCode.yzdd.name());
                break;
            case R.id.tv_game_zhsc:
                chatActivity.showChooseQuestionTypeDialog(toChatUsername, DbConstant.Common_GameTypeCode.zhsc.name());
                break;
            case R.id.tv_game_wajdc:
                chatActivity.showChooseQuestionTypeDialog(toChatUsername, DbConstant.Common_GameTypeCode.wajdc.name());
                break;
            case R.id.tv_friend_invite:
                chatActivity.requestFriendInvite(toChatUsername);
                break;
        }
    }

    /** 收到的消息带有发送者的userId、nickname、head属性，存到本地供显示名字和头像 */
    static void saveSender(Context context, EMMessage message) {
        // A missing attribute gives "", and the check below then skips saving.
        String userId = message.getStringAttribute("userId", "");
        // Only received messages are stored, so the user's own outgoing messages never overwrite a
        // profile.
        if (message.direct() == EMMessage.Direct.RECEIVE && !TextUtils.isEmpty(userId)) {
            DbOpenHelper.getInstance(context).addOrUpdateUser(userId, message.getStringAttribute("nickname", ""), message.getStringAttribute("head", ""));
        }
    }

    /**
     * Non-text bodies yield "", so rows and previews show an empty line instead of failing.
     */
    static String getText(EMMessage message) {
        return message.getBody() instanceof EMTextMessageBody ? ((EMTextMessageBody) message.getBody()).getMessage() : "";
    }

    /** 在聊天线程上回调 */
    private final EMMessageListener messageListener = new EMMessageListener() {
        // Saves the sender of every message in the batch, whatever its conversation, but refreshes
        // at most once: a batch of three with one match from this chat posts one reload.
        @Override
        public void onMessageReceived(List<EMMessage> list) {
            boolean fromThisChat = false;
            for (EMMessage message : list) {
                saveSender(appContext, message);
                if (TextUtils.equals(message.conversationId(), toChatUsername)) {
                    fromThisChat = true;
                }
            }
            if (fromThisChat) {
                // refreshMessages touches the adapter and the ListView, so it is posted to the
                // main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The posted task may run after onPause; skipping it then leaves the
                        // reload to the next onResume.
                        if (isResumed()) {
                            refreshMessages();
                        }
                    }
                });
            }
        }

        // Command, read, delivery, recall and change events don't update this screen.
        @Override
        public void onCmdMessageReceived(List<EMMessage> list) {
        }

        @Override
        public void onMessageRead(List<EMMessage> list) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> list) {
        }

        @Override
        public void onMessageRecalled(List<EMMessage> list) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    /** 发出的消息在右，收到的在左；自定义行由customChatRowProvider的presenter画 */
    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two built-in types plus one per custom type. With three custom types the count is 5,
            // and valid types run from 0 to 4.
            return 2 + (customChatRowProvider != null ? customChatRowProvider.getCustomChatRowTypeCount() : 0);
        }

        @Override
        public int getItemViewType(int position) {
            EMMessage message = messages.get(position);
            if (customChatRowProvider != null) {
                int customType = customChatRowProvider.getCustomChatRowType(message);
                // Custom types 1..n map to 2..n+1, so with three custom types they become 2, 3 and
                // 4. Zero or negative means the message is not custom and goes by direction.
                if (customType > 0) {
                    return TYPE_RECEIVE + customType;
                }
            }
            return message.direct() == EMMessage.Direct.SEND ? TYPE_SEND : TYPE_RECEIVE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EMMessage message = messages.get(position);
            int type = getItemViewType(position);
            // Any type above TYPE_RECEIVE is custom. ListView only recycles a view into the same
            // type, so a reused view's tag is a presenter of the matching kind.
            if (type > TYPE_RECEIVE) {
                if (convertView == null) {
                    // The provider has to return a non-null presenter for every type above zero,
                    // or this line throws.
                    EaseChatRowPresenter presenter = customChatRowProvider.getCustomChatRow(message, position, this);
                    convertView = presenter.createView(parent.getContext(), message, position, this);
                    convertView.setTag(presenter);
                }
                ((EaseChatRowPresenter) convertView.getTag()).bindView(message);
                return convertView;
            }
            RowHolder holder;
            if (convertView == null) {
                holder = new RowHolder();
                // One holder class serves both directions; only the inflated layout differs.
                convertView = holder.createView(parent.getContext(), type == TYPE_SEND ? R.layout.ease_row_sent_message : R.layout.ease_row_received_message);
                convertView.setTag(holder);
            } else {
                holder = (RowHolder) convertView.getTag();
            }
            // Final because the avatar listeners below capture it.
            final String from = message.getFrom();
            DbOpenHelper db = DbOpenHelper.getInstance(appContext);
            String name = db.getName(from);
            holder.tv_nickname.setText(TextUtils.isEmpty(name) ? from : name);
            Glide.with(appContext).load(db.getHead(from)).placeholder(R.drawable.img_default_head).into(holder.iv_head);
            holder.tv_content.setText(getText(message));
            // The listeners are replaced on each bind so that a recycled row reports its current
            // sender, not the sender it was built for.
            holder.iv_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatFragmentHelper != null) {
                        chatFragmentHelper.onAvatarClick(from);
                    }
                }
            });
            holder.iv_head.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (chatFragmentHelper != null) {
                        chatFragmentHelper.onAvatarLongClick(from);
                    }
                    return true;
                }
            });
            return convertView;
        }
    }

    private static class RowHolder extends BaseViewHolder {
        ImageView iv_head;
        TextView tv_nickname;
        TextView tv_content;

        @Override
        protected void bindViews() {
            iv_head = findViewById(R.id.iv_head);
            tv_nickname = findViewById(R.id.tv_nickname);
            tv_content = findViewById(R.id.tv_content);
        }
    }
}
