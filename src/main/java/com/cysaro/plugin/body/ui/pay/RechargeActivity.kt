/*
 * Shows a recharge screen where the user picks one diamond package and pays with pay type 1 or 2.
 * onCreate binds the views and click handlers, then asks OneToOneVideoImpl for the pay options.
 * Every network and payment result comes back as a Message to handleMessage through mHandler.
 * There it fills the option list, starts payment through PluginManager once an order exists, and
 * reads the pay type 1 result code. A broadcast receiver reacts to "action_order_payment_success"
 * by reloading the options and the balance. goodsId, payType and paySrcType are shared by the item
 * clicks, onClick and handleMessage.
 */
package com.cysaro.plugin.body.ui.pay

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.pelderix.meetoftuhao.activity.BaseActivity
import cn.pelderix.meetoftuhao.config.AppConstants
import cn.pelderix.meetoftuhao.module.calling.data.RechargeItem
import cn.pelderix.meetoftuhao.module.calling.model.OneToOneVideo
import cn.pelderix.meetoftuhao.module.calling.model.OneToOneVideoImpl
import cn.pelderix.meetoftuhao.module.pay.activity.AliPayResult
import cn.pelderix.meetoftuhao.utils.PluginManager
import cn.pelderix.meetoftuhao.utils.AppLog

import com.cysaro.host.utils.CommonModel
import com.cysaro.host.utils.HostCommUtils
import com.cysaro.host.utils.common.NetworkUtil
import cn.pelderix.meetoftuhao.R

import frame.prefs.PrefsUtil
import org.json.JSONObject

/**
 * The activity is its own Handler.Callback, so the handler built from it sends every result
 * message to handleMessage on the thread that created the activity.
 */
class RechargeActivity : BaseActivity(),Handler.Callback ,View.OnClickListener{

    //返回按钮
    private var recharge_back_btn: ImageView? = null
    //余额
    private var recharge_balance_text: TextView? = null
    //充值列表
    private var recharge_pay_choice_layout: LinearLayout? = null
    //微信充值按钮
    private var recharge_wechat_commit_btn: TextView? = null
    //支付宝充值按钮
    private var recharge_ali_commit_btn: TextView? = null
    //充值总价
    private var recharge_total_content_text: TextView? = null

    /**
     * Created in initData and used with !! everywhere afterwards, so initData must run before any
     * click or broadcast. It is released in onDestroy.
     */
    private var oneToOneVideo:OneToOneVideo? = null
    /**
     * Set to true once an order is created and never reset. It only picks the dialog text when the
     * dialog is first built.
     */
    private var isPaying = false
    //商品id
    private var goodsId = "1"
    //支付类型 1 支付宝  2 微信
    private var payType = 2
    /**
     * Read from the launching intent and passed unchanged to every options request and order.
     */
    private var paySrcType = 1
    private var mHandler=Handler(this)
    /**
     * Built lazily and then reused, so the text chosen on the first show stays for later shows.
     */
    private var mProgressDialog : AlertDialog? = null

    /**
     * initView must run before initClickListener, because the listeners are set on the views it
     * assigns with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge)
        AppLog.d("tag","jm recharge activity")
        initView()
        initClickListener()
        initData()
        registerPaySuccessReceiver()
    }

    /*
    * 初始化空间对象
    * */
    private fun initView() {
        // Each cast fails with an exception if the layout lacks the id or holds a different view
        // type.
        recharge_back_btn = findViewById(R.id.recharge_back_btn) as ImageView
        recharge_balance_text = findViewById(R.id.recharge_balance_text) as TextView
        recharge_pay_choice_layout = findViewById(R.id.recharge_pay_choice_layout) as LinearLayout
        recharge_wechat_commit_btn = findViewById(R.id.recharge_wechat_commit_btn) as TextView
        recharge_ali_commit_btn = findViewById(R.id.recharge_ali_commit_btn) as TextView
        recharge_total_content_text =  findViewById(R.id.recharge_total_content_text) as TextView
    }

    /*
    * set onclick
    * */
    private fun initClickListener() {
        recharge_back_btn!!.setOnClickListener(this)
        recharge_wechat_commit_btn!!.setOnClickListener(this)
        recharge_ali_commit_btn!!.setOnClickListener(this)
    }

    /*
    * initData
    * */
    private fun initData() {
        // Falls back to 1 when the extra is missing, e.g. a plain launch gives paySrcType = 1.
        paySrcType = getIntent().getIntExtra("paySrcType", 1)
        oneToOneVideo = OneToOneVideoImpl(mHandler)
        // When offline, no request is sent, so the list stays empty and goodsId keeps "1".
        if (NetworkUtil.isNetworkAvaliable(this)) {
            showProgressDialog()
            oneToOneVideo!!.requestPayOptions(paySrcType)
        } else {
            showToast(getString(R.string.network_off))
        }
        // The balance comes from the host's cached user model and is shown even without network.
        val userMode = HostCommUtils.getInstance().getmUserMode()
        recharge_balance_text!!.setText(userMode.diamonds)

    }

