/*
 * Holds the avatar directory path inside the app's files directory and an inner downloader that
 * saves a URL into that directory through RequestBuilder.
 */
package com.cysaro.host.utils.common.imageloader;

import android.content.Context;

import com.cysaro.host.utils.common.FileUtil;
import com.cysaro.host.utils.common.http.RequestBuilder;

import java.io.File;

/**
 * 头像目录（应用 files 目录下）及其下载器
 */
public class ImageLoaderConfig {
    private final String mHeadPhotoSavePath;
    /**
     * An inner (non-static) class, so each Downloader reads the path of the config that created
     * it.
     */
    private final Downloader mDownloader = new Downloader();

    public ImageLoaderConfig(Context context) {
        // Appending the separator lets callers join a file name directly, for example
        // .../files/headphoto/ plus a.jpg.
        mHeadPhotoSavePath = new File(context.getFilesDir(), "headphoto").getAbsolutePath() + File.separator;
    }

    /**
     * 以分隔符结尾
     */
    public String getHeadPhotoSavePath() {
        return mHeadPhotoSavePath;
    }

    public Downloader getDownloader() {
        return mDownloader;
    }

    public class Downloader {
        /**
         * 后台下载到头像目录，文件名取 URL 的最后一段
         */
        public void downLoad(String url) {
            // Two URLs ending in the same last segment map to the same file in this directory.
            new RequestBuilder(url, new File(mHeadPhotoSavePath + FileUtil.getFileName(url))).execute(true);
        }
    }
}
