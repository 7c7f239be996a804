/*
 * Shows images in SimpleDraweeView widgets through Fresco and keeps separate local copies of head
 * photos. The constructor initialises Fresco from the loader config, and every display call goes
 * through the private showPicture. For head photos with an http or https URL, showPicture attaches
 * a listener. That listener copies Fresco's disk-cached file into the head photo directory on a
 * TaskUtil task, or hands the URL to the config's downloader when loading fails. clearCache and
 * clearAllCache remove both Fresco's cache entries and these local copies.
 */
package com.cysaro.host.utils.common.imageloader;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.cysaro.host.utils.common.FileUtil;
import com.cysaro.host.utils.common.ImageUtil;
import com.cysaro.host.utils.common.NetworkUtil;
import com.cysaro.host.utils.common.task.TaskUtil;
import cn.pelderix.meetoftuhao.utils.AppLog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Fresco图片加载
 * 
 */
class FrescoImageLoader implements IImageLoader<SimpleDraweeView> {
    private final String TAG = FrescoImageLoader.class.getSimpleName();

    private ImageLoaderConfig mConfig;
    private Context mContext;

    public FrescoImageLoader(Context context, ImageLoaderConfig config) {
        mContext = context;
        mConfig = config;
        // The pipeline and controller calls in the other methods rely on Fresco having been
        // initialised here first.
        Fresco.initialize(context, FrescoConfigConstants.getInstance().getImagePipelineConfig(context, config));
    }

    @Override
    public void showHeadPhoto(SimpleDraweeView simpleDraweeView, String imagepath) {
        showPicture(simpleDraweeView, imagepath, 0, 0, true);
    }

    @Override
    public void showPicture(SimpleDraweeView simpleDraweeView, String imagepath) {
        showPicture(simpleDraweeView, imagepath, 0, 0, false);
    }

    @Override
    public void showPicture(SimpleDraweeView simpleDraweeView, String imagepath, int width, int height) {
        showPicture(simpleDraweeView, imagepath, width, height, false);
    }

