/*
 * Application class that, on top of SugarApp's database setup, configures app-wide services once
 * at startup. It also offers helpers that launch MainActivity2 or TucaoWebView from push data.
 * onCreate picks internal or external cache storage and points both the Universal Image Loader
 * disk cache and HttpClient2's disk cache at that same directory. It then installs the push
 * message and notification click handlers. Other classes reach it through getInstance and check
 * messageEnabled before database writes.
 */
package com.torvizo.wkremote.client;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import com.orm.SugarApp;
import com.iflytek.cloud.SpeechUtility;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.umeng.message.PushAgent;
import com.torvizo.http.HttpClient2;
import com.torvizo.http.HttpDiskCache;
import com.torvizo.wkremote.client.Util.FileOpener;
import com.torvizo.wkremote.client.api.ContentLengthImageDownloader;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.tucao.TucaoWebView;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class MyApp extends SugarApp {

    private com.squareup.leakcanary.RefWatcher settings;
	Handler mainHandler = new Handler();
    public com.torvizo.wkremote.client.Util.FileOpener storageInfo;
	/**
	 * Gates the message center's and the watch history's database use. onCreate sets it once
	 * SugarApp has set up the database.
	 */
	public AtomicBoolean messageEnabled = new AtomicBoolean(false);

    /**
     * Reads the entry under "9" from message.s, trims it, and passes it as the baoming extra with
     * key "9", matching the extras MessageCenterActivity builds for key 9.
     */
    static void openBaoming(Context context, com.umeng.message.a.a_2 message) {
        String baoming = message.s.get("9").trim();
        Intent intent = new Intent(context, MainActivity2.class);
        intent.putExtra("um_message_flag", true);
        intent.putExtra("key", "9");
        intent.putExtra("baoming", baoming);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application, not
     * from an Activity.
     */
    static void openWebsite(MyApp app, Context context, com.umeng.message.a.a_2 message) {
        Intent intent = new Intent(context, TucaoWebView.class);
        intent.putExtra("website", message.s.get("1"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }

    /**
     * Shows text as a short toast, then starts MainActivity2 in a new task with no extras.
     */
    static void toastAndOpenMain(MyApp app, Context context, String text) {
        Intent intent = new Intent(context, MainActivity2.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        app.startActivity(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        messageEnabled.set(true);

        settings = com.squareup.leakcanary.RefWatcher.DISABLED;
		PushAgent mPushAgent = PushAgent.getInstance(this);
		storageInfo = new FileOpener(getApplicationContext());

        // detect external storage state
        String externalStorageState = Environment.getExternalStorageState();
        // A mounted volume is writable, so the cache goes to external storage. mounted_ro can be
        // read but not written, so the custom directory stays off. Any other state means no
        // external storage.
        if ("mounted".equals(externalStorageState)) {
            storageInfo.useCustomDir = true;
            storageInfo.externalAvailable = true;
        } else if ("mounted_ro".equals(externalStorageState)) {
            storageInfo.externalAvailable = true;
            storageInfo.useCustomDir = false;
        } else {
            storageInfo.useCustomDir = false;
            storageInfo.externalAvailable = false;
        }
        // getExternalFilesDir can return null even when the volume reports mounted; in that case
        // external use is turned off as well.
        if (storageInfo.useCustomDir && storageInfo.context.getExternalFilesDir(null) == null) {
            storageInfo.externalAvailable = false;
            storageInfo.useCustomDir = false;
        }
        String.format("external storage available: %s, external storage writeable: %s ",
                Boolean.valueOf(storageInfo.externalAvailable), Boolean.valueOf(storageInfo.useCustomDir));

        SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APP_ID");

        // With usable external storage the caches live under getExternalCacheDir; otherwise they
        // live under the internal getCacheDir.
        File cacheDir = storageInfo.useCustomDir ? storageInfo.context.getExternalCacheDir() : storageInfo.context.getCacheDir();

        DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .displayer(new SimpleBitmapDisplayer())
                .resetViewBeforeLoading(true)
                .build();

        // Three download threads, an unbounded disk cache in cacheDir and a weakly referenced
        // memory cache; the default options cache every image in both memory and disk.
        ImageLoaderConfiguration universalImageLoaderConfig = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(3)
                .threadPriority(4)
                .defaultDisplayImageOptions(defaultDisplayImageOptions)
                .diskCache(new UnlimitedDiscCache(cacheDir))
                .memoryCache(new WeakMemoryCache())
                .imageDownloader(new ContentLengthImageDownloader(getApplicationContext()))
                .build();
        ImageLoader.getInstance().init(universalImageLoaderConfig);

        // The HTTP disk cache shares cacheDir with the image cache. The user agent is set only
        // when the client object exists.
        HttpClient2.getInstance().setDiskCache(new HttpDiskCache(cacheDir));
        HttpClient2 httpClient = HttpClient2.getInstance();
        if (httpClient.client != null) {
            httpClient.client.setUserAgent("wk/ykandroid");
        }

		// Incoming push messages and notification taps go to these handlers, each of which
		// receives this application.
		mPushAgent.setMessageHandler(
                new AppMessageHandler(this));

        mPushAgent.setNotificationClickHandler(
                new AppNotificationClickHandler(this));
        timber.log.Timber.plant(new timber.log.Timber.DebugTree());
        RemoteClient.getInstance();
    }

    /**
     * The key 6, 7 and 8 helpers differ only in the key extra. Each starts MainActivity2 with
     * um_message_flag set, from the application, which is why FLAG_ACTIVITY_NEW_TASK is set.
     */
    public final void openMainWithKey8(Context context) {
        Intent intent = new Intent(context, MainActivity2.class);
        intent.putExtra("um_message_flag", true);
        intent.putExtra("key", "8");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public final void openMainWithKey7(Context context) {
        Intent intent = new Intent(context, MainActivity2.class);
        intent.putExtra("um_message_flag", true);
        intent.putExtra("key", "7");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public final void openMainWithKey6(Context context) {
        Intent intent = new Intent(context, MainActivity2.class);
        intent.putExtra("um_message_flag", true);
        intent.putExtra("key", "6");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

	/**
	 * Throws ClassCastException if the running application object is not a MyApp.
	 */
	public static MyApp getInstance(Context context) {
		return (MyApp) context.getApplicationContext();
	}


    /**
     * Returns the RefWatcher stored by onCreate, which is RefWatcher.DISABLED, or null before
     * onCreate has run.
     */
    public static com.squareup.leakcanary.RefWatcher getSettings(Context context) {
        return ((MyApp) context.getApplicationContext()).settings;
    }
	
}
