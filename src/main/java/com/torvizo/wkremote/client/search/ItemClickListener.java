/*
 * Handles every tap in the global search result list built by a SearchResultAdapter, reading and
 * writing that adapter's weak context, inflater and popup fields. The tapped view's id picks a
 * branch, and the view's tag supplies the data. That tag is a holder or value set by the adapter's
 * getView methods: a play source, an app, a header number or a source list. Video and source taps
 * go through openVideoDetails, and app taps start the app details screen. Header links start the
 * sub search page, and the source-list button builds or refills the shared popup.
 */
package com.torvizo.wkremote.client.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.FileUtil;
import com.torvizo.wkremote.client.appstore.AppDetailsActivity;
import com.torvizo.wkremote.client.search.model.VideoItem;
import com.torvizo.wkremote.client.video.VideoDetailsTabAct;

import java.util.List;

final class ItemClickListener implements View.OnClickListener {
    /**
     * The adapter that created this listener. The popup and its adapter are stored on it from
     * here, so all rows share one popup and one MoreSourcesAdapter.
     */
    final SearchResultAdapter adapter;

    ItemClickListener(SearchResultAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        // The adapter holds its context weakly; once the reference is cleared the whole switch is
        // skipped, and a tap does nothing.
        Context context = adapter.contextRef.get();
        Intent intent;
        if (context != null) {
            switch (view.getId()) {
            case R.id.global_search_item_video_layout: {
                SearchResultAdapter.VideoViewHolder holder = (SearchResultAdapter.VideoViewHolder) view.getTag();
                // holder.source is the video's first play source, set by getView; the f.a call
                // below runs even when it is null.
                if (holder.source != null) {
                    openVideoDetails(holder.source);
                }
                com.umeng.a.f.a(context, "global_search_result_video_item");
                break;
            }
            case R.id.global_search_item_more: {
                // The adapter tags the video header's link with 0 and the app header's with 2.
                // Only 0 means video, so any other number opens the app page. A null tag or a
                // non-numeric one throws here.
                int tag = Integer.parseInt(view.getTag().toString());
                intent = new Intent(context, GlobalSearchSubActivity.class);
                if (tag == 0) {
                    intent.putExtra("INTENT_KEY_SUB_PAGE_TYPE", "video");
                    com.umeng.a.f.a(context, "global_search_result_video_more");
                } else {
                    intent.putExtra("INTENT_KEY_SUB_PAGE_TYPE", "app");
                    com.umeng.a.f.a(context, "global_search_result_app_more");
                }
                ((Activity)context).startActivityForResult(intent, 1);
                break;
            }
            case R.id.global_search_app_layout: {
                SearchResultAdapter.AppViewHolder holder = (SearchResultAdapter.AppViewHolder) view.getTag();
                // App details need a non-empty package name; without one only the tap is recorded.
                if (holder.app != null && !TextUtils.isEmpty(holder.app.packageName)) {
                    intent = new Intent(context, AppDetailsActivity.class);
                    intent.putExtra("baoming", holder.app.packageName);
                    context.startActivity(intent);
                }
                com.umeng.a.f.a(context, "global_search_result_app");
                break;
            }
            case R.id.global_search_video_src_more_layout:
                // The popup may already be closed; only a showing popup is dismissed before the
                // source opens.
                if (adapter.sourceMorePopup != null && adapter.sourceMorePopup.isShowing()) {
                    adapter.sourceMorePopup.dismiss();
                }
                // fall through: a source picked in the popup opens like one under the video
            case R.id.global_search_video_src_layout: {
                SearchResultAdapter.SourceHolder holder = (SearchResultAdapter.SourceHolder) view.getTag();
                if (holder.source != null) {
                    openVideoDetails(holder.source);
                }
                com.umeng.a.f.a(context, "global_search_result_video_source");
                break;
            }
            case R.id.global_search_video_src_pic: {
                // SourcesAdapter sets this tag on its more button to the video's full source list,
                // not only the hidden part.
                List<VideoItem.PlaySource> sources = (List<VideoItem.PlaySource>) view.getTag();
                // The popup and its adapter are built on the first such tap and then reused for
                // every video row; later taps only swap the source list.
                if (adapter.sourceMorePopup == null) {
                    View moreSourceView = adapter.inflater.inflate(R.layout.global_search_source_more_list, null);
                    ListView morelist = (ListView) moreSourceView.findViewById(R.id.global_search_more_listview);
                    adapter.moreSourcesAdapter = adapter.new MoreSourcesAdapter();
                    morelist.setAdapter(adapter.moreSourcesAdapter);

                    adapter.sourceMorePopup = new PopupWindow(moreSourceView, WindowManager.LayoutParams.WRAP_CONTENT
                            , WindowManager.LayoutParams.WRAP_CONTENT, true);
                    adapter.sourceMorePopup.setTouchable(true);
                    adapter.sourceMorePopup.setOutsideTouchable(true);
                    adapter.sourceMorePopup.setFocusable(true);
                    // A background drawable, here transparent, goes with setOutsideTouchable so
                    // that a touch outside the popup dismisses it.
                    adapter.sourceMorePopup.setBackgroundDrawable(new ColorDrawable(0));
                }
                adapter.moreSourcesAdapter.setSources(sources);
                int parentWidth = FileUtil.dpToPx(context, 114.0F);
                // The offset puts the anchor's centre (114 - 18) dp from the popup's left edge,
                // whatever the anchor's width. For example, if dpToPx gives 228 and 36 and the
                // anchor is 80 px wide, offset = 228 - 40 - 36 = 152. The popup then starts 152 px
                // left of the anchor, and the anchor's centre lands 192 px in.
                int offset = parentWidth - view.getMeasuredWidth() / 2
                        - FileUtil.dpToPx(context, 18.0F);
                adapter.sourceMorePopup.showAsDropDown(view, -offset, 0);
                com.umeng.a.f.a(context, "global_search_result_video_source_more");
                break;
            }
        }
        }
    }


    /**
     * Opens the video details page for the given play source.
     */
    private void openVideoDetails(final VideoItem.PlaySource item) {
        // Reads the weak context again and starts nothing if it has been cleared. Only fields of
        // the given source are sent, and srcpage is always "search".
        Context context = adapter.contextRef.get();
        if (context != null) {
            Intent intent = new Intent(context, VideoDetailsTabAct.class);
            intent.putExtra("vid", item.vid);
            intent.putExtra("itemname", item.itemName);
            intent.putExtra("pic", item.cover);
            intent.putExtra("type", item.vtype);
            intent.putExtra("from", item.from);
            intent.putExtra("srcpage", "search");

            context.startActivity(intent);
        }
    }
}
