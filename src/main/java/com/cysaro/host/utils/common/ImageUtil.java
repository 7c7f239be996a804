/*
 * Decodes an image stream and writes it to disk again as WebP at quality 90.
 */
package com.cysaro.host.utils.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ImageUtil {
    private ImageUtil() {
    }

    /**
     * 把图片流转存为 webp 文件，并关闭流
     */
    public static void imgConverWebp(InputStream in, String path) throws IOException {
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            // The input is closed as soon as decoding ends, whether or not decoding succeeded.
            in.close();
        }
        // decodeStream returns null for data it cannot decode. Turning that into an IOException
        // gives callers a single failure path.
        if (bitmap == null) {
            throw new IOException("not an image: " + path);
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.WEBP, 90, out);
        } finally {
            out.close();
            // recycle in the finally block frees the pixel memory even if compress or close
            // throws.
            bitmap.recycle();
        }
    }
}
