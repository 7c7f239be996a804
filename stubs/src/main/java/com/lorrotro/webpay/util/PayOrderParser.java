// Stand-in for the Lorrotro web-pay SDK (not available): reads an order from its JSON.
package com.lorrotro.webpay.util;

import com.lorrotro.webpay.entity.PayOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOrderParser {
    public static PayOrder parse(String json) {
        try {
            return new PayOrder(new JSONObject(json).optString("url"));
        } catch (JSONException e) {
            PayLogger.log("unreadable order: " + json);
            return new PayOrder("");
        }
    }
}
