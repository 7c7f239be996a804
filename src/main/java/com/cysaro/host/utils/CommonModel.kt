/*
 * Sends two server requests through BaseModel.request, one for an anchor's current state and one
 * for the user's latest diamond balance. Each outcome goes to the handler as a message with one of
 * the companion codes. All three failure callbacks send the matching FAIL code with no payload.
 * Success sends the parsed HotBean or the diamond string. requestCode keeps the key of the latest
 * request, and destroyModel passes only that key to cancelRequest before the base teardown.
 */
package com.cysaro.host.utils

import android.os.Handler
import com.cysaro.host.utils.common.CheckUtils
import com.cysaro.host.utils.common.MessageUtils
import com.cysaro.host.utils.mode.BaseModel
import com.cysaro.host.utils.mode.CommonParams
import com.cysaro.host.utils.mode.HttpType
import com.cysaro.host.utils.mvp.model.IModelCallback
import org.json.JSONException
import org.json.JSONObject

class CommonModel(handler: Handler) : BaseModel(handler) {

    /**
     * Each request overwrites this value, so it names only the most recent one.
     */
    var requestCode = ""
    fun getAnchorState(anchorId: String) {
        val commonParams = CommonParams()
        commonParams.url = "spectator/chat/getNewestAnchorsById.do"
        commonParams.put("anchorId", anchorId)
        commonParams.apiType = HttpType.GET_NEWEST_ANCHOR
        requestCode = request(commonParams, object : IModelCallback<CommonParams> {
            override fun callbackError(params: CommonParams?, what: Int) {
                sendMessage(MessageUtils.getMessage(GET_ANCHOR_STATE_FAIL))
            }

            override fun callbackResolveError(params: CommonParams?, what: Int) {
                sendMessage(MessageUtils.getMessage(GET_ANCHOR_STATE_FAIL))
            }

            override fun callbackHttpSystemError(params: CommonParams?, what: Int) {
                sendMessage(MessageUtils.getMessage(GET_ANCHOR_STATE_FAIL))
            }

            @Throws(JSONException::class)
            override fun callbackOk(params: CommonParams?, what: Int, json: JSONObject) {
                val bean = HotBean()
                bean.parserJson(json.getJSONObject("result"))
                // liveState is read separately from the same result object after parsing; optInt
                // gives 0 when the key is absent.
                bean.liveState = json.getJSONObject("result").optInt("liveState")
                sendMessage(MessageUtils.getMessage(GET_ANCHOR_STATE_SUCCESS, bean))
            }
        })
    }

    fun getLatestDiamonds(diamondsNow: String) {
        val requestParams = CommonParams()
        requestParams.url = "spectator/mine/getLatestDiamonds.do"
        requestParams.apiType = HttpType.GET_LATEST_DIAMONDS
        // When the current value is empty, no diamonds parameter is sent.
        if (!CheckUtils.stringIsEmpty(diamondsNow)) requestParams.put("diamonds", diamondsNow)
        requestCode = request(requestParams, object : IModelCallback<CommonParams> {
            override fun callbackError(params: CommonParams?, what: Int) {
                sendMessage(MessageUtils.getMessage(GET_LATEST_DIAMONDS_FAIL))
            }

            override fun callbackResolveError(params: CommonParams?, what: Int) {
                sendMessage(MessageUtils.getMessage(GET_LATEST_DIAMONDS_FAIL))
            }

            override fun callbackHttpSystemError(params: CommonParams?, what: Int) {
                sendMessage(MessageUtils.getMessage(GET_LATEST_DIAMONDS_FAIL))
            }

            @Throws(JSONException::class)
            override fun callbackOk(params: CommonParams?, what: Int, json: JSONObject?) {
                val diamonds = json!!.getJSONObject("result").getString("diamonds")
                val userInfo = HostCommUtils.getInstance().getmUserMode()
                // The new balance is stored on the user object held by HostCommUtils before the
                // success message goes out.
                userInfo.diamonds = diamonds
                sendMessage(MessageUtils.getMessage(GET_LATEST_DIAMONDS_SUCCESS, diamonds))
            }
        })
    }

    override fun destroyModel() {
        // The pending request is cancelled before the base model is torn down.
        cancelRequest(requestCode)
        super.destroyModel()
    }

    /**
     * Message what codes, in a SUCCESS and FAIL pair for each request.
     */
    companion object {
        //获取当前主播的在线状态
        const val GET_ANCHOR_STATE_SUCCESS = 101201
        const val GET_ANCHOR_STATE_FAIL = 101202

        //获取最新的钻石数据
        const val GET_LATEST_DIAMONDS_SUCCESS = 101203
        const val GET_LATEST_DIAMONDS_FAIL = 101204
    }
}
