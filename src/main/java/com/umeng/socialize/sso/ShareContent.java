/*
 * Abstract base for a per-platform share handler. It holds the share text, title, target URL,
 * media and a string extras map, which setImage, setMusic and setVideo fill from media objects. It
 * also declares the share, auth and activity-result hooks that subclasses implement. register()
 * adds this handler and its platform descriptor to SocializeConfig. In each setter the title is
 * filled only while it is empty: from the media title, or else from the media URL.
 */
package com.umeng.socialize.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SnsPlatform;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.net.base.RequestConfig;
import com.umeng.socialize.utils.BitmapUtils;
import com.umeng.socialize.utils.SocializeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享参数抽象类
 */
public abstract class ShareContent {
    private static final String TAG = ShareContent.class.getName();

    /**
     * Static, so one entity is shared by every instance and subclass.
     */
    public static SocializeEntity sEntity = null;
    /**
     * 分享的标题
     */
    public String title;
    /**
     * 分享内容对应的url
     */
    public String targetUrl;

    public SocializeConfig config =
            SocializeConfig.getInstance();
    public Context context = null;

    public String content = "";
    public UMediaObject media = null;

    /**
     * When bean is null, getBean calls createShareBean on every call, because the result is not
     * stored here.
     */
    public SnsPlatform bean = null;

    public Map<String, String> extras = new HashMap<String, String>();

    protected boolean enabled = true;

    public ShareContent() {
    }

    /**
     * The app key is set only for a non-null context. With null, context stays null and
     * RequestConfig is left unchanged.
     */
    public ShareContent(Context ctx) {
        if (ctx != null) {
            this.context = ctx;
            RequestConfig.setAppkey(SocializeUtils.getAppkey(this.context));
        }
    }

    public final SnsPlatform getBean() {
        return bean != null ? bean : createShareBean();
    }

    /**
     * Because getBean is called here, a subclass's createShareBean may run at registration time.
     */
    public final void register() {
        SocializeConfig.addPlatform(getBean());
        SocializeConfig.addSsoHandler(this);
    }

    public final void setImage(UMediaObject umImage) {
        // Null or non-UMImage media is ignored, and extras and title are left unchanged.
        if (umImage != null && (umImage instanceof UMImage)) {
            UMImage localImage = (UMImage) umImage;
            if (!localImage.prepared) {
                localImage.prepare();
            }
            if (TextUtils.isEmpty(title)) {
                if (!TextUtils.isEmpty(localImage
                        .getTitle()))
                    title = localImage.getTitle();
                else {
                    title = localImage.getUrl();
                }
            }
            String urlImage = localImage.getUrl();
            String localPath = localImage.getLocalPath();
            // A missing local file is stored as an empty string, so image_path_local is always
            // written. For example, a deleted cache file gives image_path_local set to "" while
            // image_path_url keeps the remote URL.
            if (!BitmapUtils.isFileExist(localPath)) {
                localPath = "";
            }
            extras.put("image_path_local", localPath);
            extras.put("image_path_url", urlImage);
        }
    }

    public final void setMusic(UMediaObject umMuisc) {
        // The cast throws ClassCastException for media that is not a UMusic.
        UMusic localUMusic = (UMusic) umMuisc;
        extras.put("audio_url", localUMusic.getUrl());
        // A thumbnail URL takes priority. Otherwise setImage runs on thumbImage and may already
        // fill title from that image, in which case the music title below is skipped.
        if (!TextUtils.isEmpty(localUMusic.getThumbUrl())) {
            extras.put("image_path_url", localUMusic.getThumbUrl());
        } else {
            setImage(localUMusic.thumbImage);
        }
        // targetUrl is overwritten only by a non-empty media value, so a value set earlier
        // survives.
        if (!TextUtils.isEmpty(localUMusic.getTargetUrl())) {
            this.targetUrl = localUMusic.getTargetUrl();
        }
        if (TextUtils.isEmpty(title))
            if (!TextUtils
                    .isEmpty(localUMusic.getTitle()))
                title = localUMusic.getTitle();
            else
                title = localUMusic.getUrl();
    }

    public final void setVideo(UMediaObject umVideo) {
        // The video URL is stored under the audio_url key, the same key setMusic uses.
        UMVideo localUMVideo = (UMVideo) umVideo;
        extras.put("audio_url", localUMVideo.getUrl());
        if (!TextUtils.isEmpty(localUMVideo.getThumbUrl())) {
            extras.put("image_path_url", localUMVideo.getThumbUrl());
        } else {
            // As in setMusic, this can set title from the thumbnail before the video title is
            // checked.
            setImage(localUMVideo.thumbImage);
        }
        if (!TextUtils.isEmpty(localUMVideo.getTargetUrl())) {
            this.targetUrl = localUMVideo.getTargetUrl();
        }
        if (TextUtils.isEmpty(title))
            if (!TextUtils
                    .isEmpty(localUMVideo.getTitle()))
                title = localUMVideo.getTitle();
            else
                title = localUMVideo.getUrl();
    }

    public abstract void setShowDialog(boolean enabled);

    public abstract void doShare(
            SocializeEntity entity,
            SocializeListeners.SnsPostListener listener);

    public abstract SnsPlatform createShareBean();

    public abstract int getShareType();

    public abstract boolean isClientInstalled();

    public abstract boolean isAuthorized();

    public abstract void doOauth(Activity activity,
                                 SocializeListeners.UMAuthListener uMAuthListener);

    public abstract void onActivityResult(int requestCode, int responseCode,
                                          Intent intent);
}
