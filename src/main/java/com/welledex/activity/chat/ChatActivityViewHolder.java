/*
 * Binds the chat screen's single view, the fl_content frame that ChatActivity fills with its chat
 * fragment, and names the layout the activity sets before building this holder.
 */
package com.welledex.activity.chat;

import android.widget.FrameLayout;

import com.welledex.activity.BaseViewHolder;
import com.welledex.feiqu.R;

public class ChatActivityViewHolder extends BaseViewHolder {
    ChatActivity activity;

    public FrameLayout fl_content;

    public ChatActivityViewHolder(ChatActivity chatActivity) {
        activity = chatActivity;
        initView(chatActivity);
    }

    @Override
    protected void bindViews() {
        fl_content = findViewById(R.id.fl_content);
    }

    public static int getLayoutResID() {
        return R.layout.activity_chat;
    }
}
