/*
 * Holds one streamer's live-room summary. parserJson reads five string fields from a server JSON
 * object. getJsonString writes them out under the same keys plus liveState, which only
 * setLiveState fills.
 */
package com.cysaro.host.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主播直播信息
 */
public class HotBean {
    /**
     * The fields start as empty strings, so getters and getJsonString see strings, not null,
     * before any parsing.
     */
    private String id = "";
    private String nickname = "";
    private String avatar = "";
    private String liveId = "";
    private String ryId = "";
    private int liveState;

    public void parserJson(JSONObject json) {
        // optString returns an empty string for a missing key, so a partial object leaves those
        // fields empty instead of failing. Earlier values are overwritten either way.
        id = json.optString("id");
        nickname = json.optString("nickname");
        avatar = json.optString("avatar");
        liveId = json.optString("live_id");
        ryId = json.optString("ry_id");
    }

    public int getLiveState() {
        return liveState;
    }

    public void setLiveState(int liveState) {
        this.liveState = liveState;
    }

    /**
     * 与 parserJson 同样的键，另加 liveState
     */
    public static String getJsonString(HotBean bean) {
        try {
            return new JSONObject()
                    .put("id", bean.id)
                    .put("nickname", bean.nickname)
                    .put("avatar", bean.avatar)
                    .put("live_id", bean.liveId)
                    .put("ry_id", bean.ryId)
                    .put("liveState", bean.liveState)
                    .toString();
        } catch (JSONException e) {
            // On JSONException the caller gets an empty JSON object instead of an exception.
            return "{}";
        }
    }
}
