/*
 * Lists the chat SDK's local conversations, newest last message first, with name, avatar, preview
 * and unread badge. refresh rebuilds the list on resume, when the fragment is shown again, or when
 * called from outside; before the view exists it does nothing. While scanning, it saves the sender
 * of each last message through EaseChatFragment.saveSender, so the rows, which read names and
 * avatars from the local store, can show them.
 */
package com.welledex.easeui.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welledex.activity.BaseViewHolder;
import com.welledex.feiqu.R;
import com.welledex.util.DbOpenHelper;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 当前用户的会话列表：对方名字（备注名优先）、头像、最后一条消息和未读数，最近的在上
 */
public class EaseConversationListFragment extends Fragment {

    public interface EaseConversationListItemClickListener {
        /**
         * Gets the EMConversation of the tapped row.
         */
        void onListItemClicked(EMConversation conversation);
    }

    private EaseConversationListItemClickListener conversationListItemClickListener;
    /**
     * Holds only conversations that have a last message, sorted newest first by refresh.
     */
    private final List<EMConversation> conversations = new ArrayList<>();
    private Context appContext;
    private ConversationAdapter adapter;

    public void setConversationListItemClickListener(EaseConversationListItemClickListener listener) {
        this.conversationListItemClickListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ease_fragment_conversation_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        appContext = getActivity().getApplicationContext();
        ListView lv_conversation = view.findViewById(R.id.lv_conversation);
        // The empty view shows whenever the adapter has no rows.
        lv_conversation.setEmptyView(view.findViewById(R.id.tv_conversation_empty));
        adapter = new ConversationAdapter();
        lv_conversation.setAdapter(adapter);
        lv_conversation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (conversationListItemClickListener != null) {
                    // position indexes conversations directly; there are no header rows.
                    conversationListItemClickListener.onListItemClicked(conversations.get(position));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike the contact list, this refreshes on every resume, even while hidden.
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh();
        }
    }

    /** 重新读取会话，按最后一条消息的时间从新到旧排列 */
    public void refresh() {
        // adapter is null until onViewCreated, so an early external call is ignored.
        if (adapter == null) {
            return;
        }
        conversations.clear();
        // Snapshot of each conversation's last time, so the comparator sees one fixed value per
        // conversation during the sort. Every conversation added below has an entry.
        final Map<EMConversation, Long> lastTimes = new HashMap<>();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            EMMessage lastMessage = conversation.getLastMessage();
            // Conversations with no messages are skipped entirely.
            if (lastMessage != null) {
                EaseChatFragment.saveSender(appContext, lastMessage);
                lastTimes.put(conversation, lastMessage.getMsgTime());
                conversations.add(conversation);
            }
        }
        Collections.sort(conversations, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                // Comparing b to a sorts descending: times 100 and 200 put the 200 conversation
                // first. Collections.sort is stable, so equal times keep their scan order.
                return Long.compare(lastTimes.get(b), lastTimes.get(a));
            }
        });
        adapter.notifyDataSetChanged();
    }

    private class ConversationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowHolder holder;
            if (convertView == null) {
                holder = new RowHolder();
                convertView = holder.createView(parent.getContext(), R.layout.ease_row_conversation);
                convertView.setTag(holder);
            } else {
                holder = (RowHolder) convertView.getTag();
            }
            EMConversation conversation = conversations.get(position);
            // The conversation id is used as the other user's id for the name and avatar lookup.
            String userId = conversation.conversationId();
            DbOpenHelper db = DbOpenHelper.getInstance(appContext);
            String name = db.getName(userId);
            // Falls back to the raw id when the store has no name.
            holder.tv_nickname.setText(TextUtils.isEmpty(name) ? userId : name);
            Glide.with(appContext).load(db.getHead(userId)).placeholder(R.drawable.img_default_head).into(holder.iv_head);
            EMMessage lastMessage = conversation.getLastMessage();
            holder.tv_content.setText(lastMessage != null ? EaseChatFragment.getText(lastMessage) : "");
            int unread = conversation.getUnreadMsgCount();
            holder.tv_unread_num.setText(String.valueOf(unread));
            // The count drops to zero once the chat screen marks all messages read, and the badge
            // then hides.
            holder.tv_unread_num.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }

    private static class RowHolder extends BaseViewHolder {
        ImageView iv_head;
        TextView tv_nickname;
        TextView tv_content;
        TextView tv_unread_num;

        @Override
        protected void bindViews() {
            iv_head = findViewById(R.id.iv_head);
            tv_nickname = findViewById(R.id.tv_nickname);
            tv_content = findViewById(R.id.tv_content);
            tv_unread_num = findViewById(R.id.tv_unread_num);
        }
    }
}
