// Stand-in for the Lorrotro web-pay SDK (not available): the pay page's WebChromeClient.
package com.lorrotro.webpay.manager;

import android.webkit.WebChromeClient;

public class LorrotroChromeClient extends WebChromeClient {
}
