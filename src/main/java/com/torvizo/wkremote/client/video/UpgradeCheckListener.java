/*
 * Runs after the version check that VideoLauncher starts for a video with a non-empty payload. A
 * canceled check reports false to the optional PlayCallback. Otherwise the payload is parsed as
 * JSON and its "n" field is taken as a name. The raw payload text is then posted to the intent URL
 * built for the current device, and IntentInstallResponseHandler handles the response.
 */
package com.torvizo.wkremote.client.video;

import android.content.Context;
import android.text.TextUtils;

import com.torvizo.http.HttpClient2;
import com.torvizo.wkremote.client.Util.ApiUrls;
import com.torvizo.wkremote.client.api.VersionChecker;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.video.VideoLauncher.PlayCallback;
import com.torvizo.wkremote.client.video.VideoLauncher.VideoInfo;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

final class UpgradeCheckListener implements VersionChecker.ResultCallback {
    final VideoLauncher launcher;
    final PlayCallback callback;
    final VideoInfo info;
    final Context context;

    UpgradeCheckListener(VideoLauncher launcher, VideoInfo info, PlayCallback callback, Context context) {
        this.launcher = launcher;
        this.info = info;
        this.callback = callback;
        this.context = context;
    }
    @Override
    public void onResult(boolean canceled) {
        if (canceled) {
            if (callback != null) callback.onResult(false);
        } else {
            if (TextUtils.isEmpty(info.payload)) {
                if (callback != null) callback.onResult(false);
            } else {
                Context ctx = context;
                String data = info.payload;
                RemoteClient.getInstance();
                final String url = ApiUrls.getIntentUrl(RemoteClient.getDevice());
                try {
                    // Parsing only checks the payload and reads "n". The body sent is the original
                    // string, not a re-serialized object, and a parse failure skips the request
                    // entirely.
                    JSONObject jobj = new JSONObject(data);
                    String name = jobj.optString("n");
                    try {
                        HttpClient2.getInstance().post(ctx, url, new StringEntity(data, "utf-8"), "text/json;charset=utf-8", new IntentInstallResponseHandler(ctx, name));
                    } catch (java.nio.charset.UnsupportedCharsetException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    com.umeng.a.f.a(ctx, "intent_interfacd_data_error");
                }
            }
            // Every non-canceled path ends here with true, a failed parse included, so true means
            // the flow went ahead, not that the device accepted the payload.
            if (callback != null) {
                callback.onResult(true);
            }
        }
    }
}
