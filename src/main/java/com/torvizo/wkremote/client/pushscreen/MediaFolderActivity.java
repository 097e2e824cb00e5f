/*
 * Shows one media folder's images and videos as a thumbnail grid, with a popup menu. The folder
 * name comes from the intent. Each onResume shows the progress view, registers on the event bus
 * and starts MediaThumbnailLoader. requestMediaStoreData then picks the folder with that name from
 * the FolderListEvent and installs a FolderGridAdapter. onPause unregisters, clears isResumed and
 * dismisses the popup. The package-visible fields (currentFolder, popupWindow, popupClickListener)
 * are shared with createPopupWindow and the listener classes.
 */
package com.torvizo.wkremote.client.pushscreen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.activity.BaseActivity2;
import com.torvizo.wkremote.client.Control.FloatDpadController;
import com.torvizo.wkremote.client.event.EventBusHolder;

import java.io.File;
import java.util.Comparator;

public class MediaFolderActivity extends BaseActivity2 {

    /**
     * The two states setLoadingState accepts; any other value leaves both views as they are.
     */
    private static final int LOADING_MODE_LOADING = 0;
    private static final int LOADING_MODE_COMPLETE = 1;

    private LayoutInflater inflater;

    private GridView gridView;
    private View progressView;
    private DisplayImageOptions imageOptions;

    /**
     * Set from the intent in onCreate; requestMediaStoreData matches folders against it.
     */
    String folderName;
    /**
     * Folder chosen from the last accepted event; null until a name matches.
     */
    MediaFolder currentFolder;
    PopupWindow popupWindow;
    View menuAnchor;
    FolderGridAdapter adapter;
    /**
     * True only between onResume and onPause; bus events arriving outside that window are ignored.
     */
    boolean isResumed;
    /**
     * Wired to the title bar's right button in onCreate to open the popup menu.
     */
    private View.OnClickListener anchorClickListener = new PopupOpenClickListener(MediaFolderActivity.this);
    View.OnClickListener popupClickListener = new PopupMenuClickListener(MediaFolderActivity.this);
    private AdapterView.OnItemClickListener gridItemListener = new FolderItemClickListener(this);

