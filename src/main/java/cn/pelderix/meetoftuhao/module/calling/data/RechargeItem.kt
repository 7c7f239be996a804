/*
 * Wraps one recharge option parsed from JSON at construction, together with a selected flag that
 * callers toggle and that starts false.
 */
package cn.pelderix.meetoftuhao.module.calling.data

import org.json.JSONObject

/**
 * 充值项 Model
 */
class RechargeItem(obj: JSONObject) {

    private var diamonds = ""
    private var payAmount = "0.00"
    private var productId = ""
    private var selected = false
    private var copywriting = ""

    init {
        parseJson(obj)
    }

    fun getDiamonds(): String = diamonds
    fun getPayAmount(): String = payAmount
    fun getProductId(): String = productId
    fun setSelected(selected: Boolean) {
        this.selected = selected
    }
    fun isSelected(): Boolean = selected
    fun getCopywriting(): String = copywriting
    /**
     * getString throws JSONException if diamonds, pay_amount or poid is missing, so construction
     * fails; only copywriting falls back to "" through optString.
     */
    private fun parseJson(obj: JSONObject) {
        diamonds = obj.getString("diamonds")
        payAmount = obj.getString("pay_amount")
        productId = obj.getString("poid")
        copywriting = obj.optString("copywriting")
    }
}
