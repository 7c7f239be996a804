/*
 * Shows a paged list of hot anchors in a RefreshListView, fetched through
 * CallingModelImpl.loadPagedHotAnchors. Results come back to HallHandler as message 2, after which
 * the list is read from the model, or as message 3 on failure. The fields page and lastUserId tie
 * requests to replies: requestData sends page 1, load-more sends the next page, and the handler
 * uses page to decide whether to close the refresh or the load-more indicator. The shared
 * currentType records which path started a request: 1 for pull-to-refresh, 3 once the fragment has
 * paused, 4 for a tap on the empty view and 5 for load-more. It is passed to the model on every
 * request.
 */
package cn.pelderix.meetoftuhao.module.calling.view

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.pelderix.meetoftuhao.R
import cn.pelderix.meetoftuhao.activity.BaseWithRedActivity
import cn.pelderix.meetoftuhao.module.cysaro.wedgit.EmptyView
import cn.pelderix.meetoftuhao.module.calling.adapter.HallAdapter
import cn.pelderix.meetoftuhao.module.calling.data.AnchorInfo
import cn.pelderix.meetoftuhao.module.calling.model.CallingModelImpl
import cn.pelderix.meetoftuhao.utils.AppLog
import cn.pelderix.meetoftuhao.utils.PluginManager
import com.cysaro.host.utils.ClickControlUtil
import com.cysaro.host.utils.HostCommUtils
import com.cysaro.host.utils.common.NetworkUtil
import frame.view.RefreshListView

/**
 * 类描述：主播列表
 */
class HallFragment : Fragment(), HallAdapter.HallAdapterListener {


