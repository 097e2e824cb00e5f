/*
 * Lists the apps installed on the current TV and starts their removal. Each onResume registers on
 * the event bus and asks AppListRepository for the list, which returns through onAppListArrived
 * into the adapter. onPause unregisters, so a list posted while the screen is paused is not
 * delivered; the next onResume loads it again. A row's button takes apps whose activityName starts
 * with "/system/" through a helper version check and all others to the ordinary uninstall dialog.
 * The confirm listener here sends the helper's uninstall request over HTTP.
 */
package com.torvizo.wkremote.client.appstore;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;
import com.torvizo.http.HttpClient2;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.ApiUrls;
import com.torvizo.wkremote.client.activity.BaseActivity2;
import com.torvizo.wkremote.client.api.VersionChecker;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.event.AppListRepository;
import com.torvizo.wkremote.client.event.EventBusHolder;
import com.torvizo.wkremote.client.event.loader.AppListLoader;
import com.torvizo.wkremote.client.launcher.AppLauncherFragment.AppInfo;
import com.torvizo.wkremote.client.widget.ConfirmDialog;
import com.torvizo.wkremote.client.widget.guidepage.UninstallConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The TV's installed apps (drawer item 9, the "more" row of my apps), each with an uninstall
 * button. Apps under /system go through the TV helper's preloaded-app uninstall.
 */
public final class AppUninstallActivity extends BaseActivity2 {
    /**
     * TV helper version that knows action=uninstallsystemspp.
     */
    private static final int PRELOADED_UNINSTALL_VERSION = 150;
    /**
     * True between onResume and onPause, so that no dialog is shown on a paused screen.
     */
    boolean canShowDialog;
    private AppListAdapter adapter;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_uninstall);
        setTitle(R.string.ic_app_uninstall);
        ListView listView = (ListView) findViewById(R.id.app_uninstall_list);
        loadingView = findViewById(R.id.ll_loading_progressbar);
        adapter = new AppListAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        canShowDialog = true;
        // Registering before the load lets a list that loadAppList posts at once still reach
        // onAppListArrived.
        EventBusHolder.getBus().register(this);
        AppListRepository.getInstance().loadAppList(false);
    }

    @Override
    protected void onPause() {
        canShowDialog = false;
        EventBusHolder.getBus().unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onAppListArrived(AppListLoader.AppListResult result) {
        // The spinner shows exactly while the list is empty; for example, 0 apps shows it and 12
        // apps hide it.
        loadingView.setVisibility(result.apps.isEmpty() ? View.VISIBLE : View.GONE);
        // The result's list is used as it is, not copied, and the next result replaces it.
        adapter.apps = result.apps;
        adapter.notifyDataSetChanged();
    }

    /**
     * Confirming the preloaded-app warning asks the TV helper to remove the app from /system.
     */
    final class ConfirmUninstallListener implements ConfirmDialog.ConfirmDialogCallback {
        final AppInfo appInfo;

        ConfirmUninstallListener(AppInfo appInfo) {
            this.appInfo = appInfo;
        }

        @Override
        public void onConfirm() {
            // The URL combines the current device with the app's label, activityName and package
            // name; when it comes back empty, no request is sent.
            String url = ApiUrls.getUninstallUrl(RemoteClient.getDevice(), appInfo.label,
                    appInfo.activityName, appInfo.packageName);
            if (!TextUtils.isEmpty(url)) {
                HttpClient2.getInstance().get(url, null, new PreloadedUninstallCallback(AppUninstallActivity.this));
            }
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * One row per app: icon, label, version and the uninstall button, which carries its app in the
     * tag.
     */
    static final class AppListAdapter extends BaseAdapter implements View.OnClickListener {
        final AppUninstallActivity outer;
        /**
         * Starts empty, so getCount is 0 until the first result replaces it.
         */
        List<AppInfo> apps = new ArrayList<AppInfo>();
        private final LayoutInflater inflater;

        AppListAdapter(AppUninstallActivity outer) {
            this.outer = outer;
            this.inflater = (LayoutInflater) outer.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled and everything below is rebound each time, including the button's
            // tag, so a reused row never acts on its previous app.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.appstore_uninstall_list_item, parent, false);
            }
            AppInfo info = apps.get(position);
            // The icon URL is built from the current device and the package name.
            ImageLoader.getInstance().displayImage(ApiUrls.getIconUrl(RemoteClient.getDevice(), info.packageName),
                    (ImageView) convertView.findViewById(R.id.app_uninstall_item_icon));
            ((TextView) convertView.findViewById(R.id.app_uninstall_item_name)).setText(info.label);
            ((TextView) convertView.findViewById(R.id.app_uninstall_item_version)).setText(info.versionName);
            Button button = (Button) convertView.findViewById(R.id.app_uninstall_item_button);
            button.setTag(info);
            // The adapter is the click listener for every row's button and finds the app through
            // the tag.
            button.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            AppInfo info = (AppInfo) v.getTag();
            // A null activityName takes the ordinary path; only a value under /system/ goes
            // through the version check.
            if (info.activityName != null && info.activityName.startsWith("/system/")) {
                // This path is gated on PRELOADED_UNINSTALL_VERSION through VersionChecker, using
                // the outdated and upgrade messages, and UninstallConfirmCallback is given this
                // app to continue with.
                VersionChecker.getInstance().checkVersion(outer, PRELOADED_UNINSTALL_VERSION,
                        outer.getSupportFragmentManager(),
                        R.string.appstore_server_outdated_msg,
                        R.string.appstore_upgrade_msg,
                        new UninstallConfirmCallback(this, info));
            } else {
                // Example: a label of Notes gives the prefix string followed by "Notes" in double
                // quotes.
                String title = outer.getString(R.string.txt_clean_unisntall_app_data) + "\"" + info.label + "\"";
                UninstallConfirmDialog dialog = UninstallConfirmDialog.newInstance(title);
                dialog.listener = new UninstallInputCallback(this, info);
                dialog.show(outer.getSupportFragmentManager(), "uninstall_dialog");
            }
        }
    }
}
