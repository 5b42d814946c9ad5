/*
 * Shows the game hall for the "zhsc" game type: the player's own head, nickname and score above a
 * pull-to-refresh list of users who can be invited. It is opened with a GameHallApiRequest.Result
 * passed as a serializable extra, and that result's list becomes the inherited list that
 * ZhscHallUserAdapter reads. Pull-to-refresh, quick-start and invite taps hand off to methods
 * inherited from BaseChoiceHallActivity. A chat message listener and a delayed auto-refresh
 * message exist only between onCreate and onDestroy.
 */
package com.welledex.activity.choice.zhsc;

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

public class ZhscHallActivity extends BaseChoiceHallActivity {
    ZhscHallActivityViewHolder activityViewHolder;
    ZhscHallUserAdapter adapter;

    /**
     * The extra key must match the one onCreate reads back with getSerializableExtra.
     */
    public static void open(Activity activity, GameHallApiRequest.Result result) {
        Intent intent = new Intent(activity, ZhscHallActivity.class);
        intent.putExtra("ChoiceHallApiRequestResult", result);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ZhscHallActivityViewHolder.getLayoutResID());
        GameHallApiRequest.Result result = (GameHallApiRequest.Result) getIntent().getSerializableExtra("ChoiceHallApiRequestResult");
        // list is set before the adapter is built and attached in initView, so the first getCount
        // already sees the passed users.
        list = result.list;
        activityViewHolder = new ZhscHallActivityViewHolder(this);
        adapter = new ZhscHallUserAdapter(this);
        activityViewHolder.tv_score.setText("积分：" + result.score);
        initView();

        // The message listener added here is removed in onDestroy. MSG_REFRESH_AUTO is posted after 3
        // * 1000 ms, which is 3 s. onDestroy also removes it so it cannot fire after the activity
        // is gone.
        EMClient.getInstance().chatManager().addMessageListener(emMessageListener);
        myHandler.sendEmptyMessageDelayed(MSG_REFRESH_AUTO, 3 * 1000);
    }

    @Override
    protected void onDestroy() {
        EMClient.getInstance().chatManager().removeMessageListener(emMessageListener);
        myHandler.removeMessages(MSG_REFRESH_AUTO);
        super.onDestroy();
    }

    public void initView() {
        // Load-more is turned off, so pull-down is the only refresh gesture, and it re-requests
        // the hall with "refresh".
        activityViewHolder.smart_refresh_layout.setEnableLoadmore(false);
        activityViewHolder.smart_refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                ZhscHallActivity.this.requestGameHall("refresh", false);
            }
        });
        activityViewHolder.list_view.setAdapter(adapter);

        Glide.with(getApplicationContext())
                .load(App.globalUserInfo.getHead())
                .into(activityViewHolder.iv_head);
        activityViewHolder.tv_nickname.setText("昵称：" + App.globalUserInfo.getNickname());

        refreshOnlineNum();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_fast_start) {
            requestGameFastBegin();
        } else if (id == R.id.tv_invite) {
            // The tag is the invitee's userId, which ZhscHallUserAdapter.getView sets on each
            // row's invite button; it is cast to String here.
            showChooseQuestionTypeDialog((String) v.getTag());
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
    public String getGameType() {
        return "zhsc";
    }

    @Override
    public void refreshOnlineNum() {
    }

}
