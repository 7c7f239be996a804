/*
 * Fetches recharge options and creates pay orders through BaseModel.request, and turns each HTTP
 * outcome into a handler message with sendMessage. Option requests send message 21 carrying a list
 * of RechargeItem on success, or message 22 on failure; order requests send message 23 with the
 * order's "result" object, or message 24. closeStrategy and refreshDiamonds fire requests whose
 * results are not turned into messages here. requestPayOptions and closeStrategy store their
 * request id in requestId, and release cancels only that latest id, destroys the CommonModel and
 * clears the id, so release belongs at the end of the model's life.
 */
package cn.pelderix.meetoftuhao.module.calling.model

import android.os.Handler
import cn.pelderix.meetoftuhao.module.base.http.ApiParams
import cn.pelderix.meetoftuhao.module.calling.constants.CallingConstants
import cn.pelderix.meetoftuhao.module.calling.data.RechargeItem
import cn.pelderix.meetoftuhao.utils.AppLog
import cn.pelderix.meetoftuhao.utils.PluginManager
import com.cysaro.host.utils.CommonModel
import com.cysaro.host.utils.HostCommUtils
import com.cysaro.host.utils.common.MessageUtils
import com.cysaro.host.utils.mode.BaseModel
import com.cysaro.host.utils.mode.HttpType
import com.cysaro.host.utils.mvp.model.IModelCallback
import org.json.JSONObject

class OneToOneVideoImpl(handler: Handler) : BaseModel(handler), OneToOneVideo {


    /**
     * Holds the "result" object of the last successful order, which is also message 23's payload;
     * it stays null until an order succeeds.
     */
    private var payOrderResult: JSONObject? = null
    private var commonModel: CommonModel? = CommonModel(handler)
    /**
     * Each storing call overwrites this id, so only the most recent of requestPayOptions or
     * closeStrategy can be cancelled by release.
     */
    private var requestId: String = ""


    override fun requestPayOptions(optionType: Int) {
        val params = ApiParams()
        // The option type is sent as a string, so optionType 2 goes out as type="2".
        params.put("type", optionType.toString())
        params.apiType = HttpType.GET_PAY_OPTION
        params.url = "spectator/getPayOptions.do"
        requestId = request(params, object : IModelCallback<ApiParams> {
            override fun callbackOk(params: ApiParams?, resultCode: Int, result: JSONObject?) {
                // Elements of the "result" array become RechargeItem objects in the same order; an
                // empty array still sends message 21, with an empty list.
                val resultArray = result!!.getJSONArray("result")
                AppLog.d("devuser", " request result ======== " + resultArray.toString())
                val datas: ArrayList<RechargeItem> = ArrayList()
                if (resultArray.length() > 0) {
                    val length = resultArray.length()
                    (0 until length)
                            .map {
                                val jsonObj = resultArray.getJSONObject(it)
                                RechargeItem(jsonObj)
                            }
                            .forEach(datas::add)
                }
                sendMessage(MessageUtils.getMessage(21, datas))
            }

            // All three failure callbacks send the same message 22 without a payload, so the
            // receiver cannot tell a transport, server or parse failure apart.
            override fun callbackHttpSystemError(params: ApiParams?, errorCode: Int) {
                sendMessage(MessageUtils.getMessage(22))
            }

            override fun callbackError(params: ApiParams?, errorCode: Int) {
                sendMessage(MessageUtils.getMessage(22))

            }

            override fun callbackResolveError(params: ApiParams?, errorCode: Int) {
                sendMessage(MessageUtils.getMessage(22))
            }
        })
    }

    override fun createPayOrder(poid: Int, payType: String, payCode: Int, payForType: Int) {
        val fromChannel = HostCommUtils.getInstance().apkChannel
        val packageName = PluginManager.getInstance().context.packageName
        // Every number is sent as a string, and CreateOrderParams supplies the api type itself.
        // The returned request id is not stored, so release cannot cancel an order request.
        request(CreateOrderParams().setUrl("spectator/createPayOrder.do").put("poid", poid.toString()).put("pay_mode", payType).put("fromChannel", fromChannel).put("packageName", packageName).put("payCode", payCode.toString()).put("type", payForType.toString()), object : IModelCallback<ApiParams> {
            override fun callbackOk(baseApiParams: ApiParams, resultCode: Int, jsonObject: JSONObject) {
                payOrderResult = jsonObject.getJSONObject("result")
                sendMessage(MessageUtils.getMessage(23, payOrderResult))
            }

            // As with options, every failure kind collapses into one message, 24.
            override fun callbackHttpSystemError(baseApiParams: ApiParams, errorCode: Int) {
                sendMessage(MessageUtils.getMessage(24))
            }

            override fun callbackError(baseApiParams: ApiParams, errorCode: Int) {
                sendMessage(MessageUtils.getMessage(24))

            }

            override fun callbackResolveError(baseApiParams: ApiParams, errorCode: Int) {
                sendMessage(MessageUtils.getMessage(24))
            }
        })
    }

    fun closeStrategy(strategyId: String) {
        val params = ApiParams()
        params.url = "spectator/video/strategy/closeStrategyMsg.do"
        params.apiType = CallingConstants.CLOSE_STRATEGY_TYPE
        params.put("strategyId", strategyId)
        // the outcome of closing a strategy is ignored
        requestId = request(params, object : IModelCallback<ApiParams> {
            override fun callbackOk(params: ApiParams?, resultCode: Int, result: JSONObject?) {
            }

            override fun callbackHttpSystemError(params: ApiParams?, errorCode: Int) {
            }

            override fun callbackError(params: ApiParams?, errorCode: Int) {
            }

            override fun callbackResolveError(params: ApiParams?, errorCode: Int) {
            }
        })
    }

    override fun refreshDiamonds() {
        commonModel!!.getLatestDiamonds("")
    }

    override fun release() {
        // Cancelling happens before the id is cleared; after release, requestId is back to its
        // empty starting value.
        cancelRequest(requestId)
        commonModel!!.destroyModel()
        requestId = ""
    }


    /**
     * 创建订单对象
     */
    class CreateOrderParams : ApiParams() {
        /**
         * The order parameters always report CREATE_ORDER, so callers never set apiType on them.
         */
        override fun getApiType(): Int {
            return HttpType.CREATE_ORDER
        }
    }

}
