/*
 * Collects payment parameters from a JSONObject into nullable string fields. Some keys are renamed
 * on the way: package goes to packageValue, trade_type to type and mweb_url to url.
 */
package com.cysaro.host.utils

import org.json.JSONObject

class WeChatPayData {
    var appId: String?  = null
    var partnerId: String?  = null
    var prepayId: String?  = null
    var nonceStr: String?  = null
    var timeStamp: String?  = null
    var packageValue: String?  = null
    var sign: String?  = null
    var type: String?  = null
    var url: String?  = null
    var referer: String?  = null

    /**
     * Copies only the keys that are present, so an absent key leaves its field at its previous
     * value, which is null on a fresh instance; calling this twice merges both objects. It returns
     * this, so creation and filling can be chained as WeChatPayData().setDataByJson(json).
     */
    fun setDataByJson(json: JSONObject): WeChatPayData {
        if (json.has("appid")) {
            appId = json.optString("appid")
        }
        if (json.has("partnerid")) {
            partnerId = json.optString("partnerid")
        }
        if (json.has("prepayid")) {
            prepayId = json.optString("prepayid")
        }
        if (json.has("noncestr")) {
            nonceStr = json.optString("noncestr")
        }
        if (json.has("package")) {
            packageValue = json.optString("package")
        }
        if (json.has("sign")) {
            sign = json.optString("sign")
        }
        if (json.has("timestamp")) {
            timeStamp = json.optString("timestamp")
        }
        if (json.has("trade_type")) {
            type = json.optString("trade_type")
        }
        if (json.has("mweb_url")) {
            url = json.optString("mweb_url")
        }
        if (json.has("referer")) {
            referer = json.optString("referer")
        }
        return this
    }
}
