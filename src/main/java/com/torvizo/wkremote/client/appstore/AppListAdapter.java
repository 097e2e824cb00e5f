/*
 * Shows store apps as list rows: icon, title, size, summary, and either an open or an install
 * button. Row clicks become requests to the current device. Callers supply the catalog through
 * setApps or appendApps, and the device's apps through setInstalledApps or the bus event. Every
 * refresh runs through the overridden notifyDataSetChanged, which recomputes each item's installed
 * flag before the list redraws. Buttons and rows carry their row position as a tag, and onClick
 * reads it back to find the item in apps.
 */
package com.torvizo.wkremote.client.appstore;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.ApiUrls;
import com.torvizo.wkremote.client.Util.ClickStats;
import com.torvizo.wkremote.client.Util.FileUtil;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.event.AppListRepository;
import com.torvizo.wkremote.client.event.EventBusHolder;
import com.torvizo.wkremote.client.event.loader.AppListLoader;
import com.torvizo.wkremote.client.event.loader.DownloadTask;
import com.torvizo.wkremote.client.event.loader.PingRequest;
import com.torvizo.wkremote.client.launcher.AppLauncherFragment;
import com.torvizo.wkremote.client.stat.AppStatTask;

import java.util.List;

/**
 * 推荐APP列表适配器
 */
public final class AppListAdapter extends BaseAdapter implements View.OnClickListener {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Catalog rows. It may be null, which getCount treats as zero rows.
     */
    List<AppItem> apps;
    /**
     * Apps reported by the device. Catalog items whose package name appears here get the open
     * button instead of the install button.
     */
    List<AppLauncherFragment.AppInfo> installedApps;
    /**
     * Last stat task started by a click. It is kept so that a new one starts only when this one is
     * not running.
     */
    private AppStatTask downloadTask;
    /**
     * Source code passed to every stat task. AppStoreHotFragment sets it to "15" or "16".
     */
    String source;
    private DisplayImageOptions imageOptions;

