/*
 * Shows video search results for one keyword and reports how many were found. The host passes
 * results to showResults, which rebuilds the items list from a JSON array. It switches among
 * progress bar, list and empty view through setState, then tells the OnCountChangedListener the
 * keyword and count. SearchAdapter draws items in recycled rows with covers from Universal Image
 * Loader, and a tap opens VideoDetailsTabAct for that item. Results that arrive before the
 * fragment has an activity are parked in pendingData and replayed in onResume.
 */
package com.torvizo.wkremote.client.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.BaseFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.ContentLengthImageDownloader;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VideoSearchFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * The keyword goes into the arguments under ARG_KEY_CHANNEL. The listener is kept only in a
     * field, so a fragment rebuilt from its arguments alone has a null listener and skips the
     * count callbacks.
     */
    public static VideoSearchFragment newInstance(String keyWord, VideoSearchFragment.OnCountChangedListener listener) {
        VideoSearchFragment fragment = new VideoSearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEY_CHANNEL, keyWord);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    private static final String ARG_KEY_CHANNEL = "ARG_KEY_CHANNEL";
    private String channel;
    /**
     * Holds the last non-null array given while detached. onResume replays it and onPause clears
     * it, so it survives only until the next pause.
     */
    private JSONArray pendingData;
    private TextView emptyView;
    private ListView listView;
    private ProgressBar progressBar;
    private LayoutInflater inflater;
    private DisplayImageOptions imageOptions;
    /**
     * Backing list for SearchAdapter; showResults clears and refills it on each call made while
     * attached.
     */
    private List<VideoInfo.RecommendItem> items = new LinkedList<VideoInfo.RecommendItem>();
    private SearchAdapter adapter;
    OnCountChangedListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // A missing key gives an empty keyword, and that empty string is what the listener later
        // receives.
        this.channel = arguments.containsKey(ARG_KEY_CHANNEL) ? arguments.getString(ARG_KEY_CHANNEL) : "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.inflater = inflater;
        View contentView = inflater.inflate(R.layout.video_serach_channel, container, false);
        this.emptyView = (TextView) contentView.findViewById(R.id.ideo_search_faild);
        this.listView = (ListView) contentView.findViewById(R.id.video_search_channel_list);
        this.progressBar = (ProgressBar) contentView.findViewById(R.id.video_search_wait_progress);
        // Covers are cached on disk and in memory and show default_video while loading, on failure
        // and for an empty URL. Each reused ImageView is reset before loading, so a recycled row
        // does not keep the previous cover.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.showImageOnFail(R.drawable.default_video);
        builder.showImageOnLoading(R.drawable.default_video);
        builder.showImageForEmptyUri(R.drawable.default_video);
        builder.displayer(new SimpleBitmapDisplayer());
        // A fixed ImageExtra is handed to the downloader along with each cover request.
        builder.extraForDownloader(new ContentLengthImageDownloader.ImageExtra("!125x174"));
        builder.resetViewBeforeLoading(true);
        this.imageOptions = builder.build();
        this.adapter = new SearchAdapter();
        this.listView.setAdapter(this.adapter);
        // Row taps are routed to this fragment's onItemClick.
        this.listView.setOnItemClickListener(this);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays results that arrived while detached, now that an activity is available.
        if (this.pendingData != null) {
            showResults(this.pendingData);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.pendingData = null;
    }

    public void showResults(JSONArray data) {
        // Without an activity, non-null data is parked for onResume. A null result arriving then
        // is dropped and does not clear earlier results.
        if (getActivity() == null) {
            if (data != null) {
                this.pendingData = data;
            }
            return;
        }
        // Null data means no result: the list is emptied, the empty view shown and the listener
        // told the count is 0.
        if (data == null) {
            this.items.clear();
            this.adapter.notifyDataSetChanged();
            setState(2);
            if (this.listener != null) {
                this.listener.onCountChanged(this.channel, this.items.size());
            }
            return;
        }
        // The progress bar is shown while the array is parsed, then replaced below by the list or
        // the empty view.
        setState(0);
        this.items.clear();
        // optString yields "" for missing keys, so only an element that is not an object throws,
        // and it is skipped. E.g. 5 elements with one number among them give 4 items, the list
        // state and a count of 4.
        for (int i = 0; data.length() > i; i++) {
            try {
                JSONObject item = data.getJSONObject(i);
                VideoInfo.RecommendItem _item = new VideoInfo.RecommendItem();
                _item.itemName = item.optString("itemname");
                _item.director = item.optString("director");
                _item.starring = item.optString("starring");
                _item.pic = item.optString("cover");
                _item.vid = item.optString("vid");
                _item.type = item.optString("type");
                _item.typeName = item.optString("typename");
                _item.area = item.optString("area");
                _item.year = item.optString("year");
                _item.from = item.optString("from");
                this.items.add(_item);
            } catch (JSONException e) {
            }
        }
        this.adapter.notifyDataSetChanged();
        if (this.items.size() > 0) {
            setState(1);
        } else {
            setState(2);
        }
        if (this.listener != null) {
            this.listener.onCountChanged(this.channel, this.items.size());
        }
    }

    // 0 shows the progress bar, 1 the result list, 2 the empty view
    void setState(int state) {
        // Until onCreateView has found the views, state changes are ignored.
        if (this.progressBar == null || this.listView == null || this.emptyView == null) {
            return;
        }
        // All three are hidden first, so exactly one is visible afterwards; a state other than 0,
        // 1 or 2 leaves all three hidden.
        this.progressBar.setVisibility(View.GONE);
        this.listView.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.GONE);
        switch (state) {
            case 0:
                this.progressBar.setVisibility(View.VISIBLE);
                break;
            case 1:
                this.listView.setVisibility(View.VISIBLE);
                break;
            case 2:
                this.emptyView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Receives the keyword and item count after each showResults call made while attached,
     * including 0 for null data.
     */
    public interface OnCountChangedListener {
        public void onCountChanged(String channel, int count);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the details screen with the item's vid, name, cover, type, starring and source,
        // plus a fixed "srcpage" of "search".
        if (getActivity() != null) {
            VideoInfo.RecommendItem item = this.adapter.getItemAt(position);
            if (item != null) {
                Intent intent = new Intent(getActivity(), VideoDetailsTabAct.class);
                intent.putExtra("vid", item.vid);
                intent.putExtra("itemname", item.itemName);
                intent.putExtra("pic", item.pic);
                intent.putExtra("type", item.type);
                intent.putExtra("starring", item.starring);
                intent.putExtra("from", item.from);
                intent.putExtra("srcpage", "search");
                startActivity(intent);
            }
        }
    }

    /**
     * Stored in each row's tag so recycled rows skip the findViewById lookups.
     */
    public final class SearchItemHolder {
        public ImageView cover;
        public TextView name;
        public TextView starring;
        public TextView director;
        public TextView area;
        public TextView year;
        public TextView type;
    }

    ;

    public final class SearchAdapter extends BaseAdapter {

        public Object getItem(int position) {
            return getItemAt(position);
        }

        public int getCount() {
            return items.size();
        }

        /**
         * Shared by getItem and onItemClick; position must lie within items.
         */
        public VideoInfo.RecommendItem getItemAt(int position) {
            return items.get(position);
        }

        /**
         * Row ids are positions, so they change whenever showResults rebuilds the list.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            VideoInfo.RecommendItem mItem = items.get(position);
            SearchItemHolder holder;
            // New rows are inflated and their views looked up once; recycled rows reuse the holder
            // kept in the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_video_search_list_item, parent, false);
                holder = new SearchItemHolder();
                holder.cover = (ImageView) convertView.findViewById(R.id.video_cover);
                holder.name = (TextView) convertView.findViewById(R.id.video_name);
                holder.starring = (TextView) convertView.findViewById(R.id.video_starring);
                holder.director = (TextView) convertView.findViewById(R.id.video_diretor);
                holder.area = (TextView) convertView.findViewById(R.id.video_area);
                holder.year = (TextView) convertView.findViewById(R.id.video_year);
                holder.type = (TextView) convertView.findViewById(R.id.video_type);
                convertView.setTag(holder);
            } else {
                holder = (SearchItemHolder) convertView.getTag();
            }
            ImageLoader.getInstance().displayImage(mItem.pic, holder.cover, imageOptions);
            holder.name.setText(mItem.itemName);
            // Each detail line is hidden when empty or equal to the localized "unknown" text,
            // otherwise shown with its label prefix. Visibility is set in both branches because a
            // recycled row still carries the previous item's state.
            if (TextUtils.isEmpty(mItem.starring) || mItem.starring.equals(getString(R.string.unknown))) {
                holder.starring.setVisibility(View.GONE);
            } else {
                holder.starring.setVisibility(View.VISIBLE);
                holder.starring.setText(getResources().getString(R.string.video_detail_starring) + mItem.starring);
            }
            if (TextUtils.isEmpty(mItem.director) || mItem.director.equals(getString(R.string.unknown))) {
                holder.director.setVisibility(View.GONE);
            } else {
                holder.director.setVisibility(View.VISIBLE);
                holder.director.setText(getResources().getString(R.string.video_detail_director) + mItem.director);
            }
            if (TextUtils.isEmpty(mItem.area) || mItem.area.equals(getString(R.string.unknown))) {
                holder.area.setVisibility(View.GONE);
            } else {
                holder.area.setVisibility(View.VISIBLE);
                holder.area.setText(getResources().getString(R.string.video_detail_area) + mItem.area);
            }
            if (TextUtils.isEmpty(mItem.year) || mItem.year.equals(getString(R.string.unknown))) {
                holder.year.setVisibility(View.GONE);
            } else {
                holder.year.setVisibility(View.VISIBLE);
                holder.year.setText(getResources().getString(R.string.video_detail_year) + mItem.year);
            }
            // This line shows typeName, while the details screen is given the separate type value.
            if (TextUtils.isEmpty(mItem.typeName) || mItem.typeName.equals(getString(R.string.unknown))) {
                holder.type.setVisibility(View.GONE);
            } else {
                holder.type.setVisibility(View.VISIBLE);
                holder.type.setText(getResources().getString(R.string.video_detail_showtype) + mItem.typeName);
            }

            return convertView;
        }
    }
}
