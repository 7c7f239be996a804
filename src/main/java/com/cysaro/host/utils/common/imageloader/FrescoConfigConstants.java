/*
 * Builds Fresco objects from one shared instance: a pipeline config with downsampling, image
 * requests with optional resizing, and drawee controllers that reuse a view's earlier controller.
 * A request from getImageRequest is passed to getDraweeController to show an image.
 * getCachedImageOnDisk works apart from those two: it rebuilds the encoded cache key for a path
 * and looks in the main disk cache first, then the small-image cache. It returns the backing file
 * only when the resource is file-based.
 */
package com.cysaro.host.utils.common.imageloader;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

/**
 * Fresco 的配置、请求、控制器和磁盘缓存查询
 */
public final class FrescoConfigConstants {
    private static final FrescoConfigConstants INSTANCE = new FrescoConfigConstants();

    private FrescoConfigConstants() {
    }

    public static FrescoConfigConstants getInstance() {
        return INSTANCE;
    }

    public ImagePipelineConfig getImagePipelineConfig(Context context, ImageLoaderConfig config) {
        // Downsampling lets the ResizeOptions set in getImageRequest reduce decode size for
        // formats beyond JPEG.
        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(context).setDownsampleEnabled(true);
        // Robolectric 下没有 Fresco 的本地库
        builder.experiment().setNativeCodeDisabled("robolectric".equals(Build.FINGERPRINT));
        return builder.build();
    }

    /**
     * 宽高都大于 0 时按其缩放解码
     */
    public ImageRequest getImageRequest(String imagePath, int width, int height) {
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imagePath));
        // A zero or negative side, for example 0 x 200, sets no resize options, so the image is
        // not resized on decode.
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        return builder.build();
    }

    public DraweeController getDraweeController(ImageRequest request, SimpleDraweeView view,
                                                BaseControllerListener<ImageInfo> listener) {
        // Passing the view's current controller as the old one lets Fresco reuse it when the view
        // is rebound; animated images start on their own.
        return Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .setControllerListener(listener)
                .setAutoPlayAnimations(true)
                .build();
    }

    /**
     * 该图片在 Fresco 磁盘缓存中的文件，没有则为 null
     */
    public File getCachedImageOnDisk(String imagePath) {
        // The encoded key comes from the request's source URI, so the same path string finds what
        // earlier loads of that URI stored.
        CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(imagePath), null);
        BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(key);
        // Fall back to the small-image disk cache; a miss in both leaves resource null.
        if (resource == null) {
            resource = ImagePipelineFactory.getInstance().getSmallImageFileCache().getResource(key);
        }
        // A null or non-file resource yields null, so callers must handle a cache miss.
        return resource instanceof FileBinaryResource ? ((FileBinaryResource) resource).getFile() : null;
    }
}
