package com.torvizo.wkremote.client.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torvizo.wkremote.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    @Test
    public void aCameraFrameWithATextCodeOpensTheResultScreen() throws Exception {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.capture_preview)).getHolder());
        // A landscape camera frame (Y plane) that shows the code upright inside the crop frame
        // once turned to the portrait screen.
        Point res = activity.cameraManager.configManager.cameraResolution;
        int w = res.x, h = res.y;
        Rect crop = activity.framingRect;
        int size = Math.min(crop.width(), crop.height()) - 20;
        BitMatrix code = new QRCodeWriter().encode("WIFI box 42", BarcodeFormat.QR_CODE, size, size);
        byte[] frame = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int px = h - 1 - y - crop.left - 10, py = x - crop.top - 10;
                boolean dark = px >= 0 && py >= 0 && px < size && py < size && code.get(px, py);
                frame[x + y * w] = (byte) (dark ? 0 : 255);
            }
        }
        Message.obtain(activity.captureHandler.decodeThread.getHandler(), R.id.decode, w, h, frame).sendToTarget();
        Intent started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(started);
        assertTrue(activity.isFinishing());
        QRScannerResultActivity result = Robolectric.buildActivity(QRScannerResultActivity.class, started).setup().get();
        assertEquals("WIFI box 42", ((TextView) result.findViewById(R.id.tv_qr_result_data)).getText().toString());
    }
}
