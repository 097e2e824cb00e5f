/*
 * Builds Weixin and Weixin circle share content with the Umeng social library, posts it, and
 * reports the outcome through ShareCallback. Each share method fills a content object with text,
 * title, image and a link tagged by appendSourceTag, then hands it to controller.a. postShare then
 * calls controller.b with a ShareListener. That listener forwards the response code to the
 * callback and, on code 200, picks an event name from the numeric tag the caller supplied.
 */
package com.torvizo.wkremote.client.tucao;

import android.content.Context;

import com.umeng.a.f;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareHelper {

    public interface ShareCallback {
        void onShareResult(int resultCode);
    }

    private static ShareHelper instance;

    UMSocialService controller = com.umeng.socialize.controller.a_2.a("com.umeng.share");

    private ShareHelper() {
    }

    /**
     * Creates the single shared instance on first use. The second check inside the lock means two
     * threads racing here still create only one.
     */
    public static ShareHelper getInstance() {
        if (instance == null) {
            synchronized (ShareHelper.class) {
                if (instance == null) {
                    instance = new ShareHelper();
                }
            }
        }
        return instance;
    }

    public final void shareToWeixin(
            Context context, String title, String desc, String url, int statFromTag, ShareCallback callback
    ) {
        // A null context or controller makes the whole call do nothing, so the callback never
        // fires.
        if (context != null && controller != null) {
            UMImage image = new UMImage(context);
            WeiXinShareContent weixinContent = new WeiXinShareContent();
            // 设置分享文字
            weixinContent.b(desc);
            // 设置title
            weixinContent.a = title;
            // 设置分享图片
            weixinContent.a(image);
            // 设置点击消息的跳转URL
            weixinContent.a(appendSourceTag(url));
            controller.a(weixinContent);
            postShare(context, com.umeng.socialize.bean.f.WEIXIN, statFromTag, callback);
        }
    }

    public final void shareToWeixinCircle(
            Context context, String desc, String url, int statFromTag, ShareCallback callback
    ) {
        if (context != null && controller != null) {
            UMImage image = new UMImage(context);
            // 设置微信朋友圈分享内容
            CircleShareContent circleMedia = new CircleShareContent();
            circleMedia.b(desc);
            // 设置朋友圈title
            circleMedia.a = desc;
            circleMedia.a(image);
            circleMedia.a(appendSourceTag(url));
            controller.a(circleMedia);
            postShare(context, com.umeng.socialize.bean.f.WEIXIN_CIRCLE, statFromTag, callback);
        }
    }

    /**
     * Appends tsrc=wkapp with & when the link already contains a ?, and with ? otherwise. For
     * example, page becomes page?tsrc=wkapp, and page?id=3 becomes page?id=3&tsrc=wkapp.
     */
    private static String appendSourceTag(String url) {
        if (url.contains("?")) {
            url = url + "&tsrc=wkapp";
        } else {
            url = url + "?tsrc=wkapp";
        }
        return url;
    }

    /**
     * Any exception from controller.b is swallowed, so a failed post gives neither a callback nor
     * an error to the caller.
     */
    private void postShare(Context context, com.umeng.socialize.bean.f platform, int statFromTag, ShareCallback callback) {
        if (context != null && controller != null) {
            try {
                controller.b(context, platform, new ShareListener(context, statFromTag, callback));
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * As an inner class, the listener can reach the enclosing ShareHelper's controller once a
     * result arrives. shareType holds the tag chosen by ShareDialog (4 to 10) or by TucaoWebView
     * (11 or 12).
     */
    public final class ShareListener implements SocializeListeners.SnsPostListener {

        private Context context;
        private int shareType;
        private ShareCallback callback;

        public ShareListener(Context ctx, int i, ShareCallback cb) {
            callback = cb;
            context = ctx;
            shareType = i;
        }

        @Override
        public final void a() {

        }

        @Override
        public final void a(int respCode, SocializeEntity stCode) {
            // The callback receives every response code. An event is passed to f.a only when the
            // code is 200, a callback exists and the context is still set, so with a null callback
            // no event is sent even on success.
            if (callback != null) {
                callback.onShareResult(respCode);
                if (respCode == 200) {
                    if (context == null) {
                        return;
                    }
                    switch (shareType) {
                        case 4:
                            f.a(context, "share_video_details_weixin_successed");
                            break;
                        case 6:
                            f.a(context, "share_video_details_circle_successed");
                            break;
                        case 7:
                            f.a(context, "share_single_tucao_weixin_successed");
                            break;
                        case 8:
                            f.a(context, "share_single_tucao_circle_successed");
                            break;
                        case 9:
                            f.a(context, "share_single_comment_weixin_successed");
                            break;
                        case 10:
                            f.a(context, "share_single_comment_circle_successed");
                            break;
                        case 11:
                            f.a(context, "share_tucao_H5_weixin_successed");
                            break;
                        case 12:
                            f.a(context, "share_tucao_H5_circle_successed");
                            break;
                        // Tags without a case, such as -1 from an unmapped page, send no event.
                        default:
                            break;
                    }
                }
            }
            // Reached for every code except one case: a callback exists, the code is 200 and the
            // context is already null, where the early return above skips this step.
            ShareHelper helper = ShareHelper.this;
            if (helper.controller != null) {
                helper.controller.b();
                SocializeConfig.a();
            }
            // Dropping the context means the listener no longer holds the activity; a second
            // result after this sends no success event.
            if (context != null) {
                context = null;
            }
        }
    }
}
