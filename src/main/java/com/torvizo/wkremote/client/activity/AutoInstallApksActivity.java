/*
 * Shows a remote device's memory and cache usage and its network speed, and lists recommended apps
 * that are not yet installed on that device so the user can clean memory or cache and push
 * installs. onResume registers for bus events, asks for the installed app list, and starts
 * DeviceInfoTask, AppListTask and NetSpeedTask. The installed list arrives as a bus event and the
 * recommended list arrives from an HTTP JSON task; whichever comes second triggers the merge by
 * package name into uninstalledApps, which backs the adapter. Progress bars are animated by
 * ProgressHandler messages that step shared counters every 100 ms. onPause unregisters from the
 * bus, drops pending messages and cancels running tasks.
 */
package com.torvizo.wkremote.client.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.squareup.otto.Subscribe;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.ApiUrls;
import com.torvizo.wkremote.client.Util.HttpUtils;
import com.torvizo.wkremote.client.Util.WeakHandler;
import com.torvizo.wkremote.client.launcher.AppLauncherFragment;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.event.AppListRepository;
import com.torvizo.wkremote.client.event.EventBusHolder;
import com.torvizo.wkremote.client.event.loader.AppListLoader;
import com.torvizo.wkremote.client.event.type.IntPair;
import com.torvizo.wkremote.client.event.type.IntRange;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoInstallApksActivity extends BaseActivity2 implements View.OnClickListener {
    AppListTask appListTask;
    DisplayImageOptions imageOptions;
    private ListView appListView;
    private LinearLayout emptyListLayout;
    private TextView emptyText;
    private Toast toast;
    /**
     * Time of the last fast clean that was sent, in epoch milliseconds; onClick uses it to refuse
     * a new fast clean within 10 seconds.
     */
    private long lastFastCleanTime = 0L;

    /**
     * Filled only by onAppListArrived; its package names decide which recommended apps count as
     * uninstalled.
     */
    private List<AppLauncherFragment.AppInfo> installedApps = new ArrayList<>();
    /**
     * Replaced by AppListTask.onPostExecute and may become null when the response body is empty;
     * readers check for null before using it.
     */
    private List<AppInfo> recommendedApps = new ArrayList<>();
    /**
     * Backing list of AppListAdapter; computeUninstalledApps appends to it, so callers clear it
     * first to avoid duplicate rows.
     */
    private List<AppInfo> uninstalledApps = new ArrayList<>();

    private AppListAdapter adapter;
    private DeviceInfoTask deviceInfoTask;
    private NetSpeedTask netSpeedTask;

    /**
     * ProgressHandler created in onCreate; every progress animation reschedules itself through it,
     * and onPause clears its whole queue.
     */
    Handler handler;
    /**
     * Byte counts reported by DeviceInfoTask; they stay 0 until a valid response arrives, and a
     * zero total makes the handler skip the animation and the percent report.
     */
    private long totalCache;
    private long totalMemory;
    private long usedCache;
    private long usedMemory;

    /**
     * Current step of the memory and cache animations; the handler compares them with the target
     * percentage, and the tasks and clean events reset them to 0 to restart from empty.
     */
    int memoryProgressValue;
    int cacheProgressValue;

    /**
     * Current step of the install and net speed animations, counted up to 100.
     */
    int installProgressValue;
    int netSpeedProgressValue;

    private TextView cleanCacheButton;
    ProgressBar cacheProgress;
    private TextView cacheAvailText;
    private TextView cacheUsedText;
    private TextView netSpeedButton;
    private TextView netSpeedText;
    private TextView fastCleanButton;
    ProgressBar memoryProgress;
    private TextView installButton;
    ProgressBar installProgress;
    ProgressBar netSpeedProgress;
    private TextView memoryAvailText;
    private TextView memoryUsedText;
    private TextView recmdToast;


    /**
     * Builds the image options, binds every view and click listener, and creates the
     * ProgressHandler and the adapter; the adapter is attached to the list only once uninstalled
     * apps are known.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_install_apks);
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.displayer(new SimpleBitmapDisplayer());
        builder.resetViewBeforeLoading(true);
        imageOptions = builder.build();

        // A single Toast is reused by showToast, so a new message replaces the shown text instead
        // of queueing another toast.
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        emptyListLayout = (LinearLayout) findViewById(R.id.pb_device_info_empty_list);

        installProgress = (ProgressBar) findViewById(R.id.deviceinfo_progressbar_counter);
        installProgress.setMax(100);
        netSpeedProgress = (ProgressBar) findViewById(R.id.deviceinfo_progressbar_net_speed);
        netSpeedProgress.setMax(100);
        cacheProgress = (ProgressBar) findViewById(R.id.deviceinfo_progressbar_clean_cache);
        cacheProgress.setMax(100);
        memoryProgress = (ProgressBar) findViewById(R.id.deviceinfo_progressbar_fast_clean);
        memoryProgress.setMax(100);

        netSpeedButton = (TextView) findViewById(R.id.tv_deviceinfo_net_speed);
        netSpeedText = (TextView) findViewById(R.id.tv_net_speed);
        netSpeedButton.setOnClickListener(this);
        cleanCacheButton = (TextView) findViewById(R.id.tv_deviceinfo_clean_memorycache);
        cleanCacheButton.setOnClickListener(this);
        fastCleanButton = (TextView) findViewById(R.id.tv_deviceinfo_fast_clean);
        fastCleanButton.setOnClickListener(this);
        installButton = (TextView) findViewById(R.id.tv_start_install_apks);
        installButton.setOnClickListener(this);
        recmdToast = (TextView) findViewById(R.id.tv_recmd_toast);
        memoryAvailText = (TextView) findViewById(R.id.tv_memory_size_avai);
        cacheAvailText = (TextView) findViewById(R.id.tv_cache_size_avai);
        memoryUsedText = (TextView) findViewById(R.id.tv_memory_size_used);
        cacheUsedText = (TextView) findViewById(R.id.tv_cache_size_used);
        appListView = (ListView) findViewById(R.id.lv_auto_installed_apks_list);
        emptyText = (TextView) findViewById(R.id.tv_device_inof_empty_view);
        // Must exist before onResume, because the tasks started there post animation messages to
        // it.
        handler = new ProgressHandler(this);
        DeviceInfo device = RemoteClient.getInstance().getDevice();
        if (device != null) {
            setTitle(device.name);
        }

        // Kept as a field so both merge paths can reattach it and call notifyDataSetChanged.
        adapter = new AppListAdapter();
    }

    private void startNetSpeedTest() {
        netSpeedTask = new NetSpeedTask();
        netSpeedTask.execute();
    }

    /**
     * Parses a byte count (surrounding whitespace allowed) and scales it by powers of 1024 with
     * one decimal. For example "1536000" is at least 1048576, so 1536000 / 1048576 = 1.46 gives
     * "1.5M", while anything below 1024 returns the fixed "1k". Text that is not a number throws
     * NumberFormatException.
     */
    public static String formatSize(String s) {
        long c = Long.valueOf(s.trim());
        DecimalFormat df = new DecimalFormat("#.0");
        String format;
        if (c < 1024) {
            format = "1k";
        } else if (c < 1048576) {
            format = df.format(c / 1024D) + "K";
        } else if (c < 1073741824) {
            format = df.format(c / 1048576D) + "M";
        } else {
            format = df.format(c / 1073741824D) + "G";
        }
        return format;
    }

    /**
     * Collects the installed package names, then appends each recommended app whose package is not
     * among them, keeping the recommended order. For example, installed {a, b} and recommended {b,
     * c, d} give c and d. The list is not cleared here.
     */
    private void computeUninstalledApps() {
        List<String> packageList = new ArrayList<>();
        for (AppLauncherFragment.AppInfo item : installedApps) {
            packageList.add(item.packageName);
        }
        for (AppInfo item : recommendedApps) {
            if (!packageList.contains(item.packageName)) {
                uninstalledApps.add(item);
            }
        }
    }

    /**
     * Bus handler for the installed-app list. It rebuilds the rows only when both lists are
     * non-empty, so it shows data when the recommended list came first and otherwise waits for
     * AppListTask to do the merge.
     */
    @Subscribe
    public void onAppListArrived(AppListLoader.AppListResult event) {
        installedApps = event.apps;
        if (null != installedApps && installedApps.size() > 0 && recommendedApps != null && recommendedApps.size() > 0){
            uninstalledApps.clear();
            computeUninstalledApps();
            // With no rows left, the empty text and the all-installed message are shown and the
            // install button gets the empty-state background instead.
            if (uninstalledApps.size() > 0){
                emptyListLayout.setVisibility(View.INVISIBLE);
                appListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            else {
                emptyListLayout.setVisibility(View.INVISIBLE);

                emptyText.setVisibility(View.VISIBLE);
                recmdToast.setText(getString(R.string.txt_all_hot_apps_are_installed));
                installButton.setBackgroundResource(R.drawable.device_info_install_empty_selector);
            }

        }
    }

    /**
     * Treats totalMemory - event.max as the available memory, updates the labels and restarts the
     * memory animation from 0. For example, totalMemory 2048 and max 512 give 1536, a target of
     * 1536 * 100 / 2048 = 75 percent, reached in 75 steps of 100 ms.
     */
    @Subscribe
    public void onMemoryCleanEventArrived(IntRange event) {
        memoryUsedText.setText(getString(R.string.txt_device_info_set_fastclean_avaivaue, String.valueOf(totalMemory - event.max)));
        memoryAvailText.setText(getString(R.string.txt_device_info_set_fastclean_totalvalue, event.max));
        memoryProgressValue = 0;
        Message msg = new Message();
        Bundle bundle = new Bundle();
        // memory progress bar grow
        msg.what = 275;
        bundle.putLong("availablememory", totalMemory - event.max);
        bundle.putLong("totalmemory", totalMemory);
        msg.setData(bundle);
        handler.sendMessageDelayed(msg, 100);
        // The zero check avoids dividing by zero before DeviceInfoTask has filled totalMemory.
        if (0L != totalMemory) {
            com.umeng.a.f.a(this, "FAST_CLEAN_PERCENT", String.format("%s", (totalMemory - event.max) * 100 / totalMemory));
        }
    }

    /**
     * After a cache clean, the label is built from totalCache - usedCache - event.second, and the
     * progress target from totalCache - usedCache - event.first. For example, total 1000, used 400
     * and first 100 give 500, which is a 50 percent target.
     */
    @Subscribe
    public void onCacheFileCleanEventArrived(IntPair event) {
        cacheUsedText.setText(getString(R.string.txt_device_info_set_cleancache_avaivaue,
                String.valueOf(totalCache - usedCache - event.first)));
        String avaiValue = String.valueOf(totalCache - usedCache - event.second);
        // This second setText replaces the label set just above, so only the formatted value stays
        // on screen.
        cacheUsedText.setText(getString(R.string.txt_device_info_set_cleancache_avaivaue, formatSize(avaiValue)));
        String cacheValue = String.valueOf(usedCache + event.first);

        cacheAvailText.setText(getString(R.string.txt_device_info_set_cleancache_totalvalue, formatSize(cacheValue)));
        cacheProgressValue = 0;
        Message msg = new Message();
        Bundle bundle = new Bundle();
        // cache progress bar grow
        msg.what = 276;
        bundle.putLong("availablecache", totalCache - usedCache - event.first);
        bundle.putLong("totalcache", totalCache);
        msg.setData(bundle);
        handler.sendMessageDelayed(msg, 100);
        // Skipped while totalCache is still 0, to avoid a division by zero.
        if (0L != totalCache) {
            com.umeng.a.f.a(this, "CLEAN_CACHE_PERCENT", String.format("%s", (totalCache - usedCache - event.first) * 100 / totalCache));
        }
    }

    private void showToast(String msg) {
        if (toast != null) {
            toast.setText(msg);
            toast.show();
        }
    }

    /**
     * Dispatches the four buttons by view id. The device is read once for the clean actions, and
     * nothing is sent while no device is connected.
     */
    @Override
    public void onClick(View v) {
        DeviceInfo device = RemoteClient.getInstance().getDevice();
        switch(v.getId()){
            case R.id.tv_deviceinfo_net_speed:
                // Starts a new speed test only when none is running, but the testing toast is
                // shown on every tap.
                if (netSpeedTask == null || netSpeedTask.getStatus() != AsyncTask.Status.RUNNING){
                    startNetSpeedTest();
                }
                showToast(getString(R.string.txt_device_info_testing));
                break;
            case R.id.tv_deviceinfo_clean_memorycache:
                if (device != null){
                    // Cache clean has no throttle, so each tap sends a new request.
                    new CleanTask(R.string.clean_cache_msg_success, R.string.clean_cache_msg_faild).execute(ApiUrls.getCleanCacheUrl(device));
                }
                break;
            case R.id.tv_deviceinfo_fast_clean:
                if (device != null) {
                    // Refuses a fast clean sent within 10 000 ms of the previous one. The
                    // timestamp is taken after the task starts, so a failed request still blocks
                    // another try for 10 seconds.
                    if (System.currentTimeMillis() - lastFastCleanTime <= 10000L) {
                        showToast(getString(R.string.txt_no_need_clean));
                    } else {
                        new CleanTask(R.string.toast_fast_clean_success,
                                R.string.toast_fast_clean_failure).execute(ApiUrls.getCleanUrl(device));
                        lastFastCleanTime = System.currentTimeMillis();
                        return;
                    }
                }
                break;
            case R.id.tv_start_install_apks:
                if (adapter != null){
                    // install progress bar grow
                    handler.sendEmptyMessageDelayed(273, 100);
                    installButton.setText(getString(R.string.txt_device_info_installing));
                    recmdToast.setText(getString(R.string.device_info_install_toast));
                    // Copies only the checked rows, carrying name, package and download URL; the
                    // copies have selected set to false and no icon or info, which the install
                    // task does not need.
                    List<AppInfo>selectedApps = new ArrayList<>();
                    for(AppInfo item : uninstalledApps){
                        String downloadUrl = item.downloadUrl;
                        String packageName = item.packageName;
                        if (item.selected){
                            AppInfo appInfo = new AppInfo();
                            appInfo.downloadUrl = downloadUrl;
                            appInfo.packageName = packageName;
                            appInfo.name = item.name;
                            selectedApps.add(appInfo);
                        }
                    }
                    new InstallApksTask(selectedApps).execute();
                }
                break;
        }
    }

    /**
     * Registers on the bus before requesting the app list, so the result event is not missed. The
     * device-info and speed tasks start only if they are not already running, while the
     * recommended-list task is always started again.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventBusHolder.getBus().register(this);

        AppListRepository.getInstance().loadAppList(false);

        RemoteClient rc = RemoteClient.getInstance();
        DeviceInfo device = rc.getDevice();
        if (deviceInfoTask == null || deviceInfoTask.getStatus() != AsyncTask.Status.RUNNING){
            deviceInfoTask = new DeviceInfoTask(this.getString(R.string.txt_device_info_checking_successfully),
                    this.getString(R.string.txt_device_info_checking_failure));
            deviceInfoTask.execute(ApiUrls.getConfigUrl(device));
        }
        appListTask = new AppListTask();
        appListTask.execute("http://tvremote.example/remote/autoinstalledapp");
        if (netSpeedTask == null || netSpeedTask.getStatus() != AsyncTask.Status.RUNNING){
            startNetSpeedTest();
        }
    }

    /**
     * Each task field checked here is assigned in onResume, which always runs before onPause.
     * Clearing the handler's queue stops every progress animation in the middle, and the cancelled
     * tasks get no onPostExecute.
     */
    @Override
    public void onPause() {
        EventBusHolder.getBus().unregister(this);
        super.onPause();
        handler.removeCallbacksAndMessages(null);
        if (deviceInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
            deviceInfoTask.cancel(true);
        }
        if (appListTask.getStatus() == AsyncTask.Status.RUNNING) {
            appListTask.cancel(true);
        }
        if (netSpeedTask.getStatus() == AsyncTask.Status.RUNNING) {
            netSpeedTask.cancel(true);
        }
    }

    /**
     * Shows uninstalledApps as rows of icon, name, info and checkbox; ticking a checkbox writes
     * straight into that app's selected flag, which the install click reads.
     */
    private final class AppListAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
        private AppListAdapter() {

        }

        @Override
        public final int getCount() {
            return uninstalledApps.size();
        }

        @Override
        public final Object getItem(int position) {
            return uninstalledApps.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the row view and its ViewHolder when possible. Icons load through the shared
         * ImageLoader, and this call does not pass imageOptions.
         */
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.item_device_auto_install, parent, false);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.auto_app_icon);
                holder.nameText = (TextView) convertView.findViewById(R.id.auto_app_name);
                holder.infoText = (TextView) convertView.findViewById(R.id.auto_app_info);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.auto_app_checkbox);
                convertView.setTag(holder);
            }
            else {
                holder = ((ViewHolder)convertView.getTag());
            }
            String iconUrl = uninstalledApps.get(position).iconUrl;
            ImageLoader.getInstance().displayImage(iconUrl, holder.icon);
            holder.nameText.setText(uninstalledApps.get(position).name);
            holder.infoText.setText(uninstalledApps.get(position).info);
            holder.position = position;
            // The listener is removed before setChecked so that setting the state on a recycled
            // checkbox does not write into the selected flag of the row it showed before.
            holder.checkBox.setOnCheckedChangeListener(null);
            // The holder is the checkbox tag, and its position is updated on every bind, so
            // onCheckedChanged always finds the row the checkbox currently shows.
            holder.checkBox.setTag(holder);
            holder.checkBox.setChecked(uninstalledApps.get(position).selected);
            holder.checkBox.setOnCheckedChangeListener(this);
            return convertView;
        }

        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ViewHolder holder = ((ViewHolder)buttonView.getTag());
            uninstalledApps.get(holder.position).selected = isChecked;
        }

        private final class ViewHolder {
            TextView infoText;
            TextView nameText;
            ImageView icon;
            CheckBox checkBox;
            int position;
            private ViewHolder() {

            }
        }
    }

    /**
     * One recommended app. The five-argument constructor marks it selected, so every recommended
     * app starts ticked; the empty constructor leaves selected false.
     */
    public final static class AppInfo {
        String name;
        String packageName;
        String iconUrl;
        String downloadUrl;
        String info;
        boolean selected;

        public AppInfo(){

        }

        public AppInfo(String name, String pkg, String picUrl, String url, String info){
            this.name = name;
            this.packageName = pkg;
            this.iconUrl = picUrl;
            this.downloadUrl = url;
            this.info = info;
            selected = true;
        }
    }

    /**
     * Downloads the recommended-app JSON array from the first URL argument and, on the UI thread,
     * merges it with the installed list.
     */
    public final class AppListTask extends AsyncTask<String, Void, List<AppInfo>> {

        /**
         * Returns null on an empty response and an empty list when the body is not a JSON array.
         * Each element needs string fields name, pkg, pic, url and info; an element missing any of
         * them is skipped while the rest are kept.
         */
        private List<AppInfo> parseApps(String... url) {
            String json = HttpUtils.httpGet(url[0]);
            List<AppInfo> appList;
            if (TextUtils.isEmpty(json)) {
                appList = null;
            } else {
                appList = new ArrayList<>();
                JSONArray array;
                try {
                    array = new JSONArray(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    array = null;
                }
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject obj = array.getJSONObject(i);
                            appList.add(new AppInfo(obj.getString("name"), obj.getString("pkg"), obj.getString("pic"), obj.getString("url"), obj.getString("info")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return appList;
        }

        @Override
        protected final List<AppInfo> doInBackground(String... url) {
            return parseApps(url);
        }

        @Override
        protected final void onPostExecute(List<AppInfo> appInfos) {
            super.onPostExecute(appInfos);
            recommendedApps = appInfos;
            // Mirrors onAppListArrived: whichever of the two lists arrives second performs the
            // merge, and nothing changes on screen while either list is null or empty.
            if (null != installedApps && null != appInfos && installedApps.size() > 0 && appInfos.size() > 0){
                uninstalledApps.clear();
                computeUninstalledApps();
                if (uninstalledApps.size() > 0) {
                    emptyListLayout.setVisibility(View.INVISIBLE);
                    appListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
                else {

                    emptyText.setVisibility(View.VISIBLE);
                    emptyListLayout.setVisibility(View.INVISIBLE);
                    recmdToast.setText(getString(R.string.txt_all_hot_apps_are_installed));
                    installButton.setBackgroundResource(R.drawable.device_info_install_empty_selector);
                }
            }
        }
    }

    /**
     * Asks the remote device to install each selected app, one HTTP request after another on the
     * worker thread, and counts the requests it accepted.
     */
    public final class InstallApksTask extends AsyncTask<Void, Void, Integer> {

        List<AppInfo> apps;

        @Override
        protected final Integer doInBackground(Void... params) {
            int successInstallCount = 0;
            String result;
            for (AppInfo app : apps){
                result = HttpUtils.httpGet(ApiUrls.getInstallUrl(RemoteClient.getInstance().getDevice(), app.downloadUrl, app.packageName, app.name, "0"));
                // A response that contains "enqueued" counts as accepted; a null or other response
                // is not counted and does not stop the loop.
                if (result != null && result.contains("enqueued")){
                    successInstallCount += 1;
                }
            }
            return successInstallCount;
        }

        @Override
        protected final void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // The button text and hint are set back only when at least one app was queued; with
            // zero, the installing text stays.
            if (integer > 0) {
                Toast.makeText(AutoInstallApksActivity.this, AutoInstallApksActivity.this.getString(R.string.txt_device_info_push_toast, integer), Toast.LENGTH_SHORT).show();
                installButton.setText(AutoInstallApksActivity.this.getString(R.string.txt_device_info_install_by_click));
                recmdToast.setText(AutoInstallApksActivity.this.getString(R.string.txt_device_info_recmd_install_app));
            }
        }

        public InstallApksTask(List<AppInfo> apps){
            this.apps = apps;
        }

    }

    /**
     * Fetches the device's usage line, parses it into the four memory and cache fields, updates
     * the labels, and starts both bar animations.
     */
    private final class DeviceInfoTask extends AsyncTask<String, String, String> {

        private String failureMessage;

        private String successMessage;

        DeviceInfoTask(String successMessage, String failureMessage) {
            this.successMessage = successMessage;
            this.failureMessage = failureMessage;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // Resets both counters so the animations started in onPostExecute grow from empty.
            memoryProgressValue = 0;
            cacheProgressValue = 0;
        }

        @Override
        protected final String doInBackground(String... params) {
            return HttpUtils.httpGet(params[0]);
        }

        @Override
        protected final void onPostExecute(String result) {
            // Expects "usedMem,totalMem,usedCache,totalCache", and extra fields are ignored. A
            // result with no comma changes nothing and shows no toast; only a comma-separated
            // result with fewer than four fields shows the failure message.
            if (result != null && result.contains(",")) {
                String[] numbers = result.split(",");
                if (numbers.length >= 4) {
                    memoryAvailText.setVisibility(View.VISIBLE);
                    memoryUsedText.setVisibility(View.VISIBLE);
                    cacheUsedText.setVisibility(View.VISIBLE);
                    cacheAvailText.setVisibility(View.VISIBLE);
                    String usedMem = numbers[0].trim();
                    String totalMem = numbers[1].trim();
                    String usedCache = numbers[2].trim();
                    String totalCache = numbers[3].trim();
                    // The values are assigned in order, so if one fails to parse, the ones before
                    // it keep their new values and the rest keep their old ones.
                    try {
                        AutoInstallApksActivity.this.usedMemory = Long.valueOf(usedMem);
                        AutoInstallApksActivity.this.totalMemory = Long.valueOf(totalMem);
                        AutoInstallApksActivity.this.usedCache = Long.valueOf(usedCache);
                        AutoInstallApksActivity.this.totalCache = Long.valueOf(totalCache);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // For example, "512,2048,100,1000" gives available memory 1536 and available
                    // cache 900, so the memory bar targets 75 and the cache bar targets 90.
                    Long availmem = AutoInstallApksActivity.this.totalMemory - AutoInstallApksActivity.this.usedMemory;
                    String availCache = String.valueOf(AutoInstallApksActivity.this.totalCache - AutoInstallApksActivity.this.usedCache);
                    memoryAvailText.setText(AutoInstallApksActivity.this.getString(R.string.txt_device_info_set_fastclean_totalvalue, usedMem));
                    memoryUsedText.setText(AutoInstallApksActivity.this.getString(R.string.txt_device_info_set_fastclean_avaivaue, availmem));
                    // Inside this block, usedCache is the local String, which hides the field of
                    // the same name, so the raw text from the response is formatted here.
                    cacheAvailText.setText(AutoInstallApksActivity.this.getString(R.string.txt_device_info_set_cleancache_totalvalue, AutoInstallApksActivity.formatSize(usedCache)));
                    cacheUsedText.setText(AutoInstallApksActivity.this.getString(R.string.txt_device_info_set_cleancache_avaivaue, AutoInstallApksActivity.formatSize(availCache)));
                    showToast(successMessage);
                    //memory progressbar grow
                    Message msgMem = new Message();
                    Bundle memBundle = new Bundle();
                    msgMem.what = 275;
                    memBundle.putLong("availablememory", totalMemory - usedMemory);
                    memBundle.putLong("totalmemory", totalMemory);
                    msgMem.setData(memBundle);
                    handler.sendMessageDelayed(msgMem, 100);
                    //cache progressbar grow
                    Message msgCache = new Message();
                    Bundle cacheBundle = new Bundle();
                    msgCache.what = 276;
                    cacheBundle.putLong("availablecache", AutoInstallApksActivity.this.totalCache - AutoInstallApksActivity.this.usedCache);
                    cacheBundle.putLong("totalcache", AutoInstallApksActivity.this.totalCache);
                    msgCache.setData(cacheBundle);
                    handler.sendMessageDelayed(msgCache, 100);
                } else {
                    showToast(failureMessage);
                }
            }
        }
    }

    /**
     * Clears the speed label and starts a fixed 0-to-100 animation, then shows the measured result
     * with a "KB/S" suffix. The animation does not depend on how long the measurement takes.
     */
    private final class NetSpeedTask extends AsyncTask<Void, Void, String> {

        private NetSpeedTask() {

        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            netSpeedText.setText("");
            netSpeedProgressValue = 0;
            // net speed progress bar grow
            handler.sendEmptyMessageDelayed(274, 100);
        }

        @Override
        protected final String doInBackground(Void... params) {
            return HttpUtils.measureSpeed();
        }

        @Override
        protected final void onPostExecute(String result) {
            netSpeedText.setText(result + "KB/S");
        }
    }

    /**
     * Runs the bar animations on the UI thread. Each message moves one counter up by 1, draws it,
     * and posts the next step 100 ms later until it reaches its target. The activity is held
     * through ref, so messages that arrive after it is gone are dropped.
     */
    static final class ProgressHandler extends WeakHandler<AutoInstallApksActivity> {


        public ProgressHandler(AutoInstallApksActivity obj) {
            super(obj);
        }

        @Override
        public final void handleMessage(Message msg) {
            AutoInstallApksActivity activity = ref.get();
            if (activity != null) {
                switch (msg.what) {
                    case 273: // install progress bar grow
                        // The install and net speed bars always target 100, so a full run takes
                        // 100 steps, about 10 seconds.
                        if (activity.installProgressValue < 100) {
                            activity.installProgressValue += 1;
                            activity.installProgress.setProgress(activity.installProgressValue);
                            activity.handler.sendEmptyMessageDelayed(273, 100);
                        }
                        return;
                    case 275: // memory progress bar grow
                        long availablememory = msg.getData().getLong("availablememory");
                        long totalmemory = msg.getData().getLong("totalmemory");
                        // A zero total stops the chain before the division. Otherwise the target
                        // is truncated integer percent; for example 1536 of 2048 gives 75.
                        if (0L == totalmemory) {
                            return;
                        } else if (activity.memoryProgressValue < availablememory * 100 / totalmemory) {
                            activity.memoryProgressValue += 1;
                            // A new Message carrying the same bundle is built for each step,
                            // because the one being handled cannot be posted again from inside its
                            // own handler.
                            Message message = new Message();
                            Bundle memoryBundle = new Bundle();
                            message.what = 275;
                            memoryBundle.putLong("availablememory", availablememory);
                            memoryBundle.putLong("totalmemory", totalmemory);
                            message.setData(memoryBundle);
                            activity.memoryProgress.setProgress(activity.memoryProgressValue);
                            activity.handler.sendMessageDelayed(message, 100);
                        }
                        return;
                    case 276: // cache progress bar grow
                        long availablecache = msg.getData().getLong("availablecache");
                        long totalcache = msg.getData().getLong("totalcache");
                        if (0L == totalcache) {
                            return;
                        } else if (activity.cacheProgressValue < availablecache * 100 / totalcache) {
                            activity.cacheProgressValue += 1;
                            Message message = new Message();
                            Bundle cacheBundle = new Bundle();
                            message.what = 276;
                            cacheBundle.putLong("availablecache", availablecache);
                            cacheBundle.putLong("totalcache", totalcache);
                            message.setData(cacheBundle);
                            activity.cacheProgress.setProgress(activity.cacheProgressValue);
                            activity.handler.sendMessageDelayed(message, 100);
                        }
                        return;
                    case 274: // net speed progress bar grow
                        if (activity.netSpeedProgressValue < 100) {
                            activity.netSpeedProgressValue += 1;
                            activity.netSpeedProgress.setProgress(activity.netSpeedProgressValue);
                            activity.handler.sendEmptyMessageDelayed(274, 100);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Sends one clean request and reports the result with the success or failure string resource
     * passed in.
     */
    private final class CleanTask extends AsyncTask<String, String, Boolean> {
        private int successResId;
        private int failureResId;

        CleanTask(int cleanmsgsuccess, int cleanmsgfaild) {
            this.successResId = cleanmsgsuccess;
            this.failureResId = cleanmsgfaild;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // Resets the memory and cache counters so the next animation, started by the bus event
            // that follows a clean, grows from 0 again.
            memoryProgressValue = 0;
            cacheProgressValue = 0;
        }

        @Override
        protected final Boolean doInBackground(String... params) {
            String result = HttpUtils.httpGet(params[0]);
            // Any non-null response body counts as success; its content is not inspected.
            return result != null;
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            if (result) {
                showToast(getString(successResId));
            } else {
                showToast(getString(failureResId));
            }

        }
    }
}
