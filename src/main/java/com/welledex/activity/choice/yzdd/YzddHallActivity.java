/*
 * Shows the hall screen for the "yzdd" game: it takes a serialized hall result from the launching
 * intent, keeps its user list in the inherited list field, and shows the player's avatar,
 * nickname, score and an online count. The view holder binds the layout and sends back and
 * fast-start clicks to onClick. The adapter draws rows from the same list, and each row's invite
 * button also calls onClick. Pull-to-refresh calls the base class's requestGameHall, and the chat
 * message listener added in onCreate is removed in onDestroy.
 */
package com.welledex.activity.choice.yzdd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.welledex.App;
import com.welledex.activity.choice.BaseChoiceHallActivity;
import com.welledex.api.request.GameHallApiRequest;
import com.welledex.feiqu.R;
import com.hyphenate.chat.EMClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class YzddHallActivity extends BaseChoiceHallActivity {

    /**
     * Launch through this method, because onCreate reads the result back under the same extra key
     * and uses it at once, so the extra must be present.
     */
    public static void open(Activity activity, GameHallApiRequest.Result result) {
        Intent intent = new Intent(activity, YzddHallActivity.class);
        intent.putExtra("ChoiceHallApiRequestResult", result);
        activity.startActivity(intent);
    }

    YzddHallActivityViewHolder activityViewHolder;
    YzddHallUserAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_yzdd_hall);
        GameHallApiRequest.Result result = (GameHallApiRequest.Result) getIntent().getSerializableExtra("ChoiceHallApiRequestResult");
        // The adapter and refreshOnlineNum both read this shared list, so it is set before either
        // of them is created or called.
        list = result.list;
        // The holder is built before the score text and initView, because both use its view
        // fields.
        activityViewHolder = new YzddHallActivityViewHolder(this);
        // The adapter is created before initView, which attaches it to the list view.
        adapter = new YzddHallUserAdapter(this);
        activityViewHolder.tv_yzdd_score.setText("积分：" + result.score);
        initView();

        EMClient.getInstance().chatManager().addMessageListener(emMessageListener);
        // The message what is MSG_REFRESH_AUTO (5000), sent after a 3000 ms delay. onDestroy removes by
        // this same what, so the two values must stay equal.
        myHandler.sendEmptyMessageDelayed(MSG_REFRESH_AUTO, 3000);
    }

    @Override
    protected void onDestroy() {
        // This mirrors the registration in onCreate, so no message callback reaches the activity
        // after it is destroyed.
        EMClient.getInstance().chatManager().removeMessageListener(emMessageListener);
        myHandler.removeMessages(MSG_REFRESH_AUTO);
        super.onDestroy();
    }

    public void initView() {
        // Load-more is turned off, so a pull only refreshes the whole hall.
        activityViewHolder.smart_refresh_layout.setEnableLoadmore(false);
        activityViewHolder.smart_refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                requestGameHall("refresh", false);
            }
        });
        activityViewHolder.list_view.setAdapter(adapter);
        Glide.with(getApplicationContext()).load(App.globalUserInfo.getHead()).into(activityViewHolder.iv_head);
        activityViewHolder.tv_yzdd_nickname.setText("昵称：" + App.globalUserInfo.getNickname());
        refreshOnlineNum();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_invite:
                // The tag is the user id that the adapter puts on each row's invite button.
                showChooseQuestionTypeDialog((String) v.getTag());
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_fast_start:
                requestGameFastBegin();
                break;
        }
    }

    @Override
    public SmartRefreshLayout getSmartRefreshLayout() {
        return activityViewHolder.smart_refresh_layout;
    }

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void refreshOnlineNum() {
        // A null list shows zero online. Otherwise the count is the list size, so a list of 3
        // users shows "当前在线人数：3".
        if (list == null) {
            activityViewHolder.tv_online_num.setText("当前在线人数：0人");
        } else {
            activityViewHolder.tv_online_num.setText("当前在线人数：" + list.size());
        }
    }

    @Override
    public String getGameType() {
        // Identifies this hall as the "yzdd" game type to the shared base class.
        return "yzdd";
    }
}
