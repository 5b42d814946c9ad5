/*
 * Shows the signed-in user's avatar, nickname and signature from the shared App.globalUserInfo,
 * and opens the settings, profile editing, detail and photo screens from its rows. The same three
 * fields are filled when the activity is created, again on every onResume, and after a matching
 * activity result. Changes made to the shared user info therefore reach this screen.
 */
package com.welledex.activity.main.fragment.self;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.welledex.App;
import com.welledex.activity.BaseFragment;
import com.welledex.activity.photo.PhotoActivity;
import com.welledex.activity.set.SetActivity;
import com.welledex.activity.userdetail.UserDetailActivity;
import com.welledex.activity.useredit.UserEditActivity;
import com.welledex.feiqu.R;

public class SelfFragment extends BaseFragment {
    SelfFragmentViewHolder fragmentViewHolder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(SelfFragmentViewHolder.getLayoutResID(), container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentViewHolder = new SelfFragmentViewHolder(this);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats what initView did, so values changed while another screen was on top are shown
        // on return.
        Glide.with(getApplicationContext()).load(App.globalUserInfo.getHead()).into(fragmentViewHolder.iv_head);
        fragmentViewHolder.tv_nickname.setText(App.globalUserInfo.getNickname());
        // An empty or null signature falls back to a placeholder prompt rather than a blank line.
        fragmentViewHolder.tv_sign.setText(!TextUtils.isEmpty(App.globalUserInfo.getSign()) ? App.globalUserInfo.getSign() : "个性签名");
    }

    private void initView() {
        Glide.with(getApplicationContext()).load(App.globalUserInfo.getHead()).into(fragmentViewHolder.iv_head);
        fragmentViewHolder.tv_nickname.setText(App.globalUserInfo.getNickname());
        fragmentViewHolder.tv_sign.setText(!TextUtils.isEmpty(App.globalUserInfo.getSign()) ? App.globalUserInfo.getSign() : "个性签名");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 with result code 101 triggers a refresh; any other pair is
        // ignored.
        if (requestCode == 100 && resultCode == 101) {
            Glide.with(getApplicationContext()).load(App.globalUserInfo.getHead()).into(fragmentViewHolder.iv_head);
            fragmentViewHolder.tv_nickname.setText(App.globalUserInfo.getNickname());
            // Unlike the other two refreshes, the signature is set here without the placeholder
            // fallback.
            fragmentViewHolder.tv_sign.setText(App.globalUserInfo.getSign());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_set:
                SetActivity.open(getActivity());
                break;
            case R.id.tv_edit:
                UserEditActivity.open(getActivity());
                break;
            case R.id.ll_my_detail:
                // The detail screen is opened for the current user's own id.
                UserDetailActivity.open(getActivity(),App.globalUserInfo.getUserId());
                break;
            case R.id.ll_my_photo:
                PhotoActivity.open(getActivity());
                break;
        }
    }
}
