/*
 * Feeds the hall's user list to its ListView: each row shows a user's head image and nickname, and
 * its invite button carries the userId and reports taps to ZhscHallActivity. The adapter keeps no
 * copy of the list and reads activity.list on every call, so it always reflects whatever list the
 * activity currently holds.
 */
package com.welledex.activity.choice.zhsc;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welledex.activity.BaseViewHolder;
import com.welledex.api.request.GameHallApiRequest;
import com.welledex.feiqu.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class ZhscHallUserAdapter extends BaseAdapter {
    private ZhscHallActivity activity;

    public ZhscHallUserAdapter(ZhscHallActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, which lets the list's empty view appear.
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row and its ViewHold are built only when no recycled view is offered; the ViewHold
        // is stored as the view's tag so recycled rows skip the view lookups.
        if (convertView == null) {
            ViewHold viewHold = new ViewHold();
            View view = viewHold.createView(activity, R.layout.item_game_zhsc_hall_user);
            view.setTag(viewHold);

            convertView = view;
        }

        GameHallApiRequest.User user = activity.list.get(position);

        // Every field used by the row is rewritten here, so a recycled row never keeps a previous
        // user's image, name or userId.
        ViewHold viewHold = (ViewHold) convertView.getTag();
        Glide.with(activity.getApplicationContext()).load(user.head).into(viewHold.iv_head);
        viewHold.tv_nickname.setText(user.nickname);
        viewHold.tv_invite.setTag(user.userId);
        viewHold.tv_invite.setOnClickListener(activity);

        return convertView;
    }

    class ViewHold extends BaseViewHolder {
        public RoundedImageView iv_head;
        public TextView tv_invite;
        public TextView tv_nickname;
        public TextView tv_sign_text;

        @Override
        protected void bindViews() {
            iv_head = findViewById(R.id.iv_head);
            tv_invite = findViewById(R.id.tv_invite);
            tv_nickname = findViewById(R.id.tv_nickname);
            tv_sign_text = findViewById(R.id.tv_sign_text);
        }
    }
}
