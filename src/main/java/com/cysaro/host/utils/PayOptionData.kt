/*
 * Holds one payment option's id, diamond amounts, price and display text, all as strings read from
 * JSON.
 */
package com.cysaro.host.utils

import org.json.JSONObject

class PayOptionData {
    var mPoId = ""
    var mDiamonds = ""
    var mGiveDiamonds = ""
    var mPayAmount = ""
    var mContent = ""
    /**
     * Missing keys become empty strings; returning this lets a new instance be filled and used in
     * one expression.
     */
    fun setDataByJson(jsonObject: JSONObject): PayOptionData {
        mDiamonds = jsonObject.optString("diamonds")
        mGiveDiamonds = jsonObject.optString("give_diamonds")
        mPayAmount = jsonObject.optString("pay_amount")
        mPoId = jsonObject.optString("poid")
        mContent = jsonObject.optString("copywriting")
        return this
    }

}
