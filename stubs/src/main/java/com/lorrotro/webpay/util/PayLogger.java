// Stand-in for the Lorrotro web-pay SDK (not available): its log.
package com.lorrotro.webpay.util;

import android.util.Log;

public class PayLogger {
    public static void log(String msg) {
        Log.d("LorrotroPay", msg == null ? "null" : msg);
    }
}
