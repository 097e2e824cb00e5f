package com.torvizo.wkremote.client;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import com.c.a.c.c;
import com.c.a.c.e;
import com.d.d;
import com.iflytek.cloud.SpeechUtility;
import com.umeng.message.PushAgent;
import com.torvizo.http.HttpClient2;
import com.torvizo.http.HttpDiskCache;
import com.torvizo.wkremote.client.Util.FileOpener;
import com.torvizo.wkremote.client.api.ContentLengthImageDownloader;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.tucao.TucaoWebView;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Application class. getInstance and getSettings cast the application context, so they only work
 * when the manifest declares this class as the application.
 */
public class MyApp extends d {

    private com.e.a.a_2 settings;
	Handler mainHandler = new Handler();
    public com.torvizo.wkremote.client.Util.FileOpener storageInfo;
	/**
	 * Gates every write of read or deleted state in the message center. It starts false here.
	 */
	public AtomicBoolean messageEnabled = new AtomicBoolean(false);

    static void openBaoming(Context context, com.umeng.message.a.a_2 message) {
        // The value stored under "9" is trimmed and passed as the baoming extra, the same extra
        // MessageCenterActivity sends for key "9".
        String baoming = message.s.get("9").trim();
        Intent intent = new Intent(context, MainActivity2.class);
        intent.putExtra("um_message_flag", true);
        intent.putExtra("key", "9");
        intent.putExtra("baoming", baoming);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    static void openWebsite(MyApp app, Context context, com.umeng.message.a.a_2 message) {
        Intent intent = new Intent(context, TucaoWebView.class);
        intent.putExtra("website", message.s.get("1"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
     * context, not from an activity.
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

        settings = com.e.a.a_2.a;
		PushAgent mPushAgent = PushAgent.getInstance(this);
		storageInfo = new FileOpener(getApplicationContext());

        // detect external storage state
        String externalStorageState = Environment.getExternalStorageState();
        // "mounted" means external storage is writable. "mounted_ro" means it is readable only, so
        // the cache stays internal.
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
        // If getExternalFilesDir returns null, external storage is unusable despite its state, so
        // both flags fall back to internal.
        if (storageInfo.useCustomDir && storageInfo.context.getExternalFilesDir(null) == null) {
            storageInfo.externalAvailable = false;
            storageInfo.useCustomDir = false;
        }
        String.format("external storage available: %s, external storage writeable: %s ",
                Boolean.valueOf(storageInfo.externalAvailable), Boolean.valueOf(storageInfo.useCustomDir));

        SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APP_ID");

        // This one directory backs both the image loader disk cache and the HTTP disk cache.
        File cacheDir = storageInfo.useCustomDir ? storageInfo.context.getExternalCacheDir() : storageInfo.context.getCacheDir();

        com.c.a.b.c_2.a_2 optionsBuilder = new com.c.a.b.c_2.a_2();
        optionsBuilder.i = true;
        optionsBuilder.h = true;
        optionsBuilder.q = new com.c.a.b.c.b_2();
        optionsBuilder.g = true;
        com.c.a.b.c_2 defaultDisplayImageOptions = optionsBuilder.a();

        com.c.a.b.e_2.a_2 configBuilder = new com.c.a.b.e_2.a_2(getApplicationContext());
        if (configBuilder.c != null || configBuilder.d != null) {
            c.c("threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
        }
        configBuilder.g_3 = 3;
        if (configBuilder.c != null || configBuilder.d != null) {
            c.c("threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
        }
        configBuilder.h = 4;
        configBuilder.s = defaultDisplayImageOptions;
        com.c.a.a.a.a.b_2 diskCache = new com.c.a.a.a.a.b_2(cacheDir);
        if (configBuilder.l > 0L || configBuilder.m > 0) {
            c.c("diskCache(), diskCacheSize() and diskCacheFileCount calls overlap each other");
        }
        if (configBuilder.p != null) {
            c.c("diskCache() and diskCacheFileNameGenerator() calls overlap each other");
        }
        configBuilder.o = diskCache;
        com.c.a.a.b.a.a_2 memoryCache = new com.c.a.a.b.a.a_2();
        if (configBuilder.k != 0) {
            c.c("memoryCache() and memoryCacheSize() calls overlap each other");
        }
        configBuilder.n = memoryCache;
        configBuilder.q = new ContentLengthImageDownloader(getApplicationContext());

        // fill in defaults for everything not set above
        if (configBuilder.c == null) {
            configBuilder.c = com.c.a.b.a_2.a(configBuilder.g_3, configBuilder.h, configBuilder.j);
        } else {
            configBuilder.e = true;
        }
        if (configBuilder.d == null) {
            configBuilder.d = com.c.a.b.a_2.a(configBuilder.g_3, configBuilder.h, configBuilder.j);
        } else {
            configBuilder.f = true;
        }
        if (configBuilder.o == null) {
            if (configBuilder.p == null) {
                configBuilder.p = new com.c.a.a.a.b.b_2();
            }
            configBuilder.o = com.c.a.b.a_2.a(configBuilder.b, configBuilder.p, configBuilder.l, configBuilder.m);
        }
        if (configBuilder.n == null) {
            int memoryCacheSize = configBuilder.k;
            // A zero size means one eighth of the maximum heap, e.g. a 64 MB heap gives an 8 MB
            // cache. This is skipped here because memoryCache was already assigned above.
            int size = memoryCacheSize == 0 ? (int) (Runtime.getRuntime().maxMemory() / 8L) : memoryCacheSize;
            configBuilder.n = new com.c.a.a.b.a.c(size);
        }
        if (configBuilder.i) {
            configBuilder.n = new com.c.a.a.b.a.b_2(configBuilder.n, new e());
        }
        if (configBuilder.q == null) {
            Context builderContext = configBuilder.b;
            configBuilder.q = new com.c.a.b.d.a_2(builderContext);
        }
        if (configBuilder.r == null) {
            boolean decoderFlag = configBuilder.t;
            configBuilder.r = new com.c.a.b.b.a_2(decoderFlag);
        }
        if (configBuilder.s == null) {
            configBuilder.s = new com.c.a.b.c_2.a_2().a();
        }
        // Built only after every default is filled in, so any setting added later must be assigned
        // before this line.
        com.c.a.b.e_2 universalImageLoaderConfig = new com.c.a.b.e_2(configBuilder, (byte) 0);
        com.c.a.b.d_2.a().a(universalImageLoaderConfig);

        HttpClient2.getInstance().setDiskCache(new HttpDiskCache(cacheDir));
        HttpClient2 httpClient = HttpClient2.getInstance();
        // The user agent is only set when the client instance exists.
        if (httpClient.client != null) {
            httpClient.client.setUserAgent("wk/ykandroid");
        }

		mPushAgent.setMessageHandler(
                new AppMessageHandler(this));

        mPushAgent.setNotificationClickHandler(
                new AppNotificationClickHandler(this));
        a.a.a_2.a(new a.a.a_2.a_3());
        RemoteClient.getInstance();
    }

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
	 * Needs a context whose application is MyApp; any other application throws ClassCastException.
	 */
	public static MyApp getInstance(Context context) {
		return (MyApp) context.getApplicationContext();
	}


    public static com.e.a.a_2 getSettings(Context context) {
        return ((MyApp) context.getApplicationContext()).settings;
    }
	
}
