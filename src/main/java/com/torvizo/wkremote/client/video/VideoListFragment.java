/*
 * Shows one page of the video menu as a list. The page position selects a menu from the
 * VideoMenuManager singleton, and that menu is flattened into header rows and rows of up to three
 * posters. videoMainRefresh rebuilds the list from the manager's current data; onResume calls it,
 * and it also receives RefreshEvents from the bus while the fragment is registered between
 * onResume and onPause. The adapter and the three click listener classes read the fragment's
 * category and channel, and posters load through ImageLoader with options chosen by the channel.
 */
package com.torvizo.wkremote.client.video;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.ContentLengthImageDownloader;
import com.torvizo.wkremote.client.api.RemoteConfig;
import com.torvizo.wkremote.client.event.EventBusHolder;
import com.torvizo.wkremote.client.video.VideoInfo.RecommendItem;
import com.torvizo.wkremote.client.video.VideoMenuManager.VideoMenuItem;

import java.util.List;

@SuppressWarnings("deprecation")
public final class VideoListFragment extends BaseFragment {
    /**
     * Title of this page from the manager's titles; the header click listeners pass it along with
     * each tap. It is empty when no title exists at this position.
     */
    String category;
    /**
     * Channel query from RemoteConfig. "tuzi" switches image loading to the uncapped view with a
     * downloader extra, and the value is also passed to SubvideoListActivity.
     */
    String channel;
    /**
     * Index of this page into the manager's titles and menus; it is reread from the arguments on
     * each resume.
     */
    private int position;
    /**
     * True while the list view has no adapter yet, so the next refresh must rebuild even for a
     * reused event or a null event.
     */
    private boolean dirty;
    private List<VideoMenuItem> items;
    private DisplayImageOptions displayOptions;
    private ListView listView;
    private VideoListAdapter adapter;

