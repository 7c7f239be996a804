/*
 * Carries the plugin's logged-in user to HostCommUtils.setmUserMode. The identity fields are
 * final, and only the diamond balance, kept as a String, can change after construction.
 */
package com.cysaro.host.utils;

/**
 * 插件登录后交给宿主的用户信息
 */
public class UserMode {
    private final String id;
    private final String rcId;
    private final String nickname;
    private final String avatar;
    private String diamonds;

    public UserMode(String id, String rcId, String nickname, String avatar, String diamonds) {
        this.id = id;
        this.rcId = rcId;
        this.nickname = nickname;
        this.avatar = avatar;
        this.diamonds = diamonds;
    }

    public String getId() {
        return id;
    }

    public String getRcId() {
        return rcId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDiamonds() {
        return diamonds;
    }

    public void setDiamonds(String diamonds) {
        this.diamonds = diamonds;
    }
}
