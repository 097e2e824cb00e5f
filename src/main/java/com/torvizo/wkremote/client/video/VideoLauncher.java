/*
 * Singleton entry point that sends a chosen video to the connected device. startVideo records the
 * video in history unless it is live, then picks a path. With no payload it posts a PlayEvent and,
 * depending on the source, runs a version check whose result goes to TuziVodRequest, VstVodRequest
 * or MoreTvRequest. With a payload the version check result goes to UpgradeCheckListener. Each of
 * these paths first asks RemoteClient for a device with an address, and opens
 * DeviceFragmentActivity instead when there is none.
 */
package com.torvizo.wkremote.client.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.torvizo.wkremote.client.DBEntityClass.VideoHistoryModel;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.VersionChecker;
import com.torvizo.wkremote.client.device.DeviceFragmentActivity;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.event.EventBusHolder;

public class VideoLauncher {
    private static VideoLauncher instance;
    private VideoLauncher() {
    }
    /**
     * Creates the single instance lazily with double-checked locking. The constructor is private,
     * so this is the only way to obtain an instance.
     */
    public static VideoLauncher getInstance() {
        if (instance == null) {
            synchronized (VideoLauncher.class) {
                if (instance == null) {
                    instance = new VideoLauncher();
                }
            }
        }
        return instance;
    }

    public final void startVideo(Context ctx, FragmentManager fm, final VideoInfo videoInfo, final PlayCallback callback) {
        // A missing context, fragment manager or video makes the call a no-op, and the callback is
        // never invoked.
        if (ctx == null || fm == null || videoInfo == null) {
            return;
        }
        // kind must be non-null. For any kind other than "live", ctx must be an Activity because
        // of the cast in the history call.
        if (!videoInfo.kind.equals("live")) {
            VideoHistoryUtil.saveHistory((Activity) ctx, VideoHistoryModel.getVideoHistoryAdapter(videoInfo));
        }
        // An empty payload routes by source, which must be non-null and is trimmed before
        // matching. A source other than the three handled ones only posts the PlayEvent.
        if (TextUtils.isEmpty(videoInfo.payload)) {
            String source = videoInfo.source.trim();
            // The fully qualified name is needed because this class's nested VideoInfo shadows the
            // package-level VideoInfo that declares PlayEvent.
            EventBusHolder.getBus().post(new com.torvizo.wkremote.client.video.VideoInfo.PlayEvent());
            if (source.equals("tuzi")) {
                RemoteClient.getInstance();
                DeviceInfo deviceInfo = RemoteClient.getDevice();
                if (deviceInfo == null || deviceInfo.address == null) {
                    com.umeng.a.f.a(ctx, "push_tuzi_apk_failed_device_null");
                    Intent intent = new Intent(ctx, DeviceFragmentActivity.class);
                    ctx.startActivity(intent);
                } else {
                    // The request object is the ResultCallback that checkVersion reports to, so
                    // the request is made only after the check completes.
                    VersionChecker.getInstance().checkVersion(ctx, 110,
                            fm, R.string.video_server_outdated_msg, R.string.video_upgrade_msg,
                            new TuziVodRequest(this, videoInfo, callback, ctx));
                }
            } else if (source.equals("vst")) {
                RemoteClient.getInstance();
                DeviceInfo deviceInfo = RemoteClient.getDevice();
                if (deviceInfo == null || deviceInfo.address == null) {
                    com.umeng.a.f.a(ctx, "push_vst_apk_failed_device_null");
                    Intent intent = new Intent(ctx, DeviceFragmentActivity.class);
                    ctx.startActivity(intent);
                } else {
                    VersionChecker.getInstance().checkVersion(ctx, 118, fm,
                            R.string.video_server_outdated_msg, R.string.video_upgrade_msg,
                            new VstVodRequest(this, videoInfo, callback, ctx));
                }
            } else if (source.equals("dsm")) {
                RemoteClient.getInstance();
                DeviceInfo deviceInfo = RemoteClient.getDevice();
                if (deviceInfo == null || deviceInfo.address == null) {
                    com.umeng.a.f.a(ctx, "push_moretv_apk_failed_device_null");
                    Intent intent = new Intent(ctx, DeviceFragmentActivity.class);
                    ctx.startActivity(intent);
                } else {
                    VersionChecker.getInstance().checkVersion(ctx, 120, fm,
                            R.string.video_server_outdated_msg, R.string.video_upgrade_msg,
                            new MoreTvRequest(this, videoInfo, callback, ctx));
                }
            }
        } else {
            // A payload video skips both the PlayEvent and the source dispatch;
            // UpgradeCheckListener sends the payload after the check.
            RemoteClient.getInstance();
            DeviceInfo deviceInfo = RemoteClient.getDevice();
            if (deviceInfo == null || deviceInfo.address == null) {
                String umAction = "push_intent_failed_device_null";
                com.umeng.a.f.a(ctx, umAction);
                Intent intent = new Intent(ctx, DeviceFragmentActivity.class);
                ctx.startActivity(intent);
            } else {
                VersionChecker.getInstance().checkVersion(ctx, 144, fm,
                        R.string.video_server_outdated_msg, R.string.video_upgrade_msg,
                        new UpgradeCheckListener(this, videoInfo, callback, ctx));
            }
        }
    }

    public interface PlayCallback {
        public void onResult(boolean success);
    }
    /**
     * Plain data holder filled by callers. A non-empty payload is JSON text that
     * UpgradeCheckListener parses and forwards unchanged.
     */
    public static final class VideoInfo {
        public String id;
        public String title;
        public String cover;
        public String category;
        public String source;
        public String kind;
        public String from;
        public String episodes;
        public String starring;
        public String payload;
    }
}
