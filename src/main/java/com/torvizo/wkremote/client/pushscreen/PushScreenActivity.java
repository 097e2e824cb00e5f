/*
 * Lists media folders in a grid, each cell showing the folder name, its file count and up to four
 * thumbnails. The adapter starts empty in onCreate. Each onResume registers on the event bus and
 * calls MediaThumbnailLoader.load. requestMediaStoreData stores the event's list in folders,
 * refreshes the adapter and swaps the loading view for the grid. onPause unregisters and clears
 * isResumed, so events while paused are dropped. folders is package-visible, and
 * FolderClickListener receives this activity to act on taps.
 */
package com.torvizo.wkremote.client.pushscreen;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.activity.BaseActivity2;
import com.torvizo.wkremote.client.Control.FloatDpadController;
import com.torvizo.wkremote.client.event.EventBusHolder;

import java.io.File;
import java.util.List;

public class PushScreenActivity extends BaseActivity2 {

    /**
     * States understood by setLoadingState; other values change nothing.
     */
    private static final int LOADING_MODE_LOADING = 0;
    private static final int LOADING_MODE_COMPLETE = 1;

    /**
     * Null until the first accepted event; the adapter then reports 0 items.
     */
    List<MediaFolder> folders;

    private LayoutInflater inflater;
    private GridView gridView;
    private LinearLayout loadingView;
    private DisplayImageOptions imageOptions;
    private FolderListAdapter adapter;
    /**
     * True only between onResume and onPause; bus events are ignored otherwise.
     */
    boolean isResumed;

