/*
 * Checks a server for a newer plugin and downloads it to a fixed file in app storage; both calls
 * block the calling thread. checkUpdate sends the app and plugin versions and, when errcode is 0,
 * maps the "result" object to PluginUpdateData with Gson. Each of its failure paths logs and
 * returns null. downloadPlugin streams into a .part file and renames it to the final path only
 * after the whole body has been read, so the final path never holds a half-written file.
 */
package cn.pelderix.meetoftuhao.utils;

import android.content.Context;

import cn.pelderix.meetoftuhao.module.cysaro.model.PluginUpdateData;

import com.cysaro.host.utils.common.http.HttpResult;
import com.cysaro.host.utils.common.http.RequestBuilder;
import com.cysaro.host.utils.mode.CommonParams;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 插件更新检查与下载（在调用线程同步执行）
 */
public class PluginDownloader {
    private static final String TAG = "PluginDownloader";

    /**
     * Called on the downloading thread after each chunk, with byte counts.
     */
    public interface ProgressListener {
        void onProgress(int downloaded, int total);
    }

    /**
     * 有新插件时返回的 purl 非空；请求失败返回 null
     */
    public static PluginUpdateData checkUpdate(Context context, String url, String appVersion, String pluginVersion, String pluginType) {
        CommonParams params = new CommonParams();
        params.setCustomUrl(url);
        params.put("os", "android");
        params.put("v", appVersion);
        params.put("pv", pluginVersion);
        params.put("pt", pluginType);
        HttpResult result = new RequestBuilder(params).execute(false);
        // A null result and a non-OK result code are both treated as no answer.
        if (result == null || result.getResultCode() != HttpResult.RESULT_OK) {
            AppLog.d(TAG, "checkUpdate: no answer");
            return null;
        }
        try {
            JSONObject json = new JSONObject(result.getResult());
            // getInt and getJSONObject throw when their fields are missing, and the catch below
            // turns that into null as well.
            if (json.getInt("errcode") != 0) {
                AppLog.d(TAG, "checkUpdate: " + json.optString("errmsg"));
                return null;
            }
            return new Gson().fromJson(json.getJSONObject("result").toString(), PluginUpdateData.class);
        } catch (JSONException e) {
            AppLog.d(TAG, "checkUpdate: unreadable answer " + result.getResult());
            return null;
        }
    }

    /**
     * 下载到 getDownloadPath()；失败时不留下文件。
     * 进度按字节报告，总大小未知或不足 1000 字节时不报告（PluginManager 以千字节计算百分比）
     */
    public static void downloadPlugin(String url, ProgressListener listener) {
        File target = new File(getDownloadPath());
        File part = new File(target.getPath() + ".part");
        // Old copies are removed first, so a failed attempt never leaves an earlier apk at the
        // target path.
        target.delete();
        part.delete();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status other than 200, redirects included, ends the call with no file.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                AppLog.d(TAG, "download " + url + ": HTTP " + connection.getResponseCode());
                return;
            }
            // This is -1 when the server sends no length, which turns progress reporting off
            // below.
            int total = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int downloaded = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    downloaded += n;
                    // Example: a 20000-byte body read in full 8192-byte chunks reports 8192, 16384
                    // and then 20000, each against a total of 20000.
                    if (listener != null && total >= 1000) {
                        listener.onProgress(downloaded, total);
                    }
                }
            }
            // The rename runs only after both streams have closed, so the target is complete.
            if (!part.renameTo(target)) {
                AppLog.d(TAG, "download: cannot move to " + target);
            }
        } catch (IOException e) {
            AppLog.d(TAG, "download " + url + " failed: " + e);
        } finally {
            // After a successful rename this finds nothing to delete; on any failure it removes
            // the partial file.
            part.delete();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static String getDownloadPath() {
        // A fixed name in the app's internal files directory, so each download replaces the last
        // one.
        return new File(MyApplication.getInstance().getFilesDir(), "cysaro_download.apk").getAbsolutePath();
    }
}
