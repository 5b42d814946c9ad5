/*
 * Shows the friend list fetched with FriendListApiRequest, above an entry to the new-friend screen
 * with a pending-invite badge. The list reloads whenever the fragment resumes while visible or is
 * shown again. Each fetched friend is written to the local DbOpenHelper store before being listed,
 * so chat and conversation screens can show that name and avatar. refreshFriendNumView may be
 * called before the view exists; the count is kept and applied in onViewCreated.
 */
package com.welledex.easeui.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welledex.activity.BaseViewHolder;
import com.welledex.activity.newfriend.NewFriendActivity;
import com.welledex.api.ApiResponse;
import com.welledex.api.request.FriendListApiRequest;
import com.welledex.easeui.domain.EaseUser;
import com.welledex.feiqu.R;
import com.welledex.util.DbOpenHelper;
import com.welledex.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表（FriendListApiRequest），顶部"新的朋友"入口带待处理邀请数
 */
public class EaseContactListFragment extends Fragment {

    public interface EaseContactListItemClickListener {
        /**
         * Gets the EaseUser built in requestFriendList, with the display name already resolved.
         */
        void onListItemClicked(EaseUser user);
    }

    private EaseContactListItemClickListener contactListItemClickListener;
    private final List<EaseUser> contacts = new ArrayList<>();
    private Context appContext;
    private ContactAdapter adapter;
    /**
     * Null until onViewCreated; refreshFriendNumView checks it for that reason.
     */
    private TextView tv_friend_invite_num;
    /** 视图建好之前收到的邀请数，建好后显示 */
    private int friendInviteNum;

    public void setContactListItemClickListener(EaseContactListItemClickListener listener) {
        this.contactListItemClickListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ease_fragment_contact_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        appContext = getActivity().getApplicationContext();
        tv_friend_invite_num = view.findViewById(R.id.tv_friend_invite_num);
        // Shows any count that arrived before the view was built.
        refreshFriendNumView(friendInviteNum);
        view.findViewById(R.id.ll_new_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewFriendActivity.open(getActivity());
            }
        });
        ListView lv_contact = view.findViewById(R.id.lv_contact);
        adapter = new ContactAdapter();
        lv_contact.setAdapter(adapter);
        lv_contact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (contactListItemClickListener != null) {
                    // position indexes contacts directly; the list has no header rows.
                    contactListItemClickListener.onListItemClicked(contacts.get(position));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden tab skips the request; onHiddenChanged fetches when it is shown.
        if (!isHidden()) {
            requestFriendList();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            requestFriendList();
        }
    }

    /** 待处理的好友邀请数，为0时隐藏 */
    public void refreshFriendNumView(int count) {
        // Stored before the null check so that a call made before the view exists is not lost.
        friendInviteNum = count;
        if (tv_friend_invite_num == null) {
            return;
        }
        tv_friend_invite_num.setText(String.valueOf(count));
        // Zero or a negative count hides the badge.
        tv_friend_invite_num.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    private void requestFriendList() {
        FriendListApiRequest request = new FriendListApiRequest();
        request.request(new ApiResponse<FriendListApiRequest.Result>(appContext) {
            @Override
            public void handleResult(FriendListApiRequest.Result result) {
                // On failure the server's message is shown and the previous list stays on screen.
                if (!result.isSuccess()) {
                    ToastUtil.showToastShort(appContext, result.getMessage());
                    return;
                }
                // Cleared only after a success; a successful result with a null list leaves it
                // empty.
                contacts.clear();
                if (result.list != null) {
                    DbOpenHelper db = DbOpenHelper.getInstance(appContext);
                    for (FriendListApiRequest.Friend friend : result.list) {
                        // 存下昵称和头像，聊天界面据此显示；列表显示备注名优先
                        db.addOrUpdateUser(friend.userId, friend.nickname, friend.head);
                        EaseUser user = new EaseUser(friend.userId);
                        // Read back after the write, so a stored name other than the server
                        // nickname wins. An empty name falls back to the nickname.
                        String name = db.getName(friend.userId);
                        user.setNickname(TextUtils.isEmpty(name) ? friend.nickname : name);
                        // The avatar comes straight from the server result, not from the local
                        // store.
                        user.setAvatar(friend.head);
                        contacts.add(user);
                    }
                }
                // The adapter exists because the request is only sent from onResume or
                // onHiddenChanged, both after onViewCreated.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private class ContactAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowHolder holder;
            if (convertView == null) {
                holder = new RowHolder();
                convertView = holder.createView(parent.getContext(), R.layout.ease_row_contact);
                convertView.setTag(holder);
            } else {
                holder = (RowHolder) convertView.getTag();
            }
            EaseUser user = contacts.get(position);
            holder.tv_nickname.setText(user.getNickname());
            // The placeholder shows while loading and when the avatar is empty or fails.
            Glide.with(appContext).load(user.getAvatar()).placeholder(R.drawable.img_default_head).into(holder.iv_head);
            return convertView;
        }
    }

    private static class RowHolder extends BaseViewHolder {
        ImageView iv_head;
        TextView tv_nickname;

        @Override
        protected void bindViews() {
            iv_head = findViewById(R.id.iv_head);
            tv_nickname = findViewById(R.id.tv_nickname);
        }
    }
}
