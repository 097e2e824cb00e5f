package com.torvizo.wkremote.client.pushscreen;

import static com.torvizo.wkremote.client.AppRun.boxReceived;
import static com.torvizo.wkremote.client.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.torvizo.wkremote.client.AppRun;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.server.CastController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

/**
 * Pushing the phone's pictures and videos to the TV, from the drawer's first tool: the media are
 * files the run puts on the phone's storage and the rows it inserts in the phone's media store.
 */
@RunWith(RobolectricTestRunner.class)
public class PushScreenTest {

    /**
     * The phone's media store (the system's provider, which Robolectric lacks): one SQLite table
     * per media store path (external/images/media, external/video/media, ...).
     */
    public static final class MediaStoreProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            return true;
        }

        private String table(Uri uri) {
            String table = TextUtils.join("_", uri.getPathSegments());
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                    + " date_added INTEGER, mime_type TEXT, bucket_display_name TEXT, image_id INTEGER)");
            return table;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            return db.query(table(uri), columns, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void tearDown() {
        AppRun.stopStandIns();
    }

    /** Puts the file in DCIM/Camera and its row in the media store; returns the file. */
    private static File media(Uri store, String name, String type, int added, byte[] bytes) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        row.put(MediaStore.MediaColumns.DATE_ADDED, added);
        row.put(MediaStore.MediaColumns.MIME_TYPE, type);
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
        RuntimeEnvironment.getApplication().getContentResolver().insert(store, row);
        return file;
    }

    private static byte[] jpeg(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    @Test
    public void picturesAndAVideoReachTheBoxWhichFetchesThemFromThePhone() throws Exception {
        MainActivity2 main = AppRun.start();
        AppRun.pickBox(main);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The Download folder the app keeps video thumbnails in. The app fixes its path at its
        // first start, which in this JVM may be an earlier test's storage.
        File thumbnails = new File((String) ReflectionHelpers.getStaticField(MediaThumbnailLoader.class, "thumbnailDir"));
        thumbnails.getParentFile().mkdirs();
        File first = media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "first.jpg", "image/jpeg", 100, jpeg(0xE53935));
        File second = media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "second.jpg", "image/jpeg", 200, jpeg(0x1E88E5));
        File clip = media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4", "video/mp4", 300, new byte[150000]);
        // What the phone's video decoder gives for the clip: its size, length and middle frame.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1000000L, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));

        main.findViewById(R.id.menu_open_drawer).performClick();
        AppRun.frames(main);
        Button tool = (Button) main.findViewById(R.id.btn_menu);
        assertEquals("Push to TV", tool.getText().toString());
        tool.performClick();
        PushScreenActivity folders = (PushScreenActivity) AppRun.follow(main);
        GridView grid = (GridView) folders.findViewById(R.id.forscreen_gridview);
        // The media store is read on AsyncTask's serial executor, after the box's protocol detection.
        until("the folders", 40000, () -> grid.isShown() && grid.getAdapter().getCount() == 1);
        AppRun.frames(folders);
        assertEquals("Camera", ((TextView) grid.getChildAt(0).findViewById(R.id.forscreen_grid_item_foldername)).getText().toString());
        assertEquals("3", ((TextView) grid.getChildAt(0).findViewById(R.id.forscreen_grid_item_filecount)).getText().toString());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        MediaFolderActivity folder = (MediaFolderActivity) AppRun.follow(folders);
        GridView files = (GridView) folder.findViewById(R.id.media_folder_gridview);
        until("the folder's files", 5000, () -> files.isShown() && files.getAdapter().getCount() == 3);
        AppRun.frames(folder);

        // The newest, the clip, shows on the TV as its picture, with the next picture; the box
        // fetches both from the phone.
        files.performItemClick(files.getChildAt(0), 0, 0);
        PushScreenMediaActivity pager = (PushScreenMediaActivity) AppRun.follow(folder);
        File thumbnail = new File(thumbnails, "clip.jpg");
        boxReceived("pushscreen image " + thumbnail.getPath() + " " + thumbnail.length() + " bytes video/mp4", 10000);
        boxReceived("pushscreen image " + second.getPath() + " " + second.length() + " bytes image/jpeg", 10000);

        // Tapped, the clip plays on the TV, which streams it from the phone in byte ranges.
        pager.viewPager.getChildAt(0).performClick();
        boxReceived("pushscreen video " + clip.getPath() + " 150000 bytes in 3 ranges video/mp4", 10000);
        // The phone hands out only its shared storage: a file of the app's own is not found.
        File own = new File(RuntimeEnvironment.getApplication().getFilesDir(), "own.txt");
        try (FileOutputStream out = new FileOutputStream(own)) {
            out.write(1);
        }
        String path = URLEncoder.encode(own.getPath(), "UTF-8");
        assertEquals(404, pull("action=pull_image&mimetype=image%2Fjpeg&imagepath=" + path));
        assertEquals(404, pull("action=pull_video&videopath=" + path));

        // Swiped to the next picture: it goes to the TV with its neighbours.
        pager.viewPager.beginFakeDrag();
        pager.viewPager.fakeDragBy(-pager.viewPager.getWidth() * 0.6f);
        pager.viewPager.endFakeDrag();
        AppRun.frames(pager);
        boxReceived("pushscreen image " + first.getPath() + " " + first.length() + " bytes image/jpeg", 10000);

        AppRun.back(pager, folder);
        boxReceived("pushscreen stop", 5000);

        // The folder's slide show: its pictures go to the TV one after the other, 5 s apart.
        int before = pushes();
        folder.findViewById(R.id.actionbar_right).performClick();
        folder.popupWindow.getContentView().findViewById(R.id.media_folder_popup_slide).performClick();
        SlideShowActivity show = (SlideShowActivity) AppRun.follow(folder);
        TextView count = (TextView) show.findViewById(R.id.slideshow_count);
        until("the first picture", 5000, () -> pushes() == before + 1 && count.getText().toString().equals("1/2"));
        // Left for another app, the show sends nothing; back in front, it starts again where it was.
        AppRun.controller(show).pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Thread.sleep(1000);
        assertEquals(before + 1, pushes());
        AppRun.controller(show).resume();
        until("the first picture again", 5000, () -> pushes() == before + 2 && count.getText().toString().equals("1/2"));
        until("the next picture", 10000, () -> pushes() == before + 3 && count.getText().toString().equals("2/2"));
    }

    /** The answer of the phone's media server to a device on the network. */
    private static int pull(String query) throws Exception {
        return ((HttpURLConnection) new URL("http://" + AppRun.tv.phone.getHostAddress() + ":" + CastController.PORT
                + "/?" + query).openConnection()).getResponseCode();
    }

    /** How many times the box was sent pictures to show. */
    private static int pushes() {
        int n = 0;
        for (String line : AppRun.tv.received()) {
            n += line.startsWith("http pushscreen_new action=pushscreen_new&what=273") ? 1 : 0;
        }
        return n;
    }
}
