package com.umeng.socialize.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the Umeng Social SDK's BitmapUtils (not served): an image cache in files named after
 * the image's address. Plain: it fetches nothing over the network, so only a local file (a path or
 * a file: URI) is taken into the cache.
 */
public class BitmapUtils {
    private static final File cacheDir = new File(System.getProperty("java.io.tmpdir"), "umeng_socialize_cache");

    public static boolean isFileExist(String path) {
        return path != null && path.length() > 0 && new File(path).isFile();
    }

    /** The file an image from this address is cached in. */
    public static String getCachePath(String url) {
        return new File(cacheDir, Integer.toHexString(url.hashCode())).getAbsolutePath();
    }

    /** Takes the image at this address into the cache and decodes it; null if it can't be had. */
    public static Bitmap loadImage(String url) {
        String cachePath = getCachePath(url);
        String source = url.startsWith("file:") ? Uri.parse(url).getPath() : url;
        if (!isFileExist(cachePath) && isFileExist(source)) {
            cacheDir.mkdirs();
            try (InputStream in = new FileInputStream(source);
                 OutputStream out = new FileOutputStream(cachePath)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                new File(cachePath).delete();
                return null;
            }
        }
        return BitmapFactory.decodeFile(cachePath);
    }
}
