/*
 * Handles cover-image loading for the video control screen. When a cover loads on a device whose
 * primary ABI is armeabi-v7a, it blurs the bitmap with BitmapUtil, recycles the source and shows
 * the result in the activity's blurBk view. On a load failure, or when the device or bitmap does
 * not qualify, it decodes the bundled default background into the poster view instead.
 */
package com.torvizo.wkremote.client.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.BitmapUtil;

final class CoverImageCallback extends SimpleImageLoadingListener {
    final VideoPlayerControlActivity activity;

    CoverImageCallback(VideoPlayerControlActivity videoPlayerControlActivity) {
        this.activity = videoPlayerControlActivity;
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        showDefaultCover();
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        // Blurring is only done on armeabi-v7a devices
        boolean isArm;
        // Before API 21 only the single Build.CPU_ABI value exists. From 21 on, the first entry of
        // SUPPORTED_ABIS is the preferred ABI, so a device that only lists armeabi-v7a further
        // down does not qualify.
        if (Build.VERSION.SDK_INT < 21) {
            isArm = Build.CPU_ABI.equals("armeabi-v7a");
        } else {
            String[] abis = Build.SUPPORTED_ABIS;
            isArm = abis != null && abis.length > 0 && abis[0].equals("armeabi-v7a");
        }
        // A null config means the bitmap's pixel format is not one of the public Bitmap.Config
        // values, so such a bitmap gets the default cover rather than a blur.
        if (isArm && bitmap != null && bitmap.getConfig() != null) {
            try {
                Bitmap src = bitmap;
                bitmap = BitmapUtil.blur(src, this.activity);
                // The source is recycled only after blur has returned. If blur throws, the catch
                // leaves the source as it was and no view is changed.
                if (!src.isRecycled()) {
                    src.recycle();
                }
                this.activity.blurBk.setImageBitmap(bitmap);
            } catch (Exception e) {
            }
        } else {
            showDefaultCover();
        }
    }

    private void showDefaultCover() {
        this.activity.poster.setImageBitmap(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.video_control_default_bk));
    }
}
