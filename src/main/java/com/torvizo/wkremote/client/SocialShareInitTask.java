/*
 * Calls the activity's shareService twice. The first call passes the text that
 * ClickStats.getConfigString returns for SHARE_INFO, with share_text as its default argument. The
 * second passes a UMImage built from the activity.
 */
package com.torvizo.wkremote.client;

import com.torvizo.wkremote.client.Util.ClickStats;
import com.umeng.socialize.media.UMImage;

/**
 * Posted at start: gives the share service its default text, from online config SHARE_INFO, and
 * image, so a share opened before the drawer's own carries them.
 */
final class SocialShareInitTask implements Runnable {
    final MainActivity2 activity;

    SocialShareInitTask(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.shareService.a(ClickStats.getConfigString(activity, "SHARE_INFO",
                activity.getString(R.string.share_text)));
        activity.shareService.a(new UMImage(activity));
    }
}