    /**
     * Handles taps on folder cells and is built with this activity so it can reach folders.
     */
    private AdapterView.OnItemClickListener itemClickListener = new FolderClickListener(PushScreenActivity.this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.forscreen_main_title));
        setContentView(R.layout.act_forscreen);


        gridView = (GridView) findViewById(R.id.forscreen_gridview);
        loadingView = (LinearLayout) findViewById(R.id.forscreen_loading_progress);
        adapter = new FolderListAdapter();
        // The adapter is attached while folders is still null, so the grid starts with no cells.
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);
        // getView needs inflater. It is assigned before any cell is drawn, because the count is
        // still 0 at this point.
        inflater = LayoutInflater.from(this);

        DisplayImageOptions.Builder ImageLoaderBuilder = new DisplayImageOptions.Builder();
        ImageLoaderBuilder.cacheInMemory(true);
        ImageLoaderBuilder.considerExifParams(true);
        ImageLoaderBuilder = ImageLoaderBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        ImageLoaderBuilder.imageScaleType(ImageScaleType.EXACTLY);
        ImageLoaderBuilder.displayer(new SimpleBitmapDisplayer());
        ImageLoaderBuilder.resetViewBeforeLoading(true);
        imageOptions = ImageLoaderBuilder.build();
        // The loading view is set only at creation. Later resumes keep the grid visible while the
        // reload runs.
        setLoadingState(LOADING_MODE_LOADING);
    }

    @com.squareup.otto.Subscribe
    public void requestMediaStoreData(MediaThumbnailLoader.FolderListEvent event) {
        // Ignores events while paused or without a folder list.
        if (!isResumed || event.folders == null) {
            return;
        }
        // The event's list becomes the adapter's data as it is, with no filtering.
        folders = event.folders;
        // notifyDataSetChanged makes the grid call getCount and getView again against the new
        // list.
        adapter.notifyDataSetChanged();
        setLoadingState(LOADING_MODE_COMPLETE);
    }

    private void setLoadingState(int state) {
        switch (state) {
            case LOADING_MODE_LOADING:
                loadingView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                break;
            case LOADING_MODE_COMPLETE:
                loadingView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onPause() {
        // Tear-down mirrors onResume: the floating d-pad icon is removed and the bus registration
        // is dropped.
        FloatDpadController.getInstance(this).removeIcon();
        isResumed = false;
        EventBusHolder.getBus().unregister(PushScreenActivity.this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isResumed is set before registering and loading, so an event delivered during load is
        // not discarded.
        isResumed = true;
        FloatDpadController.getInstance(this).showIcon();
        EventBusHolder.getBus().register(PushScreenActivity.this);
        MediaThumbnailLoader.getInstance().load(this, false);
    }

    private final class FolderListAdapter extends BaseAdapter {

        /**
         * Caches the cell's six child views so recycled cells skip findViewById.
         */
        private final class ViewHolder {
            public TextView folderName;
            public TextView fileCount;
            public ImageView thumb0;
            public ImageView thumb1;
            public ImageView thumb2;
            public ImageView thumb3;
        }

        @Override
        public int getCount() {
            return folders != null ? folders.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return folders == null ? null : folders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView =  inflater.inflate(R.layout.forscreen_grid_item, parent, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.folderName = (TextView) convertView.findViewById(R.id.forscreen_grid_item_foldername);
                viewHolder.fileCount = (TextView) convertView.findViewById(R.id.forscreen_grid_item_filecount);
                viewHolder.thumb0 = (ImageView) convertView.findViewById(R.id.forscreen_grid_item_image0);
                viewHolder.thumb1 = (ImageView) convertView.findViewById(R.id.forscreen_grid_item_image1);
                viewHolder.thumb2 = (ImageView) convertView.findViewById(R.id.forscreen_grid_item_image2);
                viewHolder.thumb3 = (ImageView) convertView.findViewById(R.id.forscreen_grid_item_image3);
                convertView.setTag(viewHolder);
            }
            // position is within folders because getCount returned its size.
            MediaFolder folder = folders.get(position);
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.folderName.setText(folder.folderName);
            // Shows the number of entries in the folder's mediaFiles list.
            viewHolder.fileCount.setText(String.valueOf(folder.mediaFiles.size()));
            // All four slots are cleared first, so a folder with fewer than four items never shows
            // a recycled cell's old thumbnails.
            viewHolder.thumb0.setImageDrawable(null);
            viewHolder.thumb1.setImageDrawable(null);
            viewHolder.thumb2.setImageDrawable(null);
            viewHolder.thumb3.setImageDrawable(null);
            // Covers at most the first four items. Example: a folder with 2 files fills thumb0 and
            // thumb1 and leaves thumb2 and thumb3 blank.
            for (int i = 0; i < folder.mediaFiles.size() && i <= 3; i++) {
                MediaFolder.MediaItem mediaItem = folder.mediaFiles.get(i);
                // Each case does the same work and differs only in which ImageView it fills.
                switch (i) {
                    case 0:
                        // Images load straight from their path; videos use a thumbnail file found
                        // by mediaId. Other types leave the slot blank.
                        if (mediaItem.mimeType.contains("image")) {
                            ImageLoader.getInstance().displayImage("file://" + mediaItem.path, viewHolder.thumb0, imageOptions);
                        } else if (mediaItem.mimeType.contains("video")) {
                            // A null thumbnail file leaves this slot blank.
                            File f = MediaThumbnailLoader.getThumbnailFile(PushScreenActivity.this, mediaItem.mediaId);
                            if (f != null) {
                                ImageLoader.getInstance().displayImage("file://" + f.getAbsolutePath(), viewHolder.thumb0, imageOptions);
                            }
                        }
                        break;
                    case 1:
                        if (mediaItem.mimeType.contains("image")) {
                            ImageLoader.getInstance().displayImage("file://" + mediaItem.path, viewHolder.thumb1, imageOptions);
                        } else if (mediaItem.mimeType.contains("video")) {
                            // Same video-thumbnail lookup as slot 0; null leaves the slot blank.
                            File f = MediaThumbnailLoader.getThumbnailFile(PushScreenActivity.this, mediaItem.mediaId);
                            if (f != null) {
                                ImageLoader.getInstance().displayImage("file://" + f.getAbsolutePath(), viewHolder.thumb1, imageOptions);
                            }
                        }
                        break;
                    case 2:
                        if (mediaItem.mimeType.contains("image")) {
                            ImageLoader.getInstance().displayImage("file://" + mediaItem.path, viewHolder.thumb2, imageOptions);
                        } else if (mediaItem.mimeType.contains("video")) {
                            // Same lookup for the third slot.
                            File f = MediaThumbnailLoader.getThumbnailFile(PushScreenActivity.this, mediaItem.mediaId);
                            if (f != null) {
                                ImageLoader.getInstance().displayImage("file://" + f.getAbsolutePath(), viewHolder.thumb2, imageOptions);
                            }
                        }
                        break;
                    case 3:
                        if (mediaItem.mimeType.contains("image")) {
                            ImageLoader.getInstance().displayImage("file://" + mediaItem.path, viewHolder.thumb3, imageOptions);
                        } else if (mediaItem.mimeType.contains("video")) {
                            // Same lookup for the fourth slot.
                            File f = MediaThumbnailLoader.getThumbnailFile(PushScreenActivity.this, mediaItem.mediaId);
                            if (f != null) {
                                ImageLoader.getInstance().displayImage("file://" + f.getAbsolutePath(), viewHolder.thumb3, imageOptions);
                            }
                        }
                        break;
                }
            }
            return convertView;
        }
    }


}
