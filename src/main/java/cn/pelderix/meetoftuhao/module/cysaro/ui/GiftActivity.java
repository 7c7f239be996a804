/*
 * Shows a bottom-anchored gift picker for a private chat, opened for a result through start.
 * onCreate reads the "enable" and "rcId" extras and closes at once when gifting is off; otherwise
 * it asks the server for the gift list and fills the horizontal list from the reply. Pressing give
 * hands the selected gift to HostCommUtils, and a receiver registered in onCreate handles the
 * outcome: recharge on no money, a toast and close on failure, or on success an IM gift message, a
 * balance refresh and a close. Each close goes through finishWithResult, which reports the enable
 * flag and whether to show a recharge dialog.
 */
package cn.pelderix.meetoftuhao.module.cysaro.ui;

import android.app.Activity;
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
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.Present;
import cn.pelderix.meetoftuhao.config.AppConstants;
import cn.pelderix.meetoftuhao.net.ApiRequester;
import cn.pelderix.meetoftuhao.parser.PresentParser;
import cn.pelderix.meetoftuhao.module.date.view.HorizontalListView;
import cn.pelderix.meetoftuhao.module.message.adapter.PresentAdapter;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.PluginManager;
import cn.pelderix.meetoftuhao.utils.ActivityUtils;

import com.cysaro.host.utils.HostCommUtils;
import com.cysaro.host.utils.common.ILiveCloseListener;
import com.cysaro.host.utils.common.OtherUtilities;
import com.cysaro.host.utils.mode.CommonParams;

