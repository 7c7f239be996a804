package com.cysaro.host.utils.mvp.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BaseModel.request 的回调，在主线程执行；int 参数为请求的接口类型（apiType）
 */
public interface IModelCallback<T extends BaseApiParams> {
    /**
     * errcode 为 0，json 为完整应答
     */
    void callbackOk(T params, int apiType, JSONObject json) throws JSONException;

    /**
     * errcode 不为 0
     */
    void callbackError(T params, int apiType);

    /**
     * 应答无法解析
     */
    void callbackResolveError(T params, int apiType);

    /**
     * 无应答或请求失败
     */
    void callbackHttpSystemError(T params, int apiType);
}
