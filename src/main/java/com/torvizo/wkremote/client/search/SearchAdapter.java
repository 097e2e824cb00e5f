/*
 * Backs the main search list with up to three rows in fixed order: search history, then videos,
 * then apps. Each row is present only when its list is non-empty. Rows are positional, so
 * getCount, getItemViewType and getView all work out a row's kind from which sections currently
 * exist. Each row is one inflated layout whose fixed slots are filled from the first items of its
 * list. Taps on video and app slots are handled here and open detail screens; history entries, the
 * delete control and the "more" links report to the listener passed in.
 */
package com.torvizo.wkremote.client.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.ContentLengthImageDownloader;
import com.torvizo.wkremote.client.appstore.AppDetailsActivity;
import com.torvizo.wkremote.client.appstore.AppItem;
import com.torvizo.wkremote.client.search.model.SearchResult;
import com.torvizo.wkremote.client.search.model.VideoItem;
import com.torvizo.wkremote.client.search.SearchHistoryStore.HistoryList;
import com.torvizo.wkremote.client.video.VideoDetailsTabAct;

import java.lang.ref.WeakReference;

public final class SearchAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Held weakly so the adapter does not keep the screen's Context alive; onClick does nothing
     * once the reference has been cleared.
     */
    private WeakReference<Context> contextRef;
    private LayoutInflater inflater;
    private DisplayImageOptions videoOptions, appOptions;
    /**
     * Receives clicks from the history entries, the history delete control and both "more" links.
     * Video and app slots report to this adapter instead.
     */
    private View.OnClickListener clickListener;

    /**
     * Set only through setHistory, which ignores null, so once set it can be replaced but not
     * cleared back to null.
     */
    private HistoryList history;
    /**
     * Written directly by other classes in the package. The writer must call notifyDataSetChanged
     * afterwards, as MainSearchResultListener does, because nothing here observes the assignment.
     */
    SearchResult entries;

    public SearchAdapter(Context context, View.OnClickListener listener) {
        contextRef = new WeakReference<Context>(context);
        inflater = LayoutInflater.from(context);
        clickListener = listener;
        // App icons are cached on disk and in memory, and the same placeholder is shown while
        // loading, on failure and for an empty URI. Resetting before loading clears a recycled
        // ImageView, so an old icon never appears under a new title while the new one loads.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.showImageOnFail(R.drawable.appstore_default);
        builder.showImageOnLoading(R.drawable.appstore_default);
        builder.showImageForEmptyUri(R.drawable.appstore_default);
        builder.displayer(new SimpleBitmapDisplayer());
        builder.resetViewBeforeLoading(true);
        appOptions = builder.build();
        DisplayImageOptions.Builder builder2 = new DisplayImageOptions.Builder();
        builder2.cacheOnDisk(true);
        builder2.cacheInMemory(true);
        builder2.showImageOnFail(R.drawable.default_video);
        builder2.showImageOnLoading(R.drawable.default_video);
        builder2.showImageForEmptyUri(R.drawable.default_video);
        // Video covers use their own placeholder, full ARGB_8888 colour and exact scaling to the
        // target view, and pass a size extra through to the downloader.
        DisplayImageOptions.Builder videoBuilder = builder2.bitmapConfig(Bitmap.Config.ARGB_8888);
        videoBuilder.imageScaleType(ImageScaleType.EXACTLY);
        videoBuilder.displayer(new SimpleBitmapDisplayer());
        videoBuilder.extraForDownloader(new ContentLengthImageDownloader.ImageExtra("!125x174"));
        videoBuilder.resetViewBeforeLoading(true);
        videoOptions = videoBuilder.build();
    }

    public final void setHistory(HistoryList h) {
        // A null argument is ignored and leaves the current history and list untouched.
        if (h != null) {
            this.history = h;
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getCount() {
        // Counts one row per non-empty section, so the result is 0 to 3. For example, history
        // present, no videos and two apps gives 2.
        int count = 0;
        if (history != null && !history.isEmpty()) {
            count++;
        }
        if (entries != null) {
            if (entries.videos != null && !entries.videos.isEmpty()) {
                count++;
            }
            if (entries.apps != null && !entries.apps.isEmpty()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public final Object getItem(int i) {
        // Returns the section list for a position using the same presence checks as getCount, or
        // null when no section matches.
        switch (i) {
            case 0: {
                if (history != null && !history.isEmpty()) {
                    return history;
                }
                if (entries != null) {
                    if (entries.videos != null && !entries.videos.isEmpty()) {
                        return entries.videos;
                    }
                    if (entries.apps != null && !entries.apps.isEmpty()) {
                        return entries.apps;
                    }
                }
                break;
            }
            case 1: {
                if (entries != null) {
                    if (entries.videos != null && !entries.videos.isEmpty()) {
                        return entries.videos;
                    }
                    if (entries.apps != null && !entries.apps.isEmpty()) {
                        return entries.apps;
                    }
                }
                break;
            }
            case 2: {
                if (entries != null) {
                    if (entries.apps != null && !entries.apps.isEmpty()) {
                        return entries.apps;
                    }
                }
                break;
            }
        }
        return null;
    }

    @Override
    public final long getItemId(int i) {
        // The position doubles as the ID, so IDs change whenever a section appears or disappears.
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup container) {
        // The type decides both which layout to inflate and how to bind it. A recycled view always
        // matches it, because the framework recycles views per type as reported by
        // getItemViewType.
        int type = getItemViewType(i);
        // A new view is built only when none is recycled. The holder stored in its tag caches the
        // child lookups, so later binds skip findViewById.
        if (view == null) {
            switch (type) {
                case 0: {
                    view = inflater.inflate(R.layout.global_search_item_his, container, false);
                    HistoryViewHolder holder = new HistoryViewHolder();
                    holder.delete = (TextView) view.findViewById(R.id.global_search_history_delete);
                    holder.history0 = (TextView) view.findViewById(R.id.global_search_history0);
                    holder.history1 = (TextView) view.findViewById(R.id.global_search_history1);
                    holder.history2 = (TextView) view.findViewById(R.id.global_search_history2);
                    holder.history3 = (TextView) view.findViewById(R.id.global_search_history3);
                    // History entries get the outside listener but no tag, unlike the video and
                    // app slots.
                    holder.delete.setOnClickListener(clickListener);
                    holder.history0.setOnClickListener(clickListener);
                    holder.history1.setOnClickListener(clickListener);
                    holder.history2.setOnClickListener(clickListener);
                    holder.history3.setOnClickListener(clickListener);
                    view.setTag(holder);
                    break;
                }
                case 1: {
                    view = inflater.inflate(R.layout.global_search_item_video, container, false);
                    VideoViewHolder holder = new VideoViewHolder();
                    holder.layout0 = view.findViewById(R.id.global_search_video_layout0);
                    holder.layout1 = view.findViewById(R.id.global_search_video_layout1);
                    holder.layout2 = view.findViewById(R.id.global_search_video_layout2);
                    holder.more = (TextView) view.findViewById(R.id.global_search_video_more);
                    holder.image0 = (ImageView) view.findViewById(R.id.global_search_video_image0);
                    holder.text0 = (TextView) view.findViewById(R.id.global_search_video_text0);
                    holder.image1 = (ImageView) view.findViewById(R.id.global_search_video_image1);
                    holder.text1 = (TextView) view.findViewById(R.id.global_search_video_text1);
                    holder.image2 = (ImageView) view.findViewById(R.id.global_search_video_image2);
                    holder.text2 = (TextView) view.findViewById(R.id.global_search_video_text2);
                    // Only "more" goes to the outside listener; the three slots get this adapter
                    // as their listener each time they are bound.
                    holder.more.setOnClickListener(clickListener);
                    view.setTag(holder);
                    break;
                }
                case 2: {
                    view = inflater.inflate(R.layout.global_search_item_appstore, container, false);
                    AppViewHolder holder = new AppViewHolder();
                    holder.more = (TextView) view.findViewById(R.id.global_search_main_app_more);
                    holder.layout1 = view.findViewById(R.id.global_search_main_app_layout1);
                    holder.layout2 = view.findViewById(R.id.global_search_main_app_layout2);
                    holder.layout3 = view.findViewById(R.id.global_search_main_app_layout3);
                    holder.icon1 = (ImageView) view.findViewById(R.id.global_search_main_app_icon1);
                    holder.title1 = (TextView) view.findViewById(R.id.global_search_main_app_title1);
                    holder.size1 = (TextView) view.findViewById(R.id.global_search_main_app_size1);
                    holder.context1 = (TextView) view.findViewById(R.id.global_search_main_app_context1);
                    holder.icon2 = (ImageView) view.findViewById(R.id.global_search_main_app_icon2);
                    holder.title2 = (TextView) view.findViewById(R.id.global_search_main_app_title2);
                    holder.size2 = (TextView) view.findViewById(R.id.global_search_main_app_size2);
                    holder.context2 = (TextView) view.findViewById(R.id.global_search_main_app_context2);
                    holder.icon3 = (ImageView) view.findViewById(R.id.global_search_main_app_icon3);
                    holder.title3 = (TextView) view.findViewById(R.id.global_search_main_app_title3);
                    holder.size3 = (TextView) view.findViewById(R.id.global_search_main_app_size3);
                    holder.context3 = (TextView) view.findViewById(R.id.global_search_main_app_context3);
                    // As in the video row, only "more" is wired at creation; the app slots are
                    // wired during binding.
                    holder.more.setOnClickListener(clickListener);
                    view.setTag(holder);
                    break;
                }
            }
        }
        switch (type) {
            case 0: {
                HistoryViewHolder holder = (HistoryViewHolder) view.getTag();
                // All four slots are hidden first, so a recycled row never shows an entry left
                // over from a longer history.
                holder.history0.setVisibility(View.GONE);
                holder.history1.setVisibility(View.GONE);
                holder.history2.setVisibility(View.GONE);
                holder.history3.setVisibility(View.GONE);
                // History is non-empty here, because type 0 is produced for a shown position only
                // when history has entries. At most the first four entries are shown.
                for (int j = 0; j < history.size(); j++) {
                    if (j == 4) {
                        break;
                    }
                    switch (j) {
                        case 0: {
                            holder.history0.setText(history.get(j));
                            holder.history0.setVisibility(View.VISIBLE);
                            // Slots come in pairs. Filling the first slot of a pair makes its
                            // partner INVISIBLE rather than GONE, so the partner still takes
                            // space. For example, three entries show slots 0 to 2 and leave slot 3
                            // as an empty gap.
                            holder.history1.setVisibility(View.INVISIBLE);
                            break;
                        }
                        case 1: {
                            holder.history1.setText(history.get(j));
                            holder.history1.setVisibility(View.VISIBLE);
                            break;
                        }
                        case 2: {
                            holder.history2.setText(history.get(j));
                            holder.history2.setVisibility(View.VISIBLE);
                            holder.history3.setVisibility(View.INVISIBLE);
                            break;
                        }
                        case 3: {
                            holder.history3.setText(history.get(j));
                            holder.history3.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                }
                break;
            }
            case 1: {
                VideoViewHolder holder = (VideoViewHolder) view.getTag();
                // Binds at most three videos. Slots beyond the list size are hidden so a recycled
                // view never shows items from an earlier result.
                holder.layout0.setVisibility(View.INVISIBLE);
                holder.layout1.setVisibility(View.INVISIBLE);
                holder.layout2.setVisibility(View.INVISIBLE);
                // entries.videos is non-null and non-empty here, because type 1 is produced only
                // when hasVideo is true.
                for (int j = 0; j < entries.videos.size(); j++) {
                    if (j == 3) {
                        break;
                    }
                    VideoItem data = entries.videos.get(j);
                    switch (j) {
                        case 0: {
                            // Covers load asynchronously into the slot's ImageView. Because of
                            // resetViewBeforeLoading, the placeholder appears at once instead of
                            // the previous cover.
                            ImageLoader.getInstance().displayImage(data.cover, holder.image0, videoOptions);
                            holder.layout0.setVisibility(View.VISIBLE);
                            holder.text0.setText(data.name);
                            holder.layout0.setOnClickListener(this);
                            // The tag carries the item for onClick and is replaced on every bind,
                            // so a recycled slot always opens the item it currently shows.
                            holder.layout0.setTag(data);
                            break;
                        }
                        case 1: {
                            ImageLoader.getInstance().displayImage(data.cover, holder.image1, videoOptions);
                            holder.layout1.setVisibility(View.VISIBLE);
                            holder.text1.setText(data.name);
                            holder.layout1.setOnClickListener(this);
                            holder.layout1.setTag(data);
                            break;
                        }
                        case 2: {
                            ImageLoader.getInstance().displayImage(data.cover, holder.image2, videoOptions);
                            holder.layout2.setVisibility(View.VISIBLE);
                            holder.text2.setText(data.name);
                            holder.layout2.setOnClickListener(this);
                            holder.layout2.setTag(data);
                            break;
                        }
                    }
                }
                break;
            }
            case 2: {
                AppViewHolder holder = (AppViewHolder) view.getTag();
                // Binds at most three apps into slots 1 to 3, hiding unused slots as for videos.
                holder.layout1.setVisibility(View.INVISIBLE);
                holder.layout2.setVisibility(View.INVISIBLE);
                holder.layout3.setVisibility(View.INVISIBLE);
                // entries.apps is non-null and non-empty here, because type 2 is produced for a
                // shown position only when hasApp is true.
                for (int j = 0; j < entries.apps.size(); j++) {
                    if (j == 3) {
                        break;
                    }
                    AppItem data = entries.apps.get(j);
                    switch (j) {
                        case 0: {
                            ImageLoader.getInstance().displayImage(data.iconUrl, holder.icon1, appOptions);
                            holder.layout1.setOnClickListener(this);
                            // As with videos, the tag is what onClick reads to find the tapped
                            // app.
                            holder.layout1.setTag(data);
                            holder.layout1.setVisibility(View.VISIBLE);
                            holder.title1.setText(data.title);
                            holder.size1.setText(data.size);
                            holder.context1.setText(data.summary);
                            break;
                        }
                        case 1: {
                            ImageLoader.getInstance().displayImage(data.iconUrl, holder.icon2, appOptions);
                            holder.layout2.setOnClickListener(this);
                            holder.layout2.setTag(data);
                            holder.layout2.setVisibility(View.VISIBLE);
                            holder.title2.setText(data.title);
                            holder.size2.setText(data.size);
                            holder.context2.setText(data.summary);
                            break;
                        }
                        case 2: {
                            ImageLoader.getInstance().displayImage(data.iconUrl, holder.icon3, appOptions);
                            holder.layout3.setOnClickListener(this);
                            holder.layout3.setTag(data);
                            holder.layout3.setVisibility(View.VISIBLE);
                            holder.title3.setText(data.title);
                            holder.size3.setText(data.size);
                            holder.context3.setText(data.summary);
                            break;
                        }
                    }
                }
                break;
            }
        }
        return view;
    }

    @Override
    public final int getItemViewType(int i) {
        // 0 history
        // 1 video
        // 2 app

        boolean hasHistory = history != null && !history.isEmpty();
        boolean hasVideo = false;
        boolean hasApp = false;
        if (entries != null) {
            hasVideo = entries.videos != null && !entries.videos.isEmpty();
            hasApp = entries.apps != null && !entries.apps.isEmpty();
        }
        switch (i) {
            case 0: {
                if (hasHistory) {
                    return 0;
                } else if (hasVideo) {
                    return 1;
                } else if (hasApp) {
                    return 2;
                }
                break;
            }
            case 1: {
                // Position 1 is the video row only when history occupies position 0; otherwise it
                // is the app row. With no history but videos and apps, position 0 gives video and
                // position 1 gives app. With history and apps only, position 0 gives history and
                // position 1 gives app.
                return hasVideo && hasHistory ? 1 : 2;
            }
            case 2: {
                // Position 2 exists only when all three sections are present, so it is always the
                // app row.
                if (hasApp) {
                    return 2;
                }
                break;
            }
        }
        // Fallback for positions that match no section. getCount keeps such positions from being
        // requested, for example position 0 when every section is empty.
        return 0;
    }

    @Override
    public final int getViewTypeCount() {
        // This count must cover every value getItemViewType returns (0 to 2), so the framework
        // keeps a separate recycle pool for each layout.
        return 3;
    }

    @Override
    public final void onClick(View v) {
        // If the Context has already been collected, the click is dropped.
        Context context = contextRef.get();
        if (context != null) {
            // Only the six slot layouts have this adapter as their listener, and each carries its
            // item in the view tag set during binding.
            switch (v.getId()) {
                case R.id.global_search_video_layout0:
                case R.id.global_search_video_layout1:
                case R.id.global_search_video_layout2: {
                    VideoItem item = (VideoItem) v.getTag();
                    // The details screen receives the item's ID, name, cover, type and origin, and
                    // srcpage is fixed to "search".
                    Intent intent = new Intent(context, VideoDetailsTabAct.class);
                    intent.putExtra("vid", item.vid);
                    intent.putExtra("itemname", item.name);
                    intent.putExtra("pic", item.cover);
                    intent.putExtra("type", item.type);
                    intent.putExtra("from", item.from);
                    intent.putExtra("srcpage", "search");
                    context.startActivity(intent);
                    com.umeng.a.f.a(context, "global_search_video_recommend_video");
                    break;
                }
                case R.id.global_search_main_app_layout1:
                case R.id.global_search_main_app_layout2:
                case R.id.global_search_main_app_layout3: {
                    AppItem mainapp = (AppItem) v.getTag();
                    // A missing item or an empty package name opens no screen.
                    if (mainapp != null && !TextUtils.isEmpty(mainapp.packageName)) {
                        Intent detail = new Intent(context, AppDetailsActivity.class);
                        // The package name travels under the key "baoming".
                        detail.putExtra("baoming", mainapp.packageName);
                        context.startActivity(detail);
                    }
                    com.umeng.a.f.a(context, "global_search_app_recommend_app");
                    break;
                }
            }
        }
    }

    /**
     * Row holders are stored in each row's tag. Each field matches the layout ID it was looked up
     * from when the row was created.
     */
    private final class VideoViewHolder {
        public View layout0, layout1, layout2;
        public TextView more;
        public ImageView image0;
        public TextView text0;
        public ImageView image1;
        public TextView text1;
        public ImageView image2;
        public TextView text2;
    }

    private final class HistoryViewHolder {
        public TextView delete;
        public TextView history0;
        public TextView history1;
        public TextView history2;
        public TextView history3;
    }

    private final class AppViewHolder {
        public TextView more;
        public View layout1, layout2, layout3;
        public ImageView icon1;
        public TextView title1;
        public TextView size1;
        public TextView context1;
        public ImageView icon2;
        public TextView title2;
        public TextView size2;
        public TextView context2;
        public ImageView icon3;
        public TextView title3;
        public TextView size3;
        public TextView context3;
    }
}