    @Override
    public String getNormalUrl(Object path, int type) {
        String imgPath = "";
        if (path instanceof String) {
            if (0 == type) {
                imgPath = (String) path;
            } else if (1 == type) {
                imgPath = "file://" + path;
            } else if (3 == type) {
                imgPath = "asset://" + path;
            }
        } else {
            if (2 == type) {
                try {
                    int resId = ((Integer) path).intValue();
                    imgPath = "res://" + mContext.getPackageName() + "/" + resId;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return imgPath;
    }

    @Override
    public void clearCache(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Uri uri = null;
        if (path.contains("file://")) {
            uri = Uri.parse(path);
        } else {
            String[] results = splitPathForImgPath(path);
            if (results != null && results.length > 0) {
                uri = Uri.parse("file://" + mConfig.getHeadPhotoSavePath() + results[2]);
                // 获取原图
                Uri socketUri = Uri.parse(results[3]);
                Fresco.getImagePipeline().evictFromMemoryCache(socketUri);
                Fresco.getImagePipeline().evictFromDiskCache(socketUri);
            }
        }
        if (uri != null) {
            Fresco.getImagePipeline().evictFromMemoryCache(uri);
            Fresco.getImagePipeline().evictFromDiskCache(uri);
            try {
                FileUtil.delFile(uri.getPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void clearAllCache() {
        Fresco.getImagePipeline().clearCaches();
        // Deleting the head photo directory also removes the copies made by loadHeadPhotoForCache.
        FileUtil.deleteDir(mConfig.getHeadPhotoSavePath());
    }

    @Override
    public File getImageFileFromCache(String imagePath) {
        return FrescoConfigConstants.getInstance().getCachedImageOnDisk(imagePath);
    }

    @Override
    public ImageLoaderConfig getImageLoaderConfig() {
        return mConfig;
    }

    private void showPicture(SimpleDraweeView simpleDraweeView, String imagepath, int width, int height, boolean isHeadPhoto) {
        // An empty path leaves the view's current controller in place. Only head photos get a
        // listener, and getBaseControllerListener returns null for non-http URLs, so local head
        // photos are never copied.
        if (!TextUtils.isEmpty(imagepath)) {
            DraweeController draweeController = FrescoConfigConstants.getInstance().getDraweeController(
                    FrescoConfigConstants.getInstance().getImageRequest(imagepath, width, height), simpleDraweeView,
                    isHeadPhoto ? getBaseControllerListener(imagepath) : null);
            simpleDraweeView.setController(draweeController);
        }
    }

    /**
     * Runs only when Fresco already has the image on disk. The copy is made in a TaskUtil
     * callable, not inline, and is skipped when either the plain or the webp file already exists.
     */
    private void loadHeadPhotoForCache(final String path) {
        final File file = FrescoConfigConstants.getInstance().getCachedImageOnDisk(path);
        if (file != null && file.exists()) {
            TaskUtil.getInstance().addCallable(new Callable() {

                @Override
                public Object call() throws Exception {
                    String fileName = FileUtil.getFileName(path);
                    // 普通图片
                    String savePath = mConfig.getHeadPhotoSavePath() + fileName;
                    String webpPath = mConfig.getHeadPhotoSavePath() + FileUtil.getWebpFileName(fileName);
                    if (!new File(savePath).exists() && !new File(webpPath).exists()) {
                        try {
                            // 如果系统不低于4.3，保存webp图，否则保存缓存图
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                AppLog.d(TAG, "fresco_load_scuess===>wep");
                                ImageUtil.imgConverWebp(new FileInputStream(file), webpPath);
                            } else {
                                FileUtil.copyFile(file, new File(savePath));
                                AppLog.d(TAG, "fresco_load_scuess===>");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }
            });
        }
    }

    private void loadHeadPhotoForHttp(String imageUrl) {
        String fileName = FileUtil.getFileName(imageUrl);
        // A download is requested only when a file name can be derived, neither local copy exists
        // and a downloader is configured.
        if (!TextUtils.isEmpty(fileName) && !new File(mConfig.getHeadPhotoSavePath() + fileName).exists()
                && !new File(mConfig.getHeadPhotoSavePath() + FileUtil.getWebpFileName(fileName)).exists()
                && mConfig.getDownloader() != null) {
            mConfig.getDownloader().downLoad(imageUrl);
            AppLog.d(TAG, "LoadHeadPhotoForHttp_success===>");
        }
    }

    private BaseControllerListener getBaseControllerListener(final String imageUrl) {
        if (imageUrl.contains("http://") || imageUrl.contains("https://")) {
            return new BaseControllerListener() {
                @Override
                public void onFailure(String id, Throwable throwable) {
                    // A failed load triggers a download only while the network is available.
                    if (NetworkUtil.isNetworkAvaliable(mContext)) {
                        loadHeadPhotoForHttp(imageUrl);
                    }
                }

                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                    // Null image info is treated like a failed load and sent to the downloader;
                    // otherwise a copy from Fresco's disk cache is tried.
                    if (imageInfo != null) {
                        loadHeadPhotoForCache(imageUrl);
                    } else {
                        loadHeadPhotoForHttp(imageUrl);
                    }
                }
            };
        }
        return null;
    }

    /**
     * Splits a path into four slots: slots 1 and 3 hold image paths, and slots 0 and 2 hold the
     * file names FileUtil derives from them. A path without | fills both pairs with the same
     * value. With one |, the two parts go to slots 1 and 3; with more, the second and third parts
     * are used, so "a|b" and "x|a|b" both give 1 = a and 3 = b. Empty input returns null.
     */
    private String[] splitPathForImgPath(String path) {
        String[] results = null;

        if (!TextUtils.isEmpty(path)) {
            if (!path.contains("|")) {
                // 不包含所有 path赋值给原图和缓存图
                results = new String[4];
                results[1] = results[3] = path;
                results[0] = results[2] = FileUtil.getFileName(path);
            } else {
                results = new String[4];
                String[] values = path.split("\\|");
                if (values.length == 2) {
                    results[1] = values[0];
                    results[3] = values[1];
                } else {
                    results[1] = values[1];
                    results[3] = values[2];
                }
                results[0] = FileUtil.getFileName(results[1]);
                results[2] = FileUtil.getFileName(results[3]);
            }
        }
        return results;
    }
}
