/*
 * Static file helpers: an existence check, deletion of single files and whole trees, name handling
 * for paths and URLs, and stream-to-file copying. copy is the shared core; copyFile opens the
 * source stream and leaves closing it to copy.
 */
package com.cysaro.host.utils.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtil {
    private FileUtil() {
    }

    public static boolean isHaveOfFile(String path) {
        return path != null && new File(path).isFile();
    }

    /**
     * 文件存在却删不掉时抛出 IOException
     */
    public static void delFile(String path) throws IOException {
        File file = new File(path);
        // A missing file is not an error. Only a failed delete of an existing file throws.
        if (file.exists() && !file.delete()) {
            throw new IOException("cannot delete " + path);
        }
    }

    /**
     * 删除目录及其全部内容
     */
    public static void deleteDir(String path) {
        delete(new File(path));
    }

    /**
     * Depth-first: children go before their parent, because a non-empty directory cannot be
     * removed. listFiles returns null for a plain file, which ends the recursion. Failed deletes
     * are ignored.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * 路径或 URL 的最后一段（不含查询参数）
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        String name = path.split("[?#]", 2)[0];
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /**
     * 扩展名换成 .webp
     */
    public static String getWebpFileName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // The dot > 0 test keeps a name that starts with a dot whole. For example, ".png" becomes
        // ".png.webp", "a.b.jpg" becomes "a.b.webp" and "img" becomes "img.webp".
        return (dot > 0 ? fileName.substring(0, dot) : fileName) + ".webp";
    }

    public static void copyFile(File source, File target) throws IOException {
        copy(new FileInputStream(source), target);
    }

    /**
     * 把流写入文件（建好上级目录）并关闭流
     */
    public static void copy(InputStream in, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null) {
            // The mkdirs result is ignored. If the directories cannot be made, FileOutputStream
            // throws instead.
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            // Both streams are closed even when a read or write throws.
            in.close();
            out.close();
        }
    }
}
