/*
 * Runs the scan loop on the UI thread and routes decoded QR text. The constructor starts the
 * decode thread and the camera preview, then asks the camera for one preview frame, which it
 * addresses to the decode thread's handler. A failed decode asks for the next frame. A successful
 * decode sends the text to an in-app web view, an external VIEW intent or the result screen, and
 * each of those paths finishes the activity. The state field gates frame requests so that only one
 * is pending at a time.
 */
package com.torvizo.wkremote.client.zxing.handler;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.zxing.Result;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.tucao.TucaoWebView;
import com.torvizo.wkremote.client.zxing.CaptureActivity;
import com.torvizo.wkremote.client.zxing.QRScannerResultActivity;
import com.torvizo.wkremote.client.zxing.camera.CameraManager;
import com.torvizo.wkremote.client.zxing.decode.DecodeThread;

import java.util.Locale;

import util.log.Logger;

public final class CaptureActivityHandler extends Handler {

    private final CaptureActivity activity;
    public final DecodeThread decodeThread;
    public int state;
    public final CameraManager cameraManager;

    public CaptureActivityHandler(CaptureActivity activity, CameraManager cameraManager) {
        this.activity = activity;
        this.decodeThread = new DecodeThread(activity);
        this.decodeThread.start();
        // SUCCESS is the starting state so that the guard in restartPreviewAndDecode passes on the
        // first call.
        this.state = State.SUCCESS;
        this.cameraManager = cameraManager;
        this.cameraManager.startPreview();

        // 启动后台线程解码
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case R.id.decode_succeeded: {
                state = State.SUCCESS;
                message.getData();
                Result result = (Result) message.obj;
                activity.inactivityTimer.onActivity();
                activity.beepManager.playBeepSoundAndVibrate();
                String text = result.getText();
                // Empty text only shows a toast, leaves state at SUCCESS and requests no new
                // frame, so scanning stays paused until a restart_preview message arrives.
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(activity, activity.getString(R.string.txt_illegal_qrcode), Toast.LENGTH_SHORT).show();
                    break;
                }
                // The prefix check is case-sensitive and covers only http, so https text goes to
                // the result screen.
                if (text.startsWith("http://")) {
                    // 自家网页的二维码在内置网页中打开
                    if (isOwnHost(text) && text.contains("wkxxx=")) {
                        Intent webIntent = new Intent(activity, TucaoWebView.class);
                        webIntent.putExtra("website",
                                text + (text.contains("?") ? "&" : "?") + "scan=remoteapp");
                        activity.startActivity(webIntent);
                        activity.finish();
                        break;
                    }
                    Intent viewIntent = new Intent();
                    viewIntent.setAction("android.intent.action.VIEW");
                    viewIntent.setData(Uri.parse(text));
                    // Catching the error means the activity still finishes even if no app can open
                    // the URI.
                    try {
                        activity.startActivity(viewIntent);
                    } catch (Exception e) {
                        Logger.log("Oper Qr result url error" + e);
                    }
                    activity.finish();
                    break;
                }
                Intent resultIntent = new Intent(activity, QRScannerResultActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("QR_SCANNER_RESULT", text);
                resultIntent.putExtras(bundle);
                activity.startActivity(resultIntent);
                activity.finish();
                break;
            }
            case R.id.restart_preview:
                restartPreviewAndDecode();
                break;
            case R.id.return_scan_result:
                // -1 is the value of Activity.RESULT_OK.
                activity.setResult(-1, (Intent) message.obj);
                activity.finish();
                break;
            case R.id.decode_failed:
                // 启动后台线程重新解码
                state = State.PREVIEW;
                // Requesting a frame right away keeps the decode loop going after each failure.
                cameraManager.requestPreviewFrame(decodeThread.getHandler());
                break;
        }
    }

    /**
     * The host is lowercased with Locale.US before matching. The leading dot in the suffix rejects
     * a host such as evilremoteapp.example, and a URL with no host returns false.
     */
    private static boolean isOwnHost(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        return host.equals("remoteapp.example") || host.endsWith(".remoteapp.example");
    }

    private void restartPreviewAndDecode() {
        // The guard stops a second frame request from being queued while one is still pending.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler());
        }
    }

    public static final class State {
        public static final int PREVIEW = 1;
        public static final int SUCCESS = 2;
        public static final int DONE = 3;

        private static final int[] values = new int[]{PREVIEW, SUCCESS, DONE};
    }
}
