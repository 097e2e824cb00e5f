/*
 * Shows one paged list of store apps, either hot or new depending on the "argument_type" argument,
 * with an optional topic banner on top. onCreateView resets the adapter and the page counter, then
 * requests page 0. Each successful AppListCallback response fills or extends the adapter and
 * advances the page. HotLoadMoreListener then requests the next page of the same type. While
 * resumed, the fragment listens on the bus and hands the device's installed apps to the adapter,
 * which decides whether each row shows open or install.
 */
package com.torvizo.wkremote.client.appstore;

import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.api.AppStoreApi;
import com.torvizo.wkremote.client.event.AppListRepository;
import com.torvizo.wkremote.client.event.EventBusHolder;
import com.torvizo.wkremote.client.event.loader.AppListLoader;
import com.torvizo.wkremote.client.launcher.AppLauncherFragment;
import com.torvizo.wkremote.client.widget.BottomLoadListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AppStoreHotFragment extends BaseFragment {

    private BottomLoadListView listView;
    private LinearLayout loadingView;

    private AppListAdapter adapter;
    /**
     * Next page to request. It starts at 0 and grows only after a non-empty page arrives.
     */
    int page = 0;

    /**
     * Reads page and listType from this fragment each time the list reaches its bottom.
     */
    private BottomLoadListView.LoadMoreListener loadMoreListener = new HotLoadMoreListener(this);


    /**
     * Options for the banner image: disk cache only, no memory cache.
     */
    DisplayImageOptions displayOptions;

    /**
     * 热门或更新的列表类型
     */
    int listType;

    /**
     * Opens the category screen for the banner whose SubIconInfo is in the clicked view's tag.
     */
    View.OnClickListener topicClickListener = new TopicClickListener(this);

    public AppStoreHotFragment() {
    }

    /**
     * Always builds the hot list (type 0). Type 1 selects the new-apps list.
     */
    public static AppStoreHotFragment newInstance() {
        AppStoreHotFragment instance = new AppStoreHotFragment();
        Bundle args = new Bundle();
        args.putInt("argument_type", 0);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Requires arguments to be set, as newInstance does. Without them, getArguments returns
        // null and this line throws.
        if (bundle.containsKey("argument_type")) {
            listType = bundle.getInt("argument_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.app_store_hot_fragment, container, false);
        listView = (BottomLoadListView) view.findViewById(R.id.apphot_list);
        loadingView = (LinearLayout) view.findViewById(R.id.ll_loading_progressbar);
        adapter = new AppListAdapter(getActivity());
        AppStoreSearchActivity.bindEntry(view.findViewById(R.id.appstore_search_entry));

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.cacheInMemory(false);
        builder.resetViewBeforeLoading(true);
        displayOptions = builder.build();

        listView.setOnLoadListener(loadMoreListener);
        // The adapter was just created and is empty, so the loading view is always shown here.
        if (adapter.getCount() == 0) {
            setLoadingVisible(true);
        }
        // Resets the page and the installed state, so a recreated view starts again from page 0
        // with no old flags.
        page = 0;
        adapter.installedApps = null;
        adapter.clear();

        // A listType other than 0 or 1 sends no request, and the loading view stays up.
        if (listType == 0) {
            AppStoreApi.getInstance(getActivity());
            getActivity();
            AppStoreApi.loadHotApps(page, new AppListCallback(this));
        } else if (1 == listType) {
            AppStoreApi.getInstance(getActivity());
            AppStoreApi.loadNewApps(page, new AppListCallback(this));
        }

        // Stat source code: "15" for the new list and "16" for anything else.
        adapter.source = (listType == 1 ? "15" : "16");

        // The installed-app result reaches onAppListArrived only while the fragment is registered,
        // which is from onResume on.
        AppListRepository.getInstance().loadAppList(false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listView = null;
        loadingView = null;
        adapter = null;
    }

    /**
     * Switches between the list and the spinner. It does nothing after onDestroyView has cleared
     * the views.
     */
    private void setLoadingVisible(boolean visible) {
        if (listView != null && loadingView != null) {
            if (visible) {
                listView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @com.squareup.otto.Subscribe
    public void onAppListArrived(AppListLoader.AppListResult result) {
        // Copies the result into a new list so the adapter does not hold result.apps itself. An
        // empty result becomes null.
        List<AppLauncherFragment.AppInfo> installed = null;
        if (result != null && result.apps.size() > 0) {
            installed = new ArrayList<AppLauncherFragment.AppInfo>();
            for (AppLauncherFragment.AppInfo info : result.apps) {
                installed.add(info);
            }
        }
        adapter.setInstalledApps(installed);
    }


    static final class AppListCallback implements ApiBase.Callback {

        private WeakReference<AppStoreHotFragment> activityRef;

        public AppListCallback(AppStoreHotFragment activity) {
            activityRef = new WeakReference<AppStoreHotFragment>(activity);
        }

        @Override
        public void onObject(JSONObject jsonObject) {
            AppStoreHotFragment activity = activityRef.get();
            // A response that arrives after the fragment is gone or its view is destroyed is
            // dropped.
            if (activity == null || !activity.isViewCreated()) {
                return;
            }
            List<AppItem> list = AppStoreJsonParser.parseSubItems(jsonObject);
            SubIconInfo subIconInfo = AppStoreJsonParser.parseSubIcon(jsonObject);
            // An empty page tells the list there is nothing more to load and returns before hiding
            // the spinner. The page counter is left unchanged.
            if (list.size() == 0) {
                activity.listView.setLoadStatus(0);
                return;
            }
            activity.setLoadingVisible(false);
            // An empty adapter means this is the first page. The header is added before
            // setAdapter, which older ListView versions require.
            if (activity.adapter.getCount() == 0) {
                // first page
                activity.adapter.setApps(list);

                if (subIconInfo != null) {
                    BottomLoadListView listView = activity.listView;
                    View headView = null;

                    // A banner is built only when the sub-icon has a non-empty image URL. Its tag
                    // carries the SubIconInfo that TopicClickListener reads.
                    if (!TextUtils.isEmpty(subIconInfo.icon)) {
                        com.umeng.a.f.a(activity.getActivity(), "appstore_topic_show");
                        headView = LayoutInflater.from(activity.getActivity())
                                .inflate(R.layout.appstore_headview, listView, false);
                        ImageView imgView = (ImageView) headView.findViewById(R.id.appstore_headview_img);
                        ImageLoader.getInstance().displayImage(subIconInfo.icon, imgView, activity.displayOptions);
                        headView.setTag(subIconInfo);
                        headView.setOnClickListener(activity.topicClickListener);

                    }

                    if (headView != null) {
                        // Adds the banner only if no header exists yet, so a second first-page
                        // response does not stack banners.
                        if (activity.listView.getHeaderViewsCount() == 0)
                            activity.listView.addHeaderView(headView);
                    }
                }
                activity.listView.setAdapter(activity.adapter);
            } else {
                activity.adapter.appendApps(list);
            }
            // Re-arms load-more; empty pages never clear this flag.
            activity.listView.loadingMore = false;
            // For example, after pages 0 and 1 arrive, page is 2, and the next load-more asks for
            // page 2.
            activity.page++;
        }

        @Override
        public void onArray(JSONArray jsonArray) {
        }

        @Override
        public void onError(Throwable error) {
            AppStoreHotFragment activity = activityRef.get();
            if (activity == null || !activity.isViewCreated()) {
                return;
            }
            // Hides the spinner and re-enables load-more without changing page, so the next scroll
            // retries the same page.
            activity.setLoadingVisible(false);
            activity.listView.loadingMore = false;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Bus events reach this fragment only between onResume and onPause.
        EventBusHolder.getBus().register(this);
    }


    @Override
    public void onPause() {
        EventBusHolder.getBus().unregister(this);
        super.onPause();
    }

}