    /**
     * Builds a new PopupWindow and stores it in activity.popupWindow, replacing any earlier one.
     * Its entries all use the activity's shared popupClickListener.
     */
    static void createPopupWindow(MediaFolderActivity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.media_folder_popup_layout, null);
        view.findViewById(R.id.media_folder_popup_time).setOnClickListener(activity.popupClickListener);
        view.findViewById(R.id.media_folder_popup_name).setOnClickListener(activity.popupClickListener);
        View nameLine = view.findViewById(R.id.media_folder_popup_name_line);
        View slide = view.findViewById(R.id.media_folder_popup_slide);
        // 文件夹中没有图片时隐藏幻灯片选项
        boolean hasImage = true;
        if (activity.currentFolder != null) {
            hasImage = false;
            for (MediaFolder.MediaItem mediaItem : activity.currentFolder.mediaFiles) {
                // The mime type is matched by substring; for example, "image/jpeg" contains
                // "image".
                if (mediaItem.mimeType.contains("image")) {
                    hasImage = true;
                    break;
                }
            }
        }
        if (hasImage) {
            view.findViewById(R.id.media_folder_popup_slide).setOnClickListener(activity.popupClickListener);
        } else {
            // The divider above the slideshow entry is hidden along with it, so no stray line
            // remains.
            nameLine.setVisibility(View.GONE);
            slide.setVisibility(View.GONE);
        }
        // Wrap-content size, focusable. The transparent ColorDrawable(0) background together with
        // outside-touchable lets a tap outside close the popup.
        activity.popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        activity.popupWindow.setTouchable(true);
        activity.popupWindow.setOutsideTouchable(true);
        activity.popupWindow.setFocusable(true);
        activity.popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_media_folder);
        inflater = LayoutInflater.from(this);
        // Images are decoded as RGB_565, scaled exactly, rotated per EXIF and cached in memory.
        // The view is cleared before each load.
        DisplayImageOptions.Builder ImageLoaderBuilder = new DisplayImageOptions.Builder();
        ImageLoaderBuilder.cacheInMemory(true);
        ImageLoaderBuilder.considerExifParams(true);
        ImageLoaderBuilder = ImageLoaderBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        ImageLoaderBuilder.imageScaleType(ImageScaleType.EXACTLY);
        ImageLoaderBuilder.displayer(new SimpleBitmapDisplayer());
        ImageLoaderBuilder.resetViewBeforeLoading(true);
        imageOptions = ImageLoaderBuilder.build();
        gridView = (GridView) findViewById(R.id.media_folder_gridview);
        progressView = findViewById(R.id.media_folder_progress);
        menuAnchor = findViewById(R.id.media_folder_menu_anchor);

        Intent intent = getIntent();
        // finish() only schedules the close; the rest of onCreate still runs, with folderName then
        // null.
        if (!intent.hasExtra("INTENT_KEY_FOLDER_NAME")) {
            finish();
        }
        folderName = intent.getStringExtra("INTENT_KEY_FOLDER_NAME");
        setTitle(folderName);
        setRightButtonIcon(R.drawable.media_popup_right);
        setRightButtonClickListener(anchorClickListener);
    }

    private void setLoadingState(int state) {
        switch (state) {
            case LOADING_MODE_LOADING:
                progressView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                break;
            case LOADING_MODE_COMPLETE:
                progressView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                // The item listener is set again here, as well as in requestMediaStoreData.
                gridView.setOnItemClickListener(gridItemListener);
                break;
        }
    }

    @com.squareup.otto.Subscribe
    public void requestMediaStoreData(MediaThumbnailLoader.FolderListEvent event) {
        // Drops events while paused and events without a folder list.
        if (!isResumed || event.folders == null) {
            return;
        }
        for (MediaFolder folder : event.folders) {
            // The first folder whose name equals folderName wins. If none matches, currentFolder
            // keeps its previous value, and while it is null the progress view stays up.
            if (folder.folderName.equals(folderName)) {
                currentFolder = folder;
                break;
            }
        }
        if (currentFolder != null) {
            // A fresh adapter per accepted event rebuilds the grid after each resume's load.
            adapter = new FolderGridAdapter();
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(gridItemListener);
            setLoadingState(LOADING_MODE_COMPLETE);
        }
    }

    @Override
    protected void onPause() {
        // Unregistering first stops further events before isResumed is cleared.
        EventBusHolder.getBus().unregister(MediaFolderActivity.this);
        isResumed = false;
        FloatDpadController.getInstance(this).removeIcon();
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // The spinner is shown on every resume and stays until an event with a matching folder
        // arrives.
        setLoadingState(LOADING_MODE_LOADING);
        FloatDpadController.getInstance(this).showIcon();
        EventBusHolder.getBus().register(MediaFolderActivity.this);
        // The loader's result reaches requestMediaStoreData as a FolderListEvent.
        MediaThumbnailLoader.getInstance().load(this, true);
    }

    final class FolderGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Zero when no folder or file list is set, so an unset adapter draws nothing.
            return currentFolder != null && currentFolder.mediaFiles != null ? currentFolder.mediaFiles.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return currentFolder != null && currentFolder.mediaFiles != null ? currentFolder.mediaFiles.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.media_folder_grid_item, viewGroup, false);
                // The tag holds the ImageView itself, so recycled cells skip the lookup.
                convertView.setTag((ImageView) convertView.findViewById(R.id.media_folder_gridview_item));
            }
            MediaFolder.MediaItem mediaItem = currentFolder.mediaFiles.get(position);
            ImageView imageView = (ImageView) convertView.getTag();
            // Clearing first stops a recycled cell from showing the previous item's picture. The
            // cell stays blank for other types or a missing video thumbnail.
            imageView.setImageDrawable(null);
            if (mediaItem.mimeType.contains("image")) {
                ImageLoader.getInstance().displayImage("file://" + mediaItem.path, imageView, imageOptions);
            } else if (mediaItem.mimeType.contains("video")) {
                // Videos show a saved thumbnail file looked up by mediaId; null leaves the cell
                // blank.
                File f = MediaThumbnailLoader.getThumbnailFile(MediaFolderActivity.this, mediaItem.mediaId);
                if (f != null) {
                    ImageLoader.getInstance().displayImage("file://" + f.getAbsolutePath(), imageView, imageOptions);
                }
            }
            return convertView;
        }
    }

    final class NameComparator implements Comparator {
        @Override
        public final int compare(Object o1, Object o2) {
            MediaFolder.MediaItem s1 = (MediaFolder.MediaItem) o1;
            MediaFolder.MediaItem s2 = (MediaFolder.MediaItem) o2;
            // Ascending by displayName in case-sensitive String order.
            return s1.displayName.compareTo(s2.displayName);
        }
    }

    final class TimeComparator implements Comparator {
        @Override
        public final int compare(Object o1, Object o2) {
            MediaFolder.MediaItem s1 = (MediaFolder.MediaItem) o1;
            MediaFolder.MediaItem s2 = (MediaFolder.MediaItem) o2;
            // Ascending by dateModified, older first. Explicit comparison avoids overflow from
            // subtracting; for example, 100 vs 200 gives -1.
            return s1.dateModified == s2.dateModified ? 0 : s1.dateModified > s2.dateModified ? 1 : -1;
        }
    }
}
