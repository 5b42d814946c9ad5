/*
 * Holds the invitation screen's views: game title, tip and elapsed-time labels, both players'
 * heads and nicknames, the question type, the sender's cancel button and the receiver's accept and
 * refuse row. It only looks the views up; GameCallActivity fills them, chooses which buttons show
 * and attaches every click listener.
 */
package com.welledex.activity.gamecall;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welledex.activity.BaseViewHolder;
import com.welledex.feiqu.R;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Description: 处理activity界面元素操作
 */
public class GameCallActivityViewHolder extends BaseViewHolder {

    GameCallActivity activity;
    public LinearLayout root_layout;

    public TextView tv_game_name;
    public TextView tv_tip;
    public TextView tv_time;

    public RoundedImageView iv_my_head;
    public TextView tv_my_nickname;

    public RoundedImageView iv_other_head;
    public TextView tv_other_nickname;

    public TextView tv_question_type;
    public Button bt_cancel;
    public LinearLayout ll_accept_invite;
    public Button bt_refuse;
    public Button bt_accept;

    public GameCallActivityViewHolder(GameCallActivity activity) {
        this.activity = activity;
        initView(activity);
    }

    /**
     * Returns the same layout that GameCallActivity passes directly to setContentView, so both
     * must stay in step if the layout changes.
     */
    public static int getLayoutResID() {
        return R.layout.activity_game_call;
    }

    @Override
    protected void bindViews() {
        root_layout = findViewById(R.id.root_layout);
        tv_game_name = findViewById(R.id.tv_game_name);
        tv_tip = findViewById(R.id.tv_tip);
        tv_time = findViewById(R.id.tv_time);

        iv_my_head = findViewById(R.id.iv_my_head);
        tv_my_nickname = findViewById(R.id.tv_my_nickname);

        iv_other_head = findViewById(R.id.iv_other_head);
        tv_other_nickname = findViewById(R.id.tv_other_nickname);

        tv_question_type = findViewById(R.id.tv_question_type);

        // bt_cancel and ll_accept_invite are alternatives: the activity shows exactly one of them,
        // depending on which side of the invite the user is on.
        bt_cancel = findViewById(R.id.bt_cancel);

        ll_accept_invite = findViewById(R.id.ll_accept_invite);
        bt_refuse = findViewById(R.id.bt_refuse);
        bt_accept = findViewById(R.id.bt_accept);

    }
}