import frame.analytics.AnalyticsTracker;
import frame.net.http.HttpResponse;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener ,ILiveCloseListener{
    private HorizontalListView giftList;
    private TextView coinsText;
    private View rechargeLayout;
    private View giveButton;
    private PresentAdapter adapter;
    private Present selectedPresent;
    /**
     * Starts false, so a missing "enable" extra closes the screen; the config reply can change it,
     * and finishWithResult reports its latest value.
     */
    private boolean giftEnabled = false;

    private String targetId;
    private GiftReceiver receiver;
    /**
     * Opens the picker with request code 10100; the bundle supplies the extras that onCreate and
     * sendGift read ("enable", "rcId", "anchorId", "callId").
     */
    public static void start(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity,GiftActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent,10100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PluginManager.getInstance().setActivity(this);
        super.onCreate(savedInstanceState);
        // The receiver is registered before the early finish below, so onDestroy always has a
        // receiver to unregister, even when gifting is disabled.
        registerGiftReceiver();
        setContentView(R.layout.jm_conversation_presents);
        getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.compat_dialog));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Wrapped height, full screen width and bottom gravity make the window sit along the
        // bottom edge like a sheet.
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = MyApplication.phoneInfo.screenWidth;
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);

        giftEnabled = getIntent().getExtras().getBoolean("enable", giftEnabled);
        targetId = getIntent().getExtras().getString("rcId");

        // With gifting off, the screen closes before any view is bound or request sent.
        if (!giftEnabled) {
            finishWithResult(false);
            return;
        }

        initViews();
        // An empty list skips the adapter setup, so this call only fills the coin balance until
        // the config reply arrives.
        showPresents(new ArrayList<Present>());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance is redrawn only when PluginManager reports a successful recharge, such as on
        // return from the recharge screen opened by onClick or the receiver.
        if (PluginManager.getInstance().isRechargeSuccess()) {
            String coins = ActivityUtils.formatCoins(MyApplication.user.getCoins().doubleValue());
            coinsText.setText(coins);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }


    private void initViews() {
        giftList = (HorizontalListView) findViewById(R.id.jm_conversation_presents_hlv);
        coinsText = (TextView) findViewById(R.id.jm_conversation_presents_coin_tv);
        rechargeLayout = findViewById(R.id.jm_conversation_presents_recharge_ll);
        giveButton = findViewById(R.id.jm_conversation_presents_give_btn);

        giftList.setOnItemClickListener(this);
        giftList.setPadding(ActivityUtils.dip2px(this, 10f), 0, 0, 0);
        rechargeLayout.setOnClickListener(this);
        giveButton.setOnClickListener(this);

        // 501 tags this reply so onConfigResponse can recognise it.
        requestPresentConfig(2, 501);
    }

    /**
     * With a non-empty list, builds a fresh adapter and preselects the first gift, so give works
     * without a tap; the coin label is refreshed in every case.
     */
    private void showPresents(List<Present> ps) {
        if (ps != null && ps.size() > 0) {
            adapter = new PresentAdapter(this, handler, ps);
            selectedPresent = ps.get(0);
            selectedPresent.setSelected(true);
            giftList.setAdapter(adapter);
            giftList.setDividerWidth(ActivityUtils.dip2px(this, 15f));
        }

        String coins = ActivityUtils.formatCoins(MyApplication.user.getCoins().doubleValue());
        coinsText.setText(coins);
    }

    private void requestPresentConfig(int type, int responseCode) {
        // 通过请求服务器，获取礼物开关
        showLoading("present_config");
        ApiRequester.presentConfig(type).request(getRequestListener(), responseCode, "present_config");
    }

    @Override
    public void onConfigResponse(HttpResponse response, int responseCode) {
        JSONObject jsonObj = response.getJson();
        int ret = jsonObj.optInt("ret");
        // Only the 501 reply is handled; it dismisses the loading dialog shown by
        // requestPresentConfig.
        if (responseCode == 501) {
            dismissLoading();
            if (ret == 0) {
                // An enabled config with no parsable gifts leaves the flag and the list unchanged;
                // a disabled one clears the flag but keeps the screen open, so the caller sees
                // false only when finishWithResult later runs.
                if (jsonObj.optBoolean("is_enable")) {
                    List<Present> ps = PresentParser.parsePresents(jsonObj);
                    if (ps != null && ps.size() > 0) {
                        giftEnabled = true;
                        showPresents(ps);
                    }
                } else {  // 服务器关闭了礼物功能
                    giftEnabled = false;
                }
            } else {
                // A non-zero ret shows the server's msg text as a toast.
                showToast(response.getJson().optString("msg"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jm_conversation_presents_recharge_ll:
                PluginManager.getInstance().openRechargeActivity(this,3);
                break;
            case R.id.jm_conversation_presents_give_btn:
                // With a selection but an empty rcId target, the press does nothing and shows no
                // toast.
                if (selectedPresent != null) {
                    if (!TextUtils.isEmpty(targetId)) {
                        sendGift();
                    }
                } else {
                    showToast("请选择要赠送的礼物");
                }
                break;
        }
    }


    /**
     * Sends the selected present's fields, plus anchorId and callId from the extras, through the
     * host; the outcome returns as one of the broadcasts GiftReceiver listens for, and that
     * receiver dismisses the dialog shown here.
     */
    private void sendGift(){
        //显示加载框
        showLoading("present_config");
        // Made non-cancelable so the dialog stays up until a result broadcast arrives.
        loadingDialog.setCancelable(false);
        CommonParams params = new CommonParams();
        params.put("consumptionScene", "2");//私聊送礼
        params.put("presentId", selectedPresent.getId() +"");
        params.put("presentName", selectedPresent.getName());
        params.put("presentSrc", selectedPresent.getSrc());
        params.put("presentType", selectedPresent.getType() +"");
        params.put("presentPrice", selectedPresent.getPrice() +"");
        params.put("extratype", "chat_gift");
        params.put("anchorId", getIntent().getExtras().getString("anchorId"));//目标主播ID
        params.put("userType", "1");//观众送礼
        params.put("useSilvers", "1");
        params.put("cysaroVer", "2");
        params.put("token", MyApplication.user.getToken());
        params.put("isVip", MyApplication.isActualVip()?"1":"0");
        params.put("callId", getIntent().getExtras().getString("callId"));
        HostCommUtils.getInstance().sendGift(params);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Selection is kept both here, for sendGift, and in the adapter, for drawing;
        // notifyDataSetChanged redraws the highlight.
        selectedPresent = adapter.getPresent(position);
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * Result code 10101 carries "enable" and "isShowRechargeDialog" back to the activity that
     * called start.
     */
    private void finishWithResult(boolean showRechargeDialog) {
        Intent intent = new Intent();
        intent.putExtra("enable", giftEnabled);
        intent.putExtra("isShowRechargeDialog", showRechargeDialog);
        setResult(10101, intent);
        finish();
    }

    /**
     * Passed to PresentAdapter; its handleMessage ignores every message.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

        }
    };


    /**
     * Posts an empty-text Rong private message to targetId whose extra JSON holds the gift fields
     * under extratype "chat_gift". Send callbacks ignore every outcome, and a JSONException only
     * prints its trace and sends nothing.
     */
    private void sendGiftMessage(final int presentId,final String presentName,final String presentSrc,final int presentType,final int presentPrice){
        // 礼物消息
        final TextMessage tm = TextMessage.obtain("");
        final io.rong.imlib.model.Message message = io.rong.imlib.model.Message.obtain(targetId, Conversation.ConversationType.PRIVATE, tm);
        try {
            JSONObject extra = new JSONObject().put("extratype", "chat_gift")
                    .put("presentId", presentId)
                    .put("presentName", presentName)
                    .put("presentSrc", presentSrc)
                    .put("presentType", presentType)
                    .put("presentPrice", presentPrice);
            tm.setExtra(extra.toString());
            message.setContent(tm);

            // 发送礼物消息
            RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
                @Override
                public void onAttached(io.rong.imlib.model.Message message) {
                    // 不作操作
                }
                @Override
                public void onSuccess(io.rong.imlib.model.Message message) {
                    // 成功发出消息，不作操作
                }
                @Override
                public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
                    // 出错，不作操作
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void registerGiftReceiver() {
        receiver = new GiftReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("send_gift_fail");
        intentFilter.addAction("send_gift_no_money");
        intentFilter.addAction("send_gift_success");
        // Registered with AppConstants.BROADCAST_PERMISSION, so only senders holding that
        // permission reach this receiver.
        registerReceiver(receiver, intentFilter, AppConstants.BROADCAST_PERMISSION, null);
    }
    private class GiftReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast first dismisses the loading dialog shown by sendGift.
            dismissLoading();
            String action = intent.getAction();
            switch (action) {
                case "send_gift_no_money":
                    // On no money the picker stays open behind the recharge screen, so onResume
                    // can refresh the balance on return.
                    PluginManager.getInstance().openRechargeActivity(GiftActivity.this,3);
                    break;
                case "send_gift_fail":
                    OtherUtilities.showToastText(GiftActivity.this, "礼物赠送失败，请稍后重试");
                    finishWithResult(false);
                    break;
                case "send_gift_success":
                    AnalyticsTracker.trackGiftSent();
                    // The gift fields come from the broadcast, not selectedPresent; the image
                    // source is read from "path", and missing int extras default to 0.
                    sendGiftMessage(intent.getIntExtra("presentId", 0),
                            intent.getStringExtra("presentName"),
                            intent.getStringExtra("path"),
                            intent.getIntExtra("presentType", 0),
                            intent.getIntExtra("presentPrice", 0));
                    // The balance is set from the "coins" extra, which is 0 when absent.
                    MyApplication.refreshCurrentBalance(null, intent.getDoubleExtra("coins", 0));
                    // The host's "isShowDialog" extra decides whether the caller shows a recharge
                    // dialog.
                    finishWithResult(intent.getBooleanExtra("isShowDialog", false));
                    break;
            }
        }
    }

    @Override
    public void liveClosed() {
        // Ending the live session closes the picker without asking for a recharge dialog.
        finishWithResult(false);
    }
}
