/*
 * Shows the details screen for one video. It builds a VideoDetail from the launching intent, asks
 * DianboApi for the full details through detailsListener, and loads the cover picture through
 * Universal Image Loader. TabsPagerAdapter holds two pager tabs, an info tab and a tucao tab.
 * refreshUi fills the header, the director and starring rows and an HTML summary; for "dsm" items
 * it also builds an episode picker whose shape depends on contentType, then pushes the summary
 * into the info tab. The resumed flag is set in onResume and cleared in onPause, and refreshUi,
 * highlightEpisode and showToast all check it, so UI work runs only while the screen is in front.
 * onResume also reloads the history record and registers on the event bus, so PlayerState
 * heartbeats can move the highlighted episode.
 */
package com.torvizo.wkremote.client.video;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.otto.Subscribe;
import com.umeng.a.f;
import com.torvizo.wkremote.client.Control.FloatDpadController;
import com.torvizo.wkremote.client.DBEntityClass.VideoHistoryModel;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.TextUtil;
import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.api.ContentLengthImageDownloader;
import com.torvizo.wkremote.client.api.DianboApi;
import com.torvizo.wkremote.client.event.EventBusHolder;
import com.torvizo.wkremote.client.stat.AppStatTask;
import com.torvizo.wkremote.client.tucao.ShareDialog;
import com.torvizo.wkremote.client.tucao.TucaoManager;
import com.torvizo.wkremote.client.tucao.model.TucaoPage;
import com.torvizo.wkremote.client.tucao.ShareHelper.ShareCallback;
import com.torvizo.wkremote.client.video.control.ControlLauncher;
import com.torvizo.wkremote.client.video.control.PlayerChangeNotifier;
import com.torvizo.wkremote.client.video.control.PlayerState;
import com.torvizo.wkremote.client.video.control.VideoControlManager;
import com.torvizo.wkremote.client.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class VideoDetailsTabAct extends FragmentActivity implements View.OnClickListener {

    /**
     * Its length fixes the page count returned by TabsPagerAdapter.getCount, and the share button
     * compares fragments.size() against it. Index 1 is the tucao tab.
     */
    public int[] tabTitleRes = new int[] { R.string.video_tucao_tab_about, R.string.video_tucao_tab_tucao };

    /**
     * Parallel to tabTitleRes: the icon at each index belongs to the tab title at the same index.
     */
    public int[] tabIconRes = new int[] { R.drawable.tab_indicator_icontext_about, R.drawable.tab_indicator_icontext_tucao };

    /**
     * Inflated at most once by refreshUi into the horizontal episode strip, used when contentType
     * is "tv" or "comic".
     */
    private ViewStub numStub;

    /**
     * Inflated at most once by refreshUi into the two-slot episode list, used when contentType is
     * "zongyi" or "jilu".
     */
    private ViewStub verStub;

    ImageView blurBkView;

    private ImageView tabIconView;

    private TextView tabNameView;

    private View playerView;

    ImageView playAnimView;

    private PagerSlidingTabStrip tabStrip;

    private ViewPager viewPager;

    private TableLayout detailsTable;

    private TextView directView;

    private TextView starView;

    private TableRow directRow;

    private TableRow starRow;

    private LayoutInflater inflater;

    /**
     * True only between onResume and onPause. refreshUi, highlightEpisode, showToast and the
     * heartbeat handler do nothing while it is false.
     */
    boolean resumed;

    /**
     * Null until the first refreshUi. The adapter reads null as an empty string, and each
     * refreshUi rebuilds it from scratch.
     */
    private StringBuilder detailsHtml;

    private TabsPagerAdapter pagerAdapter;

    VideoInfo.VideoDetail videoInfo;

    /**
     * Reloaded by vid in each onResume. It is null when this video has no stored history, and then
     * playback starts from the first episode.
     */
    private VideoHistoryModel history;

    /**
     * Index into videoInfo.episodes of the highlighted episode, or -1 when none. EpisodeAdapter
     * compares each row position against it.
     */
    int selectedEpisode = -1;

    /**
     * Set only when the launching page is "history"; otherwise it stays 0.
     */
    private int historyEpisode;

    /**
     * Kept so that repeated taps on the player do not start a second stat task while one is still
     * RUNNING.
     */
    private AppStatTask loadTask;

    /**
     * Created lazily on first use in startPlayAnimation and reused afterwards.
     */
    Animation playAnimation;

    ImageLoadingListener imageLoadListener = new CoverImageListener(this);

    DisplayImageOptions displayOptions;

    private LinearLayout tvStubView;

    private EpisodeAdapter episodeAdapter;

    HorizontalListView tvListView;

    private TextView tvAllView;

    private ApiBase.Callback detailsListener = new DetailsTabResponseListener(this);

    private View.OnClickListener episodeClickListener = new EpisodeClickListener(this);

    private PlayerChangeNotifier.VolumeChangeListener playListener = new PlayControlCallbackImpl(this);

    private ShareCallback shareListener = new ShareResultListener(this);

    private LinearLayout showStubView;

    private TextView showAllView;

    private TextView showIndex0View;

    private TextView showIndex1View;

    Animation.AnimationListener animationListener = new VideoDetailsAnimationListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_details_tab_act);
        // The options are shared by the initial cover load and every later refreshUi. Images are
        // cached in memory and on disk, and default_video is shown while loading, on failure and
        // for an empty URI.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.showImageOnFail(R.drawable.default_video);
        builder.showImageOnLoading(R.drawable.default_video);
        builder.showImageForEmptyUri(R.drawable.default_video);
        builder.bitmapConfig(Bitmap.Config.ARGB_8888).imageScaleType(ImageScaleType.EXACTLY);
        builder.displayer(new SimpleBitmapDisplayer());
        // This extra is handed to ContentLengthImageDownloader with every request made using these
        // options.
        builder.extraForDownloader(new ContentLengthImageDownloader.ImageExtra("!125x174"));
        builder.resetViewBeforeLoading(true);
        displayOptions = builder.build();
        inflater = LayoutInflater.from(this);
        TextView backBtn = (TextView) findViewById(R.id.video_details_bar_back);
        TextView shareBtn = (TextView) findViewById(R.id.video_details_bar_right);
        backBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        numStub = (ViewStub) findViewById(R.id.video_details_num_stub);
        verStub = (ViewStub) findViewById(R.id.video_details_ver_stub);
        blurBkView = (ImageView) findViewById(R.id.video_details_blur_bk);
        tabIconView = (ImageView) findViewById(R.id.video_details_tab_icon);
        tabNameView = (TextView) findViewById(R.id.video_details_tab_name);
        playerView = findViewById(R.id.video_details_tab_player);
        playAnimView = (ImageView) findViewById(R.id.video_play_ani);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.video_details_tab_pager_tab);
        viewPager = (ViewPager) findViewById(R.id.video_details_tab_pager);
        detailsTable = (TableLayout) findViewById(R.id.video_details_table);
        directView = (TextView) findViewById(R.id.video_details_table_direct);
        starView = (TextView) findViewById(R.id.video_details_table_star);
        directRow = (TableRow) findViewById(R.id.video_details_table_direct_row);
        starRow = (TableRow) findViewById(R.id.video_details_table_star_row);
        // A missing extra leaves its field null. refreshUi later calls equals on from directly, so
        // the launcher is expected to supply it.
        Intent detailsData = getIntent();
        videoInfo = new VideoInfo.VideoDetail();
        videoInfo.itemName = detailsData.getStringExtra("itemname");
        videoInfo.vid = detailsData.getStringExtra("vid");
        videoInfo.pic = detailsData.getStringExtra("pic");
        videoInfo.type = detailsData.getStringExtra("type");
        videoInfo.starring = detailsData.getStringExtra("starring");
        videoInfo.from = detailsData.getStringExtra("from");
        videoInfo.payload = detailsData.getStringExtra("intent");
        String launchSrcPage = detailsData.getStringExtra("srcpage");
        // Writing the comparison as "history".equals(...) keeps a missing srcpage from throwing.
        if ("history".equals(launchSrcPage)) {
            historyEpisode = detailsData.getIntExtra("DETAILS_HISTORY_EPISODE", 0);
        }
        DianboApi.getInstance(this);
        // The details load asynchronously, and the answer arrives in detailsListener. The details
        // are not ready yet, so the views filled by refreshUi keep their layout defaults until
        // then.
        DianboApi.loadDetail(videoInfo.vid, videoInfo.starring, videoInfo.type, videoInfo.from, launchSrcPage, detailsListener);
        // The cover is fetched only when a URL was passed, and the result goes to
        // imageLoadListener.
        if (!TextUtils.isEmpty(videoInfo.pic)) {
            ImageLoader.getInstance().loadImage(videoInfo.pic, displayOptions, imageLoadListener);
        }
        // The adapter is built while detailsHtml is still null, so the info tab starts with an
        // empty summary. refreshUi fills it later through notifyDataSetChanged.
        pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        if (viewPager != null) {
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 matches the startActivityForResult call in onClick, and only result
        // code 1001 is acted on.
        if (requestCode == 1000 && resultCode == 1001) {
            int selection = data.getIntExtra("MORETV_EPISODES_POSITION", -1);
            // -1 means the position extra was missing. The size check keeps get in range: with 12
            // episodes, a selection of 12 is ignored and 11 plays the last one.
            if (selection != -1 && (videoInfo != null && videoInfo.episodes != null)
                    && videoInfo.episodes.size() > selection) {
                playEpisode(videoInfo.episodes.get(selection));
                f.a(this, "video_episodes_selected_detals", "video_details_selected");
            }
        }
    }

    /**
     * Redraws everything that depends on videoInfo and history. onResume calls it, and it can run
     * several times; the episode pickers are inflated only on the first call that meets their
     * conditions.
     */
    final void refreshUi() {
        // Returns while paused so that no view is touched. The next onResume calls this again, so
        // nothing is lost.
        if (!resumed) {
            return;
        }
        if (videoInfo != null) {
            // Items from "tuzi" go through the CappedImageViewAware wrapper; every other source
            // loads straight into the icon view.
            if (videoInfo.from.equals("tuzi")) {
                ImageLoader.getInstance().displayImage(videoInfo.pic, new VideoListFragment.CappedImageViewAware(tabIconView), displayOptions);
            } else {
                ImageLoader.getInstance().displayImage(videoInfo.pic, tabIconView, displayOptions);
            }
            // Episode pickers exist only for "dsm" items. Other sources play through VideoLauncher
            // in onClick.
            if (videoInfo.from.equals("dsm")) {
                if (!TextUtils.isEmpty(videoInfo.contentType) && (videoInfo.contentType.equals("tv") || videoInfo.contentType.equals("comic"))) {
                    if (videoInfo.episodes != null && videoInfo.episodes.size() > 0) {
                        // Because tvStubView stays non-null once set, the stub is inflated and
                        // wired only once; later refreshes only re-highlight.
                        if (tvStubView == null) {
                            try {
                                tvStubView = (LinearLayout) numStub.inflate();
                                tvAllView = (TextView) tvStubView.findViewById(R.id.video_stub_tv_all);
                                tvListView = (HorizontalListView) tvStubView.findViewById(R.id.video_stub_tv_list);
                                episodeAdapter = new EpisodeAdapter();
                                tvListView.setAdapter(episodeAdapter);
                            } catch (Exception ex) {
                                // If inflation or lookup throws, the stub is made visible instead.
                                // The check below then skips wiring the listeners, because some of
                                // the views are missing.
                                numStub.setVisibility(View.VISIBLE);
                            }
                            if (tvStubView != null && tvAllView != null && tvListView != null) {
                                tvAllView.setOnClickListener(this);
                                episodeAdapter.notifyDataSetChanged();
                                tvListView.setOnItemClickListener(new EpisodeItemClickListener(this));
                            }
                        }
                        // Marks the episode from the stored history, which also scrolls the strip
                        // to it.
                        if (history != null && !TextUtils.isEmpty(history.episodesSid)) {
                            highlightEpisode(history.episodesSid);
                        }
                    }
                } else if (!TextUtils.isEmpty(videoInfo.contentType) && (videoInfo.contentType.equals("zongyi") || videoInfo.contentType.equals("jilu"))
                        && videoInfo.episodes != null && videoInfo.episodes.size() > 0 && showStubView == null) {
                    // Guarded by showStubView == null, so this branch runs only on the first
                    // refresh that finds the episodes.
                    try {
                        showStubView = (LinearLayout) verStub.inflate();
                        showAllView = (TextView) showStubView.findViewById(R.id.video_stub_show_all);
                        showIndex0View = (TextView) showStubView.findViewById(R.id.video_stub_show_index0);
                        showIndex1View = (TextView) showStubView.findViewById(R.id.video_stub_show_index1);
                    } catch (Exception ex) {
                        if (showStubView != null) {
                            showStubView.setVisibility(View.VISIBLE);
                        }
                    }
                    if (showStubView != null && showAllView != null && showIndex0View != null && showIndex1View != null) {
                        showAllView.setOnClickListener(this);
                        // With history, highlightEpisode fills both slots around the history
                        // episode; without it, the first episodes fill the slots in list order.
                        if (history != null && !TextUtils.isEmpty(history.episodesSid)) {
                            highlightEpisode(history.episodesSid);
                        } else {
                            int count = 0;
                            VideoInfo.Episode eps;
                            // The loop stops at i == 3, but the switch handles only counts 0 and
                            // 1, so at most two slots are filled. With 5 episodes, i = 0 and 1
                            // fill the slots, i = 2 matches no case, and i = 3 breaks.
                            for (int i = 0; i < videoInfo.episodes.size(); i++) {
                                if (i == 3) {
                                    break;
                                }
                                switch (count) {
                                    case 0:
                                        eps = videoInfo.episodes.get(i);
                                        // The text is the episode number, a space, then the title
                                        // with that number removed. Episode "12" with title "12
                                        // Finale" shows "12" + " " + " Finale", which is "12
                                        // Finale".
                                        showIndex0View.setText(eps.episode + " " + eps.episodeTitle.replace(eps.episode, ""));
                                        showIndex0View.setTag(eps);
                                        showIndex0View.setOnClickListener(episodeClickListener);
                                        break;
                                    case 1:
                                        eps = videoInfo.episodes.get(i);
                                        showIndex1View.setText(eps.episode + " " + eps.episodeTitle.replace(eps.episode, ""));
                                        showIndex1View.setTag(eps);
                                        showIndex1View.setOnClickListener(episodeClickListener);
                                        break;
                                }
                                count++;
                            }
                        }
                    }
                }
            }
            tabNameView.setText(videoInfo.itemName);
            // Every non-empty field adds a grey label, its value and a line break. The tag comes
            // last, without a break.
            detailsHtml = new StringBuilder();
            // Only director or starring decide whether the table shows. Area, year and tag appear
            // only in the HTML summary.
            boolean showDetail = false;
            if (!TextUtil.isEmptyOrNull(videoInfo.director)) {
                directRow.setVisibility(View.VISIBLE);
                directView.setText(videoInfo.director);
                detailsHtml.append("<font color='#BABABA'>" + getString(R.string.video_details_director)
                        + "</font>");
                detailsHtml.append(videoInfo.director);
                detailsHtml.append("<br/>");
                showDetail = true;
            } else {
                directRow.setVisibility(View.GONE);
            }
            if (!TextUtil.isEmptyOrNull(videoInfo.starring)) {
                starRow.setVisibility(View.VISIBLE);
                starView.setText(videoInfo.starring);
                detailsHtml
                        .append("<font color='#BABABA'>" + getString(R.string.video_details_star) + "</font>");
                detailsHtml.append(videoInfo.starring);
                detailsHtml.append("<br/>");
                showDetail = true;
            } else {
                starRow.setVisibility(View.GONE);
            }
            if (!TextUtil.isEmptyOrNull(videoInfo.area)) {
                detailsHtml.append("<font color='#BABABA'>" + getString(R.string.video_details_area)
                        + "</font>");
                detailsHtml.append(videoInfo.area);
                detailsHtml.append("<br/>");
            }
            if (!TextUtil.isEmptyOrNull(videoInfo.year)) {
                detailsHtml.append("<font color='#BABABA'>" + getString(R.string.video_details_year)
                        + "</font>");
                detailsHtml.append(videoInfo.year);
                detailsHtml.append("<br/>");
            }
            if (!TextUtil.isEmptyOrNull(videoInfo.tag)) {
                detailsHtml.append("<font color='#BABABA'>" + getString(R.string.video_details_type)
                        + "</font>");
                detailsHtml.append(videoInfo.tag);
            }
            if (showDetail) {
                detailsTable.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE, so the table keeps its space in the layout.
                detailsTable.setVisibility(View.INVISIBLE);
            }
            // The player becomes clickable only after a refresh has run with videoInfo present.
            playerView.setOnClickListener(this);
        }
        // This pushes the new detailsHtml and description into the info tab through the overridden
        // notifyDataSetChanged.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    void playEpisode(VideoInfo.Episode episode) {
        // ControlLauncher receives the whole video plus the chosen episode, and reports back
        // through playListener.
        ControlLauncher.getInstance().start(this, getSupportFragmentManager(), videoInfo, episode, playListener);
    }

    /**
     * Shows the click animation over the player. The same Animation object is reused, and
     * animationListener receives its events.
     */
    private void startPlayAnimation() {
        if (playAnimView != null) {
            if (playAnimation == null) {
                playAnimation = AnimationUtils.loadAnimation(this, R.anim.video_click_ani);
                playAnimation.setInterpolator(new DecelerateInterpolator());
                playAnimation.setAnimationListener(animationListener);
            }
            playAnimView.setVisibility(View.VISIBLE);
            playAnimView.startAnimation(playAnimation);
        }
    }

    @Override
    public void onClick(View view) {
        VideoInfo.Episode episode;
        switch (view.getId()) {
            case R.id.video_details_tab_player:
                // For "dsm", the episode resumes from history if there is one, otherwise the first
                // episode plays. With no episode list, ControlLauncher gets a null episode and
                // works from videoInfo alone.
                if (videoInfo.from.equals("dsm")) {
                    if (videoInfo.episodes != null && videoInfo.episodes.size() != 0) {
                        if (history == null) {
                            playEpisode(videoInfo.episodes.get(0));
                        } else {
                            playEpisode(new VideoInfo.Episode(history));
                        }
                    } else {
                        ControlLauncher.getInstance().start(this, getSupportFragmentManager(),
                                videoInfo, null, playListener);
                    }

                } else {
                    // Other sources play through VideoLauncher using the converted play info. A
                    // stat task is then sent unless the previous one is still running.
                    VideoLauncher.getInstance().startVideo(this, getSupportFragmentManager(),
                            videoInfo.toPlayInfo(), new ConnectStateCallbackImpl(this));
                    if (loadTask == null || loadTask.status != AsyncTask.Status.RUNNING) {
                        loadTask = new AppStatTask(this, "5", "20", new String[] { videoInfo.vid, videoInfo.itemName });
                        loadTask.execute();
                    }
                }
                f.a(this, "video_open_movie", videoInfo.vid);
                break;
            case R.id.video_details_bar_back:
                finish();
                break;
            // Share works only when both tabs were built: index 1 must be a TucaoFragment whose
            // tucaoData has loaded. Otherwise a failure toast is shown.
            case R.id.video_details_bar_right:
                if (pagerAdapter != null) {
                    TucaoPage tucaoPage = null;
                    TabsPagerAdapter adapter = pagerAdapter;
                    if (adapter.fragments.size() == tabTitleRes.length) {
                        Fragment fmt = adapter.fragments.get(1);
                        if (fmt instanceof TucaoFragment) {
                            tucaoPage = ((TucaoFragment) fmt).tucaoData;
                        }
                    }
                    if (tucaoPage == null) {
                        // Breaking here skips the share dialog but still leaves the switch
                        // normally.
                        showToast(getString(R.string.video_details_share_failure));
                        break;
                    }
                    ShareDialog shareDialog = ShareDialog.newInstance(
                            tucaoPage.shareInfo.title,
                            tucaoPage.shareInfo.content,
                            tucaoPage.shareInfo.link,
                            1);
                    shareDialog.setCallbackAndShow(getSupportFragmentManager(), shareListener);
                    f.a(this, "tsukkomi_video_share");
                }
                break;
            // Both "all" buttons send the full episode list as three parallel lists in episode
            // order, so index i of each describes episode i. The grid screen opens for the strip,
            // the list screen for the two-slot view.
            case R.id.video_stub_tv_all:
            case R.id.video_stub_show_all:
                if (videoInfo != null && videoInfo.episodes != null && videoInfo.episodes.size() != 0) {
                    ArrayList<String> titles = new ArrayList<String>();
                    ArrayList<String> epNums = new ArrayList<String>();
                    ArrayList<String> epSids = new ArrayList<String>();
                    for (int i = 0; i < videoInfo.episodes.size(); i++) {
                        episode = videoInfo.episodes.get(i);
                        titles.add(episode.episodeTitle);
                        epNums.add(episode.episode);
                        epSids.add(episode.sid);
                    }
                    Intent intent;
                    if (view.getId() == R.id.video_stub_tv_all) {
                        intent = new Intent(this, VideoEpisodeGridActivity.class);
                    } else {
                        intent = new Intent(this, VideoEpisodeListActivity.class);
                    }
                    intent.putStringArrayListExtra("INTENT_KEY_TITLE", titles);
                    intent.putStringArrayListExtra("INTENT_KEY_EPISODE", epNums);
                    intent.putStringArrayListExtra("INTENT_KEY_SSIDS", epSids);
                    intent.putExtra("INTENT_KEY_VID", videoInfo.vid);
                    intent.putExtra("INTENT_KEY_IN_PAGE", 123);
                    // Request code 1000 brings the chosen position back to onActivityResult, which
                    // plays that episode.
                    startActivityForResult(intent, 1000);
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called when a play request has an answer. This screen shows no loading dialog while the
     * request runs, so there is nothing to close.
     */
    void dismissLoadingDialog() {
    }

    void showToast(String text) {
        // Messages that arrive while the screen is paused are dropped, not queued.
        if (resumed) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Feeds the horizontal episode strip straight from videoInfo.episodes. It inflates a new row
     * for every call and styles the row at selectedEpisode as selected.
     */
    @SuppressLint("ViewHolder")
    private final class EpisodeAdapter extends BaseAdapter {

        @Override
        public final int getCount() {
            // Reports 0 until details with an episode list exist, so the strip stays empty before
            // that.
            return videoInfo == null || videoInfo.episodes == null ? 0 : videoInfo.episodes.size();
        }

        @Override
        public final Object getItem(int position) {
            return videoInfo == null || videoInfo.episodes == null ? null : videoInfo.episodes.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View episodeView = inflater.inflate(R.layout.video_details_tv_selected, parent, false);
            TextView episodeText = (TextView) episodeView.findViewById(R.id.video_details_tv_selected_text);
            VideoInfo.Episode episode = videoInfo.episodes.get(position);
            episodeText.setText(episode.episode);
            episodeText.setTag(episode);
            // Only one row can match, because selectedEpisode holds a single index. The adapter is
            // re-notified whenever that index changes.
            if (position == selectedEpisode) {
                episodeText.setBackgroundResource(R.drawable.video_episodes_grid_item_selected);
                episodeText.setTextColor(getResources().getColor(R.color.episodes_play_seekbar_progress));
            } else {
                episodeText.setBackgroundResource(R.drawable.video_episodes_grid_item);
                episodeText.setTextColor(getResources().getColor(R.color.episodes_grid_item_normal));
            }
            return episodeView;
        }
    }

    /**
     * Finds the first episode whose sid equals the given one by a linear search. An empty sid or
     * no match leaves selectedEpisode and the views unchanged.
     */
    private void highlightEpisode(String sid) {
        if (!resumed) {
            return;
        }
        int selected = -1;
        if (!TextUtils.isEmpty(sid)) {
            VideoInfo.Episode episode = null;
            for (int i = 0; i < videoInfo.episodes.size(); i++) {
                episode = videoInfo.episodes.get(i);
                if (sid.equals(episode.sid)) {
                    selected = i;
                    break;
                }
            }
        }
        if (selected != -1) {
            selectedEpisode = selected;
            if (!TextUtils.isEmpty(videoInfo.contentType)
                    && (videoInfo.contentType.equals("tv") || videoInfo.contentType
                            .equals("comic"))) {
                if (episodeAdapter != null) {
                    episodeAdapter.notifyDataSetChanged();
                }
                if (tvListView != null) {
                    // After the redraw, the strip scrolls through ScrollToPositionTask, posted to
                    // run 100 ms later.
                    tvListView.postDelayed(new ScrollToPositionTask(this), 100);
                }
            } else if (!TextUtils.isEmpty(videoInfo.contentType)
                    && (videoInfo.contentType.equals("zongyi") || videoInfo.contentType
                            .equals("jilu"))) {
                int index0;
                int index1 = -1;
                // which of the two visible slots holds the selected episode
                int selectedSlot;
                // The two slots show a window that ends at the selection. Selection 0 shows
                // episodes 0 and 1 with slot 0 highlighted, or hides slot 1 when there is only one
                // episode. Selection 4 shows episodes 3 and 4 with slot 1 highlighted.
                if (selectedEpisode == 0) {
                    selectedSlot = 0;
                    index0 = 0;
                    if (videoInfo.episodes.size() > 1) {
                        index1 = 1;
                    }
                } else {
                    selectedSlot = 1;
                    index0 = selectedEpisode - 1;
                    index1 = selectedEpisode;
                }
                // The padding is saved before the background changes, because setting a background
                // drawable can replace a view's padding with the drawable's own. It is restored
                // after the highlight below.
                int paddingLeft = showIndex0View.getPaddingLeft();
                int paddingTop = showIndex0View.getPaddingTop();
                int paddingRight = showIndex0View.getPaddingRight();
                int paddingBottom = showIndex0View.getPaddingBottom();
                VideoInfo.Episode eps = videoInfo.episodes.get(index0);
                showIndex0View.setText(eps.episode + " " + eps.episodeTitle.replace(eps.episode, ""));
                showIndex0View.setTag(eps);
                showIndex0View.setOnClickListener(episodeClickListener);
                if (index1 != -1) {
                    eps = videoInfo.episodes.get(index1);
                    showIndex1View.setText(eps.episode + " " + eps.episodeTitle.replace(eps.episode, ""));
                    showIndex1View.setTag(eps);
                    showIndex1View.setOnClickListener(episodeClickListener);
                    showIndex1View.setVisibility(View.VISIBLE);
                } else {
                    showIndex1View.setVisibility(View.GONE);
                }

                // Both slots are reset to the normal look first, so only the slot chosen below
                // ends up highlighted.
                showIndex0View.setBackgroundResource(R.drawable.video_episodes_grid_item);
                showIndex0View.setTextColor(getResources().getColor(R.color.episodes_grid_item_normal));
                showIndex1View.setBackgroundResource(R.drawable.video_episodes_grid_item);
                showIndex1View.setTextColor(getResources().getColor(R.color.episodes_grid_item_normal));
                switch (selectedSlot) {
                    case 1:
                        if (showIndex1View != null) {
                            showIndex1View.setBackgroundResource(R.drawable.video_episodes_grid_item_selected);
                            showIndex1View.setTextColor(getResources().getColor(R.color.episodes_play_seekbar_progress));
                            break;
                        }
                        return;
                    default:
                        if (showIndex0View != null) {
                            showIndex0View.setBackgroundResource(R.drawable.video_episodes_grid_item_selected);
                            showIndex0View.setTextColor(getResources().getColor(R.color.episodes_play_seekbar_progress));
                            break;
                        }
                        return;
                }
                showIndex0View.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                showIndex1View.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
        }
    }

    /**
     * Builds both tab fragments once, in the constructor: index 0 is the info tab and index 1 is
     * the tucao tab. getItem2 hands them out by position.
     */
    public final class TabsPagerAdapter extends StatefulFragmentPagerAdapter implements
            PagerSlidingTabStrip.IconTextTabProvider {

        List<Fragment> fragments = new ArrayList<Fragment>();

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
            String html = "";
            if (detailsHtml != null) {
                html = detailsHtml.toString();
            }
            fragments.add(VideoInfoFragment.newInstance(html, videoInfo.desc));
            // Each value falls back to an empty string when there is no videoInfo.
            String itemName = videoInfo == null ? "" : videoInfo.itemName;
            String vid = videoInfo == null ? "" : videoInfo.vid;
            String from = videoInfo == null ? "" : videoInfo.from;
            String type = videoInfo == null ? "" : videoInfo.type;
            Fragment tucaoFragment = TucaoFragment.newInstance(itemName, vid, from, type);
            fragments.add(tucaoFragment);
        }

        @Override
        public final Fragment getItem2(int position) {
            if (fragments != null && fragments.size() > position) {
                return fragments.get(position);
            }
            // A position past the built fragments gets a blank Fragment rather than an exception.
            return new Fragment();
        }

        @Override
        public final int getCount() {
            // Tied to tabTitleRes, not to fragments.size(), so titles, icons and pages stay in
            // step.
            return tabTitleRes.length;
        }

        /**
         * Besides the normal pager refresh, this copies the current summary and description into
         * the info tab. It does so only while that fragment is attached, meaning getActivity is
         * non-null, so its views exist.
         */
        @Override
        public final void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            String html;
            if (fragments != null) {
                for (Fragment fmt : fragments) {
                    if (fmt instanceof VideoInfoFragment) {
                        if (detailsHtml == null) {
                            html = "";
                        } else {
                            html = detailsHtml.toString();
                        }
                        VideoInfoFragment infoFragment = (VideoInfoFragment) fmt;
                        String description = videoInfo.desc;
                        if (infoFragment.getActivity() != null) {
                            if (TextUtils.isEmpty(description)) {
                                description = "";
                            }
                            // An empty summary shows the no-description string; otherwise the HTML
                            // is rendered with Html.fromHtml.
                            infoFragment.infoView.setText(TextUtils.isEmpty(html)
                                    ? infoFragment.getActivity().getString(R.string.video_tucao_nodesc)
                                    : Html.fromHtml(html));
                            // The description gets four leading tabs and a trailing newline; a
                            // missing description shows only those.
                            infoFragment.aboutView.setText("\t\t\t\t" + description + "\n");
                        }
                    }
                    if (fmt instanceof TucaoFragment) {
                        // The tucao tab is asked to preload each time the pager is refreshed.
                        TucaoFragment.preload();
                    }
                }
            }
        }

        @Override
        public final String getTabTitle(int position) {
            // The position indexes tabTitleRes directly, so it must be below getCount.
            return getString(tabTitleRes[position]);
        }

        @Override
        public final Drawable getTabIcon(int position) {
            return getResources().getDrawable(tabIconRes[position]);
        }
    }

    /**
     * Otto delivers PlayerState events here only while the screen is registered, between onResume
     * and onPause. Heartbeats move the highlight to the playing episode, and only for "dsm" items.
     */
    @Subscribe
    public void onMoreTvHeartbeat(PlayerState heartbeat) {
        if (resumed && videoInfo != null && videoInfo.episodes != null && heartbeat != null && videoInfo.from.equals("dsm")) {
            highlightEpisode(heartbeat.sid);
        }
    }

    @Override
    protected void onResume() {
        // History is read before refreshUi, and resumed is set before it, because refreshUi
        // returns early while resumed is false and uses history to pick the highlight.
        history = VideoHistoryUtil.getHistoryByVid(this, videoInfo.vid);
        super.onResume();
        resumed = true;
        FloatDpadController.getInstance(this).showIcon();
        TucaoManager.getInstance().register(this);
        refreshUi();
        VideoControlManager.getInstance().start(this);
        EventBusHolder.getBus().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing resumed first makes any callback that arrives during teardown skip its UI work.
        // The bus is then unregistered so heartbeats stop.
        resumed = false;
        FloatDpadController.getInstance(this).removeIcon();
        TucaoManager.getInstance().unregister(this);
        EventBusHolder.getBus().unregister(this);
        VideoControlManager.getInstance().stop();
    }
}
