package com.torvizo.wkremote.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvizo.wkremote.client.widget.guidepage.SplashActivity;

import java.io.FileOutputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The start: launches the app from its launcher activity as a phone would on first launch, walks
 * the guide to its last page's button, opens the main screen it starts, visits each tab, opens the
 * drawer, prints what each screen shows and writes target/start.png and target/start-drawer.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The phone's Wi-Fi address is loopback, so discovery stays on this machine.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(wifiInfo);

        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().visible().get();
        ViewPager guide = (ViewPager) splash.findViewById(R.id.viewpager);
        int pages = guide.getAdapter().getCount();
        System.out.println("== " + splash.getClass().getSimpleName() + ": guide of " + pages + " pages");
        for (int page = 1; page < pages; page++) {
            guide.setCurrentItem(page);
            frames(splash);
        }
        System.out.println("-- guide page " + pages);
        print(splash.getWindow().getDecorView());
        System.out.println("-> click guide_start");
        splash.findViewById(R.id.guide_start).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();

        Class<? extends Activity> mainClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(mainClass, next).setup().visible().get();
        frames(main);
        System.out.println("== " + mainClass.getSimpleName());
        clickThroughDialogs(main);
        print(main.getWindow().getDecorView());
        screenshot(main, "target/start.png");

        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tabs);
        for (int i = tabs.getChildCount() - 1; i >= 0; i--) {
            TextView tab = (TextView) tabs.getChildAt(i);
            System.out.println("-> click tab " + tab.getText());
            tab.performClick();
            frames(main);
            for (Fragment f : fragments((FragmentActivity) main)) {
                if (f.getUserVisibleHint() && f.isResumed() && f.getView() != null && f.getView().getParent() == main.findViewById(R.id.container)) {
                    System.out.println("-- tab " + tab.getText() + ": " + f.getClass().getSimpleName());
                    print(f.getView());
                }
            }
        }

        System.out.println("-> click menu_open_drawer");
        main.findViewById(R.id.menu_open_drawer).performClick();
        frames(main);
        System.out.println("-- drawer");
        print(main.findViewById(R.id.navigation_drawer));
        screenshot(main, "target/start-drawer.png");
    }

    private static List<Fragment> fragments(FragmentActivity activity) {
        List<Fragment> list = activity.getSupportFragmentManager().getFragments();
        return list == null ? Collections.<Fragment>emptyList() : list;
    }

    /** Dialogs the screen opened: print each and answer it as a user going on would. */
    private static void clickThroughDialogs(Activity activity) {
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        for (Fragment f : fragments((FragmentActivity) activity)) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                Dialog dialog = ((DialogFragment) f).getDialog();
                System.out.println("-- dialog " + f.getTag());
                print(dialog.getWindow().getDecorView());
                // The second button goes on in the app: past the genuine-copy warning, or
                // declining an offer.
                System.out.println("-> click btn_cancel");
                dialog.findViewById(R.id.btn_cancel).performClick();
                frames(activity);
            }
        }
    }

    /** One second of the display's frames, so that page and drawer slides come to rest. */
    private static void frames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(new Canvas(frame));
        }
    }

    /** Prints the text of every TextView on screen under the view, with its id name. */
    static void print(View view) {
        if (view == null || !view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  " + idName(view) + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return view.getClass().getSimpleName();
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return view.getClass().getSimpleName();
        }
    }

    private static void screenshot(Activity activity, String path) throws Exception {
        View v = activity.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("screenshot " + path + " " + v.getWidth() + "x" + v.getHeight());
    }
}
