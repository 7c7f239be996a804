// Stand-in for the Lorrotro web-pay SDK (not available): hands the pay result to the listener
// of the pay flow in progress.
package com.lorrotro.webpay.manager;

import com.lorrotro.webpay.PayState;
import com.lorrotro.webpay.util.PayLogger;

public class PayResultNotifier {
    public static void sendResult(String result) {
        PayLogger.log("pay result: " + result);
        PayState.PayListener listener = PayState.payListener;
        if (listener != null) {
            listener.onPayResult(result);
        }
    }
}
