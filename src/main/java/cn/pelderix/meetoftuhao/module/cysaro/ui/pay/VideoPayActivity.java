/*
 * Presents a half-screen bottom panel where the user picks a recharge option and pays by WeChat or
 * Alipay, then returns an outcome to the caller. onCreate reads the source type, countdown seconds
 * and result code from the extras, and asks a OneToOneVideo model built with payHandler for
 * options. The messages handled there fill the list, pass order parameters to PluginManager and
 * interpret the payment result. A payment broadcast, the back button, the countdown reaching zero
 * or a payment result each end the activity through finishWithResult.
 */
package cn.pelderix.meetoftuhao.module.cysaro.ui.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.config.AppConstants;
import cn.pelderix.meetoftuhao.module.cysaro.ui.adapter.PayChoiceAdapter;
import cn.pelderix.meetoftuhao.module.calling.data.RechargeItem;
import cn.pelderix.meetoftuhao.module.calling.model.OneToOneVideo;
import cn.pelderix.meetoftuhao.module.calling.model.OneToOneVideoImpl;
import cn.pelderix.meetoftuhao.module.pay.activity.AliPayResult;
import cn.pelderix.meetoftuhao.utils.AppLog;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.PluginManager;

import com.cysaro.host.utils.StringUtils;
import com.cysaro.host.utils.common.ILiveCloseListener;
import com.cysaro.host.utils.common.imageloader.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPayActivity extends BaseActivity implements ILiveCloseListener {

    private ListView choiceList;
    private PayChoiceAdapter choiceAdapter;
    private TextView remainTimeTv;
    private TextView totalPriceTv;
    private LinearLayout remainLayout;
    private OneToOneVideo payModel;

    /**
     * Holds the same items the adapter shows, in the same order, so a clicked row position indexes
     * it directly.
     */
    private ArrayList<RechargeItem> choiceItems=new ArrayList<>();
    private int paySrcType=3;
    /**
     * Set to 2 by the WeChat button and 1 by the Alipay button before an order is created; case 23
     * reads it to pick which parameter field to pass on.
     */
    private int payMethod=0;
    /**
     * Product ID sent with the order; replaced by the default option's ID when options load and
     * re-read from the adapter on each pay click.
     */
    private int selectedChoiceId=2;
    /**
     * Taken from the result_code extra and used as the setResult code, while the outcome itself
     * travels in the result extra.
     */
    private int resultCode=0;
    /**
     * Seconds left before hang-up; zero or less hides the countdown and starts no timer.
     */
    private long remainSeconds=0;
    private Handler payHandler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Message 21 carries the loaded options; a null or empty list returns early,
                // leaving the list empty and nothing selected.
                case 21:
                    choiceItems= (ArrayList<RechargeItem>) msg.obj;
                    if (choiceItems==null||choiceItems.size()<=0){
                        return;
                    }
                    // the second option is the default one when there is more than one
                    int defaultIndex = choiceItems.size() > 1 ? 1 : 0;
                    choiceAdapter.replaceItems(choiceItems);
                    choiceAdapter.selectItem(defaultIndex);
                    // Product IDs must be numeric text, since parseInt throws otherwise; with
                    // three options, index 1 is selected and its amount fills the total.
                    selectedChoiceId=Integer.parseInt(choiceItems.get(defaultIndex).getProductId());
                    totalPriceTv.setText(choiceItems.get(defaultIndex).getPayAmount());
                    break;
                // Both 22 and 24 count as a failed load and only show a toast; the panel stays
                // open.
                case 22:
                case 24:
                    showToast("获取数据失败，请稍后重试");
                    break;
                case 23:
                    JSONObject jsonObject= (JSONObject) msg.obj;
                    // WeChat (payMethod 2) passes the whole payparams object as JSON text, while
                    // any other method passes only the body string inside aliPayParams; a missing
                    // object throws JSONException, which is logged and no payment starts.
                    if (payMethod==2){
                        try {
                            PluginManager.getInstance().doPay(jsonObject.getJSONObject("payparams").toString(),payMethod,payHandler, VideoPayActivity.this);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        try {
                            PluginManager.getInstance().doPay(jsonObject.getJSONObject("aliPayParams").optString("body"),payMethod,payHandler, VideoPayActivity.this);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 106:
                    AliPayResult payResult = new AliPayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();

                    // 9000 counts as paid and finishes with 1, 6001 as cancelled and any other
                    // status as failed, both finishing with 0; each shows its own toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        AppLog.d("tag", " ali pay success");

                        showToast("支付成功");
                        finishWithResult(1);
                    } else {
                        if (TextUtils.equals(resultStatus, "6001")) {
                            showToast("支付取消");
                            finishWithResult(0);
                        } else {
                            showToast("支付失败");
                            finishWithResult(0);
                        }
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    private void countDown() {
        // Decrements before checking, so a starting value of 3 shows 2s and 1s on the next two
        // ticks and finishes with 2 on the third, three seconds after the first post.
        remainSeconds--;
        if (remainSeconds>0){
            remainTimeTv.setText(remainSeconds+"s后挂断");
            payHandler.postDelayed(this::countDown,1000);
        }else {
            finishWithResult(2);
        }
    }

    private BroadcastReceiver paymentReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action_order_payment_success")) {
                finishWithResult(1);
            } else if (action.equals("action_order_payment_failed")) {
                finishWithResult(0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The plugin manager is handed this activity before super.onCreate and cleared in
        // onDestroy, bracketing the activity's whole life.
        PluginManager.getInstance().setActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pay_pop);

        getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.compat_dialog));

        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        p.height = MyApplication.phoneInfo.screenHeight/2;   //高度设置为屏幕的一半
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.gravity= Gravity.BOTTOM;
        getWindow().setAttributes(p);     //设置生效


        // getExtras is dereferenced for each value, so the activity must be started with extras;
        // missing keys fall back to source type 3, no countdown and result code 0.
        paySrcType=getIntent().getExtras().getInt("paySrcType", 3);
        remainSeconds=getIntent().getExtras().getLong("time", 0);
        resultCode=getIntent().getExtras().getInt("result_code", 0);

        payModel=new OneToOneVideoImpl(payHandler);

        initViews();
        bindListeners();
        payModel.requestPayOptions(paySrcType);

        registerPaymentReceiver();
    }

    private void initViews() {
        choiceAdapter=new PayChoiceAdapter(this,R.layout.layout_video_pay_item);
        choiceList= (ListView) findViewById(R.id.choice_list);
        choiceList.setAdapter(choiceAdapter);

        remainLayout= (LinearLayout) findViewById(R.id.time_remain_layout);
        remainTimeTv= (TextView) findViewById(R.id.time_remain);
        totalPriceTv= (TextView) findViewById(R.id.total_price_tv);
        TextView tvNickName = (TextView) findViewById(R.id.nickname_tv);
        tvNickName.setText(MyApplication.user.getNickname());
        SimpleDraweeView sdv = (SimpleDraweeView) findViewById(R.id.head_sdv);
        ImageLoader.getInstance().displayHeadPhoto(sdv, MyApplication.user.getHeadUrl());
        if (remainSeconds>0){
            remainLayout.setVisibility(View.VISIBLE);
            // The first tick is posted here, after which countDown reposts itself each second
            // until it reaches zero.
            payHandler.postDelayed(this::countDown,1000);
        }else {
            remainLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The caller reads the outcome from the result extra: 1 paid, 0 cancelled, failed or backed
     * out, 2 countdown expired; the code given to setResult is always the one passed in.
     */
    private void finishWithResult(int resultCode) {
        Intent resultData = new Intent();
        resultData.putExtra("result",resultCode);
        setResult(this.resultCode,resultData);
        finish();
    }

    private void onBackClick(View v) {
        finishWithResult(0);
    }

    private void bindListeners(){
        findViewById(R.id.back_btn).setOnClickListener(v->onBackClick(v));
        findViewById(R.id.pay_btn_wechat).setOnClickListener(v->onWechatPayClick(v));
        findViewById(R.id.pay_btn_ali).setOnClickListener(v->onAliPayClick(v));
        choiceList.setOnItemClickListener((parent, view, position, id) -> onChoiceItemClick(parent,view,position,id));
    }

    private void registerPaymentReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_order_payment_success");
        filter.addAction("action_order_payment_failed");
        // Passing the broadcast permission means only senders holding it can deliver these
        // actions; the receiver is unregistered in onDestroy.
        registerReceiver(paymentReceiver, filter, AppConstants.BROADCAST_PERMISSION, null);
    }


    private void onWechatPayClick(View v) {
        // Reads the current selection from the adapter rather than the value set at load, so a row
        // picked after loading is the one ordered.
        selectedChoiceId=StringUtils.Companion.string2Integer(choiceAdapter.getSelectedId(),1);
        payMethod= 2;
        payModel.createPayOrder(selectedChoiceId, String.valueOf(payMethod), PluginManager.getInstance().getPayCode(payMethod),paySrcType);
    }

    private void onAliPayClick(View v) {
        selectedChoiceId=StringUtils.Companion.string2Integer(choiceAdapter.getSelectedId(),1);
        payMethod= 1;
        payModel.createPayOrder(selectedChoiceId, String.valueOf(payMethod), PluginManager.getInstance().getPayCode(payMethod),paySrcType);
    }

    private void onChoiceItemClick(AdapterView<?> parent, View view, int position, long id) {
        choiceAdapter.selectItem(position);
        totalPriceTv.setText("￥"+choiceItems.get(position).getPayAmount());
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base teardown, pairing with the registration in onCreate; the
        // model is released and the plugin manager's activity cleared afterwards.
        unregisterReceiver(paymentReceiver);

        super.onDestroy();
        payModel.release();
        PluginManager.getInstance().clearActivity();
    }

    @Override
    public void liveClosed() {
        // Finishes directly without setResult, so no result extra is returned on this path.
        this.finish();
    }
}
