/*
 * Main screen of the remote client: a five-page tab pager, a right-hand drawer, a top bar with
 * menu buttons and a popup mode menu, all built in onCreate. Device state lives in the shared
 * RemoteClient; refreshCurrentDevice, onUdpDeviceArrived and onText update it, show its name in
 * the title, and save its address to the "preference" file. While resumed, the activity is
 * registered on the event bus and receives install, uninstall, ping, input and red-point events.
 * Delayed work runs through one MainHandler, and onResume and onPause re-post and cancel the same
 * Runnables so each is queued at most once.
 */
package com.torvizo.wkremote.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.a.f;
import com.umeng.message.PushAgent;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.torvizo.util.ChannelUtil;
import com.torvizo.common.data.HeartBeatData;
import com.torvizo.http.HttpClient2;
import com.torvizo.wkremote.client.Adb.MiHelpActivity;
import com.torvizo.wkremote.client.Adb.MiInstallerActivity;
import com.torvizo.wkremote.client.Adb.miautoinstall.AutoInstallDialog;
import com.torvizo.wkremote.client.Control.FloatDpadController;
import com.torvizo.wkremote.client.Control.RemoteControlFragment;
import com.torvizo.wkremote.client.DBEntityClass.PushMessage;
import com.torvizo.wkremote.client.DBEntityClass.VideoHistoryModel;
import com.torvizo.wkremote.client.Util.ClickStats;
import com.torvizo.wkremote.client.Util.DeviceListStore;
import com.torvizo.wkremote.client.Util.FileUtil;
import com.torvizo.wkremote.client.Util.MenuPrefs;
import com.torvizo.wkremote.client.Util.WeakHandler;
import com.torvizo.wkremote.client.activity.BaseActivity;
import com.torvizo.wkremote.client.activity.TvInputActivity;
import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.api.DianboApi;
import com.torvizo.wkremote.client.api.NullResponseHandler;
import com.torvizo.wkremote.client.api.SettingApi;
import com.torvizo.wkremote.client.api.VersionChecker;
import com.torvizo.wkremote.client.api.RemoteConfig;
import com.torvizo.wkremote.client.appstore.AppDetailsActivity;
import com.torvizo.wkremote.client.appstore.AppStoreTabFragment;
import com.torvizo.wkremote.client.poweroff.DeviceNameStore;
import com.torvizo.wkremote.client.control.ControllerManager;
import com.torvizo.wkremote.client.device.DeviceFragmentActivity;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.device.DeviceManager;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.event.AppListRepository;
import com.torvizo.wkremote.client.event.EventBusHolder;
import com.torvizo.wkremote.client.event.loader.DownloadTask;
import com.torvizo.wkremote.client.event.loader.InstallCheckTask;
import com.torvizo.wkremote.client.event.loader.PingRequest;
import com.torvizo.wkremote.client.event.loader.UninstallTask;
import com.torvizo.wkremote.client.event.loader.UrlRequest;
import com.torvizo.wkremote.client.event.type.IntCounter;
import com.torvizo.wkremote.client.hdlive.HDLiveFragment;
import com.torvizo.wkremote.client.install.RemoteInstaller;
import com.torvizo.wkremote.client.launcher.AppLauncherFragment;
import com.torvizo.wkremote.client.lockscreen.LockScreenManager;
import com.torvizo.wkremote.client.notify.NotifyHelper;
import com.torvizo.wkremote.client.tucao.TucaoWebView;
import com.torvizo.wkremote.client.video.VideoHistorySyncCallback;
import com.torvizo.wkremote.client.video.VideoHistoryUtil;
import com.torvizo.wkremote.client.video.VideoMainFragment;
import com.torvizo.wkremote.client.video.VideoUpdateChecker;
import com.torvizo.wkremote.client.video.control.VideoControlManager;
import com.torvizo.wkremote.client.widget.ConfirmDialog;
import com.torvizo.wkremote.client.widget.DropdownMenuHelper;
import com.torvizo.wkremote.client.widget.PushDrawerLayout;
import com.torvizo.wkremote.client.widget.TabGroup;
import com.torvizo.wkremote.client.widget.TabRadioButton;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity2 extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, NavigationDrawerFragment.DrawerItemClickListener,
		RemoteClient.StringCallback {

    /**
     * String resource ids for the four popup rows. MenuAdapter uses them as the row text and as
     * the item ids, and compares them with the callback's title to pick the highlighted row.
     */
    public static final int[] menuTitles = new int[]{
            R.string.dpad_control,
            R.string.dpad_touch,
            R.string.touch_mouse,
            R.string.keyboard_control
    };
	NavigationDrawerFragment navigationDrawerFragment;
	private TabGroup tabGroup;

	ViewPager viewPager;
    /**
     * Filled in onCreate from the "SHARE_INFO" config value, with R.string.share_text as the
     * fallback, and used as the text of every share.
     */
    private String shareText = null;
    /**
     * Time of the last accepted share in milliseconds. Because it starts at 0, the first share
     * always clears the 10-second gate.
     */
    private long lastShareTime = 0;

	/**
	 * True between onResume and onPause. showXiaomiInstallRetry checks it, so no retry dialog is
	 * shown on a paused screen.
	 */
	boolean resumed;
	/**
	 * Number of retry dialogs shown since the last reset. Only the result-102 path in
	 * onActivityResult resets it to 0.
	 */
	private int installRetryCount = 0;
	private View menuModeSelectView;
	/**
	 * Created in onCreate before the first post (initTask, then onPushMessage). Every Runnable
	 * field below except backgroundTask runs on it.
	 */
	MainHandler handler;
	private View menuQrScannerView;
	boolean pendingTabSwitch;
	/**
	 * Both dialogs are dismissed in onPause with state loss allowed, so neither stays up across a
	 * pause.
	 */
	ConfirmDialog pendingDialog;
	ConfirmDialog legalDialog;
	private TextView titleView;
	PushDrawerLayout drawerLayout;
	ImageView menuRedPoint;
    private DropdownMenuHelper menuPopup;
    private DropdownMenuHelper.MenuPopupCallback menuPopupCallback;
    final UMSocialService shareService = com.umeng.socialize.controller.a_2.a("com.umeng.share");
    /**
     * Run once on a new plain Thread at the end of onCreate, not on the handler.
     */
    Runnable backgroundTask = new AppInitTask(this);
    /**
     * Re-posted on every onResume. It is not among the callbacks that onPause removes.
     */
    Runnable periodicTask = new PageSelectTask(this);
	RemoteInstaller.InstallCallback deviceListener = new AdbInstallListener(this);
    private View.OnClickListener menuClickListener = new MenuClickListener(this);
    /**
     * refreshCurrentDevice posts this 500 ms after removing any pending copy, so rapid refreshes
     * run it once.
     */
    Runnable updateTitleTask = new DeviceProtocolDispatcher(this);
    private Runnable initTask = new SocialShareInitTask(this);
    /**
     * heartbeatTask, historyTask and redPointTask are each removed and re-posted in onResume and
     * removed in onPause.
     */
    private Runnable heartbeatTask = new WifiCheckTask(this);
    private Runnable historyTask = new FirstUseTask(this);
    private Runnable redPointTask =  new RedPointTask(this);
    /**
     * Debounced by onText: each new name cancels the pending copy and schedules it 3000 ms later.
     */
    private Runnable deviceNameTask = new DeviceNotifyTask(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drawer);
		// The assignment inside the argument sets the shared RemoteConfig's context to the
		// Application before SettingApi.getInstance receives it. initSettings then reports through
		// remoteConfig's callback.
		RemoteConfig remoteConfig = RemoteConfig.getInstance();
		SettingApi.getInstance(remoteConfig.context = this.getApplication());
		SettingApi.initSettings(new ApiBase.JsonCallbackWrapper(remoteConfig.callback));
		// Push delivery follows the "switchpushmsg" setting. A missing setting counts as true, so
		// push is enabled by default.
		if(PrefUtil.getBoolean(this,"switchpushmsg",true))
		{
			PushAgent.getInstance(this).enable();
		}
		else
		{
			PushAgent.getInstance(this).disable();
		}
		drawerLayout = (PushDrawerLayout) findViewById(R.id.drawer_layout);
		navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		drawerLayout.setDrawerView(findViewById(R.id.navigation_drawer));
		drawerLayout.setDrawerListener(new DrawerCloseListener(this));
		NotifyHelper.getInstance(getApplicationContext()).start();
		f.a();
		f.c(MainActivity2.this);
        shareText = ClickStats.getConfigString(this, "SHARE_INFO", getString(R.string.share_text));

        this.tabGroup = (TabGroup) findViewById(R.id.tabs);
        this.viewPager = (ViewPager) findViewById(R.id.container);
        // Tabs are built from the adapter's own title and icon lists in page order, so tab i
        // always describes page i.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Keeps one page on each side of the current one alive, so switching to a neighbour does
        // not recreate its fragment.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setOnPageChangeListener(this);

        // Each tab gets the title and icon at its index and the view id tabIds[i]. tabIds has five
        // entries, which matches the five pages built with all flags at their initial true values.
        for (int i = 0; i < adapter.getCount(); i++) {
            int titleRes = adapter.tabTitles.get(i);
            TabRadioButton tab = new TabRadioButton(MainActivity2.this);
            tab.setText(titleRes);
            tab.setTextSize(10);
            tab.setTextColor(getResources().getColorStateList(R.color.tab_text_color));
            tab.setPadding(0, FileUtil.dpToPx(this, 4.0F), 0, 0);
            tab.setCompoundDrawablesWithIntrinsicBounds(0, adapter.tabIcons.get(i), 0, 0);
            tab.setId(TabResourceIds.tabIds[i]);
            tabGroup.addTab(tab);
        }
        // From here on, tab selection drives the pager through onCheckedChanged.
        tabGroup.setOnCheckedChangeListener(this);

        View view = findViewById(R.id.fake_actionbar);
        // All five top-bar views share menuClickListener, which tells them apart by the clicked
        // view.
        bindMenuClick(view, R.id.menu_open_drawer);
        bindMenuClick(view, R.id.menu_mode_select);
        bindMenuClick(view, (R.id.left_icon_text));
        bindMenuClick(view, R.id.menu_qr_scanner);
        bindMenuClick(view, R.id.menu_search);
        SharedPreferences sharedPref = this.getSharedPreferences("preference", Context.MODE_PRIVATE);
        menuRedPoint = (ImageView) view.findViewById(R.id.menu_open_drawer_redpoint);

        // A missing key reads as 0, so the drawer red point shows on a fresh install and keeps
        // showing until the stored counter reaches 50.
        boolean isFirstTime = sharedPref != null && sharedPref.getInt("menu_open_drawer", 0) < 50;
		if (isFirstTime) {
			menuRedPoint.setVisibility(View.VISIBLE);
		}

        menuModeSelectView = findViewById(R.id.menu_mode_select);
        menuQrScannerView = findViewById(R.id.menu_qr_scanner);
        titleView = (TextView) findViewById(R.id.title);
		handler = new MainHandler(this);
        handler.post(initTask);
        // Runs after the tab listener is set, so the first page is chosen through the same path as
        // a user tap.
        selectFirstTab();
        // Held through a WeakReference, so RemoteClient keeps no strong hold on this activity.
        // Device names arrive in onText.
        RemoteClient.getInstance().callback = new WeakReference<RemoteClient.StringCallback>(this);
        AppListRepository.getInstance();
        // Placed after the tabs are built because a push intent may switch tabs straight away.
        handleIntent(this.getIntent());
        HttpClient2 client = HttpClient2.getInstance();
        if (client.helper != null) {
            client.helper.init();
        }
		new Thread(this.backgroundTask).start();
		SharedPreferences preferences = getSharedPreferences("preference", Context.MODE_PRIVATE);
		// The stored flag defaults to true. It is replayed as a RedPointEvent, and that must come
		// after the handler exists because onPushMessage posts to it.
		boolean upMessage = preferences.getBoolean("main_opendrawer_redpoint", true);
		onPushMessage(new PushMessage.RedPointEvent(upMessage));

		// If a device was already chosen, the title and app list are restored at once without
		// waiting for discovery.
		if (RemoteClient.getInstance().getDevice() != null) {
            refreshCurrentDevice(true);
		}

		if (this != null && sharedPref != null)
		{
			long now = System.currentTimeMillis();
			// The default "-1" is non-empty and never equals a date, so the first launch shows the
			// dialog. A date saved on an earlier day also differs from today's string and shows
			// it, while a second launch on the same day matches and skips it.
			String lastRecmdTag = sharedPref.getString("RECMD_CETUSPLAY_TIME", "-1");
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			String nowDay = format.format(now);
			if (TextUtils.isEmpty(lastRecmdTag)==false && lastRecmdTag.equals(nowDay)==false)
			{
				ConfirmDialog dialog = ConfirmDialog.newInstance("Try Novaplay！", "The maintenance of Remoto will be stopped. Thanks so much for your support. Please download our New APP to enjoy better experience.", "Download", "Cancel");
				dialog.listener = new RecommendDialogListener(this);
				dialog.show(getSupportFragmentManager(), "recmd_cetusPlay");
			}
			// Saved on every launch, whether or not the dialog was shown, so it appears at most
			// once per calendar day.
			sharedPref.edit().putString("RECMD_CETUSPLAY_TIME", nowDay).apply();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// handleIntent runs before setIntent, and onResume then reads getIntent, so the extras it
		// consumes are those of the new intent.
		handleIntent(intent);
		setIntent(intent);
		NotifyHelper.getInstance(getApplicationContext()).start();
		LockScreenManager.getInstance(getApplicationContext()).enable();
	}
	
	/**
	 * Push-opened intents carry "um_message_flag". Their "key" extra picks a target screen: "6"
	 * opens the third tab, "7" and "8" open the second tab, and "9" opens AppDetailsActivity for
	 * the "baoming" extra. An unmatched key leaves result at -1, so only the drawers close.
	 */
	private void handleIntent(Intent intent) {
		boolean isUmeng = intent.getBooleanExtra("um_message_flag", false);
		if (isUmeng) {
			String key = intent.getStringExtra("key");
			int result = -1;
			switch (key) {
				case "6":
					result = 0;
					break;
				case "7":
					result = 1;
					break;
				case "9":
					result = 3;
					break;
				case "8":
					result = 2;
					break;
			}

			switch (result)
			{
				case 0:
					selectThirdTab();
					break;
				case 1:
				case 2:
					selectSecondTab();
					break;
				case 3:
					String id = intent.getStringExtra("baoming");
					intent = new Intent(MainActivity2.this, AppDetailsActivity.class);
					intent.putExtra("baoming", id);
					startActivity(intent);
			}

			if (drawerLayout != null) {
				drawerLayout.closeDrawers();
			}
		} else {
			// Intents that did not come from a push post StatsReportTask 3000 ms later on a fresh
			// main-thread Handler, not on MainHandler.
			new Handler().postDelayed(new StatsReportTask(this), 3000);
		}
	}

	private void bindMenuClick(View parent, int id) {
		View view = parent.findViewById(id);
		view.setOnClickListener(menuClickListener);
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// Checked each time fragments resume. The dialog cannot be cancelled, so only its buttons
		// close it, and onPause dismisses it.
		if (!FileUtil.isLegal(this)) {
			// not authorized 版本检查是否授权
			legalDialog = ConfirmDialog.newInstance(getString(R.string.txt_warning),
					getString(R.string.txt_wraning_message),
					getString(R.string.txt_warning_dialog_yes_btn),
					getString(R.string.txt_warning_dialog_cancel_btn));
			legalDialog.setCancelable(false);
			legalDialog.listener = new MarketDialogListener(this);
			legalDialog.show(MainActivity2.this.getSupportFragmentManager(), "checklegaldialog");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		f.b(this);
		EventBusHolder.getBus().register(this);
        VideoControlManager.getInstance().start(this);
        // Removing before posting keeps a single queued copy even when onResume runs repeatedly
        // without a pause in between.
        handler.removeCallbacks(redPointTask);
        handler.post(redPointTask);
        handler.removeCallbacks(heartbeatTask);
        handler.post(heartbeatTask);
        handler.removeCallbacks(historyTask);
        handler.post(historyTask);
		handler.removeCallbacks(periodicTask);
        handler.post(periodicTask);
		Intent intent = getIntent();
        if (intent != null) {
            // The flag is cleared on the stored intent before it is acted on, so a later resume
            // with the same intent does not open the drawer or check the version again.
            boolean wantClearMemory = intent.getBooleanExtra("notification_clear_memory", false);
            intent.putExtra("notification_clear_memory", false);
            if (wantClearMemory) {
                if (drawerLayout != null) {
                    drawerLayout.openDrawer(Gravity.RIGHT);

                    // Asks VersionChecker about version 108 with the cache-cleaning update texts.
                    // CleanCacheCallback receives the outcome.
                    VersionChecker.getInstance().checkVersion(MainActivity2.this,108,
                            this.getSupportFragmentManager(),
                            getString(R.string.txt_filemanager_update_tips),
                            getString(R.string.cleancache_upgrade_msg),
                            new CleanCacheCallback(this));
                }
            }
        }
		LockScreenManager.getInstance(getApplicationContext()).enable();

        Intent intentcheck = getIntent();
		// Any non-negative index opens the third tab, whatever its value. The extra is removed so
		// it acts only once.
		int currentIndex = intentcheck.getIntExtra("CURRENT_TAB_INDEX",-1);

		if(currentIndex>=0)
		{
			intentcheck.removeExtra("CURRENT_TAB_INDEX");
			selectThirdTab();
		}
    }

	/**
	 * Page 0 hides the floating d-pad and every other page shows it. onPause also hides it when
	 * the screen leaves.
	 */
	private void updateFloatDpad(int currentItem) {
		(new Object[1])[0] = currentItem;
		if (currentItem == 0) {
			FloatDpadController.getInstance(this).hide();
		} else {
			FloatDpadController.getInstance(this).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request 5, result 4 selects the second tab and result 3 selects tab index 4, the
		// fifth tab.
		if (requestCode == 5) {
			if (resultCode == 4) {
				selectSecondTab();
			} else if (resultCode == 3) {
				this.tabGroup.selectTab(4);
			}
		} else {
			// Every request other than 5 passes through the share service, and the per-request
			// configurator, which may be null, receives the result before the app's own codes are
			// checked.
			shareService.b();
			com.umeng.socialize.sso.ShareContent configurator = com.umeng.socialize.bean.SocializeConfig.a(requestCode);
			if (configurator != null) {
				configurator.onActivityResult(requestCode, resultCode, data);
			}

			// Request 100 is the device list opened by openDeviceList. Result 101 triggers the
			// tutorial and server-version checks.
			if (requestCode == 100 && resultCode == 101) {
				checkFirstRunAndUpdate();
			} else if (requestCode == 5959) {
                if (resultCode == 1) {
                    startActivity(new Intent(MainActivity2.this, MiHelpActivity.class));
                } else if (resultCode == -4) {
                    startActivity(new Intent(MainActivity2.this, MiInstallerActivity.class));
                } else if (resultCode == -1) {
                    ConfirmDialog fail = ConfirmDialog.newInstance(
                            getString(R.string.auto_install_failed),
                            getString(R.string.suggest_auto_installation),
                            getString(R.string.install_manual),
                            getString(R.string.cancle)
                            );
                    fail.listener = new MiInstallerDialogListener(this, fail);
                    fail.show(getSupportFragmentManager(), "fail");
                }
            } else if (resultCode == 102) {
                checkFirstRunAndUpdate();
                installRetryCount = 0;
                showXiaomiInstallRetry();
            }
		}

	}

    /**
     * Reloads the current device's apps first. The stored "firsttimeinmain" key then chooses the
     * voice tutorial, whose picture follows "switchspeedball", and without that key the main
     * tutorial shows only on page 0.
     */
    private void checkFirstRunAndUpdate() {
        refreshCurrentDevice(true);
		DeviceInfo info = RemoteClient.getInstance().getDevice();
		SharedPreferences preferences = getSharedPreferences("preference", Context.MODE_PRIVATE);
        if (preferences.contains("firsttimeinmain")) {
			if(PrefUtil.getBoolean(this,"switchspeedball",true))
			{
				TutorialActivity.show(R.drawable.turor_voice_ball,this,"firsttimevoice");
			}
			else
			{
				TutorialActivity.show(R.drawable.turor_voice_noball,this,"firsttimevoice");
			}
		} else {
            if (viewPager.getCurrentItem() == 0) {
				TutorialActivity.show(R.drawable.tutorial_main1,this,"firsttimeverfrom128");
            }
		}
		// 检查更新
		int serverVersionAlERTServerCode = ClickStats.getConfigInt(this, "CHECK_SERVER_AUTO_UPDATE", 1);
		if (info != null && info.version < serverVersionAlERTServerCode && info.type == 1) {
			VersionChecker.getInstance().checkVersion(this,
					serverVersionAlERTServerCode, getSupportFragmentManager(),
					R.string.deviceinfo_update_server, R.string.deviceinfo_upgrade_msg, new NoopResultCallback(this));
		}
	}

    final void showXiaomiInstallRetry() {

	    if (!resumed) {
	        return;
        }

        // Post-increment means calls with counts 0, 1 and 2 each show a dialog. The fourth call
        // sees 3, shows the failure toast instead, and keeps counting.
        if (installRetryCount++ < 3) {
            ConfirmDialog retry = ConfirmDialog.newInstance(
                    getString(R.string.xiaomi_dialog_title),
                    getString(R.string.xiaomi_dialog_content),
                    getString(R.string.xiaomi_dialog_ok),
                    getString(R.string.xiaomi_dialog_cancel)
                    );
            retry.listener = new XiaomiInitDialogListener(MainActivity2.this, retry);
            retry.show(getSupportFragmentManager(), "install_fail");
            return;
        }

        Toast.makeText(this, R.string.xiaomi_init_failed, Toast.LENGTH_SHORT).show();
    }

	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
		// Mirrors the register in onResume, so bus events reach this activity only while it is in
		// the foreground.
		EventBusHolder.getBus().unregister(this);
		f.a(this);
		handler.removeCallbacks(redPointTask);
        handler.removeCallbacks(heartbeatTask);
		handler.removeCallbacks(historyTask);
        FloatDpadController.getInstance(this).hide();
		VideoControlManager.getInstance().stop();
		if (pendingDialog != null) {
			pendingDialog.dismissAllowingStateLoss();
		}
		if (legalDialog != null) {
			legalDialog.dismissAllowingStateLoss();
		}
	}

	@SuppressLint("RtlHardcoded")
	@Override
	public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
		// The hardware menu key toggles the right drawer. Opening it also hides the red point and
		// resets the drawer counter through MenuPrefs.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
				drawerLayout.closeDrawer(Gravity.RIGHT);
			} else {
				drawerLayout.openDrawer(Gravity.RIGHT);
				menuRedPoint.setVisibility(View.GONE);
				MenuPrefs.resetDrawerPref(getSharedPreferences("preference", Context.MODE_PRIVATE));
			}
		}
		
		return super.onKeyUp(keyCode, event);
	}

	@SuppressLint("RtlHardcoded")
	public final void closeDrawer() {
		drawerLayout.closeDrawer(Gravity.RIGHT);
	}

    @SuppressLint("RtlHardcoded")
    @Override
    public final void onDrawerItemSelected(final int position) {

        switch (position) {

            case R.id.about:
                closeDrawer();
                startActivity(new Intent(this, AboutActivity.class));
                f.a(this, "menu_about");
                break;
            case R.id.btn_xiaomihint_tvstart:
                closeDrawer();
                break;

            case R.id.feedback:
                f.a(this, "menu_feedback");
                Intent feedbackIntent = new Intent(this, TucaoWebView.class);
                feedbackIntent.putExtra("website", String.format(
                        "http://static1.example/foreign/help.html?wkfrom=client&v=%s"
                        , FileUtil.getVersionCode(this)));
                startActivity(feedbackIntent);

                break;

            case R.id.share:
                // Shares at least 10000 ms apart are allowed. A second tap within 10 s only shows
                // the delay toast and does not move lastShareTime.
                if ((System.currentTimeMillis() - lastShareTime) > 10000) {
                    // Umeng Share
                    String context = shareText;
                    UMImage image = new UMImage(this);

                    WeiXinShareContent weixinContent = new WeiXinShareContent();
                    weixinContent.b(context);
                    weixinContent.a = getString(R.string.app_name);
                    weixinContent.a(image);
                    weixinContent.a("http://static1.example/downloadpage/index.html?p=mshare");
                    shareService.a(weixinContent);
                    // 设置朋友圈分享的内容
                    CircleShareContent circleMedia = new CircleShareContent();
                    circleMedia.b(context);
                    circleMedia.a = getString(R.string.txt_weixin_circle_title);
                    circleMedia.a(image);
                    circleMedia.a("http://static1.example/downloadpage/index.html?p=mshare");
                    shareService.a(circleMedia);

                    UMImage localImage = new UMImage(this);
                    shareService.a((UMediaObject) localImage);
                    shareService.a(context);
                    shareService.a(MainActivity2.this, false);
                    f.a(this, "share_counts");

                    // Stamped only after a share is sent, so a throttled tap does not extend the
                    // wait.
                    lastShareTime = System.currentTimeMillis();
                } else {
                    Toast.makeText(this, getString(R.string.txt_share_time_delay),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
	}

	/**
	 * Request code 100 comes back to onActivityResult, where result 101 or 102 runs
	 * checkFirstRunAndUpdate.
	 */
	final void openDeviceList() {
		startActivityForResult(new Intent(this, DeviceFragmentActivity.class),
				100);
		overridePendingTransition(R.anim.umeng_fb_slide_in_from_left, R.anim.umeng_fb_slide_out_from_right);
	}

	/**
	 * Created on first use and then reused, and anchored to the mode button. It needs
	 * menuModeSelectView, which onCreate assigns.
	 */
	public final DropdownMenuHelper getPopupMenu() {
        if (this.menuPopup == null) {
            this.menuPopup = new DropdownMenuHelper(this,
                    new MenuAdapter(), menuModeSelectView);
        }
        return this.menuPopup;
    }

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
        LockScreenManager.getInstance(getApplicationContext()).disable();
	}

	@Override
	public void onClick(View v) {
		openDeviceList();
	}

    /**
     * Does nothing when no device is chosen. Otherwise it updates the title, schedules the title
     * and registration tasks, saves the device address, and empties the cached app list; with
     * loadApps set it also reloads the list and clears the image memory cache.
     */
    void refreshCurrentDevice(boolean loadApps) {
        DeviceInfo remoteDevice = RemoteClient.getInstance().getDevice();
        if (remoteDevice != null) {
            String title = remoteDevice.name;
            // An empty device name falls back to default_title, and if that is empty too, to
            // device_name_empty.
            if (TextUtils.isEmpty(title)) {
                title = getResources().getString(R.string.default_title);
            }
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.device_name_empty);
            }
            titleView.setText(title);
            ControllerManager.getInstance().context = getApplicationContext();
            handler.removeCallbacks(updateTitleTask);
            handler.postDelayed(updateTitleTask, 500);
            // Unlike updateTitleTask, a new RegisterDeviceTask is queued on every call without
            // removing earlier ones.
            handler.postDelayed(new RegisterDeviceTask(MainActivity2.this), 1000);
            SharedPreferences.Editor editor = getSharedPreferences("preference", Context.MODE_PRIVATE).edit();
            // Saved as address.toString(). onUdpDeviceArrived compares this string, ignoring case,
            // to recognise the chosen device when it reappears.
            editor.putString("currentselecteddeviceip", RemoteClient.getInstance().getDevice().address.toString());
            editor.apply();
            AppListRepository appListHolder = AppListRepository.getInstance();

            // Cleared even when loadApps is false, so the old device's apps never appear under the
            // new one.
            if (appListHolder.appList.apps != null) {
                appListHolder.appList.apps.clear();
            }

            if (loadApps) {
                AppListRepository.getInstance().loadAppList(true);
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
            }
            DeviceNameStore.getInstance().put("", "");
        }
    }

	/**
	 * When a device is chosen and checkedId is non-zero, the device type decides: types 5 and 6
	 * snap back to the first tab and show AutoInstallDialog; types 7, 8, 9 and 15 snap back and
	 * show the protocol dialog; any other type moves the pager.
	 */
	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        f.a(this, "REMOTE_TAB_ID", String.valueOf(checkedId));
        DeviceInfo remoteDevice = DeviceManager.getInstance().device;
        if (remoteDevice != null && checkedId != 0) {
            String productType = null;
            switch (remoteDevice.type) {
                case 5:
                    selectFirstTab();
                    AutoInstallDialog mic = new AutoInstallDialog(MainActivity2.this,
                            remoteDevice.address.getHostAddress(), 5);
                    mic.show(getSupportFragmentManager(), "choice");
                    return;
                case 6:
                    selectFirstTab();
                    AutoInstallDialog autoInstall
                            = new AutoInstallDialog(MainActivity2.this,
                            remoteDevice.address.getHostAddress(),
                            6);
                    autoInstall.show(getSupportFragmentManager(), "choice");
                    return;
                case 7:
                    break;
                // the next cases fall through to pick a product type
                case 8:
                    // Fallthrough example: type 8 sets the first value, and the empty checks under
                    // 9 and 15 then keep it. Type 9 enters below and sets the second value, and
                    // type 15 sets the third.
                    productType = "hisense";
                case 9:
                    if (TextUtils.isEmpty(productType))
                        productType = "himedia";
                case 15:
                    if (TextUtils.isEmpty(productType))
                        productType = "rongyao";
                    break;
                default:
                    // Types without special handling move the pager straight to checkedId without
                    // animation.
                    viewPager.setCurrentItem(checkedId, false);
                    return;
            }
            TextUtils.isEmpty(productType);
            selectFirstTab();
            ConfirmDialog protocolDialog = ConfirmDialog.newInstance(
                    getResources().getString(R.string.protocol_dialog_title),
                    getResources().getString(R.string.protocol_dialog_message),
                    getResources().getString(R.string.protocol_dialog_yes),
                    getResources().getString(R.string.protocol_dialog_no));
            protocolDialog.listener = new ProtocolDialogListener(this);
            protocolDialog.show(getSupportFragmentManager(), "protocol_dialog");

        } else {
            // Reached with no device chosen or with checkedId 0, so the first tab always switches
            // pages directly.
            viewPager.setCurrentItem(checkedId, false);
        }
	}

    public final void selectFirstTab() {
        this.tabGroup.selectTab(0);
    }

    public final void selectFourthTab() {
        this.tabGroup.selectTab(3);
    }

	private void selectSecondTab() {
        this.tabGroup.selectTab(1);
	}

	private void selectThirdTab() {
        this.tabGroup.selectTab(2);
	}

	@Override
	public void onBackPressed() {
		LockScreenManager.getInstance(getApplicationContext()).disable();
		super.onBackPressed();
	}

	/**
	 * Maps each page position to a fragment kind through tabTypes (0 remote, 1 video, 2 live, 3
	 * launcher, 4 apps). tabTitles and tabIcons run in parallel and onCreate reads them to build
	 * the tabs.
	 */
	public final class TabPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

		/**
		 * Starts at the full five tabs and drops one per disabled flag: remote, video, live,
		 * launcher, apps.
		 */
		private int tabCount = 5;
		/**
		 * No shown code changes these flags, so all five tabs are built.
		 */
		private boolean videoTabEnabled = true;
		private boolean liveTabEnabled = true;
		private boolean appsTabEnabled = true;
		private List<Integer> tabTypes = new ArrayList<Integer>();
		List<Integer> tabTitles = new ArrayList<Integer>();
		List<Integer> tabIcons = new ArrayList<Integer>();

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);

			// The remote and launcher tabs are always added. Only the video, live and apps tabs
			// depend on a flag.
			tabTypes.add(0);
			tabTitles.add(R.string.title_tab_remote);
			tabIcons.add(R.drawable.tab_remote);
			if (this.videoTabEnabled) {
				tabTypes.add(1);
				tabTitles.add(R.string.title_tab_video);
				tabIcons.add(R.drawable.tab_video);
			} else {
				this.tabCount -= 1;
			}
			if (this.liveTabEnabled) {
                tabTypes.add(2);
                tabTitles.add(R.string.title_tab_live);
                tabIcons.add(R.drawable.tab_live_selector);
			} else {
				this.tabCount -= 1;
			}

			tabTypes.add(3);
			tabTitles.add(R.string.title_tab_launcher);
			tabIcons.add(R.drawable.tab_launcher);
			if (this.appsTabEnabled) {
				tabTypes.add(4);
				tabTitles.add(R.string.title_tab_apps);
				tabIcons.add(R.drawable.tab_manager);
			} else {
				this.tabCount -= 1;
			}
		}

		@Override
		public final Fragment getItem(int position) {
			// The type comes from tabTypes, not from the raw position. For example, with video
			// disabled the list is [0,2,3,4], so position 1 yields HDLiveFragment.
			int tabType = tabTypes.get(position);
			(new Object[1])[0] = tabType;

			switch (tabType) {
				case 0:
					return new RemoteControlFragment();
				case 1:
					return new VideoMainFragment();
				case 2:
					return new HDLiveFragment();
				case 3:
					return AppLauncherFragment.newInstance();
				case 4:
					return AppStoreTabFragment.newInstance();
				default:
					// An unknown kind falls back to the remote page.
					return new RemoteControlFragment();
			}
		}

		/**
		 * This adapter's own page callbacks are empty. The activity is the listener the pager
		 * actually calls.
		 */
		@Override
		public final void onPageScrolled(int tab, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public final void onPageSelected(int tab) {
		}

		@Override
        public final void onPageScrollStateChanged(int state) {}

		/**
		 * Equals tabTypes.size() because each disabled flag both skips its add and decrements
		 * tabCount.
		 */
		@Override
		public final int getCount() {
			return this.tabCount;
		}
	}


	/**
	 * View ids given to the tab buttons, in page order.
	 */
	public static final class TabResourceIds
	{
		public static final int tabIds[] = new int[]{
				R.id.tab_remote,
				R.id.tab_video,
				R.id.tab_live,
				R.id.tab_game,
				R.id.tab_manager
		};
	}

	/**
	 * Fills the mode popup, one row per entry in menuTitles.
	 */
	private final class MenuAdapter extends BaseAdapter {

        private int paddingRight;
        private int paddingLeft;
        /**
         * Colours are read once, when getPopupMenu first builds the adapter.
         */
        private int selectedTextColor = MainActivity2.this.getResources().getColor(R.color.menu_text_selected);
        private ColorStateList normalTextColor = MainActivity2.this.getResources().getColorStateList(R.color.menu_text_color);

        @Override
		public final int getCount() {
			return menuTitles.length;
		}

		@Override
		public final Object getItem(int i) {
			return null;
		}

		/**
		 * Returns the title's string resource id, which is the value callers can match against
		 * menuTitles.
		 */
		@Override
		public final long getItemId(int i) {
			return menuTitles[i];
		}

		@Override
		public final View getView(int i, View view, ViewGroup viewGroup) {
			if (view == null) {
				view = LayoutInflater.from(MainActivity2.this).inflate(R.layout.menu_item, viewGroup, false);
                paddingLeft = view.getPaddingLeft();
                paddingRight = view.getPaddingRight();
			}
			TextView text = (TextView) view;
            // With four titles, row 0 gets the top background, row 3 the bottom one, and rows 1
            // and 2 the middle one.
            int last = getCount() - 1;
			if (i == 0) {
                text.setBackgroundResource(R.drawable.item_bg_top);
			} else if (i == last) {
                text.setBackgroundResource(R.drawable.item_bg_bottom);
			} else {
                text.setBackgroundResource(R.drawable.item_bg_middle);
			}

            text.setText(menuTitles[i]);
			// The row whose title equals the current callback's title is drawn in the selected
			// colour. Without a callback, every row uses the normal colours.
			if (MainActivity2.this.menuPopupCallback != null && MainActivity2.this.menuPopupCallback.getTitleRes() == MainActivity2.menuTitles[i]) {
                text.setTextColor(this.selectedTextColor);
			} else {
                text.setTextColor(this.normalTextColor);
			}
            text.setPadding(this.paddingLeft, 0, this.paddingRight, 0);
			return view;
		}
	}

	// ============================> get event from remote
	@com.squareup.otto.Subscribe
	public void onUdpDeviceArrived(DeviceInfo device) {
		// Discovery result: the device is adopted when none is chosen yet, or when it matches the
		// current non-type-1 device's address (apps are not reloaded), or when its address matches
		// the saved one (apps are reloaded).
		DeviceInfo remoteDevice = RemoteClient.getInstance().getDevice();
		if (remoteDevice == null) {// 当前没有map默认第一个
			RemoteClient.getInstance().setDevice(device);
			refreshCurrentDevice(false);
		} else if (remoteDevice.type != 1 && remoteDevice.address.equals(device.address)) {
			RemoteClient.getInstance().setDevice(device);
			refreshCurrentDevice(false);
		} else {
			SharedPreferences sharedPref = getSharedPreferences("preference", Context.MODE_PRIVATE);
			// The same "preference" file that refreshCurrentDevice writes "currentselecteddeviceip" to.
			String currentselecteddeviceip = sharedPref.getString("currentselecteddeviceip", "");
			if (!TextUtils.isEmpty(currentselecteddeviceip) && device.address != null
					&& device.address.toString().equalsIgnoreCase(currentselecteddeviceip)) {
				RemoteClient.getInstance().setDevice(device);
				refreshCurrentDevice(true);
			}
		}
        // Every arriving device is added to the stored list, whether or not it was adopted.
        DeviceListStore.getInstance(this).addDevice(device);
	}

	@com.squareup.otto.Subscribe
	public void onHeartBeat(HeartBeatData heartBeatData) {
		DeviceInfo currentDevice = RemoteClient.getInstance().getDevice();
		if (currentDevice != null) {
			// Only the version field of the current device is updated, and the heartbeat is
			// ignored when no device is chosen.
			currentDevice.version = heartBeatData.version;
		}
	}

	@com.squareup.otto.Subscribe
	public void onPushMessage(PushMessage.RedPointEvent messageEvent) {
		boolean enableRedpoint = messageEvent.showRedPoint;
		// Visibility changes are posted to the handler and not applied directly to the view here.
		handler.post(new DrawerStateRunnable(this, enableRedpoint));
	}

	// Shows or hides the drawer red point and stores the matching flag.
	void setRedPointVisible(boolean visible) {
		// The stored flag is the visibility, and onCreate feeds the stored value back as the next
		// event.
		if (menuRedPoint != null) {
			if (visible) {
				menuRedPoint.setVisibility(View.VISIBLE);
				getSharedPreferences("preference", Context.MODE_PRIVATE).edit()
						.putBoolean("main_opendrawer_redpoint", true).apply();
			} else {
				// INVISIBLE keeps the red point's layout space, so the menu icon does not shift.
				menuRedPoint.setVisibility(View.INVISIBLE);
				getSharedPreferences("preference", Context.MODE_PRIVATE).edit()
						.putBoolean("main_opendrawer_redpoint", false).apply();
			}
		}
	}

	@com.squareup.otto.Subscribe
	public void onInputMessage(IntCounter messageEvent) {
		DeviceInfo currentDevice = RemoteClient.getInstance().getDevice();

		// Ignored until a device with an address is chosen. Otherwise the default notification
		// sound plays and TvInputActivity opens with the event's value as "version".
		if (currentDevice != null && currentDevice.address != null) {
			MediaPlayer mp = new MediaPlayer();
			try {
				mp.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				mp.prepare();
				mp.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intentToTvInputAC = new Intent(this, TvInputActivity.class);
			intentToTvInputAC.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			int version = messageEvent.value;
			intentToTvInputAC.putExtra("version", version);
			startActivity(intentToTvInputAC);
			overridePendingTransition(R.anim.activity_from_down_to_up,
					R.anim.activity_disappear_anim);
		}

	}

	/**
	 * GONE removes both buttons from the top-bar layout, not just from view.
	 */
	public final void setMenuButtonsVisible(boolean menuVisible) {
		if (menuVisible) {
			this.menuModeSelectView.setVisibility(View.VISIBLE);
			this.menuQrScannerView.setVisibility(View.VISIBLE);
		} else {
			this.menuModeSelectView.setVisibility(View.GONE);
			this.menuQrScannerView.setVisibility(View.GONE);
		}
	}

    /**
     * Builds the popup if needed and stores the callback both on the popup and here, so
     * MenuAdapter can highlight the row whose title matches it.
     */
    public final void setPopupMenuCallback(DropdownMenuHelper.MenuPopupCallback callback) {
        DropdownMenuHelper popup = this.getPopupMenu();
        popup.callback = callback;
        this.menuPopupCallback = callback;
    }

    // ==================================> get device name from remote
    @Override
    public final void onText(String text) {
        if (titleView != null) {

            if (TextUtils.isEmpty(text)) {
                text = getString(R.string.device_name_empty);
            }

            titleView.setText(text);
            DeviceInfo info = RemoteClient.getInstance().getDevice();
            info.name = text;
            if (info.type != 1) {
                info.type = 1;
            }

            // Repeated names within 3000 ms collapse into one run of deviceNameTask.
            handler.removeCallbacks(deviceNameTask);
            handler.postDelayed(deviceNameTask, 3000);
            // The flag is cleared before the request is sent, so this first-connection report goes
            // out once per install even if the request fails.
            if (PrefUtil.getBoolean(this, "clientfirstconnected", true)) {
                PrefUtil.putBoolean(this, "clientfirstconnected", false);
                com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();

                // Product and model are sent only when the device has detail data. The client
                // version and channel are always sent.
                if (info != null && info.detail != null) {
                    params.put("product", info.detail.module);
                    params.put("model", info.detail.model);
                }
                if (info != null) {
                    params.put("sversion", info.version);
                }

                params.put("version", FileUtil.getVersionCode(this));
                params.put("channel", ChannelUtil.getChannel(this));
                HttpClient2.getInstance().request("http://dd.example/stats/server/?action=cfc",
                        params, NullResponseHandler.EMPTY);
            }
        }

    }

    @com.squareup.otto.Subscribe
    public void onOpenTaskResultArrived(PingRequest.PingResult result) {

        // Only failures are reported: a toast plus the "launch_fail" event.
        if (!result.success) {
            Toast.makeText(this, R.string.open_failure, Toast.LENGTH_SHORT)
                    .show();
            f.a(this, "launch_fail");
        }
    }

    @com.squareup.otto.Subscribe
    public void onUninstallResultArrived(UninstallTask.UninstallResult uninstallResult) {
        // FAILURE and UNKNOWN are only logged as "uninstall_fail", with no toast.
        switch (uninstallResult.result) {
            case FAILURE:
            case UNKNOWN:
                f.a(this, "uninstall_fail");
                break;
            case SUCCESS_NORMAL:
                Toast.makeText(this, R.string.toast_to_remote, Toast.LENGTH_SHORT).show();
                break;
            case SUCCESS_UNINSTALLED:
                Toast.makeText(this, R.string.toast_uninstall_success, Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    @com.squareup.otto.Subscribe
    public void onInstallTaskResultArrived(DownloadTask.DownloadResult downloadResult) {
        // Checks run in order and the first substring match wins. Empty content, or content
        // matching none of the three words, shows the failure toast.
        String status = downloadResult.content;
        if (TextUtils.isEmpty(status)) {
            Toast.makeText(this, R.string.toast_install_failure, Toast.LENGTH_SHORT).show();
            return;
        }
        if (status.contains("enqueued")) {
            Toast.makeText(this, R.string.toast_install_success, Toast.LENGTH_SHORT).show();
            return;
        }
        if (status.contains("inqueue")) {
            Toast.makeText(this, R.string.toast_install_inqueue, Toast.LENGTH_SHORT).show();
            return;
        }
        if (status.contains("installed")) {
            Toast.makeText(this, R.string.toast_install_installed, Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(this, R.string.toast_install_failure, Toast.LENGTH_SHORT).show();
    }

    @com.squareup.otto.Subscribe
    public void onChannelResultArrived(InstallCheckTask.InstallCheckResult installCheckResult) {
        // Only SUCCESS and UNKNOWN show a toast. Other results are ignored.
        switch (installCheckResult.result) {
            case SUCCESS:
                Toast.makeText(this, R.string.toast_open_channel_success, Toast.LENGTH_SHORT).show();
                break;
            case UNKNOWN:
                Toast.makeText(this, R.string.toast_open_channel_fail, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @com.squareup.otto.Subscribe
    public void onHttpActionResult(UrlRequest.UrlResult urlResult) {

        // The value is used as a string resource id, and 0 means there is no message.
        int msg = urlResult.value;

        if (msg != 0) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

	@Override
	public void onPageScrolled(int i, float v, int i1) {
	}

	@Override
	public void onPageSelected(int i) {
		updateFloatDpad(i);
	}

	@Override
	public void onPageScrollStateChanged(int i) {
	}

	@Override
	public void onDestroy() {
		NotifyHelper.getInstance(getApplicationContext()).stop();
		super.onDestroy();
	}

	/**
	 * Holds the activity weakly, so queued messages do not keep a finished activity alive.
	 */
	static final class MainHandler extends com.torvizo.wkremote.client.Util.WeakHandler<MainActivity2> {

		public MainHandler(MainActivity2 ref) {
			super(ref);
		}

		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			Activity activity = ref.get();
			// Messages that arrive after the activity has been collected are dropped.
			if (activity == null) {
				return;
			}
			switch (msg.what) {

				// Message 200 looks for watched episodes to sync. It is skipped while
				// VideoUpdateChecker.checking is set, so only one sync is in flight.
				case 200:
                    VideoUpdateChecker manager = VideoUpdateChecker.getInstance();
                    if (activity != null && !manager.checking) {
                        manager.activityRef = new WeakReference<>(activity);
                        manager.histories = VideoHistoryUtil.getRecentHistory(activity);
                        if (manager.histories != null && manager.histories.size() != 0) {
                            List<VideoHistoryModel> list = new ArrayList<>();
                            for (VideoHistoryModel model : manager.histories) {
                                // The scan stops at the first history missing episode or
                                // newEpisode, so later entries are not considered at all.
                                if (TextUtils.isEmpty(model.episode) || TextUtils.isEmpty(model.newEpisode)) {
                                    break;
                                }
                                // A history qualifies when the watched episode is the newest one,
                                // it is not already marked, and its red-point episode is empty or
                                // differs from newEpisode.
                                if (model.episode.equals(model.newEpisode) && !model.isRedPoint
                                        && (TextUtils.isEmpty(model.redPointEpisode)
                                        || !model.redPointEpisode.equals(model.newEpisode))) {
                                    list.add(model);
                                }
                            }
                            if (list.size() != 0) {
                                // checking is set before the request goes out and only when at
                                // least one history qualified, so an empty list starts no sync.
                                manager.checking = true;
                                DianboApi.getInstance(activity);
                                DianboApi.updateHistory(list, new VideoHistorySyncCallback(manager));
                            }
                        }
                    }

					break;
				default:
					break;
			}
		}
	}
}
