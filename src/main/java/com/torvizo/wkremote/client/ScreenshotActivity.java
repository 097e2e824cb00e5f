/*
 * The whole screen is a single fit-centre ImageView. onCreate wires the title bar's right button
 * to onClick and calls it once, so a capture starts at launch. Each click builds a plain HTTP GET
 * to the current device's address and port, decodes the body as a bitmap and shows it, or toasts a
 * failure.
 */
package com.torvizo.wkremote.client;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.torvizo.http.HttpClient2;
import com.torvizo.wkremote.client.activity.BaseActivity2;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;

import org.apache.http.Header;

/**
 * TV screenshot: the connected TV server captures its screen (?action=screenshot, a PNG or JPEG)
 * and the picture is shown; the title bar's right button takes another one.
 */
public class ScreenshotActivity extends BaseActivity2 implements View.OnClickListener {
    ImageView screenView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenView = new ImageView(this);
        screenView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(screenView);
        setTitle(R.string.screenshot_title);
        actionbarRightView.setText(R.string.screenshot_again);
        actionbarRightView.setVisibility(View.VISIBLE);
        setRightButtonClickListener(this);
        // Calling onClick directly gives the first capture without a tap; onClick never looks at
        // its view argument.
        onClick(actionbarRightView);
    }

    @Override
    public void onClick(View v) {
        DeviceInfo device = RemoteClient.getDevice();
        // Without a device or its address no URL can be built, so the user is told to connect
        // first and no request is sent.
        if (device == null || device.address == null) {
            Toast.makeText(this, R.string.txt_device_is_null_connect_first, Toast.LENGTH_SHORT).show();
            return;
        }
        String url = "http://" + device.address.getHostAddress() + ":" + device.port + "?action=screenshot";
        HttpClient2.getInstance().get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // decodeByteArray returns null for bytes that are not an image, and a null body
                // takes the same null path, so both lead to the failure branch.
                Bitmap bitmap = responseBody == null ? null
                        : BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
                if (bitmap != null) {
                    screenView.setImageBitmap(bitmap);
                } else {
                    // An undecodable body is sent through onFailure with a null error, so a bad
                    // body and a failed request end in the same toast.
                    onFailure(statusCode, headers, responseBody, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(ScreenshotActivity.this, R.string.screenshot_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
