/*
 * Sends an HTTP request described by a RequestBuilder through the OkHttpUtil singleton, either
 * blocking or with an OkHttp callback, and turns the reply into an HttpResult. execute drops a
 * non-repeatable request whose requester id is already in flight. processRequest then sends it,
 * and process parses the reply with the parser registered under the builder's parse name, fills
 * the result, calls the builder's HttpCallback and frees the id. The static id map is shared by
 * all requests, so an id stays blocked from when execute accepts it until process finishes.
 */
package com.cysaro.host.utils.common.http;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.cysaro.host.utils.common.http.config.IParseResponse;

import cn.pelderix.meetoftuhao.utils.AppLog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * 网络请求类
 * 
 */
public final class SynRequest {
    private final static String TAG = "SynRequest";
    // 正在请求的任务列表
    private static ArrayMap<String, RequestBuilder> mRequestList = new ArrayMap<String, RequestBuilder>();
    /**
     * Zero-length array used only as the monitor for mRequestList, whose check-then-put and remove
     * may run on different threads in async mode.
     */
    private static byte[] lock = new byte[0];

    private SynRequest() {
    }

    /**
     * Returns null without sending when the builder is not repeatable and its id is still
     * registered; repeatable builders never enter the map. Checking and inserting under one lock
     * stops two callers with the same id from both passing.
     */
    protected static HttpResult execute(RequestBuilder requestBuilder, boolean isAsync) {
        // 判断是否有相同任务在队列中
        if (!requestBuilder.isRepeat()) {
            synchronized (lock) {
                if (mRequestList.containsKey(requestBuilder.getRequesterId())) {
                    AppLog.d(TAG, "requestBuilder execute:requestId = " + requestBuilder.getRequesterId()
                            + " is exists to requestBuilder. so ignore this requestBuilder.");
                    return null;
                } else {
                    mRequestList.put(requestBuilder.getRequesterId(), requestBuilder);
                }
            }
        }
        return processRequest(requestBuilder, isAsync);
    }

    /**
     * 请求网络
     * 
     * @param req
     * @param isAsync 是否异步
     */
    private static HttpResult processRequest(final RequestBuilder req, boolean isAsync) {
        // In async mode the returned HttpResult may still be empty, since process fills it when
        // OkHttp calls back, so async callers read the outcome through the builder's HttpCallback.
        AppLog.d("info", "reqUrl:" + req.getUrl());
        AppLog.d("info", "reqId:" + req.getRequesterId());
        AppLog.d("info", "reqMethod:" + req.getRequestMethod());
        AppLog.d("info", "reqType:" + req.getType());
        AppLog.d("info", "reqParams:" + "\n" + req.getParamsToString());
        OkHttpUtil.getInstance().addIdForRequestList(req.getRequesterId());
        final HttpResult httpResult = new HttpResult();
        if (isAsync) {
            OkHttpUtil.getInstance().requestForAsynchronous(req, new Callback() {

                @Override
                public void onFailure(Request request, IOException exception) {
                    exception.printStackTrace();
                    // A transport failure is passed on as a null response, which process reports
                    // as code 10004.
                    process(req, null, httpResult);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // 返回服务端结果
                    process(req, response, httpResult);
                }
            }, req.isGzip());
        } else {
            // 返回服务端结果
            process(req, OkHttpUtil.getInstance().requestForSyn(req, req.isGzip()), httpResult);
        }
        return httpResult;
    }

    /**
     * A non-empty parsed string gives code 100001. Otherwise the code is 10004 when there was no
     * response, and 10002 when the server replied but the reply was unsuccessful, had no
     * registered parser or parsed to an empty string. Example: a 500 reply never reaches the
     * parser, so responseStr stays null and the code is 10002.
     */
    private static void process(RequestBuilder req, Response response, HttpResult httpResult) {
        String responseStr = null;
        Object object = null;
        if (response != null && response.isSuccessful()) {
            // 解析数据
            IParseResponse iParseResponse = (IParseResponse) OkHttpUtil.getInstance().getParseResponseMap()
                    .get(req.getParseName());
            if (iParseResponse != null) {
                switch (req.getRequestType()) {
                case VALUE:
                    object = iParseResponse.parseTypeOfValue(req, response);
                    break;
                case FILE:
                    object = iParseResponse.parseTypeOfFile(req, response);
                    break;
                default:
                    break;
                }
                // Any non-String result, including null from the parser, is stored as data and
                // paired with a fixed success JSON, so the code becomes 100001.
                if (object instanceof String) {
                    responseStr = (String) object;
                } else {
                    httpResult.setData(object);
                    // 适应没有json返回数据
                    responseStr = "{\"errmsg\": \"SUCCESS\",\"errcode\": 0}";
                }
            }
        }
        // The parsers close the body they read; an error reply or an unparsed one is closed here,
        // so its connection goes back to the pool.
        if (response != null) {
            try {
                response.body().close();
            } catch (IOException e) {
                AppLog.d(TAG, "close " + req.getUrl() + ": " + e);
            }
        }
        AppLog.d("info", responseStr);
        if (!TextUtils.isEmpty(responseStr)) {
            httpResult.setResultCode(100001);
            httpResult.setResult(responseStr);
        } else {
            if (response == null) {
                httpResult.setResultCode(10004);
            } else {
                httpResult.setResultCode(10002);
            }
            httpResult.setResult(responseStr);
        }
        AppLog.d("info",
                "requesterId===" + req.getRequesterId() + "   ResultCode===" + httpResult.getResultCode());
        req.setEndTime();
        httpResult.setRunTime(req.getMethodRuntime());
        httpResult.setRequesterId(req.getRequesterId());
        httpResult.setFileType(req.getFileType());
        // onFinish runs before the id is removed below, so a non-repeatable request with the same
        // id started inside onFinish is still rejected by execute.
        if (req.getHttpCallback() != null) {
            req.getHttpCallback().onFinish(httpResult);
        }
        // 本次请求结束，从请求列表中移除本次请求。
        OkHttpUtil.getInstance().removeIdForRequestList(req.getRequesterId());
        synchronized (lock) {
            mRequestList.remove(req.getRequesterId());
        }
    }
}
