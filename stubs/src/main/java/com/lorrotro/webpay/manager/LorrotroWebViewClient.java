// Stand-in for the Lorrotro web-pay SDK (not available): the pay page's WebViewClient.
package com.lorrotro.webpay.manager;

import android.webkit.WebViewClient;

public class LorrotroWebViewClient extends WebViewClient {
}
