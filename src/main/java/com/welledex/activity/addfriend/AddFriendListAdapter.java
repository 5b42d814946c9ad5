/*
 * Turns the activity's search results into list rows that show an avatar, a nickname and an invite
 * button. It holds no data of its own: every call reads AddFriendActivity.list, so the activity
 * must notify it after changing that field.
 */
package com.welledex.activity.addfriend;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welledex.activity.BaseViewHolder;
import com.welledex.api.request.SearchUserByPhoneApiRequest;
import com.welledex.feiqu.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class AddFriendListAdapter extends BaseAdapter {

    private AddFriendActivity activity;

    public AddFriendListAdapter(AddFriendActivity addFriendActivity) {
        this.activity = addFriendActivity;
    }

    @Override
    public int getCount() {
        if (activity.list != null) {
            return activity.list.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // ListView asks only for positions below getCount, so list is non-null whenever this runs.
        return activity.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold hold;
        // A recycled view already carries its ViewHold in the tag. The layout is only created and
        // its views looked up when convertView is null.
        if (convertView == null) {
            hold = new ViewHold();
            convertView = hold.createView(activity, R.layout.item_add_friend);
            convertView.setTag(hold);
        }
        SearchUserByPhoneApiRequest.Item item = activity.list.get(position);

        hold = (ViewHold) convertView.getTag();
        // Image, nickname and invite tag are rebound on every call, because a recycled row still
        // shows the previous user's values.
        Glide.with(activity.getApplicationContext()).load(item.head).into(hold.iv_head);

        hold.tv_nickname.setText(item.nickname);
        // AddFriendActivity.onClick reads this user id from the tag to send the invite.
        hold.tv_invite.setTag(item.userId);
        hold.tv_invite.setOnClickListener(activity);
        return convertView;
    }

    class ViewHold extends BaseViewHolder {

        public RelativeLayout rl_head;
        public RoundedImageView iv_head;
        public RelativeLayout rl_right;
        public TextView tv_invite;
        public TextView tv_nickname;

        @Override
        protected void bindViews() {
            rl_head = findViewById(R.id.rl_head);
            iv_head = findViewById(R.id.iv_head);
            rl_right = findViewById(R.id.rl_right);
            tv_invite = findViewById(R.id.tv_invite);
            tv_nickname = findViewById(R.id.tv_nickname);
        }
    }
}
