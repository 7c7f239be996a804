/*
 * Shows one anchor at a time from a list that CallingModelImpl loads, and lets the user step back
 * and forth through it. onStart builds the model around this fragment's handler and requests a
 * page. The model's reply arrives on MessageHandler, which takes the model's list and renders the
 * entry at index. onClick moves index with wraparound and re-renders. dataList and index are
 * shared by these paths, and rendering needs the fragment's view, so the display is only updated
 * while that view exists.
 */
package cn.pelderix.meetoftuhao.module.calling.view

import android.app.Fragment
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.pelderix.meetoftuhao.R
import cn.pelderix.meetoftuhao.module.calling.data.AnchorInfo
import cn.pelderix.meetoftuhao.module.calling.model.CallingModel
import cn.pelderix.meetoftuhao.module.calling.model.CallingModelImpl
import com.cysaro.host.utils.common.NetworkUtil
import com.cysaro.host.utils.common.OtherUtilities

class OnLineFragment : Fragment(), View.OnClickListener {

    private var model: CallingModel? = null
    private var dataList = ArrayList<AnchorInfo>()
    /**
     * Page number passed to loadHotAnchors; above 1, the last loaded entry's user id is sent with
     * it as a cursor.
     */
    private var page = 1
    /**
     * Position in dataList of the entry on screen.
     */
    private var index = 0
    private var handler = MessageHandler()

    /**
     * Receives results posted by the model; what == 0 means the anchor list has arrived. An empty
     * list leaves the current display unchanged, and so does a reply that comes after the view is
     * gone.
     */
    inner class MessageHandler : Handler() {
        override fun handleMessage(msg: Message) {
            if(msg.what == 0 && view != null) {
                // The model's whole list replaces dataList rather than being appended to it.
                dataList = model!!.anchorList
                if (dataList.size == 0) {
                    return
                }

                showCurrentItem()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fgt_online, container, false)
    }

    override fun onStart() {
        super.onStart()
        // A new model is built on every start and bound to this fragment's handler, so its results
        // come back as messages.
        model = CallingModelImpl(handler)
        initData()
        requestData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<ImageView>(R.id.btnBack).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.btnNext).setOnClickListener(this)

        view.findViewById<ImageView>(R.id.btnHi).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.btnCall).setOnClickListener(this)
    }

    private fun initData() {
    }

    private fun requestData() {
        // Without a network only a toast is shown and no request is made, so the last list stays
        // on screen.
        if (!NetworkUtil.isNetworkAvaliable(activity)) {
            OtherUtilities.showToastText(activity, resources.getString(R.string.network_off))
            return
        }

        // Page 1 sends an empty lastId; later pages send the user id of the last entry already
        // held.
        var lastId = ""
        if(page>1) {
            lastId = dataList[dataList.size-1].getUserId()
        }

        model!!.loadHotAnchors(page, lastId)
    }

    private fun showCurrentItem() {
        // A shorter list, or taps made before the list arrived, can leave index outside dataList.
        if (index !in dataList.indices) index = 0
        val data = dataList[index]
        view!!.findViewById<TextView>(R.id.nicknameTv).text = data.getNickname()
        view!!.findViewById<ImageView>(R.id.sexIv).setImageResource(data.getSexIcon(false))
        view!!.findViewById<TextView>(R.id.ageTv).text = data.getAge()
        view!!.findViewById<TextView>(R.id.personalityTv).text = data.getTemperament()
        view!!.findViewById<TextView>(R.id.signatureTv).text = data.getSignature()
        // The price is shown with a fixed per-minute unit suffix after the number.
        view!!.findViewById<TextView>(R.id.priceTv).text = "${data.getSinglePrice()}银币/分"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnBack -> {
                // Back from 0 wraps to the last entry: with 5 entries, index goes from 0 to 4.
                if(index>0) {
                    index--
                } else {
                    index = dataList.size-1
                }
            }

            R.id.btnNext -> {
                // Next from the last entry wraps to 0.
                if(index == dataList.size-1) {
                    index = 0
                } else {
                    index++
                }
            }
        }
        // Rendering is skipped while the list is empty, because there is no entry to show.
        if (dataList.size > 0) showCurrentItem()
    }
}
