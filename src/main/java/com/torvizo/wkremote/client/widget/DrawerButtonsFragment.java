/*
 * Builds one page of the side drawer as a grid of up to eight menu buttons and runs each button's
 * action against the selected TV device. onCreateView copies the shared menu list, drops items
 * whose titles appear in a remote config list, and hands the page to DrawerAdapter. DrawerAdapter
 * maps grid cells to list indexes by page number and dispatches clicks by item id. Some actions
 * send requests directly, such as fast clean and the power-off check; others open dialogs or
 * activities whose callbacks call back into this fragment. A power-off check that is not decided
 * locally goes through DrawerHandler, which queries the device after a delay and reports the
 * result through PowerOffResponseHandler.
 */
package com.torvizo.wkremote.client.widget;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.BaseFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.torvizo.http.HttpClient2;
import com.torvizo.wkremote.client.Adb.miautoinstall.AutoInstallDialog;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.PrefUtil;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Control.GamePadModeActivity;
import com.torvizo.wkremote.client.appstore.AppUninstallActivity;
import com.torvizo.wkremote.client.api.RemoteConfig;
import com.torvizo.wkremote.client.api.VersionChecker;
import com.torvizo.wkremote.client.control.ControllerManager;
import com.torvizo.wkremote.client.control.PacketTransport;
import com.torvizo.wkremote.client.device.DeviceFragmentActivity;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.event.loader.UrlRequest;
import com.torvizo.wkremote.client.menu.MenuItems.MenuItem2;
import com.torvizo.wkremote.client.poweroff.DialogCallbacks;
import com.torvizo.wkremote.client.Util.ApiUrls;
import com.torvizo.wkremote.client.Util.ClickStats;
import com.torvizo.wkremote.client.Util.MenuPrefs;
import com.torvizo.wkremote.client.Util.WeakHandler;

import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

/**
 * 侧拉面板选项
 */
public final class DrawerButtonsFragment extends BaseFragment {

    /**
     * Message code for the delayed power-off query; the same code is used to cancel a pending
     * query.
     */
    private static final int HANDLER_ID_PACKAGE_HELPER = 0x8888;
    /**
     * Both fields are static, so every page shares the page count and the filtered list, and each
     * onCreateView overwrites both.
     */
    private static int totalFragments;
    private static List<MenuItem2> menuItems;
    SharedPreferences prefs;
    /**
     * True between onResume and onPause; refreshDrawerState does nothing while it is false.
     */
    private boolean resumed;
    private int position;
    private Toast toast;
    private PowerOffResponseHandler responseListener = null;
    DrawerHandler handler;
    /**
     * Time of the last fast-clean request sent, which sendFastClean uses for its ten-second gap.
     */
    private long lastFastCleanTime = 0;
    /**
     * checkPowerOffResult skips checks made within one second of this time.
     */
    long lastPowerOffCheckTime = 0;

    public static DrawerButtonsFragment newInstance(int fragmentPosition, int totalFragment) {
        DrawerButtonsFragment f = new DrawerButtonsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("fragmentPosition", fragmentPosition);
        bundle.putInt("totalFragment", totalFragment);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mode 0 is Context.MODE_PRIVATE. These preferences are passed, with key names, to
        // MenuPrefs for each item's red point.
        this.prefs = getActivity().getSharedPreferences("preference", 0);
        responseListener = new PowerOffResponseHandler();
        // Created here so the handler exists before any click can schedule a power-off query
        // through it; onDestroy clears it again.
        handler = new DrawerHandler(this);
    }

