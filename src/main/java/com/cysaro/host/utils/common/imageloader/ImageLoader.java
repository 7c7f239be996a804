/*
 * Singleton facade whose init must run before displayHeadPhoto, because init creates the
 * Fresco-backed loader that display calls delegate to; before init mLoader is null and the call
 * throws NullPointerException.
 */
package com.cysaro.host.utils.common.imageloader;

import android.content.Context;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 图片加载入口：init 时创建 Fresco 加载器（并初始化 Fresco）
 */
public final class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();
    private IImageLoader<SimpleDraweeView> mLoader;

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context keeps the long-lived singleton from holding an Activity.
        Context app = context.getApplicationContext();
        mLoader = new FrescoImageLoader(app, new ImageLoaderConfig(app));
    }

    public void displayHeadPhoto(SimpleDraweeView view, String url) {
        mLoader.showHeadPhoto(view, url);
    }
}
