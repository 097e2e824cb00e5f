/*
 * Drives the QR scanner without a camera. scan opens the scanner from the main screen, draws a QR
 * code of the given text into a preview frame built in memory and hands it to the decode thread.
 * It then waits until the decoded result has started a screen. The test checks where plain text,
 * an outside link and a link to the app's own site each lead.
 */
package com.torvizo.wkremote.client.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Message;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torvizo.wkremote.client.AppRun;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** QR codes scanned from the main screen's scanner: the camera's frame is one the run makes. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    private MainActivity2 main;

    @After
    public void tearDown() {
        AppRun.stopStandIns();
    }

    /**
     * Opens the scanner from the main screen, hands its decoder a camera frame showing a QR code
     * of the text, and returns the scanner once it has started what the code leads to.
     */
    private CaptureActivity scan(String text) throws Exception {
        main.findViewById(R.id.menu_qr_scanner).performClick();
        CaptureActivity activity = (CaptureActivity) AppRun.follow(main);
        // Called by hand so that the camera resolution, framing rectangle and capture handler read
        // below are set.
        activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.capture_preview)).getHolder());
        // A landscape camera frame (Y plane) that shows the code upright inside the crop frame
        // once turned to the portrait screen.
        Point res = activity.cameraManager.configManager.cameraResolution;
        int w = res.x, h = res.y;
        Rect crop = activity.framingRect;
        // The code is drawn 20 pixels smaller than the crop, leaving a 10-pixel margin on each
        // side.
        int size = Math.min(crop.width(), crop.height()) - 20;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // A YUV 4:2:0 buffer: w*h luminance bytes plus half as many for colour. Only the luminance
        // plane is written.
        byte[] frame = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Turns the landscape frame a quarter turn onto the portrait screen: camera row y
                // becomes screen column h-1-y and camera column x becomes screen row, both shifted
                // by the crop's corner and the margin. With h=480, crop.left=40 and y=429, px =
                // 479-429-40-10 = 0, the code's first column.
                int px = h - 1 - y - crop.left - 10, py = x - crop.top - 10;
                boolean dark = px >= 0 && py >= 0 && px < size && py < size && code.get(px, py);
                // Dark modules are 0 and all other pixels 255.
                frame[x + y * w] = (byte) (dark ? 0 : 255);
            }
        }
        // Sends the frame straight to the decode thread's handler as a decode message, with width
        // and height as its two int arguments.
        Message.obtain(activity.captureHandler.decodeThread.getHandler(), R.id.decode, w, h, frame).sendToTarget();
        // peek leaves the started intent in place for the caller to read with follow or
        // getNextStartedActivity.
        AppRun.until("the decoded code", 5000, () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void eachKindOfCodeReachesItsScreen() throws Exception {
        main = AppRun.start();

        // Plain text shows on the result screen.
        TextView text = (TextView) AppRun.follow(scan("WIFI box 42")).findViewById(R.id.tv_qr_result_data);
        assertEquals("WIFI box 42", text.getText().toString());

        // Another site's link opens in the browser.
        Intent browser = shadowOf(scan("http://news.example.org/today")).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://news.example.org/today", browser.getDataString());

        // A page of the app's own site opens in its web screen, which says it was scanned.
        WebView web = (WebView) AppRun.follow(scan("http://m.remoteapp.example/event?wkxxx=7")).findViewById(R.id.wv_message);
        // A link to the app's own site gains scan=remoteapp after its existing query.
        assertEquals("http://m.remoteapp.example/event?wkxxx=7&scan=remoteapp", shadowOf(web).getLastLoadedUrl());
    }
}
