// Stand-in for the Lorrotro web-pay SDK (not available): an order to pay on a web page.
package com.lorrotro.webpay.entity;

public class PayOrder {
    private final String url;

    public PayOrder(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
