/*
 * Wraps one shared AsyncHttpClient behind a lazily created singleton and adds a disk-cache mode
 * for JSON calls. In that mode the key is the URL with its encoded query; a hit answers the caller
 * at once and refreshes the file in the background, and a miss forwards the network answer while
 * storing it. Only bodies that parse as JSON are stored, and failures never touch the cache, so an
 * existing entry survives a bad reply.
 */
package com.torvizo.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 应用的 HTTP 请求入口，请求交给 AsyncHttpClient
 */
public class HttpClient2 {
    private static HttpClient2 instance;

    /**
     * Shared by every call, so its settings apply to all requests.
     */
    public AsyncHttpClient client = new AsyncHttpClient();
    /**
     * 接口磁盘缓存，MyApp 设置之前为 null
     */
    public HttpDiskCache helper;

    /**
     * Synchronized so two threads asking at once still get the same instance.
     */
    public static synchronized HttpClient2 getInstance() {
        if (instance == null) {
            instance = new HttpClient2();
        }
        return instance;
    }

    public void setDiskCache(HttpDiskCache cache) {
        helper = cache;
    }

    public void get(String url, RequestParams params, ResponseHandlerInterface handler) {
        client.get(url, params, handler);
    }

    /**
     * @param useCache 为 true 时接口结果(ApiCallback)先从磁盘缓存返回，同时重新请求刷新缓存；
     *                 没有缓存时请求成功后写入缓存。其他 handler 总是直接请求。
     */
    public void get(String url, RequestParams params, ResponseHandlerInterface handler, boolean useCache) {
        // Read once so a concurrent setDiskCache cannot swap the cache between the lookup and the
        // store.
        HttpDiskCache cache = helper;
        // Only ApiCallback bodies are cached, since the stored body is checked as JSON; other
        // handlers always go to the network.
        if (!useCache || cache == null || !(handler instanceof ApiCallback)) {
            client.get(url, params, handler);
            return;
        }
        // The same URL and params always give the same key, and HttpDiskCache names the file from
        // it.
        String key = AsyncHttpClient.getUrlWithQueryString(true, url, params);
        byte[] cached = cache.get(key);
        if (cached != null) {
            // The cached body is delivered with status 200 and no headers, since headers are not
            // stored.
            handler.sendSuccessMessage(200, null, cached);
            // The refresh has no target: the caller sees only the cached answer this time and the
            // refreshed one on its next call, and a failed refresh goes unseen.
            client.get(url, params, new CacheHandler(cache, key, null));
        } else {
            // On a miss the caller waits for the network; CacheHandler stores the body first and
            // then hands it on.
            client.get(url, params, new CacheHandler(cache, key, handler));
        }
    }

    public void getJson(String url, RequestParams params, ApiCallback callback, boolean useCache) {
        get(url, params, callback, useCache);
    }

    public void post(String url, RequestParams params, ResponseHandlerInterface handler) {
        client.post(url, params, handler);
    }

    public void post(Context context, String url, HttpEntity entity, String contentType, ResponseHandlerInterface handler) {
        client.post(context, url, entity, contentType, handler);
    }

    public void request(String url, RequestParams params, ResponseHandlerInterface handler) {
        get(url, params, handler);
    }

    public void request(String url, RequestParams params, ResponseHandlerInterface handler, boolean useCache) {
        get(url, params, handler, useCache);
    }

    /**
     * 把成功返回的 JSON 写入缓存，再转给原来的 handler(可为 null)
     */
    private static final class CacheHandler extends AsyncHttpResponseHandler {
        private final HttpDiskCache cache;
        private final String key;
        private final ResponseHandlerInterface target;

        CacheHandler(HttpDiskCache cache, String key, ResponseHandlerInterface target) {
            this.cache = cache;
            this.key = key;
            this.target = target;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // Parsing only checks the body; a reply that is not JSON still reaches the target
                // but is not cached.
                new JSONObject(new String(responseBody, getCharset()));
                cache.put(key, responseBody);
            } catch (Exception ignore) {
            }
            if (target != null) {
                // Forwarding through sendSuccessMessage runs the target's own dispatch, so an
                // ApiCallback still parses the body itself.
                target.sendSuccessMessage(statusCode, headers, responseBody);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            if (target != null) {
                // Failures are passed on unchanged and never reach the cache.
                target.sendFailureMessage(statusCode, headers, responseBody, error);
            }
        }
    }
}
