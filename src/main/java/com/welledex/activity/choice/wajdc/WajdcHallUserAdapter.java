/*
 * ListView adapter over WajdcHallActivity's list field. It reads the field on every call rather
 * than keeping its own copy, so a refreshed list is picked up by notifyDataSetChanged. Each row
 * shows the player's avatar and nickname. Its invite button carries the userId as a tag and sends
 * clicks to the activity's onClick.
 */
package com.welledex.activity.choice.wajdc;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welledex.activity.BaseViewHolder;
import com.welledex.api.request.GameHallApiRequest;
import com.welledex.feiqu.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class WajdcHallUserAdapter extends BaseAdapter {
    private WajdcHallActivity activity;

    public WajdcHallUserAdapter(WajdcHallActivity activity){
        this.activity = activity;
    }

    @Override
    public int getCount() {
        if(activity.list!=null) {
            return activity.list.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // No null check here; the ListView only asks for positions below getCount, which is 0 when
        // the list is null.
        return activity.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell players apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when none is recycled, and its holder is kept in the view's tag
        // for reuse.
        if(convertView==null){
            ViewHold viewHold = new ViewHold();
            convertView = viewHold.createView(activity,R.layout.item_game_wajdc_hall_user);
            convertView.setTag(viewHold);
        }
        GameHallApiRequest.User user = activity.list.get(position);
        ViewHold viewHold = (ViewHold) convertView.getTag();
        Glide.with(activity.getApplicationContext()).load(user.head).into(viewHold.iv_head);
        viewHold.tv_nickname.setText(user.nickname);
        // The tag and listener are set on every bind, so a recycled row's invite button carries
        // the current player's id and not the previous one's.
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
