/*
 * Handles taps on the media page. Each tap toggles the title bar. When the current item is a
 * video, it also shows a toast and posts the video's path and MIME type to the connected device as
 * a one-element JSON list. Images only toggle the title. Replies go to the activity's
 * mediaStoreCallback.
 */
package com.torvizo.wkremote.client.pushscreen;

import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.torvizo.http.HttpClient2;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.ApiUrls;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

final class PlayClickListener implements View.OnClickListener {
    final PushScreenMediaActivity activity;

    PlayClickListener(PushScreenMediaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The toggle runs before any check, so it works even when the pager or folder is not
        // ready.
        this.activity.titleLayout.setVisibility(
                this.activity.titleLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        if (this.activity.viewPager == null || this.activity.folder == null
                || this.activity.folder.mediaFiles == null) {
            return;
        }
        int currentItem = this.activity.viewPager.getCurrentItem();
        // An index at or past the list end means there is no item to play.
        if (this.activity.folder.mediaFiles.size() <= currentItem) {
            return;
        }
        MediaFolder.MediaItem item = this.activity.folder.mediaFiles.get(currentItem);
        if (item.mimeType.contains("video")) {
            Toast.makeText(this.activity, R.string.push_screen_video_msg, 0).show();
            PushScreenMediaActivity activity = this.activity;
            TextHttpResponseHandler responseHandler = this.activity.mediaStoreCallback;
            RemoteClient.getInstance();
            DeviceInfo device = RemoteClient.getDevice();
            // With no device or address, the toast still appears but nothing is sent.
            if (device != null && device.address != null) {
                String url = ApiUrls.getPushScreenUrl(device, 274);
                List<Map<String, String>> data = new ArrayList<Map<String, String>>();
                Map<String, String> item2 = new HashMap<String, String>();
                // Unlike pushAdjacentImages, this sends the video's own path rather than a
                // generated thumbnail.
                item2.put("filepath", item.path);
                item2.put("mimetype", item.mimeType);
                data.add(item2);
                com.google.gson.Gson jo = new com.google.gson.Gson();
                String result = jo.toJson(data);
                StringEntity entity;
                try {
                    // If the UTF-8 charset is unsupported, the request is silently dropped.
                    entity = new StringEntity(result, "utf-8");
                    HttpClient2.getInstance().post(activity, url, entity,
                            "text/json;charset=utf-8", responseHandler);
                } catch (java.nio.charset.UnsupportedCharsetException e) {
                }
            }
        }
    }
}
