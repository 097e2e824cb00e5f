/*
 * Turns a loaded cover image into a blurred background for VideoDetailsTabAct. When loading
 * completes on a device whose primary ABI is armeabi-v7a, the cover is blurred with
 * BitmapUtil.blur, the source bitmap is recycled, and the result is shown in the activity's
 * blurBkView. Load failures are ignored.
 */
package com.torvizo.wkremote.client.video;

import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.torvizo.wkremote.client.Util.BitmapUtil;

final class CoverImageListener extends SimpleImageLoadingListener {
    final VideoDetailsTabAct activity;

    CoverImageListener(VideoDetailsTabAct act) {
        activity = act;
    }



    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }


    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap cover) {
        // 仅在 armeabi-v7a 设备上处理背景图
        final int sdkInt = Build.VERSION.SDK_INT;
        boolean checkSupported;
        // Below API 21 there is only the single Build.CPU_ABI value. From API 21 on, the first
        // entry of SUPPORTED_ABIS is the device's preferred ABI.
        if (sdkInt < 21) {
            checkSupported = Build.CPU_ABI.equals("armeabi-v7a");
        } else {
            String[] abis = Build.SUPPORTED_ABIS;
            checkSupported = abis != null && abis.length > 0 && abis[0].equals("armeabi-v7a");
        }
        // getConfig returns null for a bitmap whose pixel format is not one of the public configs,
        // and such covers are left unblurred.
        if (checkSupported && cover.getConfig() != null) {
            try {
                Bitmap resultBitmap = BitmapUtil.blur(cover, activity);
                // The cover is recycled only after blur has returned its result. An exception
                // anywhere in this block leaves the background image unchanged.
                if (!cover.isRecycled()) {
                    cover.recycle();
                }
                activity.blurBkView.setImageBitmap(resultBitmap);
            } catch (Exception e) {
            }
        }
    }
}
