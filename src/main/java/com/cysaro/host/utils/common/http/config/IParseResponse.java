/*
 * Contract for turning a successful OkHttp response into a result object, with separate hooks for
 * value requests and file downloads.
 */
package com.cysaro.host.utils.common.http.config;

import com.cysaro.host.utils.common.http.RequestBuilder;
import com.squareup.okhttp.Response;

/**
 * 解析成功的应答；返回 String 作为应答正文（空串表示失败），其他对象存为 HttpResult 的 data
 */
public interface IParseResponse {
    Object parseTypeOfValue(RequestBuilder requestBuilder, Response response);

    Object parseTypeOfFile(RequestBuilder requestBuilder, Response response);
}
