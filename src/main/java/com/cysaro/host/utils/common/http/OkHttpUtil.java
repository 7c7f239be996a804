/*
 * Holds a single OkHttpClient, a name-to-parser table that turns responses into strings or saved
 * files, and the set of requester ids currently in flight. buildRequest turns a RequestBuilder
 * into an OkHttp Request tagged with its requester id, so cancelRequest can find it. requestForSyn
 * runs the call on the caller's thread and returns null on failure; requestForAsynchronous queues
 * the call and reports through the callback. Callers add and remove ids in the set themselves.
 */
package com.cysaro.host.utils.common.http;

import com.cysaro.host.utils.common.FileUtil;
import com.cysaro.host.utils.common.http.config.IParseResponse;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import cn.pelderix.meetoftuhao.utils.AppLog;

/**
 * OkHttp 客户端、响应解析器表和进行中的请求 id
 */
public final class OkHttpUtil {
    private static final String TAG = "OkHttpUtil";
    /**
     * 默认解析器：接口请求返回正文，下载请求把正文存入文件
     */
    public static final String DEFAULT_PARSE_NAME = "default";
    /**
     * Attached files are sent with this generic binary type, whatever their real format.
     */
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    private static final OkHttpUtil INSTANCE = new OkHttpUtil();

    private final OkHttpClient mClient = new OkHttpClient();
    /**
     * ConcurrentHashMap lets parsers be registered while network threads read the table. It
     * rejects null keys and null values.
     */
    private final Map<String, IParseResponse> mParseResponseMap = new ConcurrentHashMap<String, IParseResponse>();
    /**
     * synchronizedSet makes each single add, remove or contains call atomic.
     */
    private final Set<String> mRequestIds = Collections.synchronizedSet(new HashSet<String>());

    private OkHttpUtil() {
        mParseResponseMap.put(DEFAULT_PARSE_NAME, new IParseResponse() {
            @Override
            public Object parseTypeOfValue(RequestBuilder requestBuilder, Response response) {
                try {
                    // string() reads the whole body into memory and closes it. A read error yields
                    // an empty string instead of an exception.
                    return response.body().string();
                } catch (IOException e) {
                    AppLog.d(TAG, "read " + requestBuilder.getUrl() + ": " + e);
                    return "";
                }
            }

            @Override
            public Object parseTypeOfFile(RequestBuilder requestBuilder, Response response) {
                File file = requestBuilder.getSaveFile();
                try {
                    // copy closes the body stream. On failure the partial file is removed and an
                    // empty string returned, so a File result means the whole body was written.
                    FileUtil.copy(response.body().byteStream(), file);
                    return file;
                } catch (IOException e) {
                    AppLog.d(TAG, "save " + requestBuilder.getUrl() + ": " + e);
                    file.delete();
                    return "";
                }
            }
        });
    }

    public static OkHttpUtil getInstance() {
        return INSTANCE;
    }

    public Map<String, IParseResponse> getParseResponseMap() {
        return mParseResponseMap;
    }

    /**
     * Ids form a set, so two requests with the same id share one entry, and removing one removes
     * it for both.
     */
    public void addIdForRequestList(String requesterId) {
        mRequestIds.add(requesterId);
    }

    public void removeIdForRequestList(String requesterId) {
        mRequestIds.remove(requesterId);
    }

    /**
     * 中断进行中的请求，其回调收到失败
     */
    public void cancelRequest(String requesterId) {
        // Only registered ids reach cancel, which matches them against the tag that buildRequest
        // sets.
        if (mRequestIds.contains(requesterId)) {
            mClient.cancel(requesterId);
        }
    }

    public void requestForAsynchronous(RequestBuilder requestBuilder, Callback callback, boolean gzip) {
        Request request = buildRequest(requestBuilder, gzip);
        if (request == null) {
            // A URL that cannot be parsed goes to onFailure with a null request, on the calling
            // thread, so bad URLs and network errors reach the same callback.
            callback.onFailure(null, new IOException("bad url: " + requestBuilder.getUrl()));
            return;
        }
        // enqueue runs the call on the client's dispatcher threads, and the callback runs there
        // too.
        mClient.newCall(request).enqueue(callback);
    }

    /**
     * 失败时返回 null
     */
    public Response requestForSyn(RequestBuilder requestBuilder, boolean gzip) {
        Request request = buildRequest(requestBuilder, gzip);
        if (request == null) {
            AppLog.d(TAG, "bad url: " + requestBuilder.getUrl());
            return null;
        }
        try {
            // execute blocks the calling thread. A reply with an error status is still returned as
            // a Response; only I/O failures produce null.
            return mClient.newCall(request).execute();
        } catch (IOException e) {
            AppLog.d(TAG, requestBuilder.getUrl() + ": " + e);
            return null;
        }
    }

    private Request buildRequest(RequestBuilder requestBuilder, boolean gzip) {
        // HttpUrl.parse returns null for anything that is not an absolute http or https URL, such
        // as a relative path or another scheme.
        HttpUrl url = requestBuilder.getUrl() == null ? null : HttpUrl.parse(requestBuilder.getUrl());
        if (url == null) {
            return null;
        }
        // The tag is the requester id, which is the link that cancelRequest relies on.
        Request.Builder builder = new Request.Builder().url(url).tag(requestBuilder.getRequesterId());
        if (!gzip) {
            // identity asks the server for an uncompressed body. Without it, OkHttp asks for gzip
            // on its own and unzips the reply transparently.
            builder.header("Accept-Encoding", "identity");
        }
        // A GET carries no body, so params and files are not sent. The download constructor leaves
        // both empty.
        if ("GET".equals(requestBuilder.getRequestMethod())) {
            return builder.get().build();
        }
        RequestBody body;
        // For example, params {a=1, b=null} with no files give the body a=1&b=. With any file
        // present, every param becomes a text part and each file becomes a part named by its map
        // key, with the file's own name as the filename.
        if (requestBuilder.getFiles().isEmpty()) {
            FormEncodingBuilder form = new FormEncodingBuilder();
            for (Map.Entry<String, String> entry : requestBuilder.getParams().entrySet()) {
                form.add(entry.getKey(), valueOf(entry.getValue()));
            }
            body = form.build();
        } else {
            MultipartBuilder multipart = new MultipartBuilder().type(MultipartBuilder.FORM);
            for (Map.Entry<String, String> entry : requestBuilder.getParams().entrySet()) {
                multipart.addFormDataPart(entry.getKey(), valueOf(entry.getValue()));
            }
            for (Map.Entry<String, File> entry : requestBuilder.getFiles().entrySet()) {
                File file = entry.getValue();
                multipart.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(OCTET_STREAM, file));
            }
            body = multipart.build();
        }
        return builder.post(body).build();
    }

    private static String valueOf(String value) {
        // A null parameter value is sent as an empty field instead of reaching the builder as
        // null.
        return value == null ? "" : value;
    }
}
