/*
 * Mutable fluent holder: each setter returns this so calls chain, and the getters return the live
 * maps. Changes made through a getter, as ApiRequest does with putAll, therefore go into the
 * request itself.
 */
package com.cysaro.host.utils.mvp.model;

import com.cysaro.host.utils.common.http.OkHttpUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数：地址、接口类型、表单参数、上传文件和响应解析器名
 */
public class BaseApiParams {
    private final Map<String, String> mParamsMap = new HashMap<String, String>();
    private final Map<String, File> mFileMap = new HashMap<String, File>();
    private String mUrl;
    /**
     * Stays 0 until setApiType is called.
     */
    private int mApiType;
    /**
     * Requests use OkHttpUtil's default parser unless setParseName replaces it.
     */
    private String mParseName = OkHttpUtil.DEFAULT_PARSE_NAME;

    public BaseApiParams setUrl(String url) {
        mUrl = url;
        return this;
    }

    /**
     * 完整地址，原样使用
     */
    public BaseApiParams setCustomUrl(String url) {
        mUrl = url;
        return this;
    }

    public String getUrl() {
        return mUrl;
    }

    public BaseApiParams setApiType(int apiType) {
        mApiType = apiType;
        return this;
    }

    public int getApiType() {
        return mApiType;
    }

    /**
     * Backed by a HashMap: a repeated key overwrites the earlier value, and iteration order is not
     * insertion order.
     */
    public BaseApiParams put(String key, String value) {
        mParamsMap.put(key, value);
        return this;
    }

    public Map<String, String> getParamsMap() {
        return mParamsMap;
    }

    /**
     * 有文件时以 multipart 表单上传
     */
    public BaseApiParams putFile(String key, File file) {
        // A repeated key replaces the earlier file, so one key carries one file.
        mFileMap.put(key, file);
        return this;
    }

    public Map<String, File> getFileMap() {
        return mFileMap;
    }

    public BaseApiParams setParseName(String parseName) {
        mParseName = parseName;
        return this;
    }

    public String getParseName() {
        return mParseName;
    }
}
