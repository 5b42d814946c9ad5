package com.welledex.easeui.widget.chatrow;

import android.widget.BaseAdapter;

import com.welledex.easeui.widget.presenter.EaseChatRowPresenter;
import com.hyphenate.chat.EMMessage;

/**
 * 聊天列表的自定义行：类型从1到getCustomChatRowTypeCount()，不是自定义行的消息返回不大于0的类型
 */
public interface EaseCustomChatRowProvider {
    /** 自定义行的种数 */
    int getCustomChatRowTypeCount();

    /** 消息的自定义行类型（1起），不是自定义行返回-1 */
    int getCustomChatRowType(EMMessage message);

    /** 画该消息的presenter，类型大于0时不为null */
    EaseChatRowPresenter getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
}
