/*
 * Draws one row per hall user, reading the activity's list field directly on each call, so the
 * rows always follow whatever list the activity holds. Rows are recycled through a ViewHold stored
 * as the view's tag. Each bind stores the row's user, loads the avatar and nickname, and tags the
 * invite button with the user id. A tap on the avatar opens that user's detail screen. A tap on
 * invite goes to the activity's onClick, which reads the tag.
 */
package com.welledex.activity.choice.yzdd;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welledex.activity.BaseViewHolder;
import com.welledex.activity.userdetail.UserDetailActivity;
import com.welledex.api.request.GameHallApiRequest;
import com.welledex.feiqu.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class YzddHallUserAdapter extends BaseAdapter {

    private YzddHallActivity activity;

    public YzddHallUserAdapter(YzddHallActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, which also makes the list show its empty view.
        if (activity.list != null) {
            return activity.list.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return activity.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row and holder are built only when there is no recycled view to reuse. The holder
        // rides on the view's tag so later binds can reach it.
        if (convertView == null) {
            ViewHold viewHold = new ViewHold();
            convertView = viewHold.createView(activity, R.layout.item_game_yzdd_hall_user);
            convertView.setTag(viewHold);
        }

        ViewHold viewHold = (ViewHold) convertView.getTag();
        GameHallApiRequest.User user = activity.list.get(position);
        // The user is reset on every bind because a recycled holder still holds the previous row's
        // user. Without this, tapping the avatar would open the wrong profile.
        viewHold.setUser(user);
        Glide.with(activity.getApplicationContext()).load(user.head).into(viewHold.iv_head);
        viewHold.iv_head.setOnClickListener(viewHold);
        viewHold.tv_nickname.setText(user.nickname);
        viewHold.tv_invite.setTag(user.userId);
        viewHold.tv_invite.setOnClickListener(activity);
        return convertView;
    }

    /**
     * Holds one row's views and the user it shows, and acts as the avatar's click listener.
     */
    class ViewHold extends BaseViewHolder implements View.OnClickListener {

        public RoundedImageView iv_head;
        public TextView tv_invite;
        public TextView tv_nickname;
        public TextView tv_sign_text;
        private GameHallApiRequest.User user;

        public void setUser(GameHallApiRequest.User user) {
            this.user = user;
        }

        @Override
        protected void bindViews() {
            iv_head = findViewById(R.id.iv_head);
            tv_invite = findViewById(R.id.tv_invite);
            tv_nickname = findViewById(R.id.tv_nickname);
            tv_sign_text = findViewById(R.id.tv_sign_text);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_head:
                    // The user here is the one set by the latest getView for this row.
                    UserDetailActivity.open(activity, user.userId);
                    break;
            }
        }
    }
}
