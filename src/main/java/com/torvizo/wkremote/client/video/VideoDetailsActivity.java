/*
 * Shows the details of one video: title, poster, description, credits and a horizontal strip of
 * related items, with a loading panel in front while details arrive. onStart builds a partial
 * VideoDetail from the launching Intent, draws it with refreshViews and asks DianboApi for full
 * details through loadCallback. The listener objects created here get this activity and work on
 * its package-visible fields (video, episodes, history, episodesHistory, playAniView). history and
 * episodesHistory act as two parallel stacks, which onBackPressed pops together to go back to an
 * earlier video. active, set in onResume and cleared in onPause and onSaveInstanceState, decides
 * whether back presses are handled.
 */
package com.torvizo.wkremote.client.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.activity.BaseActivity2;
import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.api.ContentLengthImageDownloader;
import com.torvizo.wkremote.client.api.DianboApi;
import com.torvizo.wkremote.client.stat.AppStatTask;
import com.torvizo.wkremote.client.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class VideoDetailsActivity extends BaseActivity2 {

    /**
     * Shared by the play button, and by the description view and extend bar when the description
     * runs past three lines.
     */
    private View.OnClickListener clickListener = new VideoDetailsClickListener(this);
    Animation.AnimationListener animationListener = new AnimationEndListener(this);

    VideoInfo.VideoDetail video;

    /**
     * Parallel to history: the episode list at index i belongs to the video at index i, and
     * onBackPressed reads and removes both at the same index.
     */
    List<List<VideoInfo.RecommendItem>> episodesHistory;
    List<VideoInfo.VideoDetail> history;

    List<VideoInfo.RecommendItem> episodes;

    AppStatTask statsHelper;

    private ImageView iconView;
    private TextView nameView,infoView,aboutTitleView;

    TextView aboutView;
    ImageView extendBar,playAniView;
    private Button playButton;

    Animation clickAnimation;

    private HorizontalListView episodeList;
    private LinearLayout loadingView;
    private ScrollView mainView;

    private VideoItemAdapter episodeAdapter;

    private DisplayImageOptions imageOptions;

    /**
     * Line count of the full description as measured on descMeasureView, set on each refreshViews
     * call with a non-empty description.
     */
    int descLineCount;

    /**
     * Back presses are ignored entirely while this is false, so the activity cannot be left with
     * back between onPause and onResume.
     */
    boolean active;

    // Used to count the lines of the full description
    private TextView descMeasureView;

    /**
     * Receives the DianboApi.loadDetail result for the request sent from onStart.
     */
    ApiBase.Callback loadCallback = new DetailResponseListener(this);

    /**
     * Static helper taking the activity as a parameter. The null check matters because onDestroy
     * clears playAniView. The animation is loaded, given a decelerating interpolator and hooked to
     * animationListener once, then reused on later clicks.
     */
    static void startClickAnimation(VideoDetailsActivity activity) {
        if (activity.playAniView != null) {
            if (activity.clickAnimation == null) {
                activity.clickAnimation = AnimationUtils.loadAnimation(activity, R.anim.video_click_ani);
                activity.clickAnimation.setInterpolator(new DecelerateInterpolator());
                activity.clickAnimation.setAnimationListener(activity.animationListener);
            }
            activity.playAniView.setVisibility(View.VISIBLE);
            activity.playAniView.startAnimation(activity.clickAnimation);
        }
    }

    /**
     * setLoading(false) shows the loading panel, hides the main scroll view and detaches the play
     * button listener so play cannot be pressed while loading.
     */
    static void showLoading(VideoDetailsActivity activity) {
        activity.setLoading(false);
    }

    /** Shows the details again in place of the loading view. */
    final void dismissLoading() {
        setLoading(true);
    }

    /**
     * Fetches each view once. The image options built here are shared by the poster and by every
     * item in the episode strip.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_details_act);
        setTitle(getString(R.string.video_detail_title));

        iconView = (ImageView) findViewById(R.id.video_details_icon);
        descMeasureView = (TextView) findViewById(R.id.video_details_measure);
        nameView = (TextView)findViewById(R.id.video_details_name);
        infoView = (TextView)findViewById(R.id.video_details_item);
        playButton = (Button)findViewById(R.id.video_details_player);
        aboutView = (TextView)findViewById(R.id.video_details_about);
        extendBar = (ImageView)findViewById(R.id.video_details_extendbar);
        episodeList = (HorizontalListView)findViewById(R.id.video_details_hrolistview);
        loadingView = (LinearLayout) findViewById(R.id.ll_loading_progressbar);
        mainView = (ScrollView) findViewById(R.id.video_details_main);
        playAniView = (ImageView) findViewById(R.id.video_play_ani);
        aboutTitleView = (TextView) findViewById(R.id.video_details_about_title);
        // Sets end-of-text ellipsis on the description from API 14 upward, so a collapsed
        // description ends with an ellipsis there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            aboutView.setEllipsize(TextUtils.TruncateAt.END);
        }

        DisplayImageOptions.Builder faderBuilder = new DisplayImageOptions.Builder();
        // Images are cached on disk and in memory. The default_video drawable stands in while
        // loading, on failure, and when the URI is empty.
        faderBuilder.cacheOnDisk(true);
        faderBuilder.cacheInMemory(true);
        faderBuilder.showImageOnFail(R.drawable.default_video);
        faderBuilder.showImageOnLoading(R.drawable.default_video);
        faderBuilder.showImageForEmptyUri(R.drawable.default_video);
        // RGB_565 uses two bytes per pixel instead of four, since the posters need no alpha.
        DisplayImageOptions.Builder fadeOptions = faderBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        fadeOptions.imageScaleType(ImageScaleType.EXACTLY);
        fadeOptions.displayer(new SimpleBitmapDisplayer());
        fadeOptions.extraForDownloader(new ContentLengthImageDownloader.ImageExtra("!125x174"));
        // Clears the target before each load, so a recycled episode view does not briefly show the
        // previous item's image.
        fadeOptions.resetViewBeforeLoading(true);
        imageOptions = fadeOptions.build();

        com.umeng.a.f.a(this, "VIDEO_DETAILS_ENTER");
    }

    /**
     * Runs on every start, so the video and both history stacks are rebuilt from the Intent each
     * time the activity returns to the foreground. Back navigation history therefore does not
     * survive a stop and restart.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Intent i = getIntent();
        video = new VideoInfo.VideoDetail();
        video.itemName = i.getStringExtra("itemname");
        video.vid       = i.getStringExtra("vid");
        video.pic       = i.getStringExtra("pic");
        video.type      = i.getStringExtra("type");
        video.starring  = i.getStringExtra("starring");
        video.from      = i.getStringExtra("from");

        String mSrcpage = i.getStringExtra("srcpage");
        history = new ArrayList<VideoInfo.VideoDetail>();
        episodesHistory = new ArrayList<List<VideoInfo.RecommendItem>>();
        // The partial data from the extras is shown at once. The network reply then replaces it
        // through loadCallback.
        setLoading(true);
        refreshViews();
        DianboApi.getInstance(this);
        DianboApi.loadDetail(video.vid, video.starring, video.type, video.from, mSrcpage, loadCallback);
    }

    /**
     * true shows the details and enables the play button, false shows the loading panel and
     * removes the play listener.
     */
    private void setLoading(boolean load){
        if(load){
            loadingView.setVisibility(View.GONE);
            mainView.setVisibility(View.VISIBLE);
            playButton.setOnClickListener(clickListener);
        }else{
            loadingView.setVisibility(View.VISIBLE);
            mainView.setVisibility(View.GONE);
            playButton.setOnClickListener(null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        active = false;
    }

    /**
     * Redraws every field from the current video and episodes. It is called after the Intent is
     * read, after a back press restores an earlier video, and probably when loaded data arrives.
     */
    final void refreshViews(){
        // Posters from "tuzi" go through CappedImageViewAware. Other sources load straight into
        // the ImageView.
        if (video.from.equals("tuzi")) {
            ImageLoader.getInstance().displayImage(video.pic, new VideoListFragment.CappedImageViewAware(iconView), imageOptions);
        } else {
            ImageLoader.getInstance().displayImage(video.pic, iconView, imageOptions);
        }
        nameView.setText(video.itemName);
        if(!TextUtils.isEmpty(video.desc)){
            aboutView.setText(getString(R.string.video_detail_desc) + video.desc);
            // The same text goes into a hidden measuring view so the full line count is known even
            // after aboutView is limited. For example, five measured lines cap aboutView at three
            // and show the extend bar, which toggles through clickListener.
            descMeasureView.setText(getString(R.string.video_detail_desc) + video.desc);
            descLineCount = descMeasureView.getLineCount();
            if(descLineCount > 3){
                aboutView.setMaxLines(3);
                extendBar.setVisibility(View.VISIBLE);
                aboutView.setOnClickListener(clickListener);
                extendBar.setOnClickListener(clickListener);
                extendBar.setVisibility(View.VISIBLE);
            }
        }else{
            aboutView.setText(R.string.video_detail_noabout);
            extendBar.setVisibility(View.GONE);
        }

        // Each non-empty field adds a label, the value and a newline. For example, director and
        // year alone give two lines, each ending in "\n".
        StringBuilder sb = new StringBuilder();

        if(!TextUtils.isEmpty(video.director)){
            sb.append(getString(R.string.video_details_director));
            sb.append(video.director);
            sb.append("\n");
        }

        if(!TextUtils.isEmpty(video.starring)){
            sb.append(getString(R.string.video_details_star));
            sb.append(video.starring);
            sb.append("\n");
        }

        if(!TextUtils.isEmpty(video.area)){
            sb.append(getString(R.string.video_details_area));
            sb.append(video.area);
            sb.append("\n");
        }

        if(!TextUtils.isEmpty(video.year)){
            sb.append(getString(R.string.video_details_year));
            sb.append(video.year);
            sb.append("\n");
        }

        if(!TextUtils.isEmpty(video.tag)){
            sb.append(getString(R.string.video_details_type));
            sb.append(video.tag);
            sb.append("\n");
        }

       infoView.setText(sb.toString());
        // The title view above the episode strip is shown only when there is at least one related
        // item.
        if (episodes != null && episodes.size() > 0) {
            aboutTitleView.setVisibility(View.VISIBLE);
        } else {
            aboutTitleView.setVisibility(View.GONE);
        }

        // The adapter reads episodes directly, so after episodes is swapped a notifyDataSetChanged
        // is enough to redraw the strip.
        if(episodeAdapter == null){
            episodeAdapter = new VideoItemAdapter();
            episodeList.setAdapter(episodeAdapter);
            episodeList.setOnItemClickListener(itemClickListener);
        }else{
            episodeAdapter.notifyDataSetChanged();
        }

        setLoading(true);
    }

    /**
     * With a saved entry, back restores the most recent earlier video instead of closing. With
     * size 3, popIndex is 2: video and episodes are read from index 2, redrawn, and then index 2
     * is removed from both stacks. If either stack is empty, normal back handling runs.
     */
    @Override
    public void onBackPressed() {
        if(active) {
            if (history == null || history.size() == 0 || episodesHistory == null || episodesHistory.size() == 0) {
                super.onBackPressed();
            } else {
                int size = history.size();
                int popIndex = size - 1;
                video = history.get(popIndex);
                episodes = episodesHistory.get(popIndex);
                refreshViews();
                history.remove(popIndex);
                episodesHistory.remove(popIndex);
            }
        }
    }

    /**
     * The floating d-pad icon is shown while the activity is in the foreground and removed in
     * onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        com.torvizo.wkremote.client.Control.FloatDpadController.getInstance(this).showIcon();
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
        com.torvizo.wkremote.client.Control.FloatDpadController.getInstance(this).removeIcon();
    }

    /**
     * Handles taps on related items; its code gets this activity to work with.
     */
    private AdapterView.OnItemClickListener itemClickListener = new RecommendClickListener(this);

    /**
     * Clearing playAniView makes later startClickAnimation calls do nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        playAniView = null;
        clickAnimation = null;
    }

    /**
     * Inner adapter over the activity's episodes list. getCount returns 0 while episodes is null.
     */
    private final class VideoItemAdapter extends BaseAdapter{
        @Override
        public final int getCount() {
            return episodes != null ? episodes.size() : 0;
        }

        @Override
        public final Object getItem(int position) {
            return episodes != null ? episodes.get(position) : null;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        private final class ViewHolder {
            public ImageView icon;
            public TextView title;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View v;
            if (convertView == null) {
                v = LayoutInflater.from(VideoDetailsActivity.this).inflate(R.layout.item_video_detail_item,parent,false);
                ViewHolder holder = new ViewHolder();
                holder.icon = (ImageView) v.findViewById(R.id.iv_video_icon);
                holder.title = (TextView) v.findViewById(R.id.tv_video_name);
                v.setTag(holder);
            }else{
                v = convertView;
            }

            // setPadding takes pixels. The first item gets 16 on its left, the last 16 on its
            // right, and inner items 8 on both sides. A single item matches position 0 first, so
            // it gets 16 left and 8 right.
            if (position == 0) {
                v.setPadding(16, 0, 8, 0);
            } else if (position == episodes.size() - 1) {
                v.setPadding(8, 0, 16, 0);
            } else {
                v.setPadding(8, 0, 8, 0);
            }

            // The holder stored with setTag when the view was inflated spares findViewById calls
            // on reused views.
            final ViewHolder holder = (ViewHolder) v.getTag();
            VideoInfo.RecommendItem item = episodes.get(position);

            if (item.from.equals("tuzi")) {
                ImageLoader.getInstance().displayImage(item.pic, new VideoListFragment.CappedImageViewAware(holder.icon), imageOptions);
            } else {
                ImageLoader.getInstance().displayImage(item.pic, holder.icon, imageOptions);
            }
            holder.title.setText(item.itemName);
            return v;
        }
    }
}
