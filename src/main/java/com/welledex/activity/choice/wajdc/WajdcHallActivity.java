/*
 * Game hall for the "wajdc" type. open() passes in a GameHallApiRequest.Result, which supplies the
 * user's score and the list of players shown in the list. The list field is shared with the
 * adapter and with refreshOnlineNum, which read it on each call. Pull-to-refresh calls
 * requestGameHall, and an automatic refresh message is queued 3 seconds after creation. The chat
 * listener is added on create and removed on destroy, together with any pending auto refresh.
 */
package com.welledex.activity.choice.wajdc;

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

public class WajdcHallActivity extends BaseChoiceHallActivity {
    WajdcHallActivityViewHolder activityViewHolder;
    WajdcHallUserAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_wajdc_hall);
        // The activity needs the extra written by open(); started any other way, result is null
        // and the next line throws.
        GameHallApiRequest.Result result = (GameHallApiRequest.Result) getIntent().getSerializableExtra("ChoiceHallApiRequestResult");
        list = result.list;
        // The holder is built after setContentView so that its view lookups find the inflated
        // layout.
        activityViewHolder = new WajdcHallActivityViewHolder(this);
        // The adapter must exist before initView, which attaches it to the list view.
        adapter = new WajdcHallUserAdapter(this);
        activityViewHolder.tv_score.setText("积分：" + result.score);
        initView();
        EMClient.getInstance().chatManager().addMessageListener(emMessageListener);
        // MSG_REFRESH_AUTO is removed in onDestroy so it cannot fire after the activity is gone.
        myHandler.sendEmptyMessageDelayed(MSG_REFRESH_AUTO,3000);
    }


    public static void open(Activity activity, GameHallApiRequest.Result result) {
        Intent intent = new Intent(activity, WajdcHallActivity.class);
        intent.putExtra("ChoiceHallApiRequestResult", result);
        activity.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // The listener is removed first so that no cmd message reaches this activity while it is
        // being torn down.
        EMClient.getInstance().chatManager().removeMessageListener(emMessageListener);
        myHandler.removeMessages(MSG_REFRESH_AUTO);
        super.onDestroy();
    }

    public void initView() {
        activityViewHolder.smart_refresh_layout.setEnableLoadmore(false);
        activityViewHolder.smart_refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                requestGameHall("refresh", false);
            }
        });
        activityViewHolder.list_view.setAdapter(adapter);
        // Needs App.globalUserInfo to be set before this screen opens.
        Glide.with(getApplicationContext()).load(App.globalUserInfo.getHead()).into(activityViewHolder.iv_head);
        activityViewHolder.tv_nickname.setText("昵称：" + App.globalUserInfo.getNickname());
        refreshOnlineNum();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_fast_start:
                requestGameFastBegin();
                break;
            case R.id.tv_invite:
                // The tag holds the userId that the adapter stored on the row's invite button.
                String userId = (String) view.getTag();
                showChooseQuestionTypeDialog(userId);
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
        // A null list shows 0; otherwise the size is shown, so 5 players give "当前在线人数：5".
        if (list == null) {
            activityViewHolder.tv_online_num.setText("当前在线人数：0人");
        } else {
            activityViewHolder.tv_online_num.setText("当前在线人数：" + list.size());
        }
    }

    @Override
    public String getGameType() {
        return "wajdc";
    }
}
