/*
 * Sends BaseApiParams through RequestBuilder and routes each finished request back on the main
 * thread to one of four IModelCallback methods. A synchronized set of pending ids links request,
 * cancelRequest and destroyModel: a result is delivered only if its id is still in the set when
 * the posted runnable runs, so cancelling removes the id and silences a late answer. dispatch
 * checks in order: transport failure, unreadable JSON or missing errcode, non-zero errcode, then
 * callbackOk.
 */
package com.cysaro.host.utils.mode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cysaro.host.utils.common.http.HttpCallback;
import com.cysaro.host.utils.common.http.HttpResult;
import com.cysaro.host.utils.common.http.OkHttpUtil;
import com.cysaro.host.utils.common.http.RequestBuilder;
import com.cysaro.host.utils.mvp.model.BaseApiParams;
import com.cysaro.host.utils.mvp.model.IModelCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.pelderix.meetoftuhao.utils.AppLog;

/**
 * 插件接口 Model 基类：异步请求，结果按 errcode 在主线程回调，消息发往构造时传入的 Handler
 */
public class BaseModel {
    private static final String TAG = "BaseModel";
    private final Handler mHandler;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    // 等待回调的请求 id
    private final Set<String> mPendingIds = Collections.synchronizedSet(new HashSet<String>());

    public BaseModel(Handler handler) {
        mHandler = handler;
    }

    /**
     * 返回请求 id（cancelRequest 用）；同 id 的请求仍在进行时，本次请求被丢弃
     */
    public <T extends BaseApiParams> String request(final T params, final IModelCallback<? super T> callback) {
        RequestBuilder builder = new RequestBuilder(params);
        final String id = builder.getRequesterId();
        builder.setHttpCallback(new HttpCallback() {
            @Override
            public void onFinish(final HttpResult result) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mPendingIds.remove(id)) {
                            dispatch(params, callback, result);
                        }
                    }
                });
            }
        });
        // The id is registered before execute so that a fast completion cannot be posted before
        // the id exists.
        boolean added = mPendingIds.add(id);
        // For a duplicate id, added is false, so a dropped request does not remove the entry of
        // the earlier one still running.
        if (builder.execute(true) == null && added) {
            mPendingIds.remove(id);
        }
        return id;
    }

    private <T extends BaseApiParams> void dispatch(T params, IModelCallback<? super T> callback, HttpResult result) {
        int apiType = params.getApiType();
        if (result.getResultCode() != HttpResult.RESULT_OK) {
            AppLog.d(TAG, "no answer: " + result);
            callback.callbackHttpSystemError(params, apiType);
            return;
        }
        JSONObject json;
        int errcode;
        try {
            json = new JSONObject(result.getResult());
            // getInt throws JSONException when errcode is missing or not numeric, so such bodies
            // also end in callbackResolveError.
            errcode = json.getInt("errcode");
        } catch (JSONException e) {
            AppLog.d(TAG, "unreadable answer: " + result.getResult());
            callback.callbackResolveError(params, apiType);
            return;
        }
        if (errcode != 0) {
            AppLog.d(TAG, params.getUrl() + " errcode " + errcode + ": " + json.optString("errmsg"));
            callback.callbackError(params, apiType);
            return;
        }
        // A JSONException thrown by the callback's own parsing becomes callbackResolveError; other
        // runtime exceptions propagate on the main thread.
        try {
            callback.callbackOk(params, apiType, json);
        } catch (JSONException e) {
            AppLog.d(TAG, params.getUrl() + " unexpected answer: " + e.getMessage());
            callback.callbackResolveError(params, apiType);
        }
    }

    /**
     * 取消请求：不再回调，并中断网络请求
     */
    public void cancelRequest(String requestId) {
        // Only ids still pending are cancelled on the network, so an unknown or already delivered
        // id does nothing.
        if (mPendingIds.remove(requestId)) {
            OkHttpUtil.getInstance().cancelRequest(requestId);
        }
    }

    /**
     * Messages go to the Handler given at construction, not to the main-thread handler used for
     * callbacks.
     */
    public void sendMessage(Message message) {
        mHandler.sendMessage(message);
    }

    public void destroyModel() {
        List<String> ids;
        // Iterating a synchronizedSet needs its lock; the copy lets cancelRequest remove entries
        // while the loop runs.
        synchronized (mPendingIds) {
            ids = new ArrayList<String>(mPendingIds);
        }
        for (String id : ids) {
            cancelRequest(id);
        }
    }
}
