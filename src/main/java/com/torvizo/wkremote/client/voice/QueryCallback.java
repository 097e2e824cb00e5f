/*
 * Handles the server's reply to a spoken query that matched no local command. It turns the first
 * returned action into a device request or a player launch and writes status text into the dialog.
 * VoiceDialog's handler creates one per query, holding the query text. Each reply path hides the
 * wait spinner. The object and error paths also schedule MSG_DISMISS_VOICE two seconds later, so
 * the dialog closes by itself.
 */
package com.torvizo.wkremote.client.voice;

import android.text.TextUtils;

import com.torvizo.wkremote.client.DBEntityClass.HDClassifyItem;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.ApiUrls;
import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.api.RemoteConfig;
import com.torvizo.wkremote.client.launcher.AppLauncherFragment;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.event.AppListRepository;
import com.torvizo.wkremote.client.event.loader.PingRequest;
import com.torvizo.wkremote.client.hdlive.ChannelPlayer;
import com.torvizo.wkremote.client.hdlive.HdLiveManager;
import com.torvizo.wkremote.client.video.VideoLauncher;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the dialog to update and the trimmed query text; only onError uses the query, to build its
 * failure message.
 */
final class QueryCallback implements ApiBase.Callback {
    final VoiceDialog dialog;
    final String query;

    QueryCallback(final VoiceDialog dialog, final String query) {
        this.dialog = dialog;
        this.query = query;
    }

    @Override
    public void onObject(final JSONObject response) {
        new StringBuilder().append("request returned : ").append(response.toString());
        // A non-zero status shows the server's error text, though setMessage ignores an empty one
        // and the previous text then stays.
        if (response.optInt("status") != 0) {
            dialog.setMessage(response.optString("error"));
        } else {
            final JSONArray data = response.optJSONArray("data");
            // Only the first entry of data is acted on; a missing or empty array leaves the
            // message unchanged and falls through to the timed dismiss.
            if (data != null && data.length() > 0) {
                final JSONObject json = data.optJSONObject(0);
                try {
                    // getString and getJSONObject throw when a key is absent, so a reply without
                    // action or params lands in the catch and shows the server-error text.
                    final String action = json.getString("action");
                    final JSONObject paramsJson = json.getJSONObject("params");
                    RemoteClient.getInstance();
                    final DeviceInfo device = RemoteClient.getDevice();

                    switch (action) {
                    case "app": {
                        final String baoming = paramsJson.getString("baoming");
                        final String name = paramsJson.getString("name");
                        final String down = paramsJson.getString("down");
                        dialog.setMessage(dialog.context.getString(R.string.voice_msg_execute_openAppOrChannal, name));
                        boolean installed = false;
                        // Scans the cached app list for the package. The loop does not stop at a
                        // match, so every entry is read. Example: with apps a.b and c.d and
                        // baoming c.d, installed becomes true on the second entry.
                        for (AppLauncherFragment.AppInfo info : AppListRepository.getInstance().getAppList().apps) {
                            if (!TextUtils.isEmpty(info.packageName) && info.packageName.equals(baoming)) {
                                installed = true;
                            }
                        }

                        // An installed package is just opened; otherwise the install-and-open
                        // request also carries the download link and the display name.
                        if (installed) {
                            new PingRequest().request(ApiUrls.getOpenUrl(device, baoming));
                        } else {
                            new PingRequest().request(ApiUrls.getVoiceInstallOpenUrl(device, baoming, down, name));
                        }
                        break;
                    }
                    case "video": {
                        // Unlike the app case, every field here is read with optString, which
                        // yields an empty string for a missing key, so a partial params object
                        // still starts playback instead of reaching the catch.
                        final String name = paramsJson.optString("name");
                        dialog.setMessage(dialog.context.getString(R.string.voice_msg_execute_openAppOrChannal, name));
                        // Copies the params into VideoInfo exactly as mapped below, with kind
                        // fixed to vcd, and hands it to VideoLauncher with the dialog's context
                        // and fragment manager.
                        VideoLauncher.VideoInfo info = new VideoLauncher.VideoInfo();
                        info.id = name;
                        info.title = paramsJson.optString("vid");
                        info.cover = paramsJson.optString("type");
                        info.source = paramsJson.optString("from");
                        info.category = paramsJson.optString("srcicon");
                        info.payload = paramsJson.optString("intent");
                        info.kind = "vcd";
                        VideoLauncher.getInstance().startVideo(dialog.context, dialog.getFragmentManager(), info, null);
                        break;
                    }
                    case "live": {
                        final String name = paramsJson.optString("name");
                        dialog.setMessage(dialog.context.getString(R.string.voice_msg_execute_openAppOrChannal, name));
                        HDClassifyItem item = new HDClassifyItem();
                        item.name = name;
                        item.dsj = paramsJson.optString("dsj");
                        item.dsm = paramsJson.optString("dsm");
                        item.vst = paramsJson.optString("vst");
                        item.icon = paramsJson.optString("icon");
                        item.wkid = paramsJson.optString("wkid");
                        item.intent = paramsJson.optString("intent");

                        // The live parameters from the remote config are built first and passed to
                        // ChannelPlayer; HdLiveManager.prepare runs with the dialog's activity
                        // before the channel opens.
                        String channelQuery = RemoteConfig.getInstance().buildParams();
                        HdLiveManager.prepare(dialog.getActivity(), item);
                        ChannelPlayer.getInstance();
                        ChannelPlayer.openChannel(dialog.context, dialog.getFragmentManager(), item, channelQuery);
                        break;
                    }
                    // Unknown actions do nothing, leaving the earlier message in place until the
                    // dialog closes.
                    default:
                        break;
                    }

                } catch (Exception e) {
                    dialog.setMessage(dialog.context.getString(R.string.voice_msg_server_error));
                }
            }
        }

        // Runs for every object reply, including the error status and the empty-data case, so the
        // dialog closes two seconds after any such answer.
        dialog.handler.sendEmptyMessageDelayed(VoiceDialog.MSG_DISMISS_VOICE, 2000);
        dialog.setWaitVisible(false);
    }

    @Override
    public void onArray(JSONArray response) {
        // An array reply carries no action; only the spinner is hidden and no dismiss is
        // scheduled, so the dialog stays open until tapped.
        dialog.setWaitVisible(false);
    }

    @Override
    public void onError(final Throwable throwable) {
        (new Object[1])[0] = throwable;
        // Long queries are cut for the failure message: more than six trimmed characters keeps the
        // first five plus an ellipsis, e.g. 打开电视剧频道 (7) becomes 打开电视剧..., while one of exactly six
        // is shown whole.
        if (query.trim().length() > 6) {
            final String s = query.trim().substring(0, 5);
            dialog.setMessage(String.format(dialog.context.getString(R.string.voice_meg_execute_faile), (s + "...")));
        } else {
            dialog.setMessage(String.format(dialog.context.getString(R.string.voice_meg_execute_faile), query));
        }
        dialog.setWaitVisible(false);
        dialog.handler.sendEmptyMessageDelayed(VoiceDialog.MSG_DISMISS_VOICE, 2000);
    }
}
