/*
 * Requests hot-anchor pages from spectator/plaza/getHotAnchors.do and stores the parsed AnchorInfo
 * results for callers to read after a signal. Two independent flows share that URL. loadHotAnchors
 * fills list and signals 0 on success or 1 on any failure. loadPagedHotAnchors adds type and
 * channel parameters, fills pagedList, tracks hasMorePages and signals 2 or 3. In both flows page
 * 1 replaces earlier results and later pages append, so a sequence starts at page 1 and the
 * matching list is read once the success code arrives.
 */
package cn.pelderix.meetoftuhao.module.calling.model

import android.os.Handler
import cn.pelderix.meetoftuhao.config.AppConstants
import cn.pelderix.meetoftuhao.module.base.http.ApiParams
import cn.pelderix.meetoftuhao.module.calling.data.AnchorInfo
import cn.pelderix.meetoftuhao.utils.MyApplication
import com.cysaro.host.utils.common.MessageUtils
import com.cysaro.host.utils.mode.BaseModel
import com.cysaro.host.utils.mode.HttpType
import com.cysaro.host.utils.mvp.model.BaseApiParams
import com.cysaro.host.utils.mvp.model.IModelCallback
import org.json.JSONObject

/**
 * 主播列表 MVP Model 实现
 */
class CallingModelImpl(handler: Handler) : BaseModel(handler), CallingModel {

    /**
     * Sent as pagesize and also used as the threshold for hasMorePages.
     */
    private val pageSize: Int = 30

    private var list: ArrayList<AnchorInfo> = ArrayList()

    // 分页支持
    private var hasMorePages: Boolean = false
    private var pagedList: ArrayList<AnchorInfo> = ArrayList()
    private var pagedTag: String = ""

    /**
     * Holds what request returns for the latest loadHotAnchors call; pagedTag does the same for
     * the paged flow.
     */
    private var tag: String = ""


    /**
     * 加载热门主播列表
     */
    override fun loadHotAnchors(pageNum: Int, lastId: String) {
        val params = ApiParams()
        params.setUrl("spectator/plaza/getHotAnchors.do")
        params.paramsMap["pagenum"] = pageNum.toString()
        params.paramsMap["pagesize"] = pageSize.toString()
        // lastId is sent as pageId alongside the page number.
        params.paramsMap["pageId"] = lastId
        tag = request(params, object : IModelCallback<BaseApiParams> {
            override fun callbackError(params: BaseApiParams, args: Int) {
                handleError(params as ApiParams, args)
            }

            override fun callbackResolveError(params: BaseApiParams, args: Int) {
                handleResolveError(params as ApiParams, args)
            }

            override fun callbackHttpSystemError(params: BaseApiParams, args: Int) {
                handleHttpError(params as ApiParams, args)
            }

            override fun callbackOk(params: BaseApiParams, args: Int, response: JSONObject?) {
                handleOk(params as ApiParams, args, response)
            }

            // All three failure kinds send the same code 1, so network, parse and system errors
            // look alike to the receiver, and list keeps its previous contents.
            private fun handleError(params: ApiParams, args: Int) {
                sendMessage(MessageUtils.getMessage(1))
            }

            private fun handleResolveError(params: ApiParams, args: Int) {
                sendMessage(MessageUtils.getMessage(1))
            }

            private fun handleHttpError(params: ApiParams, args: Int) {
                sendMessage(MessageUtils.getMessage(1))
            }

            private fun handleOk(params: ApiParams, args: Int, response: JSONObject?) {
                // Clearing waits for the page-1 response, so getAnchorList keeps returning the old
                // results until then; pages above 1 append, so 30 items followed by 12 give 42.
                if (pageNum == 1) {
                    list.clear()
                }
                val jsonArray = response!!.getJSONArray("result")
                if (jsonArray.length() > 0) {
                    for (i in 0..jsonArray.length() - 1) {
                        list.add(AnchorInfo(jsonArray.getJSONObject(i)))
                    }
                }
                sendMessage(MessageUtils.getMessage(0))
            }
        })
    }

    /**
     * 获取热门主播列表
     */
    override fun getAnchorList(): ArrayList<AnchorInfo> {
        // Returns the live list rather than a copy, so a later response clears or extends what a
        // caller already holds.
        return list
    }

    /**
     * 按类型分页加载热门主播
     */
    fun loadPagedHotAnchors(pageNum: Int, lastId: String, type: Int, loadingTime: Long) {
        val builder = ApiParams()
            .put("pagenum", pageNum.toString())
            .put("pagesize", pageSize.toString())
            .put("pageId", lastId)
            .put("type", type.toString())
            .put("channel", AppConstants.channel)
            .setApiType(HttpType.GET_HOT_ANCHORS)
            .setUrl("spectator/plaza/getHotAnchors.do")
        // loadingTime and imei are added only for type 3 with a positive loadingTime; type 3 with
        // 0 sends neither.
        if (type == 3 && loadingTime > 0) {
            builder.put("loadingTime", loadingTime.toString())
                .put("imei", MyApplication.phoneInfo.imei)
        }
        pagedTag = request(builder, object : IModelCallback<BaseApiParams> {
            override fun callbackError(params: BaseApiParams, args: Int) {
                handleError(params as ApiParams, args)
            }

            override fun callbackResolveError(params: BaseApiParams, args: Int) {
                handleResolveError(params as ApiParams, args)
            }

            override fun callbackHttpSystemError(params: BaseApiParams, args: Int) {
                handleHttpError(params as ApiParams, args)
            }

            override fun callbackOk(params: BaseApiParams, args: Int, response: JSONObject?) {
                handleOk(params as ApiParams, args, response)
            }

            // Failures send code 3 and leave both pagedList and hasMorePages at their previous
            // values.
            private fun handleError(params: ApiParams, args: Int) {
                sendMessage(MessageUtils.getMessage(3))
            }

            private fun handleResolveError(params: ApiParams, args: Int) {
                sendMessage(MessageUtils.getMessage(3))
            }

            private fun handleHttpError(params: ApiParams, args: Int) {
                sendMessage(MessageUtils.getMessage(3))
            }

            private fun handleOk(params: ApiParams, args: Int, response: JSONObject?) {
                if (1 == pageNum) {
                    pagedList.clear()
                }
                val jsonArray = response!!.getJSONArray("result")
                // A full page of 30 or more items is taken to mean another page may follow; 29 or
                // an empty result stops paging.
                hasMorePages = jsonArray.length() >= pageSize
                if (jsonArray.length() > 0) {
                    val length = jsonArray.length()
                    for (i in 0..length - 1) {
                        val jsonObject = jsonArray.getJSONObject(i)
                        pagedList.add(AnchorInfo(jsonObject))
                    }
                }
                sendMessage(MessageUtils.getMessage(2))
            }
        })
    }

    /**
     * Shares its live list the same way getAnchorList does; the list is filled only by
     * loadPagedHotAnchors.
     */
    fun getPagedAnchorList(): ArrayList<AnchorInfo> {
        return pagedList
    }

    /**
     * Reflects only the last successful paged response and is false before any response arrives.
     */
    fun isHasMorePages(): Boolean {
        return hasMorePages
    }
}
