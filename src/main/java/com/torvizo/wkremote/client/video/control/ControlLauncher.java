/*
 * Starts playback of a programme or episode on the connected TV, trying a direct HTTP push first
 * and falling back to VideoLauncher. start stores its arguments in the singleton's fields, then
 * either pushes through HttpPlayerControl with LaunchListener handling the reply or calls
 * launchVideo directly. LaunchCallback and LaunchListener later call complete or launchVideo,
 * which report a code to the caller's listener and clear the stored fields through reset. While a
 * push is pending, the running flag rejects further start calls.
 */
package com.torvizo.wkremote.client.video.control;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.torvizo.wkremote.client.Util.ClickStats;
import com.torvizo.wkremote.client.Util.TextUtil;
import com.torvizo.wkremote.client.device.DeviceFragmentActivity;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.video.VideoInfo;
import com.torvizo.wkremote.client.video.VideoLauncher;

public class ControlLauncher {

    /**
     * Lazily created singleton shared by every caller, so the fields below hold the state of at
     * most one launch at a time.
     */
    private static ControlLauncher instance;
    VideoInfo.VideoDetail detail;
    VideoInfo.Episode episode;
    Context context;
    private FragmentManager fragmentManager;
    private PlayerChangeNotifier.VolumeChangeListener listener;
    private boolean running;

    public static ControlLauncher getInstance() {
        if (instance == null) {
            synchronized (ControlLauncher.class) {
                if (instance == null) {
                    instance = new ControlLauncher();
                }
            }
        }
        return instance;
    }

    /**
     * Handles the pushPlay reply. It reads context, detail and episode from this instance before
     * complete clears them.
     */
    private PlayerChangeNotifier.VolumeChangeListener startListener = new LaunchListener(this);

    /**
     * Receives the VideoLauncher outcome and turns it into code 300 or 301.
     */
    private VideoLauncher.PlayCallback playCallback = new LaunchCallback(this);

    public final void start(Context context, FragmentManager fragmentManager,
                            VideoInfo.VideoDetail detail, VideoInfo.Episode episode,
                            final PlayerChangeNotifier.VolumeChangeListener listener) {
        // A second start while one is pending reports 100 to the pending launch's listener,
        // because the new listener is not stored. reset then drops that launch's state.
        if (running) {
            complete(100);
            return;
        }

        // When the VIDEO_CONTROL_USABLE config (default 1) is anything other than 1, the push is
        // skipped and the VideoLauncher path runs without setting running or storing the listener.
        if (ClickStats.getConfigInt(context, "VIDEO_CONTROL_USABLE", 1) != 1) {
            this.detail = detail;
            this.episode = episode;
            this.fragmentManager = fragmentManager;
            this.context = context;
            launchVideo();
            return;
        }

        RemoteClient remoteClient = RemoteClient.getInstance();
        DeviceInfo deviceInfo = remoteClient.getDevice();
        // Without a known device address, the listener gets 404 only if one was given, since
        // complete reads it from the field. The device screen is then opened.
        if (deviceInfo == null || deviceInfo.address == null) {
            if (listener != null) {
                this.listener = listener;
                complete(404);
            }
            com.umeng.a.f.a(context, "play_moretv_by_moretvinterface_device_null");
            context.startActivity(new Intent(context, DeviceFragmentActivity.class));
            return;
        }

        this.detail = detail;
        this.episode = episode;
        this.fragmentManager = fragmentManager;
        this.context = context;
        this.listener = listener;
        this.running = true;
        String type;
        // The episode's sid is preferred as the secondary id. A null episode or an empty sid falls
        // back to the programme's moretvSid, so both ids are then equal.
        if (episode != null && !TextUtils.isEmpty(episode.sid)) {
            type = episode.sid;
        } else {
            type = detail.moretvSid;
        }
        // All three values must be non-empty for a push. Otherwise launchVideo runs at once, and
        // its reset clears running.
        if (!TextUtils.isEmpty(detail.moretvSid) && !TextUtils.isEmpty(type) && !TextUtils.isEmpty(detail.contentType)) {
            HttpPlayerControl.getInstance().pushPlay(detail.moretvSid, type, detail.contentType, startListener);
        } else {
            launchVideo();
        }
    }

    /**
     * Launches the episode through the TV helper: the play info carries the episode's sid in
     * place of the programme's, which the caller's detail keeps.
     */
    final void launchVideo() {
        // Has no effect once reset has cleared the fields, so a call that comes after complete
        // does nothing.
        if (context != null && fragmentManager != null && detail != null) {
            VideoInfo.VideoDetail detail = this.detail;
            String moretvSid = detail.moretvSid;
            if (episode != null && !TextUtil.isEmptyOrNull(episode.sid)) {
                detail.moretvSid = episode.sid;
            }
            VideoLauncher.getInstance().startVideo(context, fragmentManager, detail.toPlayInfo(), playCallback);
            // The programme sid is restored right after startVideo, so the caller's detail object
            // keeps its original moretvSid.
            detail.moretvSid = moretvSid;
            // reset runs as soon as startVideo returns. A playCallback result delivered later
            // finds no listener, so codes 300 and 301 reach the caller only if startVideo reports
            // its result before returning.
            reset();
        }
    }


    /**
     * Delivers the final code to the stored listener, if there is one. It always clears the launch
     * state afterwards, so the next start is accepted.
     */
    final void complete(int code) {
        if (listener != null) {
            listener.onResult(code);
        }
        reset();
    }

    private void reset() {
        context = null;
        episode = null;
        fragmentManager = null;
        detail = null;
        listener = null;
        running = false;
    }

}
