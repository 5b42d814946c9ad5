/*
 * Renders a game-over result row from the JSON object in the message's "key_data" attribute.
 * createView inflates the row and keeps its four text views in fields, and bindView fills them on
 * each display. bindView therefore needs createView to have run on the same instance. If the data
 * can't be parsed, the row falls back to the message text.
 */
package com.welledex.easeui.widget.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welledex.feiqu.R;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天中发起的对战结束后的结果消息（key_cmd为cmd_game_over）：游戏名、双方昵称和得分、胜者或平局
 */
public class EaseChatYzddGameOverPresenter extends EaseChatRowPresenter {
    private TextView tv_game_over_name;
    private TextView tv_game_over_inviter;
    private TextView tv_game_over_other;
    private TextView tv_game_over_result;

    @Override
    public View createView(Context context, EMMessage message, int position, BaseAdapter adapter) {
        View view = LayoutInflater.from(context).inflate(R.layout.ease_row_game_over, null);
        tv_game_over_name = view.findViewById(R.id.tv_game_over_name);
        tv_game_over_inviter = view.findViewById(R.id.tv_game_over_inviter);
        tv_game_over_other = view.findViewById(R.id.tv_game_over_other);
        tv_game_over_result = view.findViewById(R.id.tv_game_over_result);
        return view;
    }

    @Override
    public void bindView(EMMessage message) {
        // Taken from a view built in createView, which must already have run.
        Context context = tv_game_over_name.getContext();
        JSONObject data;
        try {
            // Any attribute text that is not a JSON object ends in the catch branch.
            data = new JSONObject(message.getStringAttribute("key_data", ""));
        } catch (JSONException e) {
            // 结果数据不可读时只显示消息文字
            tv_game_over_name.setText(message.getBody() instanceof EMTextMessageBody ? ((EMTextMessageBody) message.getBody()).getMessage() : "");
            // The other fields are cleared because a recycled row could still show an earlier
            // result.
            tv_game_over_inviter.setText("");
            tv_game_over_other.setText("");
            tv_game_over_result.setText("");
            return;
        }
        // optString returns "" for missing keys, so absent fields show blank instead of throwing.
        String inviterNickname = data.optString("inviterNickname");
        String otherNickname = data.optString("otherNickname");
        tv_game_over_name.setText(data.optString("gameTypeName"));
        tv_game_over_inviter.setText(context.getString(R.string.ease_game_over_score, inviterNickname, data.optString("inviterScore")));
        tv_game_over_other.setText(context.getString(R.string.ease_game_over_score, otherNickname, data.optString("otherScore")));
        String winnerUserId = data.optString("winnerUserId");
        // An empty or missing winner id means a draw.
        if (TextUtils.isEmpty(winnerUserId)) {
            tv_game_over_result.setText(R.string.ease_game_over_draw);
        } else {
            // Any winner id other than the inviter's counts as the other player: with winner "u2"
            // and inviter "u1", the other nickname is shown.
            String winner = TextUtils.equals(winnerUserId, data.optString("inviterUserId")) ? inviterNickname : otherNickname;
            tv_game_over_result.setText(context.getString(R.string.ease_game_over_winner, winner));
        }
    }
}