    @Override
    @SuppressLint("ShowToast")
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.position = bundle.getInt("fragmentPosition");
            // Every page writes the same static count, so the value from the last page created is
            // the one in effect.
            totalFragments = bundle.getInt("totalFragment");
        }
        // A single reusable toast lets showToast change only its text. The toast is null until
        // this line runs.
        toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
        // 复制一个menuItems
        menuItems = (List<MenuItem2>) com.torvizo.wkremote.client.menu.MenuItems.items.clone();
        // 根据后台配置的隐藏地址，执行清除按钮操作
        List<String> disabledButtons = RemoteConfig.getInstance().getBaseUrl();
        // A null config list leaves every menu item in place.
        if (disabledButtons != null) {
            // 遍历隐藏地址列表
            String disabledButton;
            int j;
            // Each disabled title removes every menu item with an equal title. A null entry, or a
            // title with no match, removes nothing.
            for (j = 0; j < disabledButtons.size(); j++) {
                disabledButton = disabledButtons.get(j);
                // 遍历menuItems
                for (Iterator<MenuItem2> iterator2 = menuItems.iterator(); iterator2.hasNext(); ) {
                    MenuItem2 menuItem = iterator2.next();
                    if (disabledButton != null && disabledButton.equals(menuItem.title)) {
                        // Removing through the iterator avoids a ConcurrentModificationException
                        // while the list is being walked.
                        iterator2.remove();
                    }
                }
            }
        }
        // The adapter reads position, menuItems and totalFragments each time the grid asks for
        // cells.
        DrawerButtonsFragment.DrawerAdapter adapter = new DrawerAdapter();
        GridView gridView = (GridView) inflater.inflate(R.layout.drawer_btn_gridview, container, false);
        gridView.setAdapter(adapter);
        return gridView;
    }

    /**
     * States are matched in the order they are added. The empty state set matches anything, so it
     * must stay last or it would hide the pressed and focused icons. The icon is drawn above the
     * button text.
     */
    private void setIconDrawables(int checkSrc, int normalSrc, Button button) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(checkSrc));
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, getResources().getDrawable(checkSrc));
        stateListDrawable.addState(new int[]{}, getResources().getDrawable(normalSrc));
        button.setCompoundDrawablesWithIntrinsicBounds(null, stateListDrawable, null, null);
    }

    private void refreshDrawerState() {
        // Acts only while resumed, and then calls ClickStats.init.
        if (!resumed)
            return;
        getActivity();
        getActivity().getSupportFragmentManager();
        ClickStats.init();
    }

    /**
     * 发送快速清理命令
     */
    void sendFastClean(boolean useCleanTool) {
        RemoteClient.getInstance();
        DeviceInfo deviceInfo = RemoteClient.getDevice();
        long currentTime = System.currentTimeMillis();
        // Allows one request per ten seconds. If a send happens at 0 ms, a click at 5000 ms shows
        // the no-need toast and a click at 10001 ms sends again. The initial value of 0 lets the
        // first click through.
        if (currentTime - lastFastCleanTime > 10000) {
            new UrlRequest(0, R.string.toast_fast_clean_failure).fetch(ApiUrls.getCleanUrlQihu(deviceInfo, useCleanTool));
            // The time is recorded only after a send, so refused clicks do not extend the wait.
            lastFastCleanTime = System.currentTimeMillis();
        } else {
            showToast(getString(R.string.txt_no_need_clean));
        }
    }

    void showToast(String message) {
        // Messages arriving before onCreateView are dropped; later ones replace the text of the
        // shared toast.
        if (toast != null) {
            toast.setText(message);
            toast.show();
        }
    }

    static void sendPowerKey() {
        // Sends the power key through whichever controller ControllerManager currently holds.
        ControllerManager.getInstance().handleKey(KeyEvent.KEYCODE_POWER);
    }

    void showChildLockDialog() {
        ChildLockDialog dialog = ChildLockDialog.newInstance();
        // The callback sends the timer picked in the dialog to the selected device.
        dialog.listener = new ChildLockCallback(this);
        dialog.show(getActivity().getSupportFragmentManager(), "childlock_dialog");
    }

    void installFileManager() {
        RemoteClient.getInstance();
        String url = ApiUrls.getIntentUrl(RemoteClient.getDevice());
        try {
            // Posts a fixed JSON body, naming a package and its launcher intent, to the device's
            // intent URL; FileManagerResponseHandler receives the result.
            HttpClient2.getInstance()
                    .post(getActivity(), url,
                    new StringEntity("{\n    \"p\": \"com.xiaobaifile.tv\",\n    \"n\": \"\u5c0f\u767d\u6587\u4ef6\u7ba1\u7406\u5668\",\n    \"u\": \"http://store.example/appstore/app.php?p=com.xiaobaifile.tv\",\n    \"is\": [\n        {\n            \"m\": 1,\n            \"i\": \"#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x1000c000;package=com.xiaobaifile.tv;component=com.xiaobaifile.tv/.view.StartupActivity;end\"\n        }\n    ]\n}",
                    "UTF-8"), "text/json;charset=utf-8", new FileManagerResponseHandler(this));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            // If this exception is thrown, nothing is posted and only the stack trace is printed.
            e.printStackTrace();
        }
    }

    /**
     * Devices on the fake power-off list are reported as turned off right away;
     * for the others the helper app is queried after a delay.
     */
    void checkPowerOffResult() {
        RemoteClient.getInstance();
        DeviceInfo deviceInfo = RemoteClient.getDevice();
        // Runs only when the device has an address and more than one second has passed since
        // lastPowerOffCheckTime. That field starts at 0, so the first call passes.
        if (deviceInfo != null && deviceInfo.address != null && System.currentTimeMillis() - lastPowerOffCheckTime > 1000L) {
            boolean fakeOff;
            if (deviceInfo != null && deviceInfo.detail != null && deviceInfo.detail.module != null) {
                String fakeOffList = ClickStats.getConfigString(getActivity(), "FAKE_OFF_DEVICE_LIST", "");
                // A non-empty config list decides by case-insensitive substring: with the list
                // "abc,xyz" and module "XYZ", the module matches. An empty list defers to
                // ClickStats.isSupportedModule. A device without module detail never takes this
                // path.
                fakeOff = !TextUtils.isEmpty(fakeOffList) ? fakeOffList.toLowerCase().contains(deviceInfo.detail.module.toLowerCase())
                        : ClickStats.isSupportedModule(deviceInfo);
            } else {
                fakeOff = false;
            }
            if (fakeOff) {
                Toast.makeText(getActivity(), getString(R.string.toast_power_off_success), Toast.LENGTH_SHORT).show();
            } else if (handler != null) {
                Message message = Message.obtain();
                message.what = HANDLER_ID_PACKAGE_HELPER;
                // Removing any pending query first means repeated calls restart the three-second
                // wait instead of queueing several queries.
                handler.removeMessages(HANDLER_ID_PACKAGE_HELPER);
                handler.sendMessageDelayed(message, 3000L);
            }
        } else {
            // Only a skipped call records the time that the gap test above compares against.
            lastPowerOffCheckTime = System.currentTimeMillis();
        }
    }

    /**
     * Handles the result of the delayed query sent by DrawerHandler. As an inner class it reaches
     * the fragment through getActivity, which may return null because the reply can arrive after
     * the fragment is detached.
     */
    public final class PowerOffResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

        /**
         * Powner close request success but not do.
         *
         * @param statusCode   http response status line
         * @param headers      http response headers
         * @param responseBody http response body (if any)
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // getString also needs an attached fragment, which this check ensures before the
            // power-off failure toast is shown.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), getString(R.string.toast_power_off_fail), Toast.LENGTH_SHORT).show();
            }
        }


        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // A failed or unanswered query is reported with the power-off success toast.
            if (getActivity() != null) {
                Toast.makeText(getActivity(),
                        getString(R.string.toast_power_off_success), Toast.LENGTH_SHORT).show();
            }
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Read by refreshDrawerState, which acts only while this flag is true.
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * Being a static nested class, queued messages reach the fragment only through ref and not
     * through an implicit outer reference.
     */
    private static final class DrawerHandler extends WeakHandler<DrawerButtonsFragment> {

        public DrawerHandler(DrawerButtonsFragment aty) {
            super(aty);
        }

        @Override
        public void handleMessage(Message msg) {
            DrawerButtonsFragment df = ref.get();
            String appUrl;
            RemoteClient.getInstance();
            DeviceInfo deviceInfo = RemoteClient.getDevice();
            // Returns early when ref yields no fragment, when onDestroy has cleared the handler,
            // when no device address is known, or when responseListener is null.
            if (df == null || deviceInfo == null || deviceInfo.address == null || df.handler == null
                    || df.responseListener == null) {
                return;
            }


            switch (msg.what) {
                case HANDLER_ID_PACKAGE_HELPER:
                    // The query opens a fixed package on the device through the URL built by
                    // ApiUrls.getOpenUrl.
                    appUrl = ApiUrls.getOpenUrl(deviceInfo, "com.torvizo.wkhelper");
                    // The reply goes to responseListener, whose success and failure branches show
                    // the power-off toasts.
                    HttpClient2.getInstance().get(appUrl, null, df.responseListener, true);
                    break;
            }
        }
    }

    final class DrawerAdapter extends BaseAdapter implements View.OnClickListener {
        final DrawerButtonsFragment fragment = DrawerButtonsFragment.this;

        @Override
        public int getCount() {
            // Each page holds eight items, and only the last page may hold fewer. With 19 items on
            // 3 pages, rem is 3, so pages 0 and 1 show 8 and page 2 shows 3. With 16 items, rem is
            // 0 and every page shows 8.
            int rem = DrawerButtonsFragment.menuItems.size() % 8;
            if (rem == 0 || position != (DrawerButtonsFragment.totalFragments - 1)) {
                return 8;
            } else {
                return rem;
            }
        }

        @Override
        public Object getItem(int i) {
            // Cells are built from menuItems inside getView, so no item object is returned here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint("NewApi")
        public View getView(int position, View convertView, ViewGroup parent) {
            // Turns the cell index into an index into menuItems; for example, cell 2 on page 1
            // becomes item 10.
            position += DrawerButtonsFragment.this.position * 8;
            DrawerButtonHolder holder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.item_drawer_button,
                        parent,
                        false
                );
                holder = new DrawerButtonHolder();
                holder.button = (Button) convertView.findViewById(R.id.btn_menu);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Removing the state list animator drops the default press elevation animation
                    // that buttons get from Lollipop onward.
                    holder.button.setStateListAnimator(null);
                }
                holder.redPoint = (ImageView) convertView.findViewById(R.id.img_redpoint);
                convertView.setTag(holder);
            } else {
                holder = (DrawerButtonHolder) convertView.getTag();
            }
            // The absolute index is stored on every bind because recycled views are reused for
            // other cells, and onClick reads it back from the button tag.
            holder.position = position;
            holder.button.setOnClickListener(this);
            holder.button.setTag(holder);


            // An id not listed below leaves a recycled button with whatever icon and text it had
            // before.
            switch (DrawerButtonsFragment.menuItems.get(position).id) {
                case 1:
                    setIconDrawables(R.drawable.ic_clean_checked, R.drawable.ic_clean, holder.button);
                    holder.button.setText(R.string.menu_fast_clean);
                    break;
                case 2:
                    setIconDrawables(R.drawable.ic_cleancache_check, R.drawable.ic_cleancache, holder.button);
                    holder.button.setText(R.string.clean_cache_title);
                    // The keys passed here are the same ones onClick passes to
                    // MenuPrefs.hideAndInit when the item is used.
                    MenuPrefs.showIfUnset(prefs, "icon_clean_cache_lock", holder.redPoint);
                    refreshDrawerState();
                    break;
                case 3:
                    setIconDrawables(R.drawable.ic_screenshot_click, R.drawable.ic_screenshot, holder.button);
                    holder.button.setText(R.string.screenshot_title);
                    MenuPrefs.showIfUnset(prefs, "screenshot_redpoint", holder.redPoint);
                    break;
                case 4:
                    setIconDrawables(R.drawable.ic_childlock_click, R.drawable.ic_childlock, holder.button);
                    holder.button.setText(R.string.child_lock_title);
                    MenuPrefs.showIfUnset(prefs, "icon_child_lock", holder.redPoint);
                    break;
                case 5:
                    setIconDrawables(R.drawable.ic_gamepad_mode_press, R.drawable.ic_gamepad_mode, holder.button);
                    holder.button.setText(R.string.txt_gamepad);
                    MenuPrefs.showIfUnset(prefs, "gamepad_mode", holder.redPoint);
                    break;
                case 9:
                    setIconDrawables(R.drawable.ic_app_uninstall_selected, R.drawable.ic_app_uninstall, holder.button);
                    holder.button.setText(R.string.ic_app_uninstall);
                    MenuPrefs.showIfUnset(prefs, "app_uninstall", holder.redPoint);
                    break;
                // Ids 7 and 8 pass no red-point key, so their red point is left as the layout or
                // the recycled view had it.
                case 8:
                    setIconDrawables(R.drawable.ic_touping_selected, R.drawable.ic_touping, holder.button);
                    holder.button.setText(R.string.ic_touping);
                    break;
                case 6:
                    setIconDrawables(R.drawable.ic_tv_filemanager_clicked, R.drawable.ic_tv_filemanager, holder.button);
                    holder.button.setText(getString(R.string.drawer_menu_file_manager));
                    MenuPrefs.showIfUnset(prefs, "tv_file_manager", holder.redPoint);
                    break;
                case 7:
                    setIconDrawables(R.drawable.ic_shutdown_checked, R.drawable.ic_shutdown, holder.button);
                    holder.button.setText(R.string.menu_power_off);
                    break;
                default:
                    break;
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            DrawerButtonHolder holder = (DrawerButtonHolder) v.getTag();
            // holder.position is already the absolute index set in getView.
            int itemId = menuItems.get(holder.position).id;
            // For ids 1 to 4, a device of type 5 with an address gets an install dialog instead,
            // and the normal action is skipped.
            if (1 == itemId || 4 == itemId
                    || 2 == itemId || 3 == itemId) {
                RemoteClient.getInstance();
                DeviceInfo deviceInfo = RemoteClient.getDevice();
                // Other device types, or type 5 without an address, fall through to the normal
                // switch below.
                if (deviceInfo != null && deviceInfo.type == 5 && deviceInfo.address != null) {
                    AutoInstallDialog dialog = new
                            AutoInstallDialog(getActivity(), deviceInfo.address.getHostAddress(),
                            5);
                    dialog.show(getActivity().getSupportFragmentManager(), "choice");
                    return;
                }
            }

            switch (itemId) {
                case 1:
                    com.umeng.a.f.a(getActivity(), "fast_clean");
                    RemoteClient.getInstance();
                    DeviceInfo deviceInfo = RemoteClient.getDevice();
                    if (deviceInfo != null) {
                        String onOff = ClickStats.getConfigString(getActivity(), "QIHU_CLEAN_TOOL_SWITCH",
                                "off");
                        String dialogMsg = ClickStats.getCleanDialogMessage(getActivity(), deviceInfo);
                        boolean cleanWithWukong = PrefUtil.getBoolean(getActivity(), "CLEAN_WITH_WUKONG", false);
                        // The alternate clean tool is used only when the config switch is exactly
                        // "on", the device version is at least 144 and the clean preference read
                        // above is false. Otherwise sendFastClean(false) runs.
                        if (onOff.equals("on")
                                && deviceInfo.version
                                >= 144
                                && !cleanWithWukong) {
                            boolean firstTimeToUse = PrefUtil.getBoolean(getActivity(), "IS_SPEEDBALL_FIRST_TIME_TO_USE", true);
                            // The install prompt appears only when SpeedBallController reports no
                            // safety app and the first-time flag is still true; otherwise the
                            // clean is sent with the tool.
                            if (!SpeedBallController.hasSafetyApp() && firstTimeToUse) {
                                ConfirmDialog dialog = ConfirmDialog.newInstance(getActivity().getString(R.string.qihu_clean_title),
                                        dialogMsg,
                                        getActivity().getString(R.string.qihu_clean_install), getActivity().getString(R.string.qihu_clean_cancel));
                                dialog.listener = new CleanDialogListener(DrawerButtonsFragment.this);
                                // Not cancelable, so the dialog can end only through its buttons
                                // and CleanDialogListener.
                                dialog.setCancelable(false);
                                dialog.show(getActivity().getSupportFragmentManager(), "qihutv_dialog");
                                com.umeng.a.f.a(getActivity(), "QIHU_CLEAN_DIALOG_SHOW");
                            } else {
                                sendFastClean(true);
                            }
                        } else {
                            sendFastClean(false);
                        }
                    }
                    // Runs even when no device was selected and nothing was sent.
                    refreshDrawerState();
                    break;
                case 2:
                    VersionChecker.getInstance().checkVersion(
                            getActivity(), 108,
                            getActivity().getSupportFragmentManager(),
                            getActivity().getString(R.string.cleancache_server_outdated_msg),
                            getActivity().getString(R.string.cleancache_upgrade_msg),
                            new CleanCacheCallback(this));
                    // The red point is cleared at click time, before checkVersion has any answer.
                    MenuPrefs.hideAndInit(prefs, "icon_clean_cache_lock", holder.redPoint);
                    com.umeng.a.f.a(getActivity(), "menu_clean_cache");
                    break;
                case 3:
                    // Unlike the other items, the red point is handed to OpenScreenshotCallback
                    // instead of being cleared here.
                    ImageView mRedPoint = holder.redPoint;
                    VersionChecker.getInstance().checkVersion(
                            getActivity(), 120,
                            getActivity().getSupportFragmentManager(),
                            R.string.screencap_server_outdate_message,
                            R.string.deviceinfo_upgrade_msg,
                            new OpenScreenshotCallback(this, mRedPoint));
                    com.umeng.a.f.a(getActivity(), "menu_screenshot");
                    refreshDrawerState();
                    break;
                case 4:
                    VersionChecker.getInstance().checkVersion(
                            getActivity(), 130,
                            getActivity().getSupportFragmentManager(),
                            R.string.childlock_server_outdated_msg,
                            R.string.childlock_upgrade_msg,
                            new RefreshMainCallback(this));
                    MenuPrefs.hideAndInit(prefs, "icon_child_lock", holder.redPoint);
                    com.umeng.a.f.a(getActivity(), "menu_child_lock");
                    refreshDrawerState();
                    break;

                case 5:
                    startActivity(new Intent(getActivity(), GamePadModeActivity.class).setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK));
                    MenuPrefs.hideAndInit(prefs, "gamepad_mode", holder.redPoint);
                    // The host activity must be MainActivity2, or this cast throws a
                    // ClassCastException.
                    MainActivity2 rootFragment = (MainActivity2) getActivity();
                    rootFragment.closeDrawer();

                    com.umeng.a.f.a(getActivity(), "gamepad_mode");
                    refreshDrawerState();
                    break;
                case 6:
                    VersionChecker.getInstance().checkVersion(
                            getActivity(), 146,
                            getActivity().getSupportFragmentManager(),
                            getActivity().getString(R.string.txt_using_file_manager_need_update_tips),
                            getActivity().getString(R.string.txt_server_updating),
                            new DeviceCheckCallback(this));
                    com.umeng.a.f.a(getActivity(), "menu_file_manager");
                    MenuPrefs.hideAndInit(prefs, "tv_file_manager", holder.redPoint);
                    break;
                case 7:
                    RemoteClient.getInstance();
                    DeviceInfo device = RemoteClient.getDevice();
                    ControllerManager controllerManager = ControllerManager.getInstance();
                    // Devices at version 126 or above that are controlled over PacketTransport get
                    // DialogCallbacks with PowerOffConfirmListener. All others get a plain confirm
                    // dialog with PowerOffDialogListener.
                    if (device != null && device.version >= 126 && controllerManager.controller instanceof PacketTransport) {
                        DialogCallbacks dialog = new DialogCallbacks();
                        dialog.confirmListener = new PowerOffConfirmListener(DrawerButtonsFragment.this);
                        dialog.show(getFragmentManager(), "power_off");
                    } else {
                        ConfirmDialog t2 = ConfirmDialog
                                .newInstance(DrawerButtonsFragment.this.getString(R.string.txt_notice), DrawerButtonsFragment.this.getString(R.string.txt_confirm_to_power_off_tv), DrawerButtonsFragment.this.getString(R.string.txt_power_off_yes), DrawerButtonsFragment.this.getString(R.string.txt_cancel_poweroff));
                        t2.listener = new PowerOffDialogListener(DrawerButtonsFragment.this);
                        t2.show(getFragmentManager(), "first_dialog");
                    }
                    com.umeng.a.f.a(getActivity(), "menu_poweroff");
                    refreshDrawerState();
                    break;
                case 8:
                    VersionChecker.getInstance().checkVersion(
                            getActivity(), 158,
                            getActivity().getSupportFragmentManager(),
                            R.string.pushscreen_server_outdate_message,
                            R.string.deviceinfo_upgrade_msg,
                            new OpenPushScreenCallback(this));
                    break;
                case 9:
                    RemoteClient.getInstance();
                    DeviceInfo deviceInfo2 = RemoteClient.getDevice();
                    // Without a device address, the device list opens instead and the uninstall
                    // red point stays visible.
                    if (deviceInfo2 == null || deviceInfo2.address == null) {
                        Intent intent3 = new Intent(getActivity(), DeviceFragmentActivity.class);
                        startActivity(intent3);
                        break;
                    }

                    Intent intent2 = new Intent(getActivity(), AppUninstallActivity.class);
                    startActivity(intent2);
                    MenuPrefs.hideAndInit(prefs, "app_uninstall", holder.redPoint);
                    com.umeng.a.f.a(getActivity(), "drawer_uninstall_app");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Per-cell view cache stored both as the row's tag and as the button's tag, so onClick can
     * find the index from the clicked view.
     */
    private static final class DrawerButtonHolder {
        Button button;
        ImageView redPoint;
        int position;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Cancels any queued power-off query. The null handler also makes handleMessage return
            // early if it still runs.
            handler.removeMessages(HANDLER_ID_PACKAGE_HELPER);
            handler = null;
        }
    }
}
