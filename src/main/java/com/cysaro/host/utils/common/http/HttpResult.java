/*
 * Mutable holder for the result of one request. The result code, body, parsed data, elapsed time,
 * requester id and file type are set one at a time. toString shows the id, the code, the run time
 * and, for downloads, the file type, but never the body.
 */
package com.cysaro.host.utils.common.http;

/**
 * 一次请求的结果，由 SynRequest 填写
 */
public class HttpResult {
    /**
     * 有应答内容（FILE 请求：文件已保存）
     */
    public static final int RESULT_OK = 100001;

    /**
     * Defaults to 0, so a result that was never filled in does not equal RESULT_OK.
     */
    private int mResultCode;
    private String mResult;
    private Object mData;
    private long mRunTime;
    private String mRequesterId;
    private String mFileType;

    public int getResultCode() {
        return mResultCode;
    }

    public void setResultCode(int resultCode) {
        mResultCode = resultCode;
    }

    /**
     * 应答正文
     */
    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        mResult = result;
    }

    /**
     * 解析器返回的非字符串结果，如下载得到的 File
     */
    public void setData(Object data) {
        mData = data;
    }

    public void setRunTime(long runTime) {
        mRunTime = runTime;
    }

    public String getRequesterId() {
        return mRequesterId;
    }

    public void setRequesterId(String requesterId) {
        mRequesterId = requesterId;
    }

    public void setFileType(String fileType) {
        mFileType = fileType;
    }

    @Override
    public String toString() {
        return "HttpResult{" + mRequesterId + " code=" + mResultCode + " " + mRunTime + "ms"
                + (mFileType == null ? "" : " fileType=" + mFileType) + "}";
    }
}
