/*
 * Receives the payment result the WeChat SDK delivers to this activity, turns it into one of two
 * app broadcasts and closes the activity. Both onCreate and onNewIntent pass the incoming intent
 * to handle, which gives it to the SDK. The SDK then calls onReq or onResp on this object, and
 * each of those paths ends in finish. handle builds its API object from the static appId every
 * time it runs.
 */
package cn.pelderix.meetoftuhao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.pelderix.meetoftuhao.utils.AppLog;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调：成功广播 action_order_payment_success，否则 action_order_payment_failed
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /** 发起支付时所用的微信 appId */
    public static String appId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery, so later reads see this
        // result rather than the intent that first created the activity.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // When handleIntent returns false, no onReq or onResp call is expected, so the activity
        // closes at once instead of staying open with nothing to show.
        if (!WXAPIFactory.createWXAPI(this, appId).handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        AppLog.d("WXPayEntryActivity", "onResp type=" + resp.getType() + " errCode=" + resp.errCode);
        // Only pay responses produce a broadcast: errCode 0 maps to the success action and any
        // nonzero errCode maps to the failure action.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            sendBroadcast(new Intent(resp.errCode == 0 ? "action_order_payment_success" : "action_order_payment_failed"));
        }
        finish();
    }
}
