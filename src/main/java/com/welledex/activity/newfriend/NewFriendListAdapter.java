/*
 * Renders NewFriendActivity's invite list, reading activity.list directly on every call instead of
 * keeping its own copy. Each row shows an avatar and nickname and, depending on invite status, an
 * accept button, an accepted label, or neither. Rows are recycled through a ViewHold kept in the
 * row view's tag. The accept button carries the invite id as its tag for the activity's onClick to
 * read.
 */
package com.welledex.activity.newfriend;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welledex.DbConstant;
import com.welledex.activity.BaseViewHolder;
import com.welledex.api.request.FriendInviteListApiRequest;
import com.welledex.feiqu.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class NewFriendListAdapter extends BaseAdapter {

    /**
     * Source of both the row data and the click listener for accept buttons.
     */
    private NewFriendActivity activity;

    public NewFriendListAdapter(NewFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list, as before the first successful response, counts as empty so the ListView
        // shows its empty view.
        if (activity.list != null) {
            return activity.list.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return activity.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            ViewHold viewHold = new ViewHold();
            // createView inflates item_new_friend, and the ViewHold is kept as the tag so recycled
            // rows skip the view lookups.
            convertView = viewHold.createView(activity, R.layout.item_new_friend);
            convertView.setTag(viewHold);
        }
        FriendInviteListApiRequest.FriendInvite item = activity.list.get(position);
        ViewHold viewHold = (ViewHold) convertView.getTag();

        // Glide loads the head URL into the recycled avatar view on every bind.
        Glide.with(activity.getApplicationContext()).load(item.head).into(viewHold.iv_head);
        viewHold.tv_nickname.setText(item.nickname);

        // Rows are recycled, so each branch sets both buttons' visibility. A status other than
        // wait or accept shows neither.
        if (TextUtils.equals(item.inviteStatus, DbConstant.Invite_InviteStatusCode.wait.name())) {
            viewHold.tv_accept.setVisibility(View.VISIBLE);
            viewHold.tv_has_accept.setVisibility(View.GONE);
            // The tag and listener are set again on every bind, so a recycled button always
            // carries the id of the row now shown; for example, row 3's button sends row 3's
            // friendInviteId.
            viewHold.tv_accept.setTag(item.friendInviteId);
            viewHold.tv_accept.setOnClickListener(activity);
        } else if (TextUtils.equals(item.inviteStatus, DbConstant.Invite_InviteStatusCode.accept.name())) {
            viewHold.tv_accept.setVisibility(View.GONE);
            viewHold.tv_has_accept.setVisibility(View.VISIBLE);
        } else {
            viewHold.tv_accept.setVisibility(View.GONE);
            viewHold.tv_has_accept.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Per-row view cache; bindViews fills these fields from the inflated item layout.
     */
    class ViewHold extends BaseViewHolder {
        public RelativeLayout rl_head;
        public RoundedImageView iv_head;
        public TextView tv_nickname;
        public TextView tv_content;
        public RelativeLayout rl_right;
        public TextView tv_has_accept;
        public TextView tv_accept;

        @Override
        protected void bindViews() {
            rl_head = findViewById(R.id.rl_head);
            iv_head = findViewById(R.id.iv_head);
            rl_right = findViewById(R.id.rl_right);
            tv_accept = findViewById(R.id.tv_accept);
            tv_has_accept = findViewById(R.id.tv_has_accept);
            tv_nickname = findViewById(R.id.tv_nickname);
            tv_content = findViewById(R.id.tv_content);
        }
    }
}
