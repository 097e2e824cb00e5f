/*
 * Scans MediaStore for images and videos on a background AsyncTask, groups them into folders by
 * bucket name, and publishes the list on the event bus as a FolderListEvent. The singleton keeps
 * the last non-empty result in memory, so a later load first republishes that cache and, depending
 * on loadAfer, may skip rescanning. The loading flag, set between onPreExecute and onPostExecute,
 * makes load ignore calls while a scan runs. Video thumbnails with a centred play icon are
 * rendered here too and cached as JPEG files in a fixed folder, which pushes reuse.
 */
package com.torvizo.wkremote.client.pushscreen;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.event.EventBusHolder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaThumbnailLoader {
    /**
     * Created lazily by getInstance. The fields below are shared by every caller for the life of
     * the process.
     */
    private static MediaThumbnailLoader instance;
    /**
     * Generated video thumbnails are written here. The image query excludes the bucket named
     * VideoThumbnail, so these files are not listed as photos.
     */
    private static final String thumbnailDir = Environment.getExternalStorageDirectory() + "/Download/VideoThumbnail";
    /**
     * Decoded on the first thumbnail generation and reused for every later one.
     */
    private static Bitmap playIcon ;

    /**
     * Held weakly so the singleton does not keep a context alive. Each step reads it and checks
     * for null before use.
     */
    private WeakReference<Context> contextRef;
    /**
     * The last non-empty scan result. It stays null until a scan finds at least one item.
     */
    private List<MediaFolder> folders;
    /**
     * True while a LoadMediaTask is running; load returns early while it is set.
     */
    private boolean loading = false;

    /**
     * The second null check inside the lock stops two callers that both saw null from each
     * creating an instance.
     */
    public static MediaThumbnailLoader getInstance() {
        if (instance == null) {
            synchronized (MediaThumbnailLoader.class) {
                if (instance == null) {
                    instance = new MediaThumbnailLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Posts cached folders at once when they exist. With loadAfer true, a successful cached post
     * ends the call; otherwise a fresh scan starts. For example, loadAfer false with a cache posts
     * twice: once from memory, then again after the scan.
     */
    public final void load(Context context, boolean loadAfer) {
        if (context == null || loading) {
            return;
        }
        contextRef = new WeakReference<Context>(context);
        boolean postSucces = postFolders(true);
        if (postSucces && loadAfer) {
            return;
        }
        new LoadMediaTask().execute();
    }

    /**
     * Returns false when the context has been collected or no scan has produced folders yet, so
     * load falls through to scanning. isFromMemory travels in the event's showFolders field.
     */
    private boolean postFolders(boolean isFromMemory) {
        boolean result = false;
        Context context = contextRef.get();
        if (context != null && folders != null) {
            EventBusHolder.getBus().post(new FolderListEvent(isFromMemory, folders));
            result = true;
        }
        return result;
    }

    /**
     * Runs the queries off the main thread and hands the grouped result to onPostExecute on the
     * main thread.
     */
    private final class LoadMediaTask extends AsyncTask<Void, Void, List<MediaFolder>> {

        @Override
        protected List<MediaFolder> doInBackground(Void... params) {
            Context context = contextRef.get();
            if (context == null) {
                return null;
            }
            //图片相关
            List<MediaFolder.MediaItem> internalImages = getImageFolder(context, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
            List<MediaFolder.MediaItem> externalImages = getImageFolder(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            if (internalImages != null && externalImages != null) {
                internalImages.addAll(externalImages);
            }

            //视频相关
            List<MediaFolder.MediaItem> internalVideos = getVideoFolder(context, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
            List<MediaFolder.MediaItem> externalVideos = getVideoFolder(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            if (internalVideos != null && externalVideos != null) {
                internalVideos.addAll(externalVideos);
            }
            return groupByFolder(internalImages, internalVideos);
        }

        /**
         * Queries one image collection for rows whose bucket is not VideoThumbnail and whose MIME
         * type contains "image", newest first. For each row it looks up a stored thumbnail.
         * Returns null when the query gives no cursor, and an empty list when there are no rows.
         */
        private List<MediaFolder.MediaItem> getImageFolder(final Context context, Uri uri) {
            if (context == null) {
                return null;
            }
            String[] columns = new String[] {
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DATE_ADDED,
                    MediaStore.Images.Media.MIME_TYPE,
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME
            };
            String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " <> ? and " + MediaStore.Images.Media.MIME_TYPE + " like ? ";
            String[] selectionArgs = new String[] {"VideoThumbnail","%image%"};
            String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(
                    uri,
                    columns,
                    selection,
                    selectionArgs,
                    sortOrder
            );
            if (cursor == null) {
                return null;
            }

            List<MediaFolder.MediaItem> result = new ArrayList<MediaFolder.MediaItem>();
            if (cursor.moveToFirst()) {
                do {
                    String contentType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
                    MediaFolder.MediaItem mediaItem = new MediaFolder.MediaItem();
                    mediaItem.displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                    // The file path also serves as the media id.
                    mediaItem.path = mediaItem.mediaId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    mediaItem.dateModified = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
                    mediaItem.mimeType = contentType;
                    mediaItem.bucketName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    // The row id keys the thumbnail lookup. That lookup always queries the
                    // external thumbnail table, whichever uri was scanned.
                    String origin_id = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
                    // 查询缩略图
                    Cursor cursor_t = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                            new String[] { MediaStore.Images.Thumbnails.DATA,MediaStore.Images.Thumbnails.IMAGE_ID },
                            MediaStore.Images.Thumbnails.IMAGE_ID + "=?",
                            new String[] { origin_id }, null);
                    //设置thumbnail图片存储位置
                    if (cursor_t != null && cursor_t.moveToFirst()) {
                        mediaItem.previewPath = cursor_t.getString(cursor_t.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
                    }
                    // Covers both a missing thumbnail row and a thumbnail file that no longer
                    // exists. For example, an empty previewPath makes the image itself the
                    // preview.
                    if (TextUtils.isEmpty(mediaItem.previewPath)
                            || !(new File(mediaItem.previewPath)).exists()) {
                        mediaItem.previewPath = mediaItem.path;
                    }
                    // The thumbnail query may return null, so it is closed only when present.
                    if (cursor_t != null) {
                        cursor_t.close();
                    }
                    result.add(mediaItem);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return result;
        }

        /**
         * Has the same shape as getImageFolder, but for rows whose MIME type contains "video".
         * There is no thumbnail lookup and previewPath is left unset; video thumbnails are made
         * later by getThumbnailFile.
         */
        private List<MediaFolder.MediaItem> getVideoFolder(final Context context, Uri uri) {
            if (context == null) {
                return null;
            }
            String[] columns = new String[]{
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DATE_ADDED,
                    MediaStore.Video.Media.MIME_TYPE,
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME
            };
            String selection =
                    MediaStore.Video.Media.MIME_TYPE + " like ? ";
            String[] selectionArgs = new String[]{"%video%"};
            String sortOrder = MediaStore.Video.Media.DATE_ADDED + " DESC";
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(
                    uri,
                    columns,
                    selection,
                    selectionArgs,
                    sortOrder
            );
            if (cursor == null) {
                return null;
            }

            List<MediaFolder.MediaItem> result = new ArrayList<MediaFolder.MediaItem>();
            if (cursor.moveToFirst()) {
                do {
                    String contentType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                    MediaFolder.MediaItem mediaItem = new MediaFolder.MediaItem();
                    mediaItem.displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                    mediaItem.path = mediaItem.mediaId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    mediaItem.dateModified = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));
                    mediaItem.mimeType = contentType;
                    mediaItem.bucketName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                    result.add(mediaItem);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading = true;
        }

        @Override
        protected void onPostExecute(List<MediaFolder> list) {
            super.onPostExecute(list);
            // Cleared before the result is checked, so a failed or empty scan still lets load
            // start again.
            loading = false;
            Context context = contextRef.get();
            // A null or empty result keeps the previous folders and posts nothing, so listeners
            // hear only about non-empty scans.
            if (context != null && list != null && list.size() > 0) {
                folders = list;
                postFolders(false);
            }
        }

    }

    /*
     * 按文件夹名对图片和视频分组，每个文件夹中的文件按添加时间倒序排列
     * */
    private List<MediaFolder> groupByFolder(
            List<MediaFolder.MediaItem> images,
            List<MediaFolder.MediaItem> videos
    ) {
        // Concatenates images, then videos. Returns null when nothing was found, which
        // onPostExecute treats as no result.
        List<MediaFolder.MediaItem> items = new ArrayList<MediaFolder.MediaItem>();
        if (images != null) {
            items.addAll(images);
        }
        if (videos != null) {
            items.addAll(videos);
        }
        if (items.size() == 0) {
            return null;
        }

        // The first pass creates one folder per distinct bucketName, in first-seen order.
        List<MediaFolder> folders = new ArrayList<MediaFolder>();
        for (MediaFolder.MediaItem item : items) {
            boolean exist = false;
            for (MediaFolder f : folders) {
                if (f.folderName.equals(item.bucketName)) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                MediaFolder folder = new MediaFolder(item.bucketName);
                folders.add(folder);
            }
        }

        // The second pass appends each item to its matching folder. Because images come first, a
        // folder holds its images before its videos until the sort below.
        for (MediaFolder.MediaItem item : items) {
            for (MediaFolder f : folders) {
                if (f.folderName.equals(item.bucketName)) {
                    f.mediaFiles.add(item);
                    break;
                }
            }
        }

        // Sorting ascending by date and then reversing gives newest first. For example, dates 10,
        // 30, 20 sort to 10, 20, 30 and reverse to 30, 20, 10. Because Collections.sort is stable,
        // items with equal dates end in the reverse of their pre-sort order.
        Comparator<MediaFolder.MediaItem> comparator = new DateComparator();
        for (MediaFolder f : folders) {
            try {
                Collections.sort(f.mediaFiles, comparator);
                Collections.reverse(f.mediaFiles);
            } catch (Exception e) {
            }
        }

        return folders;
    }

    /**
     * showFolders is true when the list came from the in-memory cache and false after a fresh
     * scan.
     */
    public static final class FolderListEvent {
        public boolean showFolders;
        public List<MediaFolder> folders;

        public FolderListEvent(boolean showFolders, List<MediaFolder> folders) {
            this.showFolders = showFolders;
            this.folders = folders;
        }
    }

    /**
     * Orders items by dateModified ascending, returning -1, 0 or 1. It compares rather than
     * subtracts, so large date gaps cannot overflow.
     */
    private final class DateComparator implements Comparator<MediaFolder.MediaItem> {
        @Override
        public int compare(MediaFolder.MediaItem i1, MediaFolder.MediaItem i2) {
            return i1.dateModified == i2.dateModified ?
                    0 : (i1.dateModified > i2.dateModified ? 1 : -1);
        }
    }


    /*
     * 给视频生成缩略图，在缩略图中央绘制一个播放按钮图标，便于区分视频和图片。
     * 缩略图以视频文件名保存在固定文件夹中，已存在时直接返回。
     * */
    public static File getThumbnailFile(Context context, String mediaPath) {
        // Returns null without a path or context. It also returns null when no frame can be
        // extracted or the file cannot be written.
        if (TextUtils.isEmpty(mediaPath) || context == null) {
            return null;
        }
        File thumbnail;
        String thumbnailFileFullPath;
        {
            String thumbnailFileName;
            if (TextUtils.isEmpty(mediaPath))
                thumbnailFileName = "";
            else {
                // The cache name is the file name up to its first dot, plus .jpg. For example,
                // /sdcard/DCIM/clip.v2.mp4 gives clip.jpg.
                String[] snips = mediaPath.split("/");
                String fileNameWithSuffix = snips.length == 0 ? "" : snips[snips.length - 1];
                snips = fileNameWithSuffix.split("[.]");
                String fileName = snips[0];
                thumbnailFileName = fileName + ".jpg";
            }
            thumbnailFileFullPath = thumbnailDir + "/" + thumbnailFileName;
        }
        thumbnail = new File(thumbnailFileFullPath);
        // An existing file is returned as it is, so a thumbnail is generated once per name and
        // never regenerated.
        if (thumbnail.exists()) {
            return thumbnail;
        }
        if (playIcon == null) {
            playIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.forscreen_player_icon);
        }
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mediaPath, 1);
        if (bitmap == null) {
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        // Centres the icon. With a 512x384 frame and a 96x96 icon, it is drawn at (256-48, 192-48)
        // = (208, 144).
        canvas.drawBitmap(playIcon, bitmap.getWidth() / 2 - playIcon.getWidth() / 2, bitmap.getHeight() / 2 - playIcon.getHeight() / 2, null);

        File folder = new File(thumbnailDir);
        if (!folder.exists()) {
            // mkdir creates only the last directory, so the parent Download folder must already
            // exist. Otherwise opening the stream fails and null is returned.
            folder.mkdir();
        }
        BufferedOutputStream bos;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(thumbnail));
            // Written as JPEG at quality 80. The stream is flushed and closed before the file is
            // returned.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
            bos.close();
            return thumbnail;
        } catch (FileNotFoundException e) {
            // Write failures are printed, and the method falls through to return null.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
