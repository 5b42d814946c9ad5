/*
 * Contact entry keyed by a username that cannot change. nickname and avatar stay null until they
 * are set, so display code has to handle null.
 */
package com.welledex.easeui.domain;

/**
 * 通讯录中的一个好友：username为好友的userId，nickname为显示的名字（备注名优先），avatar为头像地址
 */
public class EaseUser {
    /**
     * Final, so an entry's username is fixed once it is created.
     */
    private final String username;
    private String nickname;
    private String avatar;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
