/*
 * Keeps one process-wide cache of the TV's app list and keeps it current through the shared Otto
 * bus. The constructor registers the single instance on the bus. From then on, the producer hands
 * the cached list to new subscribers, and onAppListArrived replaces the cache whenever
 * AppListLoader posts a result. Reads through getAppList or the producer start a non-forced load
 * while the list is empty, and an EmptyMarker event forces a fresh request.
 */
package com.torvizo.wkremote.client.event;

import android.text.TextUtils;

import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;
import com.torvizo.common.data.HeartBeatData;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.event.loader.AppListLoader;
import com.torvizo.wkremote.client.event.loader.AppListLoader.AppListResult;
import com.torvizo.wkremote.client.event.type.EmptyMarker;
import com.torvizo.wkremote.client.launcher.AppLauncherFragment.AppInfo;

import java.util.ArrayList;

/**
 * App列表信息缓存，监听到应用变化时强制刷新
 */
public class AppListRepository {
    private static AppListRepository instance;
    public HeartBeatData cache;

    /**
     * Starts as an empty list, so size checks never see null before the first result arrives.
     */
    public AppListResult appList = new AppListResult(new ArrayList<AppInfo>());
    /**
     * 为true时下次请求会重新加载
     */
    public boolean loading;

    public static AppListRepository getInstance() {
        if (instance == null) {
            synchronized (AppListRepository.class) {
                if (instance == null) {
                    instance = new AppListRepository();
                }
            }
        }
        return instance;
    }

    private AppListRepository() {
        EventBusHolder.getBus().register(this);
    }

    /**
     * 取得缓存的AppList
     */
    public final AppListResult getAppList() {
        if (appList.apps.size() <= 0) {
            loadAppList(false);
        }
        return appList;
    }

    /**
     * 请求新的AppList，将结果缓存并发布到EventBus
     * @param force 是否强制进行http请求，不论当前是否已缓存了有效的AppList
     */
    public final void loadAppList(boolean force) {
        // A request goes out when forced, when the flag is set, or while nothing is cached;
        // otherwise the cached list is kept as it is.
        if (force || loading || appList.apps.size() <= 0) {
            String url = "";
            RemoteClient remoteClient = RemoteClient.getInstance();
            DeviceInfo device = RemoteClient.getDevice();
            // Forced requests append the current time as r, so no two forced URLs are the same;
            // other requests add nothing.
            final String requestRandom = (force ? "&r=" + System.currentTimeMillis() : "");
            if (device != null && device.address != null) {
                url = "http://" + device.address.getHostAddress() + ":" + device.port
                        + "?action=list" + requestRandom;
            }
            // With no known device the URL stays empty, nothing is sent, and the flag keeps its
            // value.
            if (!TextUtils.isEmpty(url)) {
                // A forced load starts even while another AppListLoader runs; other loads go
                // through tryExecute and are dropped while one is running.
                if (force) {
                    String[] args = {url};
                    AppListLoader task = new AppListLoader();
                    task.executeTask(args);
                } else {
                    String[] args = {url};
                    AppListLoader task = new AppListLoader();
                    task.tryExecute(args);
                }
                loading = false;
            }
        }
    }

    @Produce
    public AppListResult produceAppList() {
        if (appList.apps.size() <= 0) {
            loadAppList(false);
        }
        return appList;
    }

    /**
     * Receives results posted by AppListLoader, which posts only non-empty lists, so a failed or
     * empty fetch leaves the old cache in place.
     */
    @Subscribe
    public void onAppListArrived(AppListResult appList) {
        this.appList = appList;
    }

    @Subscribe
    public void onAppChangedEvent(EmptyMarker empty) {
        loadAppList(true);
    }
}
