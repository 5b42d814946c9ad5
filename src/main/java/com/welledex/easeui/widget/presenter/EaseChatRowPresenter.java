/*
 * EaseChatFragment keeps each presenter as its row view's tag, so one instance serves one view and
 * bindView can use what createView stored.
 */
package com.welledex.easeui.widget.presenter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;

/**
 * 聊天列表中一行的画法：createView为新行建View（行被复用时不再调用），bindView把消息显示到该View上
 */
public abstract class EaseChatRowPresenter {
    public abstract View createView(Context context, EMMessage message, int position, BaseAdapter adapter);

    public abstract void bindView(EMMessage message);
}
