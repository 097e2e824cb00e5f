/*
 * Feeds a ListView with one SearchResult in this order: a video header, the videos, an app header,
 * then the apps. A section is left out when its list is null or empty. getItemViewType and getItem
 * map row positions to four view types and to items, and both must agree with getCount. Each video
 * row nests a SourcesAdapter for its play sources, and the popup's MoreSourcesAdapter lists the
 * sources that do not fit in the row. One ItemClickListener serves all rows and nested views,
 * reading the holders stored here as view tags and the popup fields kept on this adapter.
 */
package com.torvizo.wkremote.client.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.ContentLengthImageDownloader;
import com.torvizo.wkremote.client.appstore.AppItem;
import com.torvizo.wkremote.client.search.model.SearchResult;
import com.torvizo.wkremote.client.search.model.VideoItem;
import com.torvizo.wkremote.client.widget.HorizontalListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class SearchResultAdapter extends BaseAdapter {
    /**
     * Null until setResult; getCount then gives 0. getItem and getItemViewType read videos and
     * apps with no null checks, so once rows exist both lists are expected to be non-null.
     */
    private SearchResult result;
    private DisplayImageOptions videoImageOptions;
    /**
     * Used for app icons and also for play-source icons in both source adapters.
     */
    DisplayImageOptions appImageOptions;

    /**
     * Held weakly so the adapter does not keep the context alive; every reader checks for null
     * before use.
     */
    WeakReference<Context> contextRef;
    LayoutInflater inflater;

    /**
     * Set to 273 in the constructor and read by the header rows. Only 273 wires and shows the more
     * links; any other value hides them.
     */
    int displayMode;
    /**
     * One instance serves every row, header link, source slot and popup row.
     */
    View.OnClickListener itemClickListener = new ItemClickListener(this);
    private View.OnClickListener clickListener;

    /**
     * Both stay null until ItemClickListener builds them on the first more-sources tap, and then
     * they are reused.
     */
    PopupWindow sourceMorePopup;
    MoreSourcesAdapter moreSourcesAdapter;

    public SearchResultAdapter(Context context, View.OnClickListener listener) {
        this.contextRef = new WeakReference<Context>(context);
        this.clickListener = listener;
        this.inflater = LayoutInflater.from( context );
        this.displayMode = 273;
        DisplayImageOptions.Builder imageOptionBuilder = new DisplayImageOptions.Builder();
        // One default drawable covers loading, failure and an empty URI. resetViewBeforeLoading
        // clears a recycled ImageView, so it does not show the previous row's image while the new
        // one loads.
        imageOptionBuilder.cacheOnDisk(true);
        imageOptionBuilder.cacheInMemory(true);
        imageOptionBuilder.showImageOnFail(R.drawable.appstore_default);
        imageOptionBuilder.showImageOnLoading(R.drawable.appstore_default);
        imageOptionBuilder.showImageForEmptyUri(R.drawable.appstore_default);

        imageOptionBuilder.displayer(new SimpleBitmapDisplayer());
        imageOptionBuilder.resetViewBeforeLoading(true);
        appImageOptions = imageOptionBuilder.build();

        // A second builder for video covers. It uses the video placeholder, full-colour bitmaps
        // scaled exactly to the view, and an extra object that goes with each request to
        // ContentLengthImageDownloader.
        imageOptionBuilder = new DisplayImageOptions.Builder();
        imageOptionBuilder.cacheOnDisk(true);
        imageOptionBuilder.cacheInMemory(true);
        imageOptionBuilder.showImageOnFail(R.drawable.default_video);
        imageOptionBuilder.showImageOnLoading(R.drawable.default_video);
        imageOptionBuilder.showImageForEmptyUri(R.drawable.default_video);
        imageOptionBuilder = imageOptionBuilder.bitmapConfig(Bitmap.Config.ARGB_8888);
        imageOptionBuilder.imageScaleType(ImageScaleType.EXACTLY);
        imageOptionBuilder.displayer(new SimpleBitmapDisplayer());
        imageOptionBuilder.extraForDownloader(new ContentLengthImageDownloader.ImageExtra("!125x174"));

        imageOptionBuilder.resetViewBeforeLoading(true);
        videoImageOptions = imageOptionBuilder.build();
    }

    public void setResult(SearchResult result) {
        this.result = result;
        // Makes the list ask again for the count, the view types and every visible row.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        if (result != null) {
            // Each non-empty section counts its items plus one header. For example, 2 videos and 3
            // apps give 3 + 4 = 7 rows: position 0 is the video header, 1–2 the videos, 3 the app
            // header and 4–6 the apps.
            if (result.videos != null && !result.videos.isEmpty()) count += 1 + result.videos.size();
            if (result.apps != null && !result.apps.isEmpty()) count += 1 + result.apps.size();
        }
        return count;
    }

    @Override
    public Object getItem(int i) {
        // getView calls this only for item rows. In the 2-video, 3-app example, position 1 returns
        // videos.get(0). For position 4, 2 > 3 fails, i becomes 4 - 3 = 1, and 3 > 0 returns
        // apps.get(0).
        if (result.videos.size() > i - 1) return result.videos.get( i - 1 );
        if (!result.videos.isEmpty()) i -= 1 + result.videos.size();
        if (result.apps.size() > i - 1) return result.apps.get( i - 1 );
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        int position = i;
        // The type decides both the layout inflated for a new row and how a recycled row is
        // filled. With getViewTypeCount at 4, a recycled view comes from a row of the same type,
        // which keeps the tag casts below valid.
        int type = getItemViewType( position );
        if (view == null) {
            switch (type) {
                // Both headers share one title layout and holder; the second switch tells them
                // apart by type.
                case 0:
                case 2:
                    view = inflater.inflate( R.layout.global_search_list_item_title, viewGroup, false );
                    TitleViewHolder tHolder = new TitleViewHolder();
                    tHolder.interval = view.findViewById( R.id.global_search_item_interval );
                    tHolder.title = (TextView) view.findViewById( R.id.global_search_item_title );
                    tHolder.more = (TextView) view.findViewById( R.id.global_search_item_more );
                    view.setTag( tHolder );
                    break;
                case 1:
                    view = inflater.inflate( R.layout.global_search_list_item_video, viewGroup, false );
                    VideoViewHolder vHolder = new VideoViewHolder();
                    vHolder.pic = (ImageView) view.findViewById( R.id.global_search_item_video_pic );
                    vHolder.title = (TextView) view.findViewById( R.id.global_search_item_video_title );
                    vHolder.starringLabel = (TextView) view.findViewById( R.id.global_search_item_video_start_t );
                    vHolder.starring = (TextView) view.findViewById( R.id.global_search_item_video_start );
                    vHolder.tagLabel = (TextView) view.findViewById( R.id.global_search_item_video_tag_t );
                    vHolder.tag = (TextView) view.findViewById( R.id.global_search_item_video_tag );
                    vHolder.tag = (TextView) view.findViewById( R.id.global_search_item_video_tag );
                    vHolder.yearLabel = (TextView) view.findViewById( R.id.global_search_item_video_year_t );
                    vHolder.year = (TextView) view.findViewById( R.id.global_search_item_video_year );

                    vHolder.sourceList = (HorizontalListView) view.findViewById( R.id.global_search_item_video_src );
                    // Each video view keeps its own SourcesAdapter for as long as the view lives;
                    // rebinding only replaces that adapter's list.
                    vHolder.sourcesAdapter = new SourcesAdapter();
                    vHolder.sourceList.setAdapter( vHolder.sourcesAdapter );
                    view.setTag( vHolder );
                    break;
                case 3:
                    view = inflater.inflate( R.layout.global_search_list_item_app, viewGroup, false );
                    AppViewHolder holder = new AppViewHolder();
                    holder.icon = (ImageView) view.findViewById( R.id.global_search_app_icon );
                    holder.title = (TextView) view.findViewById( R.id.global_search_app_title );
                    holder.size = (TextView) view.findViewById( R.id.global_search_app_size );
                    holder.summary = (TextView) view.findViewById( R.id.global_search_app_summary );
                    view.setTag( holder );
                    break;
            }
        }
        switch (type) {
            case 2:
            case 0:
                TitleViewHolder tHolder = (TitleViewHolder) view.getTag();
                // Type 0 is the video header, which always comes first, so its top spacer is
                // hidden.
                if (type == 0) {
                    tHolder.title.setText( R.string.global_searct_title_video );
                    tHolder.interval.setVisibility( View.GONE );
                    if (displayMode == 273) {
                        tHolder.more.setOnClickListener(itemClickListener);
                        tHolder.more.setTag(0);
                    } else {
                        tHolder.more.setVisibility(View.INVISIBLE);
                    }
                } else {
                    tHolder.title.setText( R.string.global_search_title_app );
                    if (displayMode == 273) {
                        tHolder.more.setOnClickListener(itemClickListener);
                        tHolder.more.setTag(2);
                    } else {
                        // Without the more link, the app header hides its top spacer too.
                        tHolder.interval.setVisibility(View.GONE);
                        tHolder.more.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case 1://video
                VideoViewHolder vHolder = (VideoViewHolder) view.getTag();
                // getItem maps the position back to its VideoItem, e.g. position 1 to
                // videos.get(0).
                VideoItem vItem = (VideoItem) getItem( position );
                ImageLoader.getInstance().displayImage( vItem.cover, vHolder.pic, videoImageOptions );
                vHolder.title.setText( vItem.name );
                Context ctx = contextRef.get();
                // If the context is gone, a recycled view keeps the tag, starring and year text of
                // the row it last showed.
                if (ctx != null) {
                    vHolder.tag.setText( TextUtils.isEmpty( vItem.tag ) ? ctx.getString( R.string.unknown ) : vItem.tag );
                    vHolder.starring.setText( TextUtils.isEmpty( vItem.starring ) ? ctx.getString( R.string.unknown ) : vItem.starring );

                    vHolder.year.setText( TextUtils.isEmpty( vItem.showTime ) ? ctx.getString( R.string.unknown ) : vItem.showTime );
                }
                SourcesAdapter sAdapter = vHolder.sourcesAdapter;
                // The nested adapter holds the video's own list, not a copy; getCount caps what it
                // shows at three.
                sAdapter.sources = vItem.sources;
                sAdapter.notifyDataSetChanged();
                // Tapping the row body opens this first source; get(0) expects every video to
                // carry at least one source.
                vHolder.source = vItem.sources.get( 0 );
                view.setOnClickListener( itemClickListener );
                break;
            case 3://app
                AppViewHolder holder = (AppViewHolder) view.getTag();
                AppItem item = (AppItem) getItem( position );
                ImageLoader.getInstance().displayImage( item.iconUrl, holder.icon, appImageOptions );
                holder.title.setText( item.title );
                holder.size.setText( item.size );
                holder.summary.setText( item.summary );
                holder.app = item;
                view.setOnClickListener( itemClickListener );
                break;
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType( position );
        // Traced for 2 videos and 3 apps at position 4: it is not 0, so it becomes 3. Then 2 > 3
        // fails, and 3 - 2 = 1 is not 0. Subtracting the app header leaves 0, and 3 > 0 returns 3,
        // an app row.
        if (position == 0 && !result.videos.isEmpty()) return 0;//TOP VIDEO
        if (!result.videos.isEmpty()) position--;
        if (result.videos.size() > position) return 1;//VIDEO ITEM
        position -= result.videos.size();
        if (position == 0 && !result.apps.isEmpty()) return 2;//TOP APP
        position -= result.apps.isEmpty() ? 0 : 1;
        if (result.apps.size() > position) return 3;
        // A position past the last app falls back to 0, the title-layout type.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * Lists, for the popup, the sources a video row could not show. Each row's SourceHolder tag is
     * what ItemClickListener reads when that row is tapped.
     */
    final class MoreSourcesAdapter extends BaseAdapter {
        private List<VideoItem.PlaySource> sources;

        public void setSources(List<VideoItem.PlaySource> sources) {
            // Starts copying at index 2 because SourcesAdapter's third slot is the more button.
            // With 5 sources, the row shows indices 0 and 1 and the popup shows 2, 3 and 4. A new
            // list is built on each call.
            this.sources = new ArrayList<VideoItem.PlaySource>();
            int count = sources.size();
            for (int i = 2; i < count; i++) {
                this.sources.add( sources.get( i ) );
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Gives 0 until setSources has run.
            return sources != null ? sources.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return sources != null ? sources.get( position ) : null;
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            int position = i;
            if (view == null) {
                view = inflater.inflate( R.layout.global_search_video_src_more_item, viewGroup, false );
                SourceHolder holder = new SourceHolder();
                holder.pic = (ImageView) view.findViewById( R.id.global_search_video_src_more_pic );
                holder.name = (TextView) view.findViewById( R.id.global_search_video_src_more_name );
                view.setTag( holder );
            }
            SourceHolder holder = (SourceHolder) view.getTag();
            VideoItem.PlaySource item = (VideoItem.PlaySource) getItem( position );
            ImageLoader.getInstance().displayImage( item.srcIcon, holder.pic, appImageOptions );
            holder.name.setText( item.srcName );
            // Read back by ItemClickListener from this row's tag when the row is tapped.
            holder.source = item;
            view.setOnClickListener( itemClickListener );
            return view;
        }
    }

    /**
     * Shows a video's play sources in the row's horizontal list, with at most three slots. When
     * there are more than three, the third slot becomes a more button.
     */
    private final class SourcesAdapter extends BaseAdapter {
        List<VideoItem.PlaySource> sources;
        /**
         * Written by getCount and read by getView, so the more slot follows the count last asked
         * for. With exactly 3 sources, hasMore is false and all three show as real sources.
         */
        private boolean hasMore;

        @Override
        public int getCount() {
            if (sources != null) {
                if (sources.size() > 3) {
                    hasMore = true;
                    return 3;
                } else {
                    hasMore = false;
                    return sources.size();
                }
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return sources != null ? sources.get( position ) : null;
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            int position = i;
            if (view == null) {
                view = inflater.inflate( R.layout.global_search_video_src_item, viewGroup, false );
                SourceHolder holder = new SourceHolder();
                holder.pic = (ImageView) view.findViewById( R.id.global_search_video_src_pic );
                holder.name = (TextView) view.findViewById( R.id.global_search_video_src_name );
                view.setTag( holder );
            }
            SourceHolder holder = (SourceHolder) view.getTag();
            // the last slot shows a "more" button that opens the remaining sources in a popup
            if (hasMore && position == 2) {
                holder.pic.setImageResource( R.drawable.global_video_source_more );
                // The listener goes on the picture, whose id is global_search_video_src_pic, so
                // this tap reaches the popup branch of ItemClickListener.
                holder.pic.setOnClickListener(itemClickListener);
                // The button carries the whole list; MoreSourcesAdapter drops the first two when
                // the popup opens.
                holder.pic.setTag(sources);
                holder.name.setVisibility(View.GONE);
            } else {
                VideoItem.PlaySource item = (VideoItem.PlaySource) getItem( position );
                ImageLoader.getInstance().displayImage( item.srcIcon, holder.pic, appImageOptions );
                holder.name.setVisibility(View.VISIBLE);
                holder.name.setText( item.srcName );
                holder.source = item;
                // A real source slot puts the listener on the slot view, whose tag is this
                // SourceHolder.
                view.setOnClickListener( itemClickListener );
            }
            return view;
        }
    }

    /**
     * Tag of an app row; ItemClickListener reads app to open the details page for its package
     * name.
     */
    public final class AppViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView size;
        public TextView summary;
        public AppItem app;
    }

    /**
     * Tag of a video row. source is the first play source, opened when the row body is tapped.
     * sourcesAdapter is reused when the view is recycled.
     */
    final class VideoViewHolder {
        public ImageView pic;
        public TextView title;
        public TextView starringLabel;
        public TextView starring;
        public TextView tagLabel;
        public TextView tag;
        public VideoItem.PlaySource source;
        public HorizontalListView sourceList;
        public SourcesAdapter sourcesAdapter;
        public TextView yearLabel;
        public TextView year;
    }

    /**
     * Used by source slots in a video row and by rows in the popup. The more slot does not set
     * source.
     */
    final class SourceHolder {
        public ImageView pic;
        public TextView name;
        public VideoItem.PlaySource source;
    }

    /**
     * Tag of both header rows; more carries the number that ItemClickListener uses to pick the sub
     * page.
     */
    private final class TitleViewHolder {
        public View interval;
        public TextView title;
        public TextView more;
    }
}
