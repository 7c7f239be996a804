// Stand-in for the Lorrotro web-pay SDK (not available): the object the pay page's script is
// given; the page's own calls into it are not known.
package com.lorrotro.webpay.manager;

import android.content.Context;

public class JsInterface {
    public JsInterface(Context context) {
    }
}