    private var listView: RefreshListView? = null
    private var emptyView: EmptyView? = null
    private var clickControl: ClickControlUtil? = null //点击监听工具类 防止连续快速多次点击
    private var adapter: HallAdapter? = null
    private var model: CallingModelImpl? = null
    /**
     * requestData resets page to 1. Only load-more increments it, and its failure decrements it.
     */
    private var page = 1
    /**
     * This is the id of the last anchor in the most recent list. Every request sends it, and
     * requestData does not reset it, so a refresh also sends the previous last id.
     */
    private var lastUserId = ""
    /**
     * The handler is created with the fragment and handed to the model, so the model's messages
     * are handled on the thread that constructed the fragment.
     */
    private val handler: HallHandler = HallHandler()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return initView(inflater)
    }

    private fun initView(inflater: LayoutInflater?): View {
        // The model, adapter and click control are created once and reused when the view is
        // recreated, so the adapter keeps its data across view rebuilds.
        if (clickControl == null) {
            clickControl = ClickControlUtil()
        }
        if (model == null) {
            model = CallingModelImpl(handler)
        }
        val view = inflater!!.inflate(R.layout.plugin_fgt_list_layout, null)
        listView = view.findViewById(R.id.plugin_fgt_refresh_lv) as RefreshListView?
        listView!!.setCanRefresh(true)
        // Load-more stays off until a message 2 reports from the model that more pages exist.
        listView!!.setCanLoadMore(false)
        if (adapter == null) {
            adapter = HallAdapter(activity)
            adapter!!.setListener(this)
        }
        listView!!.setAdapter(adapter)
        emptyView = view.findViewById(R.id.plugin_fgt_no_data_layout) as EmptyView?
        emptyView!!.setShowOrHideImg(true)
        initListeners()
        return view
    }

    override fun onResume() {
        super.onResume()
        // If both times are positive, they are consumed by resetting them to 0, and their
        // difference is sent. For example, endTime 1000 and startTime 4000 give middleTime 3000.
        // Later resumes send 0 until both times are set again.
        val endTime = PluginManager.getInstance().endTime
        val startTime = PluginManager.getInstance().startTime
        var middleTime: Long = 0
        if (endTime > 0 && startTime > 0) {
            PluginManager.getInstance().endTime = 0
            PluginManager.getInstance().startTime = 0
            middleTime = startTime - endTime
        }
        // The first resume uses the initial type 1; after any pause, onPause has set it to 3.
        requestData(currentType, middleTime)
    }

    override fun onPause() {
        super.onPause()
        currentType = 3
    }

    private fun initListeners() {
        listView!!.setOnRefreshListener(object : RefreshListView.OnRefreshListener {
            override fun onRefresh() {
                currentType = 1
                requestData(currentType, 0)
            }
        })
        listView!!.setOnLoadListener(object : RefreshListView.OnLoadListener {
            override fun onLoadMore() {
                // When offline, no request is sent and page is unchanged; after 200 ms the
                // indicator closes and empty-view type 2 is shown.
                if (NetworkUtil.isNetworkAvaliable(activity)) {
                    currentType = 5
                    // This advances before the request is sent; a failure or a later refresh takes
                    // it back.
                    page += 1
                    // Load-more requests always send middleTime 0.
                    model!!.loadPagedHotAnchors(page, lastUserId, currentType, 0)
                } else {
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            listView!!.onLoadMoreComplete()
                            emptyView!!.setVisibility(View.VISIBLE)
                            emptyView!!.setNoDataType(2)
                        }
                    }, 200)
                }
            }
        })
        emptyView!!.setOnClickForEmptyView(object : EmptyView.OnEmptyClickListener {
            override fun onEmptyClick() {
                // A tap on the empty view retries the first page with type 4.
                currentType = 4
                requestData(currentType, 0)
            }
        })
    }

    /**
     * 请求数据
     */
    private fun requestData(currentType: Int, middleTime: Long) {
        if (NetworkUtil.isNetworkAvaliable(activity)) {
            val session = HostCommUtils.getInstance().session
            // Without a session, only a log line is written: no request goes out and no message
            // comes back, so an open refresh indicator is not closed by this path.
            if (!TextUtils.isEmpty(session)) {
                // The reset comes before the request so that HallHandler treats the reply as a
                // first page.
                page = 1
                model!!.loadPagedHotAnchors(page, lastUserId, currentType, middleTime)
            } else {
                AppLog.d("HallFragment", " session :  null")
            }
        } else {
            handler.postDelayed(object : Runnable {
                override fun run() {
                    listView!!.onRefreshComplete()
                    emptyView!!.setVisibility(View.VISIBLE)
                    emptyView!!.setNoDataType(2)
                }
            }, 200)
        }
    }

    /**
     * 列表的item条目的监听
     */
    override fun onItemClick(position: Int, anchor: AnchorInfo) {
        // A click that checkClickLock reports as locked is dropped, so rapid repeated taps open
        // the user space only once.
        if (!clickControl!!.checkClickLock()) {
            //跳到主播空间页
            val bundle = Bundle()
            bundle.putString("userId", anchor.getUserId())
            bundle.putInt("type", 2)
            bundle.putBoolean("isFromLive", false)
            // The cast requires the hosting activity to be a BaseWithRedActivity; any other host
            // throws ClassCastException here.
            PluginManager.getInstance().openUserSpace(activity as BaseWithRedActivity, bundle)
        }
    }


    /**
     * 消息处理
     */
    internal inner class HallHandler : Handler() {
        override fun handleMessage(msg: Message?) {
            when (msg!!.what) {
                2 -> {
                    // The list is read from the model, not from the message, so message 2 carries
                    // no data of its own.
                    val datas = model!!.getPagedAnchorList()
                    // An empty first page shows empty-view type 1 instead of the list.
                    if (1 == page && datas.size == 0) {
                        listView!!.onRefreshComplete()
                        emptyView!!.setVisibility(View.VISIBLE)
                        emptyView!!.setNoDataType(1)
                    } else {
                        emptyView!!.setVisibility(View.GONE)
                        if (1 == page) {
                            listView!!.onRefreshComplete()
                        } else {
                            listView!!.onLoadMoreComplete()
                        }
                        listView!!.setCanLoadMore(model!!.isHasMorePages())
                        // The last anchor's id is recorded so that the next request can send it.
                        val anchorInfo = datas.get(datas.size - 1)
                        lastUserId = anchorInfo.getUserId()
                        // The adapter is given the whole list the model returns, not only the
                        // newest page.
                        adapter!!.setData(datas)
                    }
                }
                3 -> {
                    // The failed request's indicator is closed; a failed load-more gives its page
                    // back, so the next one asks for the same page again.
                    if (1 == page) {
                        listView!!.onRefreshComplete()
                    } else {
                        listView!!.onLoadMoreComplete()
                        page -= 1
                    }
                    // Empty-view type 3 shows 500 ms later, without holding the main thread.
                    postDelayed(object : Runnable {
                        override fun run() {
                            emptyView!!.setVisibility(View.VISIBLE)
                            emptyView!!.setNoDataType(3)
                        }
                    }, 500)
                }
            }
        }

    }

    companion object {
        /**
         * The companion object holds currentType, so it is shared by every HallFragment instance
         * and keeps its value when a fragment is recreated.
         */
        var currentType = 1
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
