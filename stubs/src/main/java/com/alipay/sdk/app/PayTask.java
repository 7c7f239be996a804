// Stand-in for the Alipay SDK's pay task (not available): no payment can be made here, so
// pay(..) answers "cancelled by the user" (resultStatus 6001) unless a test's own call to
// setAnswer(..) has set another raw answer.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
    private static final String UNPAID = "resultStatus={6001};memo={用户取消};result={}";
    private static volatile String answer = UNPAID;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests: the raw answer every later pay(..) returns; null restores the unpaid answer. */
    public static void setAnswer(String rawAnswer) {
        answer = rawAnswer == null ? UNPAID : rawAnswer;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        Log.d("PayTask", "pay from " + activity.getClass().getSimpleName() + ": " + orderInfo);
        // Returns at once, unlike Alipay's, which blocks during payment.
        return answer;
    }
}