    /**
     * The position goes into the arguments so that it survives when the framework re-creates the
     * fragment.
     */
    public static VideoListFragment newInstance(int position) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putInt("argument_position", position);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation the saved position is used to take the title from the parent's
        // pageTitles. A missing parent or a short list leaves category unset until the next
        // refresh.
        if (savedInstanceState != null && savedInstanceState.containsKey("argument_position")) {
            position = savedInstanceState.getInt("argument_position");
            VideoMainFragment parent = (VideoMainFragment) getParentFragment();
            if (parent != null && parent.pageTitles != null && position < parent.pageTitles.size()) {
                category = parent.pageTitles.get(position);
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_video_item, container, false);
        listView = (ListView) root.findViewById(R.id.video_item_listview);
        // A new view has no adapter, so the next videoMainRefresh must rebuild regardless of the
        // event.
        dirty = true;
        return root;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("argument_position", position);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView sets dirty again for the next view, so the following resume builds a new
        // adapter on the new list.
        listView = null;
    }
    @Override
    public void onPause() {
        super.onPause();
        // This matches the register in onResume, so bus events reach only a resumed fragment whose
        // list view exists.
        EventBusHolder.getBus().unregister(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        EventBusHolder.getBus().register(this);
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("argument_position")) {
            // When both are present, the arguments override the position restored in onCreate.
            position = arguments.getInt("argument_position");
        }
        // A null event rebuilds only when dirty, so coming back from the background with an
        // unchanged view keeps the current adapter.
        videoMainRefresh(null);
    }
    @com.squareup.otto.Subscribe
    public void videoMainRefresh(VideoMenuManager.RefreshEvent event) {
        // Rebuild when the view is new or the manager reports freshly loaded menus; a reused event
        // on a list that is already built changes nothing.
        if (dirty || ( event != null && !event.reused )) {
            VideoMenuManager vmm = VideoMenuManager.getInstance();
            // A position beyond the loaded titles, or titles that were never loaded, gives an
            // empty category instead of an exception.
            category = vmm.titles != null && vmm.titles.size() > position ? vmm.titles.get(position) : "";
            channel = RemoteConfig.getInstance().getChannelQuery();
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheOnDisk(true);
            builder.cacheInMemory(true);
            builder.showImageOnFail(R.drawable.default_video);
            builder.showImageOnLoading(R.drawable.default_video);
            builder.showImageForEmptyUri(R.drawable.default_video);
            // RGB_565 uses two bytes per pixel instead of four for ARGB_8888, and EXACTLY scales
            // the image to the target size reported by the image view.
            builder = builder.bitmapConfig(Bitmap.Config.RGB_565);
            builder.imageScaleType(ImageScaleType.EXACTLY);
            builder.displayer(new SimpleBitmapDisplayer());
            // List rows are recycled; without this reset a reused row would show the previous
            // poster until the new one arrives.
            builder.resetViewBeforeLoading(true);

            // Only the "tuzi" channel passes this suffix to ContentLengthImageDownloader as an
            // extra; other channels use the default download.
            if (channel.equals("tuzi")) {
                builder.extraForDownloader(new ContentLengthImageDownloader.ImageExtra("!125x174"));
            }
            displayOptions = builder.build();
            // A new adapter is built on every rebuild, and its constructor needs an attached
            // activity for the inflater.
            adapter = new VideoListAdapter();
            VideoMenuManager menuManager = VideoMenuManager.getInstance();
            // An out-of-range position or unloaded menus leave items null, which the adapter shows
            // as an empty list.
            items = menuManager.menus != null && position < menuManager.menus.size() ? VideoMenuManager.toDisplayItems(menuManager.menus.get(position)) : null;
            listView.setAdapter(adapter);
            // Image loading pauses during a fling but not during a slow scroll, so fast scrolling
            // does not queue loads for rows that only pass by.
            listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
            dirty = false;
        }
    }
    /**
     * Adapter over the fragment's flattened items list. It reads items, channel and displayOptions
     * straight from the fragment, so it always shows what the latest rebuild stored there.
     */
    final class VideoListAdapter extends BaseAdapter {
        /**
         * Exposed so the separate click listener classes can reach the fragment's activity,
         * category, channel and parent fragment.
         */
        final VideoListFragment fragment = VideoListFragment.this;
        private LayoutInflater inflater;
        private View.OnClickListener titleClickListener;
        private View.OnClickListener subVideoClickListener;
        private View.OnClickListener itemClickListener;
        @Override
        public int getViewTypeCount() {
            return 2;
        }
        @Override
        public int getItemViewType(int position) {
            // Headers (type 1) map to view type 0, and every other item, whose type defaults to 2,
            // maps to view type 1. The ListView therefore recycles title rows and poster rows in
            // separate pools.
            return ((VideoMenuItem)getItem(position)).type == 1 ? 0 : 1;
        }
        public VideoListAdapter() {
            titleClickListener = new TitleTabClickListener(this);
            subVideoClickListener = new SubVideoClickListener(this);
            itemClickListener = new VideoItemClickListener(this);
            inflater = getActivity().getLayoutInflater();
        }
        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }
        @Override
        public Object getItem(int position) {
            // An out-of-range position returns null instead of throwing.
            return getCount() <= 0 || items.size() <= position ? null : items.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            // A recycled view already holds the holder matching its view type, because title rows
            // and poster rows are pooled separately.
            if (convertView == null) {
                switch (viewType) {
                    case 0:
                        convertView = inflater.inflate(R.layout.video_list_item_title, parent, false);
                        TitleHolder titleHolder = new TitleHolder();
                        titleHolder.layout = (LinearLayout) convertView.findViewById(R.id.video_item_list_title);
                        titleHolder.title = (TextView) convertView.findViewById(R.id.video_list_item_title);
                        convertView.setTag(titleHolder);
                        break;
                    case 1:
                        convertView = inflater.inflate(R.layout.video_list_item_linearpic, parent, false);
                        ThreeColumnHolder threeColumnHolder = new ThreeColumnHolder();
                        threeColumnHolder.layout1 = (LinearLayout) convertView.findViewById(R.id.video_list_include_layout1);
                        threeColumnHolder.image1 = (ImageView) convertView.findViewById(R.id.video_list_include_image1);
                        threeColumnHolder.text1 = (TextView) convertView.findViewById(R.id.video_list_include_text1);
                        threeColumnHolder.layout2 = (LinearLayout) convertView.findViewById(R.id.video_list_include_layout2);
                        threeColumnHolder.image2 = (ImageView) convertView.findViewById(R.id.video_list_include_image2);
                        threeColumnHolder.text2 = (TextView) convertView.findViewById(R.id.video_list_include_text2);
                        threeColumnHolder.layout3 = (LinearLayout) convertView.findViewById(R.id.video_list_include_layout3);
                        threeColumnHolder.image3 = (ImageView) convertView.findViewById(R.id.video_list_include_image3);
                        threeColumnHolder.text3 = (TextView) convertView.findViewById(R.id.video_list_include_text3);
                        convertView.setTag(threeColumnHolder);
                        break;
                }
            }
            VideoMenuItem info = (VideoMenuItem) getItem(position);
            switch (viewType) {
                case 0:
                    TitleHolder titleHolder = (TitleHolder) convertView.getTag();
                    titleHolder.title.setText(info.title);
                    // The jump type is the owning page's jumptype, copied to every header. "tab"
                    // switches the parent pager, and any other value opens a separate list screen.
                    if (info.jumpType.equals("tab")) {
                        titleHolder.layout.setOnClickListener(titleClickListener);
                    } else {
                        titleHolder.layout.setOnClickListener(subVideoClickListener);
                    }
                    // Both header listeners read this tag, so it is set on every bind, replacing
                    // the item from the row's previous use.
                    titleHolder.layout.setTag(info);
                    break;
                case 1:
                    ThreeColumnHolder threeColumnHolder = (ThreeColumnHolder) convertView.getTag();
                    // All three columns are hidden first, so a recycled row shows only as many
                    // posters as this row has. Example: a row with two items leaves the third
                    // column invisible.
                    threeColumnHolder.layout1.setVisibility(View.INVISIBLE);
                    threeColumnHolder.layout2.setVisibility(View.INVISIBLE);
                    threeColumnHolder.layout3.setVisibility(View.INVISIBLE);
                    // Items beyond the third are ignored; toDisplayItems never puts more than
                    // three in a row.
                    for (int k = 0 ; k < info.items.size(); k++) {
                        RecommendItem item = info.items.get(k);
                        if (k == 0) {
                            threeColumnHolder.layout1.setTag(item);
                            threeColumnHolder.layout1.setOnClickListener(itemClickListener);
                            loadImage(item.pic, threeColumnHolder.image1);
                            threeColumnHolder.text1.setText(item.itemName);
                            threeColumnHolder.layout1.setVisibility(View.VISIBLE);
                        } else if (k == 1) {
                            threeColumnHolder.layout2.setTag(item);
                            threeColumnHolder.layout2.setOnClickListener(itemClickListener);
                            loadImage(item.pic, threeColumnHolder.image2);
                            threeColumnHolder.text2.setText(item.itemName);
                            threeColumnHolder.layout2.setVisibility(View.VISIBLE);
                        } else if (k == 2) {
                            threeColumnHolder.layout3.setTag(item);
                            threeColumnHolder.layout3.setOnClickListener(itemClickListener);
                            loadImage(item.pic, threeColumnHolder.image3);
                            threeColumnHolder.text3.setText(item.itemName);
                            threeColumnHolder.layout3.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
            return convertView;
        }
        /**
         * For "tuzi" the view is passed as it is, so decoding uses the view's own size. Other
         * channels wrap the view so that the decode target is capped.
         */
        private void loadImage(String pic, ImageView imageView) {
            if (channel.equals("tuzi")) {
                ImageLoader.getInstance().displayImage(pic, imageView, displayOptions);
            } else {
                ImageLoader.getInstance().displayImage(pic, new CappedImageViewAware(imageView), displayOptions);
            }
        }
        private final class TitleHolder {
            public LinearLayout layout;
            public TextView title;
        }
        private final class ThreeColumnHolder {
            public LinearLayout layout1;
            public ImageView image1;
            public TextView text1;
            public LinearLayout layout2;
            public ImageView image2;
            public TextView text2;
            public LinearLayout layout3;
            public ImageView image3;
            public TextView text3;
        }
    }

    // Limits the decoded thumbnail size to at most 240x320.
    public static final class CappedImageViewAware extends ImageViewAware {
        public CappedImageViewAware(ImageView imageView) {
            super(imageView);
        }
        /**
         * ImageLoader asks the wrapper for the target size: a view 480 pixels wide decodes at 240,
         * while a view 200 pixels wide keeps 200.
         */
        @Override
        public int getWidth() {
            int width = super.getWidth();
            return width <= 240 ? width : 240;
        }
        @Override
        public int getHeight() {
            int height = super.getHeight();
            return height <= 320 ? height : 320;
        }
    }
}
