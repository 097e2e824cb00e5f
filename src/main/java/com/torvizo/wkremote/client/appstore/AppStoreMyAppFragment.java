/*
 * Lists the device's installed apps that have a newer version in the store. onStart asks the
 * repository for the device's app list. When that list arrives, its package names are sent to the
 * store, or the cached store answer is posted again. The resulting StoreInfo event is matched
 * against the installed apps by package name and version to build the adapter's rows. This
 * fragment stores the device address in provider.version so it can tell when a new store query is
 * needed.
 */
package com.torvizo.wkremote.client.appstore;

import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.ApiUrls;
import com.torvizo.wkremote.client.api.AppStoreApi;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.event.AppListRepository;
import com.torvizo.wkremote.client.event.EventBusHolder;
import com.torvizo.wkremote.client.event.loader.AppListLoader;
import com.torvizo.wkremote.client.event.loader.RemoteInfoProvider;
import com.torvizo.wkremote.client.launcher.AppLauncherFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class AppStoreMyAppFragment extends BaseFragment {

    private ListView listView;

    private AppStoreListAdapter adapter;

    /**
     * Update rows. The same list is reused and refilled on each store answer.
     */
    private List<AppItem> apps;

    /**
     * Last non-empty device app list. It stays null until one arrives, and until then store
     * answers are ignored.
     */
    private List<AppLauncherFragment.AppInfo> installedApps;

    /**
     * Accepts only digits and dots, including the empty string.
     */
    private Pattern versionPattern = Pattern.compile("^[0-9.]*$");

    public AppStoreMyAppFragment() {
    }

    public static AppStoreMyAppFragment newInstance() {
        return new AppStoreMyAppFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_appstore_myapp, container, false);
        adapter = new AppStoreListAdapter(getActivity());
        listView = (ListView) view.findViewById(R.id.appstore_myapp_list);
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listView = null;
        adapter = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        AppListRepository.getInstance().loadAppList(false);
    }

    @com.squareup.otto.Subscribe
    public void onAppListArrived(AppListLoader.AppListResult result) {
        // An empty or null result leaves the earlier installedApps and rows as they were.
        if (result != null && result.apps.size() > 0) {
            installedApps = new ArrayList<AppLauncherFragment.AppInfo>();
            List<String> packageNames = new ArrayList<String>();
            for (AppLauncherFragment.AppInfo info : result.apps) {
                installedApps.add(info);
                packageNames.add(info.packageName);
            }

            RemoteInfoProvider provider = RemoteInfoProvider.getInstance();
            FragmentActivity context = getActivity();
            // Needs an attached activity for the store request, so an event that arrives while
            // detached is skipped.
            if (context != null && packageNames.size() != 0) {
                boolean refresh = false;
                String newAddress = null;
                RemoteClient.getInstance();
                DeviceInfo device = RemoteClient.getDevice();
                if (device != null && device.address != null) {
                    newAddress = device.address.getHostAddress();
                }
                // reload when no address is cached yet or the device address changed
                if (TextUtils.isEmpty(provider.version) || !(TextUtils.isEmpty(newAddress) || newAddress.equals(provider.version))) {
                    // For example, a cached address A and a new address B trigger a reload and
                    // cache B. A null new address with A cached keeps A and does not reload.
                    refresh = true;
                    provider.version = newAddress;
                }

                // Queries the store when a reload is due or no cached items exist. Otherwise the
                // cached StoreInfo is posted again, which runs onCheckAppStoreUpdateArrived with
                // no network call.
                if (refresh || provider.info == null || provider.info.items == null) {
                    AppStoreApi.getInstance(context);
                    AppStoreApi.loadMyApps(context, packageNames, provider.new RemoteInfoCallback());
                } else {
                    EventBusHolder.getBus().post(provider.info);
                }
            }

        }
    }

    @com.squareup.otto.Subscribe
    public void onCheckAppStoreUpdateArrived(RemoteInfoProvider.StoreInfo info) {
        if (info == null || info.items == null || info.items.size() == 0 ||
                installedApps == null) {
            return;
        }

        if (info.items != null && info.items.size() > 0) {
            // Clears and refills the list, so each store answer replaces the earlier rows instead
            // of adding to them.
            if (apps == null) {
                apps = new ArrayList<AppItem>();
            } else {
                apps.clear();
            }
            RemoteClient.getInstance();
            DeviceInfo device = RemoteClient.getDevice();
            for (AppItem item : info.items) {
                for (AppLauncherFragment.AppInfo installedApp : installedApps) {
                    // Each matching pair adds a row. The icon URL and label come from the device;
                    // size, summary, version and download URL come from the store. A package
                    // listed twice on the device yields two rows.
                    if (item.packageName.equals(installedApp.packageName) && isNewerVersion(installedApp.versionName, item.version)) {
                        AppItem appItem = new AppItem();
                        appItem.iconUrl = ApiUrls.getIconUrl(device, installedApp.packageName);
                        appItem.title = installedApp.label;
                        appItem.size = item.size;
                        appItem.summary = item.summary;
                        appItem.version = item.version;
                        appItem.downloadUrl = item.downloadUrl;
                        appItem.packageName = item.packageName;
                        apps.add(appItem);
                    }
                }
            }
            if (adapter != null && listView != null) {
                // The adapter is given this list itself, so the next clear and refill also changes
                // what the adapter holds.
                adapter.items = apps;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Compares dot-separated numbers section by section; the first unequal pair decides. Examples:
     * "1.2" vs "1.10" gives 2 < 10, so true. "1.2" vs "1.2.1" has equal shared sections, and the
     * shorter origin makes it true. "1.2" vs "1.2" is false. "1..2" has an empty section, so
     * false. "1.2b" fails the pattern, so false. A section too large for int fails parseInt, so
     * false. split drops trailing empty parts, so "1.2." is treated as "1.2".
     */
    private boolean isNewerVersion(String origin, String update) {
        if (!versionPattern.matcher(origin).matches() || !versionPattern.matcher(update).matches()) {
            return false;
        }
        String[] originSection = origin.split("[.]");
        String[] updateSection = update.split("[.]");
        int length = originSection.length;
        for (int i = 0; i < length && i < updateSection.length; i++) {
            if (TextUtils.isEmpty(originSection[i]) || TextUtils.isEmpty(updateSection[i])) {
                return false;
            }
            try {
                int originVersion = Integer.parseInt(originSection[i]);
                int updateVersion = Integer.parseInt(updateSection[i]);
                if (originVersion == updateVersion) {
                    continue;
                }
                return originVersion < updateVersion;
            } catch (Exception ignore) {
                return false;
            }
        }
        return originSection.length < updateSection.length;
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBusHolder.getBus().register(this);
    }


    @Override
    public void onPause() {
        EventBusHolder.getBus().unregister(this);
        super.onPause();
    }
}
