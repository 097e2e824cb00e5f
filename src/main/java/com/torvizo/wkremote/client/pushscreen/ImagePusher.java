/*
 * Sends media descriptions to the connected remote device over HTTP. pushAdjacentImages builds a
 * JSON list of the current item and its neighbours, using a generated thumbnail file in place of
 * each video, and posts it. sendStatusQuery issues a GET. Both look up the device through
 * RemoteClient and return silently when no device or address is known. Replies go to the caller's
 * handler.
 */
package com.torvizo.wkremote.client.pushscreen;

import android.content.Context;

import com.loopj.android.http.TextHttpResponseHandler;
import com.torvizo.http.HttpClient2;
import com.torvizo.wkremote.client.Util.ApiUrls;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public final class ImagePusher {

    public static void pushAdjacentImages(Context context,
                                   List<MediaFolder.MediaItem> mediaFiles,
                                   int postPosition,
                                   TextHttpResponseHandler callback) {

        // The context is needed both to generate video thumbnails and for the post, so without it
        // nothing is sent.
        if (context == null) {
            return;
        }
        RemoteClient.getInstance();
        DeviceInfo device = RemoteClient.getDevice();
        if (device == null || device.address == null) {
            return;
        }

        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        // 当前项及其后一项、前一项
        List<MediaFolder.MediaItem> currList = new ArrayList<MediaFolder.MediaItem>();
        // Items are added in the order current, next, previous. For example, with five files at
        // position 4 the list is [item4, item3], and at position 0 it is [item0, item1].
        if (mediaFiles.size() > postPosition) {
            currList.add(mediaFiles.get(postPosition));
        }
        if (postPosition + 1 >= 0 && postPosition + 1 < mediaFiles.size()) {
            currList.add(mediaFiles.get(postPosition + 1));
        }
        if (postPosition - 1 >= 0 && postPosition - 1 < mediaFiles.size()) {
            currList.add(mediaFiles.get(postPosition - 1));
        }
        for (MediaFolder.MediaItem m : currList) {
            Map<String, String> item = new HashMap<String, String>();
            // A video is sent as the path of its cached JPEG thumbnail. If no thumbnail can be
            // made, the map stays empty but is still added to the list.
            if (m.mimeType.contains("video")) {
                File thumbnail = MediaThumbnailLoader.getThumbnailFile(context, m.path);
                if (thumbnail != null) {
                    item.put("mimetype", m.mimeType);
                    item.put("filepath", thumbnail.getAbsolutePath());
                }
            } else {
                item.put("mimetype", m.mimeType);
                item.put("filepath", m.path);
            }
            data.add(item);
        }
        // The list is empty only when no index was in range, for example when mediaFiles is empty.
        if (!data.isEmpty()) {
            String url = ApiUrls.getPushScreenUrl(device, 273);
            com.google.gson.Gson jo = new com.google.gson.Gson();
            String json = jo.toJson(data);
            StringEntity entity;
            try {
                // If UTF-8 is unsupported, the push is skipped and the callback is never called.
                entity = new StringEntity(json, "utf-8");
                HttpClient2.getInstance().post(context, url, entity,
                        "text/json;charset=utf-8", callback);
            } catch (java.nio.charset.UnsupportedCharsetException e) {
            }
        }
    }

    /**
     * Uses the same device check as pushAdjacentImages. When no device is connected, the handler
     * is never called.
     */
    public static void sendStatusQuery(TextHttpResponseHandler callback) {
        RemoteClient.getInstance();
        DeviceInfo device = RemoteClient.getDevice();
        if (device == null || device.address == null) {
            return;
        }
        String url = ApiUrls.getPushScreenUrl(device, 275);
        HttpClient2.getInstance().get(url, null, callback);
    }
}
