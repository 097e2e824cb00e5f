/*
 * Runs a timed slide show of a folder's images on the selected device. onCreate reads the folder
 * name and start position and shows the device name. Each onResume registers on the event bus and
 * starts a load. A FolderListEvent received while visible rebuilds the folder from that folder's
 * image items, pushes from the current position and starts a five-second timer. SlideShowHandler
 * advances the position on each tick and stops rescheduling at the last image. onPause and back
 * remove the pending tick and stop the CastController.
 */
package com.torvizo.wkremote.client.pushscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.WeakHandler;
import com.torvizo.wkremote.client.server.CastController;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.event.EventBusHolder;

public class SlideShowActivity extends Activity {
    private String folderName;
    private MediaFolder folder;
    private int position;
    private int slidePage;
    private TextView countText, deviceText;
    private Button closeButton;
    private View.OnClickListener closeClickListener = new SlideShowBackClickListener(this);
    private SlideShowHandler handler;
    private TextHttpResponseHandler mediaStoreCallback = new SlideShowResponseHandler(this);
    private boolean isVisible;
    private String deviceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slide_show_act);
        Intent intent = getIntent();
        if (!intent.hasExtra("INTENT_KEY_FOLDER_NAME")) {
            finish();
        }
        this.countText = (TextView) findViewById(R.id.slideshow_count);
        this.deviceText = (TextView) findViewById(R.id.slideshow_device);
        this.closeButton = (Button) findViewById(R.id.slideshow_close);
        this.closeButton.setOnClickListener(closeClickListener);

        this.folderName = intent.getStringExtra("INTENT_KEY_FOLDER_NAME");
        this.position = intent.getIntExtra("INTENT_KEY_INIT_POSITION", 0);
        this.slidePage = intent.getIntExtra("INTENT_KEY_SLIDEPAGE", 2);
        RemoteClient.getInstance();
        DeviceInfo dev = RemoteClient.getDevice();
        if (dev != null && dev.address != null) {
            // The title shows the device name only when a device with an address is selected;
            // otherwise the layout's own text stays.
            this.deviceName = dev.name;
            this.deviceText.setText(getString(R.string.push_screen_slide_title, deviceName));
        }
    }

    @Override
    protected void onPause() {
        isVisible = false;
        if (handler != null) {
            // Removing the pending tick stops the show from advancing while hidden. The position
            // field keeps its value, so the next folder event resumes from there.
            handler.removeMessages(0);
        }
        CastController.getInstance(this).stop();
        EventBusHolder.getBus().unregister(this);
        super.onPause();
    }

    @com.squareup.otto.Subscribe
    public void requestMediaStoreData(MediaThumbnailLoader.FolderListEvent event) {
        if (!this.isVisible || event.folders == null) {
            return;
        }
        // A fresh folder is built on every event, holding only items whose MIME type contains
        // "image". If no folder name matches, it stays empty.
        this.folder = new MediaFolder();
        for (MediaFolder f: event.folders) {
            if (f.folderName.equals(folderName)) {
                // keep only images
                for (MediaFolder.MediaItem item : f.mediaFiles) {
                    if (item.mimeType.contains("image")) {
                        this.folder.mediaFiles.add(item);
                    }
                }
                break;
            }
        }
        // Pushing and the timer start only when updateCountText finds at least one image.
        if (this.folder != null && updateCountText(this.position)) {
            ImagePusher.pushAdjacentImages(this, this.folder.mediaFiles, this.position, mediaStoreCallback);
            handler = new SlideShowHandler(this);
            handler.sendEmptyMessageDelayed(0, 5000L);
        }
    }

    /**
     * Returns true when the folder has any image; for an empty folder it shows the zero and
     * no-file texts and returns false. The count text changes only while position is in range:
     * position 2 of 3 reads 3/3, while position 3 leaves the text unchanged but still returns
     * true.
     */
    private boolean updateCountText(int position) {
        boolean result = false;
        if (this.folder != null) {
            int count = this.folder.mediaFiles.size();
            if (count == 0) {
                countText.setText(getString(R.string.push_screen_slide_zero));
                deviceText.setText(R.string.push_screen_folder_no_file);
            } else {
                if (count >= position + 1) {
                    countText.setText((position + 1) + "/" + count);
                }
                result = true;
            }
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.isVisible = true;
        CastController.getInstance(this);
        EventBusHolder.getBus().register(this);
        MediaThumbnailLoader.getInstance().load(this, true);
    }

    @Override
    public void onBackPressed() {
        CastController.getInstance(this).stop();
        ImagePusher.sendStatusQuery(mediaStoreCallback);
        if (handler != null) {
            handler.removeMessages(0);
        }
        super.onBackPressed();
    }

    /**
     * Holds the activity through WeakHandler, so a pending tick cannot keep a finished activity
     * reachable; ticks that arrive after the activity is collected do nothing.
     */
    private static final class SlideShowHandler extends WeakHandler<SlideShowActivity> {
        public SlideShowHandler(SlideShowActivity ref) {
            super(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SlideShowActivity activity = ref.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        activity.position++;
                        activity.updateCountText(activity.position);
                        ImagePusher.pushAdjacentImages(activity, activity.folder.mediaFiles, activity.position, activity.mediaStoreCallback);
                        // Stops rescheduling once the last index is reached. With 3 images
                        // starting at 0, ticks move to 1 and then 2, and no further tick is
                        // queued.
                        if (activity.position >= activity.folder.mediaFiles.size() - 1) {
                            return;
                        }
                        // Removing first keeps at most one tick queued.
                        activity.handler.removeMessages(0);
                        activity.handler.sendEmptyMessageDelayed(0, 5000L);
                        break;

                }
            }
        }
    }
}
