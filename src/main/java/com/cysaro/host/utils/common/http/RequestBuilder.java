/*
 * Describes one request and carries it through SynRequest; execute stamps the start time and then
 * hands the request over. The API constructor copies the params' field and file maps into
 * TreeMaps, so later changes to those maps do not reach this request, and entries stay sorted by
 * name. The download constructor fixes GET, FILE, the default parser and empty maps. The requester
 * id, built lazily from the url and the sorted entries, identifies the request for duplicate
 * checks and cancellation.
 */
package com.cysaro.host.utils.common.http;

import com.cysaro.host.utils.mvp.model.BaseApiParams;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

/**
 * 一次网络请求：接口请求（POST 表单，有文件时 multipart）或文件下载（GET，保存到文件）
 */
public class RequestBuilder {
    public enum RequestType {
        VALUE, FILE
    }

    private final String mUrl;
    private final String mRequestMethod;
    private final RequestType mRequestType;
    private final Map<String, String> mParams;
    private final Map<String, File> mFiles;
    private final String mParseName;
    /**
     * The apiType from the params; 0 for downloads.
     */
    private final int mType;
    private final File mSaveFile;
    private String mRequesterId;
    private HttpCallback mHttpCallback;
    /**
     * Set in execute, while setEndTime sets mEndTime. getMethodRuntime is their difference, so it
     * only makes sense after both have been set.
     */
    private long mStartTime;
    private long mEndTime;

    public RequestBuilder(BaseApiParams params) {
        mUrl = params.getUrl();
        mRequestMethod = "POST";
        mRequestType = RequestType.VALUE;
        // The TreeMap sorts by key, which fixes the order both of the form body and of the default
        // requester id.
        mParams = new TreeMap<String, String>(params.getParamsMap());
        mFiles = new TreeMap<String, File>(params.getFileMap());
        mParseName = params.getParseName();
        mType = params.getApiType();
        mSaveFile = null;
    }

    /**
     * 下载 url 到 saveFile
     */
    public RequestBuilder(String url, File saveFile) {
        mUrl = url;
        mRequestMethod = "GET";
        mRequestType = RequestType.FILE;
        mParams = new TreeMap<String, String>();
        mFiles = new TreeMap<String, File>();
        mParseName = OkHttpUtil.DEFAULT_PARSE_NAME;
        mType = 0;
        mSaveFile = saveFile;
    }

    /**
     * 执行请求；同 id 的不可重复请求正在进行时返回 null
     */
    public HttpResult execute(boolean async) {
        // The start time is taken before SynRequest runs, so the measured runtime includes any
        // waiting in a queue.
        mStartTime = System.currentTimeMillis();
        return SynRequest.execute(this, async);
    }

    /**
     * 默认为地址加全部参数（按名排序）
     */
    public String getRequesterId() {
        if (mRequesterId == null) {
            String params = joinParams("&");
            mRequesterId = params.isEmpty() ? mUrl : mUrl + "?" + params;
        }
        return mRequesterId;
    }

    public RequestBuilder setRequesterId(String requesterId) {
        mRequesterId = requesterId;
        return this;
    }

    public boolean isRepeat() {
        // Returns false for every instance of this class.
        return false;
    }

    public HttpCallback getHttpCallback() {
        return mHttpCallback;
    }

    public RequestBuilder setHttpCallback(HttpCallback httpCallback) {
        mHttpCallback = httpCallback;
        return this;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getRequestMethod() {
        return mRequestMethod;
    }

    public RequestType getRequestType() {
        return mRequestType;
    }

    /**
     * 接口类型（apiType）
     */
    public int getType() {
        return mType;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public Map<String, File> getFiles() {
        return mFiles;
    }

    public String getParamsToString() {
        return joinParams("\n");
    }

    /**
     * 接口应答可压缩传输；下载的文件按原样传输
     */
    public boolean isGzip() {
        return mRequestType == RequestType.VALUE;
    }

    public String getParseName() {
        return mParseName;
    }

    public File getSaveFile() {
        return mSaveFile;
    }

    /**
     * 下载文件的扩展名
     */
    public String getFileType() {
        if (mSaveFile == null) {
            return null;
        }
        String name = mSaveFile.getName();
        // Returns the text after the last dot. With no dot, lastIndexOf is -1 and the whole name
        // is returned. For example, "a.webp" gives "webp" and "file" gives "file".
        return name.substring(name.lastIndexOf('.') + 1);
    }

    public void setEndTime() {
        mEndTime = System.currentTimeMillis();
    }

    public long getMethodRuntime() {
        return mEndTime - mStartTime;
    }

    private String joinParams(String separator) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            // The separator goes only before entries after the first. A null value is appended as
            // the text null, and file entries are written as key=@path.
            sb.append(sb.length() == 0 ? "" : separator).append(entry.getKey()).append('=').append(entry.getValue());
        }
        for (Map.Entry<String, File> entry : mFiles.entrySet()) {
            sb.append(sb.length() == 0 ? "" : separator).append(entry.getKey()).append("=@").append(entry.getValue().getPath());
        }
        return sb.toString();
    }
}
