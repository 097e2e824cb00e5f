/*
 * Performs blocking HTTP GET requests with Apache HttpClient: httpGet returns a response body as
 * text, and measureSpeed estimates download throughput by timing a stream. Both create a new
 * client per call with a 5 s connect timeout and a 20 s read timeout. Both report failure by
 * returning a fallback value instead of throwing. Because they do network I/O, they must run off
 * Android's main thread.
 */
package com.torvizo.wkremote.client.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class HttpUtils {

    /**
     * Lines are read with the platform default charset and each is re-terminated with "\n". A
     * non-empty result therefore always ends in a newline, and "\r\n" becomes "\n". Data read
     * before an IOException is still returned.
     */
    private static String readStream(InputStream inputstream) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputstream));
        StringBuilder data = new StringBuilder();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                data.append(line + "\n");
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            try {
                inputstream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data.toString();
    }

    public static String httpGet(String url) {
        String readStream = null;
        HttpClient httpClient = new DefaultHttpClient();
        HttpParams params = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(params, 5000);
        HttpConnectionParams.setSoTimeout(params, 20000);
        HttpGet httpGet = new HttpGet(url);
        httpGet.setHeader("User-Agent",
                "Mozilla/5.0 (Windows NT 5.2; rv:2.0.1) Gecko/20100101 Firefox/4.0.1");
        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            StatusLine status = httpResponse.getStatusLine();
            int statusCode = status.getStatusCode();
            // Only 404 counts as failure; bodies of other statuses, including 500, are returned.
            // The method returns null on 404, when there is no entity, or on any exception.
            if (statusCode != 404) {
                HttpEntity entity = httpResponse.getEntity();
                if (entity != null) {
                    InputStream inputstream = entity.getContent();
                    readStream = readStream(inputstream);
                    inputstream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return readStream;
    }

    public static String measureSpeed() {
        long size = 0;
        HttpClient httpClient = new DefaultHttpClient();
        HttpParams params = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(params, 5000);
        HttpConnectionParams.setSoTimeout(params, 20000);
        HttpGet httpGet = new HttpGet("http://service.example/app/remote/speedtest");
        httpGet.setHeader("User-Agent",
                "Mozilla/5.0 (Windows NT 5.2; rv:2.0.1) Gecko/20100101 Firefox/4.0.1");
        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            StatusLine status = httpResponse.getStatusLine();
            int statusCode = status.getStatusCode();
            if (statusCode != 404) {
                HttpEntity entity = httpResponse.getEntity();
                if (entity != null) {

                    InputStream inputstream = entity.getContent();
                    try {
                        byte[] buffer = new byte[10240];
                        int len = -1;
                        int tmpSize = 0;
                        long beginDate = System.currentTimeMillis();
                        long nowDate;
                        // Download for about five seconds, then compute KB/s
                        while ((len = inputstream.read(buffer)) != -1) {
                            tmpSize += len;
                            nowDate = System.currentTimeMillis();
                            if (nowDate - beginDate >= 5000) {
                                // This uses integer division and whole seconds: 3,072,000 bytes
                                // after 6,200 ms gives 3000 KB / 6 s = 500. If the stream ends
                                // before 5000 ms, size stays 0 and "0" is returned.
                                size = tmpSize / 1024 / ((nowDate - beginDate)/1000);
                                break;
                            }
                        }
                    } finally {
                        // Aborting drops the connection without reading the rest of the response.
                        httpGet.abort();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(size);
    }
}
