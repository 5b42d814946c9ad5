package com.welledex.activity.main;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welledex.activity.BaseViewHolder;
import com.welledex.feiqu.R;

/**
 * Holds the bottom tab bar. Tab index 0..4 is message, friend, home, find, self, matching
 * MainActivity's fragment order.
 */
public class MainActivityViewHolder extends BaseViewHolder {
    public FrameLayout fl_content;

    public LinearLayout ll_menu_message,ll_menu_friend,ll_menu_home,ll_menu_find,ll_menu_self;
    public ImageView iv_menu_message,iv_menu_friend,iv_menu_home,iv_menu_find,iv_menu_self;
    public TextView tv_menu_message,tv_menu_friend,tv_menu_home,tv_menu_find,tv_menu_self;
    public TextView tv_un_read_num,tv_new_friend_num;

    MainActivity activity;
    /**
     * activity is assigned first because bindViews hands it to every tab as the click listener.
     */
    public MainActivityViewHolder(MainActivity activity) {
        this.activity = activity;
        initView(activity);
    }

    @Override
    protected void bindViews() {
        fl_content = findViewById(R.id.fl_content);

        ll_menu_message = findViewById(R.id.ll_menu_message);
        iv_menu_message = findViewById(R.id.iv_menu_message);
        // The unread message badge sits in the message tab. The new friend badge is bound
        // separately below.
        tv_un_read_num = findViewById(R.id.tv_un_read_num);
        tv_menu_message = findViewById(R.id.tv_menu_message);

        ll_menu_friend = findViewById(R.id.ll_menu_friend);
        iv_menu_friend = findViewById(R.id.iv_menu_friend);
        tv_menu_friend = findViewById(R.id.tv_menu_friend);

        ll_menu_home = findViewById(R.id.ll_menu_home);
        iv_menu_home = findViewById(R.id.iv_menu_home);
        tv_menu_home = findViewById(R.id.tv_menu_home);

        ll_menu_find = findViewById(R.id.ll_menu_find);
        iv_menu_find = findViewById(R.id.iv_menu_find);
        tv_menu_find = findViewById(R.id.tv_menu_find);

        ll_menu_self = findViewById(R.id.ll_menu_self);
        iv_menu_self = findViewById(R.id.iv_menu_self);
        tv_menu_self = findViewById(R.id.tv_menu_self);

        tv_new_friend_num = findViewById(R.id.tv_new_friend_num);


        // All five tabs route to MainActivity.onClick, which tells them apart by view id.
        ll_menu_message.setOnClickListener(activity);
        ll_menu_friend.setOnClickListener(activity);
        ll_menu_home.setOnClickListener(activity);
        ll_menu_find.setOnClickListener(activity);
        ll_menu_self.setOnClickListener(activity);
    }

    /**
     * The selected tab gets its _1 drawable and text 0xFF1D9AFF. Every other tab gets its _0
     * drawable and 0xFFD8D8D8. An index outside 0..4 leaves the bar unchanged.
     */
    void changeMenu(int index) {
        if (index == 0) {
            iv_menu_message.setImageResource(R.drawable.img_home_new_message_1);
            iv_menu_friend.setImageResource(R.drawable.img_home_new_friend_0);
            iv_menu_home.setImageResource(R.drawable.img_home_new_home_0);
            iv_menu_find.setImageResource(R.drawable.img_home_new_find_0);
            iv_menu_self.setImageResource(R.drawable.img_home_new_self_0);

            tv_menu_message.setTextColor(0xFF1D9AFF);
            tv_menu_friend.setTextColor(0xFFD8D8D8);
            tv_menu_find.setTextColor(0xFFD8D8D8);
            tv_menu_self.setTextColor(0xFFD8D8D8);
            tv_menu_home.setTextColor(0xFFD8D8D8);
        } else if (index == 1) {
            iv_menu_message.setImageResource(R.drawable.img_home_new_message_0);
            iv_menu_friend.setImageResource(R.drawable.img_home_new_friend_1);
            iv_menu_home.setImageResource(R.drawable.img_home_new_home_0);
            iv_menu_find.setImageResource(R.drawable.img_home_new_find_0);
            iv_menu_self.setImageResource(R.drawable.img_home_new_self_0);

            tv_menu_message.setTextColor(0xFFD8D8D8);
            tv_menu_friend.setTextColor(0xFF1D9AFF);
            tv_menu_find.setTextColor(0xFFD8D8D8);
            tv_menu_self.setTextColor(0xFFD8D8D8);
            tv_menu_home.setTextColor(0xFFD8D8D8);
        } else if (index == 2) {
            iv_menu_message.setImageResource(R.drawable.img_home_new_message_0);
            iv_menu_friend.setImageResource(R.drawable.img_home_new_friend_0);
            iv_menu_home.setImageResource(R.drawable.img_home_new_home_1);
            iv_menu_find.setImageResource(R.drawable.img_home_new_find_0);
            iv_menu_self.setImageResource(R.drawable.img_home_new_self_0);

            tv_menu_message.setTextColor(0xFFD8D8D8);
            tv_menu_friend.setTextColor(0xFFD8D8D8);
            tv_menu_find.setTextColor(0xFFD8D8D8);
            tv_menu_self.setTextColor(0xFFD8D8D8);
            tv_menu_home.setTextColor(0xFF1D9AFF);
        } else if (index == 3) {
            iv_menu_message.setImageResource(R.drawable.img_home_new_message_0);
            iv_menu_friend.setImageResource(R.drawable.img_home_new_friend_0);
            iv_menu_home.setImageResource(R.drawable.img_home_new_home_0);
            iv_menu_find.setImageResource(R.drawable.img_home_new_find_1);
            iv_menu_self.setImageResource(R.drawable.img_home_new_self_0);

            tv_menu_message.setTextColor(0xFFD8D8D8);
            tv_menu_friend.setTextColor(0xFFD8D8D8);
            tv_menu_find.setTextColor(0xFF1D9AFF);
            tv_menu_self.setTextColor(0xFFD8D8D8);
            tv_menu_home.setTextColor(0xFFD8D8D8);
        } else if (index == 4) {
            iv_menu_message.setImageResource(R.drawable.img_home_new_message_0);
            iv_menu_friend.setImageResource(R.drawable.img_home_new_friend_0);
            iv_menu_home.setImageResource(R.drawable.img_home_new_home_0);
            iv_menu_find.setImageResource(R.drawable.img_home_new_find_0);
            iv_menu_self.setImageResource(R.drawable.img_home_new_self_1);

            tv_menu_message.setTextColor(0xFFD8D8D8);
            tv_menu_friend.setTextColor(0xFFD8D8D8);
            tv_menu_find.setTextColor(0xFFD8D8D8);
            tv_menu_self.setTextColor(0xFF1D9AFF);
            tv_menu_home.setTextColor(0xFFD8D8D8);
        }
    }


    /**
     * Same layout that MainActivity passes to setContentView.
     */
    public static int getLayoutResID() {
        return R.layout.activity_main;
    }
}
