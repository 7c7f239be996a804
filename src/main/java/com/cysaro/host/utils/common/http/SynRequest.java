package com.cysaro.host.utils.common.http;

import android.support.v4.d.a_2;
import android.text.TextUtils;

import com.cysaro.host.utils.common.http.config.IParseResponse;
import com.squareup.okhttp.f;
import com.squareup.okhttp.v;
import com.squareup.okhttp.x;

import java.io.IOException;

/**
 * 网络请求类
 * 
 */
public final class SynRequest {
    /**
     * Tag for the log lines written by execute; process logs under "info" instead.
     */
    private final static String TAG = "SynRequest";
    // 正在请求的任务列表
    private static a_2<String, RequestBuilder> mRequestList = new a_2<String, RequestBuilder>();
    private static byte[] lock = new byte[0];

    private SynRequest() {
    }

    /**
     * A non-repeatable request whose requester id is already in flight is dropped and returns
     * null, so callers must check for null. The id is released only when process finishes.
     */
    protected static HttpResult execute(RequestBuilder requestBuilder, boolean isAsync) {
        // 判断是否有相同任务在队列中
        if (!requestBuilder.isRepeat()) {
            // The check and the put happen under one lock so two threads with the same id cannot
            // both pass.
            synchronized (lock) {
                if (mRequestList.containsKey(requestBuilder.getRequesterId())) {
                    com.d.a.a_2.c(TAG, "requestBuilder execute:requestId = " + requestBuilder.getRequesterId()
                            + " is exists to requestBuilder. so ignore this requestBuilder.");
                    return null;
                } else {
                    mRequestList.put(requestBuilder.getRequesterId(), requestBuilder);
                }
            }
        }
        // Repeatable requests skip the list entirely, so duplicates of them run in parallel.
        return processRequest(requestBuilder, isAsync);
    }

    /**
     * 请求网络
     * 
     * @param req
     * @param isAsync 是否异步
     */
    private static HttpResult processRequest(final RequestBuilder req, boolean isAsync) {
        com.d.a.a_2.b("info", "reqUrl:" + req.getUrl());
        com.d.a.a_2.b("info", "reqId:" + req.getRequesterId());
        com.d.a.a_2.b("info", "reqMethod:" + req.getRequestMethod());
        com.d.a.a_2.b("info", "reqType:" + req.getType());
        com.d.a.a_2.b("info", "reqParams:" + "\n" + req.getParamsToString());
        OkHttpUtil.getInstance().addIdForRequestList(req.getRequesterId());
        final HttpResult httpResult = new HttpResult();
        if (isAsync) {
            OkHttpUtil.getInstance().requestForAsynchronous(req, new f() {

                @Override
                public void onFailure(v request, IOException exception) {
                    // A transport failure is passed on as a null response, which process turns
                    // into result code 10004.
                    exception.printStackTrace();
                    process(req, null, httpResult);
                }

                @Override
                public void onResponse(x response) throws IOException {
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
     * Result codes: 100001 when a non-empty body or a parsed object exists, 10004 when there was
     * no response, 10002 when the response was unsuccessful or not parsed. The callback runs
     * before the id is removed, so a same-id request started inside onFinish is still rejected.
     */
    private static void process(RequestBuilder req, x response, HttpResult httpResult) {
        String responseStr = null;
        Object object = null;
        if (response != null && response.c()) {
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
                // A parser that returns a non-String object stores it as data and gets a fixed
                // success JSON, so callers that expect errcode/errmsg still work. A null parse
                // result also takes this branch.
                if (object instanceof String) {
                    responseStr = (String) object;
                } else {
                    httpResult.setData(object);
                    // 适应没有json返回数据
                    responseStr = "{\"errmsg\": \"SUCCESS\",\"errcode\": 0}";
                }
            }
        }
        com.d.a.a_2.a("info", responseStr);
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
        com.d.a.a_2.c("info",
                "requesterId===" + req.getRequesterId() + "   ResultCode===" + httpResult.getResultCode());
        req.setEndTime();
        httpResult.setRunTime(req.getMethodRuntime());
        httpResult.setRequesterId(req.getRequesterId());
        httpResult.setFileType(req.getFileType());
        if (req.getHttpCallback() != null) {
            req.getHttpCallback().onFinish(httpResult);
        }
        // 本次请求结束，从请求列表中移除本次请求。
        OkHttpUtil.getInstance().removeIdForRequestList(req.getRequesterId());
        // The id is removed on every path that reaches here, which is what lets the same requester
        // send again.
        synchronized (lock) {
            mRequestList.remove(req.getRequesterId());
        }
    }
}
