/*
 * Binds the self layout's avatar, three text views and six rows. It makes the owning SelfFragment
 * the click listener for only four of them: settings, detail, photo and the edit text.
 */
package com.welledex.activity.main.fragment.self;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.welledex.activity.BaseViewHolder;
import com.welledex.feiqu.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class SelfFragmentViewHolder extends BaseViewHolder {
    public RoundedImageView iv_head;
    public TextView tv_edit,tv_nickname,tv_sign;
    public LinearLayout ll_my_state, ll_friend_state, ll_other_browse, ll_set,ll_my_photo,ll_my_detail;
    /**
     * Assigned before initView, because bindViews passes it to setOnClickListener.
     */
    SelfFragment fragment;

    public SelfFragmentViewHolder(SelfFragment selfFragment) {
        fragment = selfFragment;
        initView(selfFragment);
    }

    @Override
    protected void bindViews() {
        iv_head=findViewById(R.id.iv_head);

        tv_nickname=findViewById(R.id.tv_nickname);
        tv_sign=findViewById(R.id.tv_sign);
        tv_edit=findViewById(R.id.tv_edit);

        ll_my_state = findViewById(R.id.ll_my_state);
        ll_friend_state = findViewById(R.id.ll_friend_state);
        ll_my_photo = findViewById(R.id.ll_my_photo);
        ll_my_detail = findViewById(R.id.ll_my_detail);
        ll_other_browse = findViewById(R.id.ll_other_browse);
        ll_set = findViewById(R.id.ll_set);

        // ll_my_state, ll_friend_state and ll_other_browse are bound but get no listener here; the
        // fragment's onClick handles exactly the four ids wired below.
        ll_set.setOnClickListener(fragment);
        ll_my_detail.setOnClickListener(fragment);
        ll_my_photo.setOnClickListener(fragment);
        tv_edit.setOnClickListener(fragment);
    }

    public static int getLayoutResID() {
        return R.layout.fragment_self;
    }
}
