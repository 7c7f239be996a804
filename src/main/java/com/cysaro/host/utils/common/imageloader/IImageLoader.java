/*
 * Image-loading contract over a view type T: show avatars and pictures, turn a typed path into a
 * URI string, and clear or read the cache.
 */
package com.cysaro.host.utils.common.imageloader;

import java.io.File;

interface IImageLoader<T> {
    /**
     * 头像：网络图片另存一份到头像目录
     */
    void showHeadPhoto(T view, String imagePath);

    void showPicture(T view, String imagePath);

    void showPicture(T view, String imagePath, int width, int height);

    /**
     * type 0 网络，1 本地文件，2 资源 id，3 assets
     */
    String getNormalUrl(Object path, int type);

    void clearCache(String path);

    void clearAllCache();

    File getImageFileFromCache(String imagePath);

    ImageLoaderConfig getImageLoaderConfig();
}
