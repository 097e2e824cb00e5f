/*
 * Fetches the app list from the TV over HTTP on a background thread and posts it on the shared bus
 * as an AppListResult. doInBackground passes the URL array to parseAppList, which downloads the
 * text and turns each complete JSON entry into an AppInfo. onPostExecute first clears the running
 * flag through the base class, then posts only when the list holds at least one app.
 */
package com.torvizo.wkremote.client.event.loader;

import com.squareup.otto.Bus;
import com.torvizo.wkremote.client.Util.HttpUtils;
import com.torvizo.wkremote.client.event.EventBusHolder;
import com.torvizo.wkremote.client.launcher.AppLauncherFragment.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从设备获取应用列表
 */
public final class AppListLoader extends AsyncLoader<Object, Void, Object> {
    /**
     * Shared by every instance, so tryExecute skips a new load while any AppListLoader is running.
     */
    public static boolean running;

    @Override
    protected final Object doInBackground(Object[] params) {
        String[] url = (String[]) params;

        return parseAppList(url);
    }

    @Override
    protected final void onPostExecute(Object result) {
        @SuppressWarnings("unchecked")
        List<AppInfo> apps = (List<AppInfo>) result;

        super.onPostExecute(apps);

        // A null result from a failed download, or an empty list, posts nothing, so subscribers
        // keep their previous list.
        if (apps != null && apps.size() > 0) {
            Bus bus = EventBusHolder.getBus();
            bus.post(new AppListResult(apps));
        }
    }

    @Override
    protected final boolean isRunning() {
        return running;
    }

    @Override
    protected final void setRunning(boolean running) {
        AppListLoader.running = running;
    }

    private static List<AppInfo> parseAppList(String... url) {
        String buff = HttpUtils.httpGet(url[0]);
        if (buff == null) {
            return null;
        }

        List<AppInfo> appList = new ArrayList<AppInfo>();
        try {
            JSONArray jArrApps = new JSONArray(buff);
            for (int i = 0; i < jArrApps.length(); i++) {
                JSONObject itemObj = jArrApps.getJSONObject(i);
                // Entries missing any of these four keys are skipped; "inactive" and "size" are
                // optional and fall back to false and 0 through optBoolean and optLong.
                if (itemObj.has("dir") && itemObj.has("pkg") && itemObj.has("label") && itemObj
                        .has("version")) {
                    AppInfo info = new AppInfo();
                    info.activityName = itemObj.getString("dir");
                    info.packageName = itemObj.getString("pkg");
                    info.label = itemObj.getString("label");
                    info.versionName = itemObj.getString("version");
                    info.newlyInstalled = itemObj.optBoolean("inactive");
                    info.installTime = itemObj.optLong("size");
                    appList.add(info);
                }
            }
        } catch (JSONException e) {
            // On malformed JSON the entries read before the error are still returned, and a body
            // that is not an array gives an empty list.
            e.printStackTrace();
        }
        return appList;
    }

    public static final class AppListResult {
        public List<AppInfo> apps;

        public AppListResult(List<AppInfo> apps) {
            this.apps = apps;
        }
    }
}
