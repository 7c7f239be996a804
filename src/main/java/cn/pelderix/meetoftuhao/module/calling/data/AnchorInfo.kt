/*
 * Holds one anchor's profile parsed from a JSON object. The secondary constructor copies each key
 * into a private field, getters expose the fields to callers, and getSexIcon picks a drawable from
 * the parsed sex value. The no-arg constructor leaves every field at its empty or zero default.
 */
package cn.pelderix.meetoftuhao.module.calling.data

import cn.pelderix.meetoftuhao.R
import org.json.JSONObject

/**
 * 主播信息 Model
 */
class AnchorInfo() {
    private var nickname: String = ""
    private var age: String = ""
    private var temperament: String = ""
    private var sex: Int = 0
    private var signature: String = ""
    private var liveId: String = ""
    private var userId: String = ""
    private var singlePrice: String = ""
    private var avatar: String = ""
    private var miniAvatar: String = ""
    private var liveStatus: Int = 0
    private var liveFlag: Int = 0
    private var ryId: String = ""

    constructor(json: JSONObject) : this() {
        parseJson(json)
    }

    fun getUserId(): String = userId
    fun getLiveStatus(): Int = liveStatus
    fun getSinglePrice(): String = singlePrice
    fun getNickname(): String = nickname
    fun getTemperament(): String = temperament
    fun getAge(): String = age
    fun getSignature(): String = signature
    fun getAvatar(): String = avatar
    fun getMiniAvatar(): String = miniAvatar

    /**
     * The opt accessors do not throw on a missing key: strings fall back to "" and ints to 0, so a
     * partial object still builds.
     */
    private fun parseJson(json: JSONObject) {
        nickname = json.optString("nickname")
        age = json.optString("age")
        temperament = json.optString("temperament")
        sex = json.optInt("sex")
        signature = json.optString("signature")
        liveId = json.optString("live_id")
        userId = json.optString("id")
        singlePrice = json.optString("single_chat_price")
        avatar = json.optString("avatar")
        miniAvatar = json.optString("mini_avatar")
        liveStatus = json.optInt("live_status")
        liveFlag = json.optInt("isLive")
        ryId = json.optString("ry_id")
    }

    /**
     * sex 为 0 时返回女性图标，否则返回 0
     */
    fun getSexIcon(forLobby: Boolean): Int =
        when (sex) {
            // A missing sex key also parses to 0, so such anchors get the female icon too;
            // forLobby chooses the lobby drawable over uesr_icon_woman.
            0 -> if (forLobby) R.drawable.lobby_label_icon_woman else R.drawable.uesr_icon_woman
            else -> 0
        }
}