    /**
     * Rebuilds the whole list and is called on message 21, which also arrives again after a
     * successful payment.
     */
    private fun loadRechargeList(rechargeItems: List<RechargeItem>) {
        recharge_pay_choice_layout!!.removeAllViews()
        // the second item is selected by default, or the only one when there is just one
        val defaultIndex = if (rechargeItems.size > 1) 1 else 0
        for (item in rechargeItems) {
            // Inflated with no parent, so the layout params and top margin are set by hand.
            var itemLayout = LayoutInflater.from(this).inflate(R.layout.recharge_choice_item_layout, null)
            var itemLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            itemLayoutParams.topMargin = resources.getDimensionPixelOffset(R.dimen.plugin_common_5)
            itemLayout.setLayoutParams(itemLayoutParams)
            // Matches by product id, not by position, so items sharing the default id are all
            // highlighted. For ids "a","b","c", defaultIndex is 1 and only "b" is selected, making
            // goodsId "b". An empty list skips the loop, so it only clears the layout.
            if (item.getProductId() == (rechargeItems[defaultIndex].getProductId())) {
                itemLayout.findViewById<LinearLayout>(R.id.recharge_choice_item).setBackgroundResource(R.drawable.bg_pay_choice_s)
                // The !! throws if the default item has no product id.
                goodsId = rechargeItems[defaultIndex].getProductId()!!
            }else{
                itemLayout.findViewById<LinearLayout>(R.id.recharge_choice_item).setBackgroundResource(R.drawable.bg_pay_choice_n)
            }
            var recharge_count_text = itemLayout.findViewById<TextView>(R.id.item_recharge_count_text)
            var recharge_discount_text = itemLayout.findViewById<TextView>(R.id.item_recharge_gift_text)
            var recharge_total_text =  itemLayout.findViewById<TextView>(R.id.item_recharge_price_text)
            recharge_count_text.text = resources.getString(R.string.recharge_diamonds_text, item.getDiamonds())
            // The gift text is hidden when the copywriting is empty or null.
            if (!TextUtils.isEmpty(item.getCopywriting())) {
                recharge_discount_text.text= (item.getCopywriting())
            } else {
                recharge_discount_text.visibility = View.GONE
            }
            recharge_total_text.text = resources.getString(R.string.pay_price_text, item.getPayAmount())

            // Child i is matched to rechargeItems[i]. This works because the layout was cleared
            // and the items were added in list order.
            itemLayout.setOnClickListener { view ->
                for (i in recharge_pay_choice_layout!!.getChildCount() - 1 downTo 0) {
                    var itemView = recharge_pay_choice_layout!!.getChildAt(i)
                    if (view == itemView) {
                        itemView.findViewById<LinearLayout>(R.id.recharge_choice_item).setBackgroundResource(R.drawable.bg_pay_choice_s)
                        recharge_total_content_text!!.text = resources.getString(R.string.pay_price_text, rechargeItems[i].getPayAmount())
                        // Setting goodsId here decides which product the next order button buys.
                        goodsId = rechargeItems[i].getProductId()!!
                    } else {
                        itemView.findViewById<LinearLayout>(R.id.recharge_choice_item).setBackgroundResource(R.drawable.bg_pay_choice_n)
                    }
                }
            }
            recharge_pay_choice_layout!!.addView(itemLayout)
            // This runs once per item but always shows the default item's price, so the total
            // matches the default selection made above.
            recharge_total_content_text!!.setText(resources.getString(R.string.pay_price_text, rechargeItems[defaultIndex].getPayAmount()))

        }
    }

    /**
     * Both pay buttons take the same path and differ only in payType. payType is stored before the
     * order is created so that message 23 knows which params to read. goodsId.toInt() throws if
     * the product id is not numeric.
     */
    override fun onClick(v: View?) {
        when(v!!.id){
            recharge_back_btn!!.id ->{
                finish()
            }
            recharge_wechat_commit_btn!!.id ->{
                payType = 2
                showProgressDialog()
                oneToOneVideo!!.createPayOrder(goodsId.toInt(), payType.toString(), PluginManager.getInstance().getPayCode(payType), paySrcType)
            }

            recharge_ali_commit_btn!!.id ->{
                payType = 1
                showProgressDialog()
                oneToOneVideo!!.createPayOrder(goodsId.toInt(), payType.toString(), PluginManager.getInstance().getPayCode(payType), paySrcType)
            }
        }
    }

