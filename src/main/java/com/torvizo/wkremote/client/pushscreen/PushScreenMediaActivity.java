/*
 * Shows a folder's media as swipeable full-screen pages and pushes images to the selected remote
 * device. onCreate reads the folder name and start position from the intent. Each onResume
 * registers on the event bus and asks MediaThumbnailLoader to load. A FolderListEvent that arrives
 * while the activity is visible picks the folder by name, builds the pager adapter and pushes
 * images from the start position. The static helpers forward to private methods and build a popup
 * with the sort entries hidden, leaving the slide show entry. Leaving by back or home releases
 * pooled page views and stops the CastController.
 */
package com.torvizo.wkremote.client.pushscreen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.server.CastController;
import com.torvizo.wkremote.client.device.DeviceFragmentActivity;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.event.EventBusHolder;
import com.torvizo.wkremote.client.widget.OrientationViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PushScreenMediaActivity extends Activity {
    OrientationViewPager viewPager;
    String folderName;
    int initPosition;
    MediaFolder folder;
    private DisplayImageOptions displayOptions;
    private View.OnClickListener rightClickListener = new PopupOpenListener(this);
    View.OnClickListener popupClickListener = new PagerPopupMenuClickListener(this);
    private View.OnClickListener backClickListener = new BackClickListener(this);
    private OrientationViewPager.ChangeViewCallback changeViewCallback = new PagerChangeListener(this);
    TextHttpResponseHandler mediaStoreCallback = new PushResponseHandler(this);
    private MediaPagerAdapter adapter;
    View titleLayout;
    private ImageView backButton;
    private TextView titleText;
    private TextView rightButton;
    View menuAnchor;
    PopupWindow popupWindow;
    /**
     * True between onResume and onPause; events that arrive outside that window are ignored.
     */
    private boolean isVisible;
    /**
     * Set once the device picker has been opened, so later folder events do not open it again.
     */
    private boolean devicePickerOpened;

    // lets the listeners of this package reach the private helpers
    static void refreshRightButton(PushScreenMediaActivity activity, String mimeType) {
        activity.updateRightButton(mimeType);
    }

    /**
     * Builds the popup from the folder-menu layout and hides the name and time sort entries along
     * with their divider lines. Because the popup is focusable and outside-touchable, it closes
     * when the user taps elsewhere. Its background is fully transparent.
     */
    static void createPopupWindow(PushScreenMediaActivity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.media_folder_popup_layout, null);
        // only the slide show entry is offered here
        view.findViewById(R.id.media_folder_popup_time).setVisibility(View.GONE);
        view.findViewById(R.id.media_folder_popup_time_line).setVisibility(View.GONE);
        view.findViewById(R.id.media_folder_popup_name).setVisibility(View.GONE);
        view.findViewById(R.id.media_folder_popup_name_line).setVisibility(View.GONE);
        view.findViewById(R.id.media_folder_popup_slide).setOnClickListener(activity.popupClickListener);
        activity.popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        activity.popupWindow.setTouchable(true);
        activity.popupWindow.setOutsideTouchable(true);
        activity.popupWindow.setFocusable(true);
        activity.popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    }

    static void refreshPageIndicator(PushScreenMediaActivity activity, int position) {
        activity.updatePageIndicator(position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 取消状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_forscreen_media);
        Intent intent = getIntent();
        if (!intent.hasExtra("INTENT_KEY_FOLDER_NAME") || !intent.hasExtra("INTENT_KEY_INIT_POSITION")) {
            finish();
        }
        viewPager = (OrientationViewPager) findViewById(R.id.forscreen_single_viewpager);
        titleLayout = findViewById(R.id.pushscreen_title_layout);
        backButton = (ImageView) findViewById(R.id.pushscreen_title_back);
        titleText = (TextView) findViewById(R.id.pushscreen_title);
        rightButton = (TextView) findViewById(R.id.pushscree_right);
        menuAnchor = findViewById(R.id.media_folder_menu_anchor);
        backButton.setOnClickListener(backClickListener);
        rightButton.setOnClickListener(rightClickListener);

        this.folderName = intent.getStringExtra("INTENT_KEY_FOLDER_NAME");
        this.initPosition = intent.getIntExtra("INTENT_KEY_INIT_POSITION", 0);

        // init display options
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.considerExifParams(true);
        DisplayImageOptions.Builder configuredBuilder = builder.bitmapConfig(Bitmap.Config.RGB_565);
        configuredBuilder.imageScaleType(ImageScaleType.EXACTLY);
        configuredBuilder.displayer(new SimpleBitmapDisplayer());
        configuredBuilder.resetViewBeforeLoading(true);
        DisplayImageOptions options = configuredBuilder.build();
        this.displayOptions = options;
    }

    /**
     * Shows a one-based indicator: position 0 in a folder of 5 files reads 1/5. Nothing changes
     * until a folder has been found.
     */
    private void updatePageIndicator(int position) {
        if (this.folder != null) {
            int count = this.folder.mediaFiles.size();
            titleText.setText((position + 1) + "/" + count);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.isVisible = true;
        CastController.getInstance(this);
        // Registers on the bus before asking for the load, so a FolderListEvent posted in reply
        // can reach requestMediaStoreData.
        EventBusHolder.getBus().register(this);
        MediaThumbnailLoader.getInstance().load(this, true);
    }

    @Override
    protected void onPause() {
        // Stops folder events while the activity is hidden; clearing isVisible also turns away any
        // event already in flight.
        EventBusHolder.getBus().unregister(this);
        this.isVisible = false;
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        ImagePusher.sendStatusQuery(mediaStoreCallback);
        releaseAdapterViews();
        super.onBackPressed();
    }

    /**
     * Only views in the recycle pool lose their drawables; pages still attached to the pager are
     * left as they are. This also stops the CastController, so stopping happens on both back and
     * home.
     */
    private void releaseAdapterViews() {
        if (adapter != null) {
            adapter.releaseViews();
        }
        CastController.getInstance(this).stop();
    }

    @Override
    protected void onUserLeaveHint() {
        // Runs when the user leaves by home or a similar action, which onBackPressed does not
        // cover.
        releaseAdapterViews();
        super.onUserLeaveHint();
    }

    @com.squareup.otto.Subscribe
    public void requestMediaStoreData(MediaThumbnailLoader.FolderListEvent event) {
        if (!this.isVisible || event.folders == null) {
            return;
        }
        // Folders are matched by exact name. If none matches, folder keeps its earlier value,
        // which is null on the first event, and nothing below runs.
        for (MediaFolder f: event.folders) {
            if (f.folderName.equals(folderName)) {
                this.folder = f;
                break;
            }
        }
        if (this.folder != null) {
            // Clamps a start position past the end: 5 in a 3-item folder becomes 2. An empty
            // folder gives max(0, -1) = 0, which the check below then skips.
            if (initPosition >= folder.mediaFiles.size()) {
                initPosition = Math.max(0, folder.mediaFiles.size() - 1);
            }
            updatePageIndicator(initPosition);
            // A new adapter is built on every matching event, replacing the previous adapter and
            // its pool.
            adapter = new MediaPagerAdapter();
            viewPager.setAdapter(adapter);
            viewPager.setChangeViewCallback(changeViewCallback);
            viewPager.setCurrentItem(initPosition);
            // initPosition comes from the intent and is kept within the list size above.
            if (initPosition < folder.mediaFiles.size()) {
                updateRightButton(folder.mediaFiles.get(initPosition).mimeType);
            }

            RemoteClient.getInstance();
            DeviceInfo d = RemoteClient.getDevice();
            // With no device that has an address, the device picker opens once instead of pushing.
            if (d == null || d.address == null) {
                if (!devicePickerOpened) {
                    devicePickerOpened = true;
                    Intent it = new Intent(this, DeviceFragmentActivity.class);
                    this.startActivity(it);
                }
            } else {
                // Hands the whole file list and the start index to ImagePusher with
                // mediaStoreCallback, then shows a short toast.
                ImagePusher.pushAdjacentImages(this, this.folder.mediaFiles, initPosition, mediaStoreCallback);
                Toast.makeText(this, R.string.push_screen_image_by_tv, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The right button opens the popup and is shown only for MIME types containing "image", such
     * as image/jpeg; for video/mp4 it is hidden.
     */
    private void updateRightButton(String mimeType) {
        if (mimeType.contains("image")) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * Serves one ImageView per page and keeps removed pages in recycledViews, so instantiateItem
     * can reuse them instead of creating new ones.
     */
    private final class MediaPagerAdapter extends PagerAdapter {
        List<ImageView> recycledViews = new ArrayList<ImageView>();

        public MediaPagerAdapter() {
        }

        @Override
        public final int getCount() {
            // return 0 if folder is null
            return folder != null && folder.mediaFiles != null ? folder.mediaFiles.size() : 0;
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return object == view;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            ImageView image;
            if (recycledViews.isEmpty()) {
                image = new ImageView(PushScreenMediaActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setFocusable(true);
                image.setClickable(true);
            } else {
                // Reuses the oldest pooled view; destroyItem already cleared its drawable and
                // listener.
                image = recycledViews.remove(0);
            }

            // Images load straight from their file path. Videos show their thumbnail file when
            // MediaThumbnailLoader returns one, and any other type leaves the page blank.
            MediaFolder.MediaItem item = folder.mediaFiles.get(position);
            if (item.mimeType.contains("image")) {
                ImageLoader.getInstance().displayImage("file://" + item.path, image, displayOptions);
            } else if (item.mimeType.contains("video")) {
                File thumb = MediaThumbnailLoader.getThumbnailFile(PushScreenMediaActivity.this, item.mediaId);
                if (thumb != null) {
                    ImageLoader.getInstance().displayImage("file://" + thumb.getAbsolutePath(), image, displayOptions);
                }
            }

            // The listener is set again here because destroyItem clears it before pooling.
            image.setOnClickListener(pageClickListener);
            container.addView(image);
            return image;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            ImageView view = (ImageView) object;
            // Drops the bitmap and listener before pooling, so a waiting view holds no image
            // memory and cannot react to clicks.
            view.setImageDrawable(null);
            view.setOnClickListener(null);
            recycledViews.add(view);
            container.removeView(view);
        }

        /**
         * Empties the pool after clearing each view's drawable; a later instantiateItem will build
         * fresh views.
         */
        public void releaseViews() {
            if (recycledViews != null) {
                for (ImageView i: recycledViews) {
                    i.setImageDrawable(null);
                }
                recycledViews.clear();
            }
        }
    }

    private View.OnClickListener pageClickListener = new PlayClickListener(this);
}
