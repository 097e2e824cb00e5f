/*
 * Stores each response body in its own file under one directory, named by a hash of the request
 * key, and reads it back whole. Errors are absorbed: a failed read looks like a miss and a failed
 * write is only logged, so callers see null or simply no entry.
 */
package com.torvizo.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 接口返回内容的磁盘缓存，每个请求地址一个文件
 */
public class HttpDiskCache {
    private final File dir;

    public HttpDiskCache(File dir) {
        this.dir = dir;
    }

    /**
     * 创建缓存目录
     */
    public void init() {
        // put into a missing directory fails with an IOException, so this has to run before the
        // first store.
        dir.mkdirs();
    }

    /**
     * @return 缓存的内容，没有时为 null
     */
    byte[] get(String url) {
        File file = fileFor(url);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    void put(String url, byte[] data) {
        OutputStream out = null;
        try {
            // Opening without append replaces any older entry for the same key.
            out = new FileOutputStream(fileFor(url));
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    private File fileFor(String url) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            // %032x pads the unsigned digest to 32 hex digits, so a digest starting with zero
            // bytes still gives a name of fixed length.
            return new File(dir, String.format("%032x", new BigInteger(1, md5)));
        } catch (Exception e) {
            // Used only if MD5 or UTF-8 is unavailable.
            return new File(dir, Integer.toHexString(url.hashCode()));
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignore) {
            }
        }
    }
}