    /**
     * The dialog is dismissed first for every message, even ones no branch handles. Returning true
     * marks each message as handled.
     */
    override fun handleMessage(msg: Message?): Boolean {
        dismissProgressDialog()
        when(msg!!.what){
            21 ->{//支付列表
                // An unchecked cast, so the sender must post a List of RechargeItem with what 21.
                var rechargeItems : List<RechargeItem> = msg.obj as List<RechargeItem>
                loadRechargeList(rechargeItems)
            }
            22 ->{//支付列表失败
                showToast("获取数据失败，请稍后重试")
            }

            23->{//创建订单成功
                isPaying=true
                var response = msg.obj as JSONObject
                // Type 2 hands over the whole "payparams" object as JSON text. Type 1 hands over
                // only the "body" string of "aliPayParams". mHandler is passed so the payment
                // helper can post its outcome back here.
                if(payType==2){
                    PluginManager.getInstance().doPay(response.getJSONObject("payparams").toString(), payType, mHandler,this@RechargeActivity)
                }else{
                    PluginManager.getInstance().doPay(response.getJSONObject("aliPayParams").optString("body"), payType, mHandler,this@RechargeActivity)
                }
            }
            // A failed order and a failed balance refresh share one toast.
            24, CommonModel.GET_LATEST_DIAMONDS_FAIL ->{//创建订单失败
                showToast("获取数据失败，请稍后重试")
            }
            // The status string is compared as text: "9000" counts as success, "6001" as cancel,
            // and anything else as failure.
            106	->{ //支付宝支付返回
                var resultStatus = AliPayResult(msg.obj as String).getResultStatus()
                if (TextUtils.equals(resultStatus, "9000")) {
                    AppLog.d("tag", " ali pay success")
                    // Stores a flag that another screen can read to learn that a purchase
                    // succeeded.
                    PrefsUtil.putBoolean("TalkBuyCoinSuccess", true)
                    // After a successful payment both the options list and the diamond balance are
                    // reloaded; the balance text is updated when GET_LATEST_DIAMONDS_SUCCESS arrives.
                    oneToOneVideo!!.requestPayOptions(paySrcType)
                    oneToOneVideo!!.refreshDiamonds()
                    showToast("支付成功")
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    showToast("支付取消")
                } else {
                    showToast("支付失败")
                }
            }
            // Reads the balance again from the host user model, which is expected to hold the
            // refreshed value by now.
            CommonModel.GET_LATEST_DIAMONDS_SUCCESS ->{
                var user = HostCommUtils.getInstance().getmUserMode()
                recharge_balance_text!!.setText(user.diamonds)
            }
        }
        return true
    }

    /**
     * Lets onDestroy skip unregistering if registration never happened.
     */
    private var isReceiverRegistered: Boolean = false

    /**
     * 注册微信支付成功的接受广播
     */
    private fun registerPaySuccessReceiver() {
        // Set before registering, so it is true even if registerReceiver throws.
        isReceiverRegistered = true
        val intentFilter = IntentFilter()
        intentFilter.addAction("action_order_payment_success")
        // Only senders that hold AppConstants.BROADCAST_PERMISSION can reach this receiver.
        registerReceiver(paySuccessReceiver, intentFilter, AppConstants.BROADCAST_PERMISSION, null)
    }

    private val paySuccessReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The !! throws if the intent is null.
            val action: String? = intent!!.getAction()
            if (action == "action_order_payment_success") {
                // onReceive may run off the UI thread, so the dialog and requests are moved onto
                // it.
                runOnUiThread(object : Runnable {
                    override fun run() {
                        AppLog.d("tag", " wx pay success")
                        PrefsUtil.putBoolean("TalkBuyCoinSuccess", true)
                        // The dialog closes when the options reply reaches handleMessage.
                        showProgressDialog()
                        oneToOneVideo!!.requestPayOptions(paySrcType)
                        oneToOneVideo!!.refreshDiamonds()
                    }
                })
            }
        }
    }

    /**
     * Releases the request helper and unregisters the receiver.
     */
    override fun onDestroy() {
        super.onDestroy()

        // The !! throws here if initData never ran.
        oneToOneVideo!!.release()
        if (isReceiverRegistered) {
            unregisterReceiver(paySuccessReceiver)
        }
    }

    /**
     * Builds the dialog once, then just shows it again. Touches outside it do not close it.
     */
    private fun showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(this)
            if (isPaying) {
                mProgressDialog!!.setMessage("支付中，请稍后...")
            } else {
                mProgressDialog!!.setMessage("获取数据...")
            }
            mProgressDialog!!.setCanceledOnTouchOutside(false)
        }
        mProgressDialog!!.show()


    }

    /**
     * The null and isShowing checks make it a no-op when no dialog is up, which matters because
     * every message calls it.
     */
    private fun dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog!!.isShowing()) {
            mProgressDialog!!.dismiss()
        }

    }


}