    public AppListAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Icons are cached in memory and on disk. One default drawable shows while loading, on
        // failure and for an empty URL. Resetting the view before loading stops a recycled row
        // from briefly showing the previous row's icon.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.showImageOnFail(R.drawable.appstore_default);
        builder.showImageOnLoading(R.drawable.appstore_default);
        builder.showImageForEmptyUri(R.drawable.appstore_default);
        builder.displayer(new SimpleBitmapDisplayer());
        builder.resetViewBeforeLoading(true);
        imageOptions = builder.build();
    }

    public void setApps(List<AppItem> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    public void clear() {
        apps = null;
        notifyDataSetChanged();
    }

    /**
     * Adds to the current list in place, so the list first given to setApps grows too. With no
     * current list, the argument itself is adopted.
     */
    public void appendApps(List<AppItem> apps) {
        if (this.apps == null) {
            this.apps = apps;
        } else {
            this.apps.addAll(apps);
        }
        notifyDataSetChanged();
    }

    public void setInstalledApps(List<AppLauncherFragment.AppInfo> apps) {
        installedApps = apps;
        notifyDataSetChanged();
    }

    /**
     * While the screen is resumed, marks the apps the TV has (its app list from the bus).
     */
    void watchInstalledApps(boolean resumed) {
        // Registers before requesting the list, so a result the load posts can reach
        // onAppListArrived.
        if (resumed) {
            EventBusHolder.getBus().register(this);
            AppListRepository.getInstance().loadAppList(false);
        } else {
            EventBusHolder.getBus().unregister(this);
        }
    }

    @com.squareup.otto.Subscribe
    public void onAppListArrived(AppListLoader.AppListResult result) {
        // An empty or null result is stored as null. notifyDataSetChanged then skips recomputing,
        // so existing installed flags are kept rather than cleared.
        setInstalledApps(result != null && result.apps.size() > 0 ? result.apps : null);
    }

    @Override
    public void notifyDataSetChanged() {
        // Recomputes only when both lists are non-empty. Each item is reset to false, then set
        // true if any installed package name equals its own. There is no early exit, so 20 items
        // against 50 installed apps make 1000 comparisons per refresh.
        if (apps != null && apps.size() > 0) {
            if (installedApps != null && installedApps.size() > 0) {
                for (AppItem app : apps) {
                    app.installed = false;
                    for (AppLauncherFragment.AppInfo info : installedApps) {
                        if (info.packageName.equals(app.packageName)) {
                            app.installed = true;
                        }
                    }
                }
            }
        }
        // Every setter and clear goes through here, so the flags are current before rows are
        // bound.
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return apps != null ? apps.size() : 0;
    }


    @Override
    public Object getItem(int position) {
        // A position at or past the end returns null instead of throwing.
        if (apps != null && apps.size() > position) {
            return apps.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift when rows are appended in the middle or
        // the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        // A row is inflated only when there is no recycled view. The holder kept in the tag avoids
        // repeating findViewById on every bind.
        if (view == null) {
            view = inflater.inflate(R.layout.appselected_list_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.appmng_selected_item_image);
            holder.nameView = (TextView) view.findViewById(R.id.appmng_selected_item_name);
            holder.sizeView = (TextView) view.findViewById(R.id.appmng_selected_item_size);
            holder.infoView = (TextView) view.findViewById(R.id.appmng_selected_item_info);
            holder.openButton = (Button) view.findViewById(R.id.appmng_selected_item_open);
            holder.installButton = (Button) view.findViewById(R.id.appmng_selected_item_install);
            holder.describeLayout = (RelativeLayout) view.findViewById(R.id.appmng_selected_item_describe);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        AppItem item = apps.get(position);
        ImageLoader.getInstance().displayImage(item.iconUrl, holder.icon, imageOptions);
        holder.nameView.setText(item.title);
        holder.sizeView.setText(item.size);
        holder.infoView.setText(item.summary);


        // Each branch shows one button and tags it with this row's position for onClick. INVISIBLE
        // keeps the hidden button's space, so both row kinds keep the same layout.
        if (item.installed) {
            holder.openButton.setVisibility(View.VISIBLE);
            holder.openButton.setTag(position);
            holder.openButton.setOnClickListener(this);
            holder.installButton.setVisibility(View.INVISIBLE);
        } else {
            holder.openButton.setVisibility(View.INVISIBLE);
            holder.installButton.setVisibility(View.VISIBLE);
            holder.installButton.setTag(position);
            holder.installButton.setOnClickListener(this);
        }

        // Tapping the description area of any row opens that app's details screen.
        holder.describeLayout.setTag(position);
        holder.describeLayout.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Each case parses the position from the view's tag. A missing or non-numeric tag throws
        // inside the try, and the click is ignored.
        switch (v.getId()) {
            case R.id.appmng_selected_item_open: {
                int position;
                try {
                    position = Integer.parseInt(v.getTag().toString());
                } catch (Exception ex) {
                    return;
                }
                // TODO: 先简单处理，后面需要处理index或其他error
                AppItem selectedApp = apps.get(position);
                RemoteClient.getInstance();
                // Builds the open command from the current device and the package name, then sends
                // it as a request through PingRequest.
                String getStartApp = ApiUrls.getOpenUrl(
                                RemoteClient.getDevice(),
                                selectedApp.packageName
                );
                new PingRequest().request(getStartApp);

                {
                    // A stat task ("0" for open) starts only if there is none yet or the last one
                    // is not RUNNING. A click made while a task runs records no stat.
                    if (downloadTask == null || downloadTask.status != AsyncTask.Status.RUNNING) {
                        downloadTask = new AppStatTask(context, "0", source, new String[]{selectedApp.packageName});
                        downloadTask.execute();
                    }
                }

                com.umeng.a.f.a(context, "APP_STORE_OPEN_APP", selectedApp.packageName);

                break;
            }
            case R.id.appmng_selected_item_install: {
                int position;
                try {
                    position = Integer.parseInt(v.getTag().toString());
                } catch (Exception ex) {
                    return;
                }
                // TODO: 先简单处理，后面需要处理index或其他error
                AppItem selectedApp = apps.get(position);

                // The item's size string goes through FileUtil.parseSize, and the result is passed
                // as the fileName argument of the install URL.
                String fileName = FileUtil.parseSize(selectedApp.size);
                //Step 1 , go on do Download ...
                RemoteClient.getInstance();
                // The install URL combines the device, the download URL, the package name, the
                // title and that value. DownloadTask then sends it.
                String doDownloadUrl = ApiUrls.getInstallUrl(
                                RemoteClient.getDevice(),
                                selectedApp.downloadUrl,
                                selectedApp.packageName,
                                selectedApp.title,
                                fileName
                );

                DownloadTask task = new DownloadTask();
                task.tryExecute(new String[]{doDownloadUrl});

                //Step 2 , stat the downloadTask ...
                {
                    // 下载统计数据
                    if (downloadTask == null || downloadTask.status != AsyncTask.Status.RUNNING) {
                        // Same single-running-task guard as the open case, with "1" marking an
                        // install.
                        downloadTask = new AppStatTask(context, "1", source, new String[]{selectedApp.packageName});
                        downloadTask.execute();
                    }
                }

                {
                    // Casts the context, so an install click requires the adapter to have been
                    // built with a FragmentActivity; any other Context throws ClassCastException
                    // here.
                    FragmentActivity activity = (FragmentActivity) this.context;
                    activity.getSupportFragmentManager();
                    ClickStats.init();
                }

                com.umeng.a.f.a(context, "APP_STORE_INSTALL_APP", selectedApp.packageName);
                break;
            }

            case R.id.appmng_selected_item_describe: {
                int position;
                try {
                    position = Integer.parseInt(v.getTag().toString());
                } catch (Exception ex) {
                    return;
                }
                // TODO: 先简单处理，后面需要处理index或其他error
                AppItem selectedApp = apps.get(position);
                // The details screen receives the package name under the "baoming" extra.
                String baoming = selectedApp.packageName;
                Intent intent = new Intent(context, AppDetailsActivity.class);
                intent.putExtra("baoming", baoming);
                context.startActivity(intent);
                com.umeng.a.f.a(context, "APP_DETAILS", selectedApp.packageName);
                break;
            }
        }
    }

    /**
     * Caches one row's child views so getView can rebind a recycled row without looking them up
     * again.
     */
    private final class ViewHolder {
        public ImageView icon;
        public TextView nameView;
        public TextView sizeView;
        public TextView infoView;
        public Button openButton;
        public Button installButton;
        public RelativeLayout describeLayout;
    }

}
