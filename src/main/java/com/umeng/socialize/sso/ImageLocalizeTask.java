/*
 * Loads the image at filePath through BitmapUtils off the UI thread while the share handler's
 * progress dialog is shown, then points the handler's share parameters at the cached local copy
 * and resumes the share. The dialog opened in onPreExecute is closed in onPostExecute.
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.common.SocializeAsyncTask;
import com.umeng.socialize.utils.BitmapUtils;
import com.umeng.socialize.utils.SocializeUtils;

final class ImageLocalizeTask extends SocializeAsyncTask {
    private final String filePath;

    final ShareHandler shareHandler;

    ImageLocalizeTask(ShareHandler shareHandler, String filePath) {
        this.shareHandler = shareHandler;
        this.filePath = filePath;
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute((Void) result);
        SocializeUtils.safeCloseDialog(this.shareHandler.progressDialog);
        String str = BitmapUtils
                .getCachePath(this.filePath);
        // The cache path is worked out again from filePath here, because doInBackground returns
        // null and passes nothing on.
        this.shareHandler.shareParams.putString(
                "imageLocalUrl", str);
        // Removing imageUrl leaves imageLocalUrl as the only image entry in shareParams when
        // startShare runs.
        this.shareHandler.shareParams.remove("imageUrl");
        this.shareHandler.startShare();
    }

    @Override
    protected final Object doInBackground() {
        BitmapUtils.loadImage(this.filePath);
        return null;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // The progress message is cleared before the dialog is shown.
        this.shareHandler.setProgressMessage("");
        SocializeUtils.safeShowDialog(this.shareHandler.progressDialog);
    }
}
