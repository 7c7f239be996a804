// Stand-in for the Lorrotro web-pay SDK (not available): the pay flow in progress.
package com.lorrotro.webpay;

public class PayState {
    public interface PayListener {
        void onPayResult(String result);
    }

    public static PayListener payListener;
    public static String payParams;
}
