/*
 * Runs a remote-control screen for a video playing on another device. It reads the cover URL,
 * episode ids, titles, content type and video ids from the launching intent, then sends
 * play/pause, seek, volume, definition and episode choices through VideoControlRouter and
 * HttpPlayerControl. While resumed, the screen is registered on the event bus, and each
 * PlayerState it receives in onMoreTvHeartThread refreshes the title, progress, timers, volume and
 * definition. Between those updates, ActivityHandler advances the progress bar one second at a
 * time. onResume and onPause start and stop the managers, the bus registration and the resumed
 * flag together, so clicks and icon changes only act while the screen is in the foreground.
 */
package com.torvizo.wkremote.client.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.otto.Subscribe;
import com.umeng.a.f;
import com.torvizo.wkremote.client.DBEntityClass.VideoHistoryModel;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.TextUtil;
import com.torvizo.wkremote.client.Util.WeakHandler;
import com.torvizo.wkremote.client.api.ContentLengthImageDownloader;
import com.torvizo.wkremote.client.event.EventBusHolder;
import com.torvizo.wkremote.client.video.control.PlayerState;
import com.torvizo.wkremote.client.video.control.PlayerChangeNotifier;
import com.torvizo.wkremote.client.video.control.VideoControlManager;
import com.torvizo.wkremote.client.video.control.VideoControlRouter;
import com.torvizo.wkremote.client.video.control.VideoDetailFetcher;
import com.torvizo.wkremote.client.video.control.HttpPlayerControl;

import java.util.ArrayList;

/**
 * 播放器控制页
 */
public class VideoPlayerControlActivity extends FragmentActivity implements View.OnClickListener {

    private View layoutBk;
    private FrameLayout rootLayout;
    private TextView title;
    ImageView blurBk;
    RoundedImageView poster;
    private ImageView playerStop;

    private TextView timer;
    private TextView endTimer;
    private SeekBar playerBar;

    TextView distinct;
    private DefinitionAdapter definitionAdapter;

    private SeekBar volumeBar;
    private ImageView volumeAdd;
    private ImageView volumeReduce;
    private ImageView playerAdd;
    private ImageView playerReduce;

    /**
     * Set in onResume and cleared in onPause; onClick and updatePlayIcon do nothing while it is
     * false.
     */
    boolean resumed;
    /**
     * Its pending message 3 is the one-second progress tick; messages 4 and 5 are the repeating
     * ten-second skips.
     */
    ActivityHandler handler;

    /**
     * Latest state from the bus, null until the first update with a nonzero status; the activity
     * and its handler also change playStatus and playTime locally so the UI moves before the next
     * update arrives.
     */
    PlayerState playState;

    /**
     * Built on the first definition click and reused after that.
     */
    PopupWindow distinctPopup;
    /**
     * Once the user sets the volume, incoming states no longer overwrite the volume bar; nothing
     * here sets it back to false.
     */
    private boolean volumeChanged;

    /**
     * ssids is indexed by the position the episode page returns; titles and episodes are only
     * passed on to that page.
     */
    private ArrayList<String> ssids;
    private ArrayList<String> titles;
    private ArrayList<String> episodes;
    private String moretvSid;
    private String contentType;
    private String vid;

    /**
     * The index matches both playState.definition and the adapter row, so definition 1 shows
     * R.string.video_definition_HD.
     */
    int[] definitionNames = new int[]{
            R.string.video_definition_XD,
            R.string.video_definition_HD,
            R.string.video_definition_SD,
            R.string.video_definition_FD,
    };

    /**
     * One listener serves both skip buttons.
     */
    private View.OnTouchListener touchListener = new PlayerSkipTouchListener(this);

    /**
     * One listener serves both the playback bar and the volume bar.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new PlayerSeekBarListener(this);

    /**
     * Each callback goes to the matching router or HttpPlayerControl call; seekCallback is
     * package-visible because ActivityHandler passes it on its repeated skips.
     */
    PlayerChangeNotifier.VolumeChangeListener seekCallback = new NoOpIntCallback1(this);

    private PlayerChangeNotifier.VolumeChangeListener volumeCallback = new NoOpIntCallback1(this);

    private PlayerChangeNotifier.VolumeChangeListener playCallback = new NoOpIntCallback1(this);

    private PlayerChangeNotifier.VolumeChangeListener stopCallback = new NoOpIntCallback1(this);

    /**
     * Receives the result of the view-less loadImage call in onCreate.
     */
    private ImageLoadingListener imageLoadListener = new CoverImageCallback(this);

    private PlayerChangeNotifier.VolumeChangeListener episodeCallback = new NoOpIntCallback1(this);

    PlayerChangeNotifier.VolumeChangeListener heartCallback = new NoOpIntCallback1(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_control_act);
        // The same placeholder is used for loading, failure and an empty URL, so the poster always
        // shows an image. resetViewBeforeLoading clears any earlier bitmap first.
        DisplayImageOptions coverOptions =
                new DisplayImageOptions.Builder()
                        .cacheOnDisk(true)
                        .cacheInMemory(true)
                        .showImageOnFail(R.drawable.video_control_default_bk)
                        .showImageOnLoading(R.drawable.video_control_default_bk)
                        .showImageForEmptyUri(R.drawable.video_control_default_bk)
                        .bitmapConfig(Bitmap.Config.ARGB_8888)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .displayer(new SimpleBitmapDisplayer())
                        .extraForDownloader(new ContentLengthImageDownloader.ImageExtra("!125x174"))
                        .resetViewBeforeLoading(true)
                        .build();
        layoutBk = findViewById(R.id.video_control_layout_bk);
        rootLayout = (FrameLayout) findViewById(R.id.video_control_root_layout);
        title = (TextView) findViewById(R.id.video_control_title);
        blurBk = (ImageView) findViewById(R.id.video_control_blur_bk);
        poster = (RoundedImageView) findViewById(R.id.video_control_poster);

        playerStop = (ImageView) findViewById(R.id.video_control_player_stop);

        timer = (TextView) findViewById(R.id.video_control_player_timer);
        endTimer = (TextView) findViewById(R.id.video_control_player_end_timer);
        playerBar = (SeekBar) findViewById(R.id.video_control_player_bar);

        distinct = (TextView) findViewById(R.id.video_control_distinct);

        volumeBar = (SeekBar) findViewById(R.id.video_control_volume_bar);
        volumeAdd = (ImageView) findViewById(R.id.video_control_volume_add);
        volumeReduce = (ImageView) findViewById(R.id.video_control_volume_reduce);
        playerAdd = (ImageView) findViewById(R.id.video_control_player_add);
        playerReduce = (ImageView) findViewById(R.id.video_control_player_reduce);

        TextView episodesSelected = (TextView) findViewById(R.id.video_control_episodes_selected);
        ImageView backButton = (ImageView) findViewById(R.id.video_details_bar_back);
        Intent intent = getIntent();
        String imgUrl = intent.getStringExtra("INTENT_KEY_VIDEO_IMAGE_URL");

        // The same URL and options are used twice, once without a view for the listener and once
        // into the poster, so the second request can be served from the memory or disk cache.
        ImageLoader.getInstance().loadImage(imgUrl, coverOptions, imageLoadListener);
        ImageLoader.getInstance().displayImage(imgUrl, poster, coverOptions);

        ssids = intent.getStringArrayListExtra("INTENT_KEY_SSIDS");
        titles = intent.getStringArrayListExtra("INTENT_KEY_TITLE");
        episodes = intent.getStringArrayListExtra("INTENT_KEY_EPISODE");
        contentType = intent.getStringExtra("INTENT_KEY_CONTENT_TYPE");
        moretvSid = intent.getStringExtra("INTENT_KEY_MORETV_SID");
        vid = intent.getStringExtra("INTENT_KEY_VID");

        backButton.setOnClickListener(this);
        playerStop.setOnClickListener(this);
        distinct.setOnClickListener(this);
        volumeAdd.setOnClickListener(this);
        volumeReduce.setOnClickListener(this);

        playerBar.setOnSeekBarChangeListener(seekBarListener);
        volumeBar.setOnSeekBarChangeListener(seekBarListener);

        handler = new ActivityHandler(this);

        // With no episode ids, the episode button gets no click listener and is greyed out.
        // setBounds is needed because setCompoundDrawables draws using the drawable's own bounds.
        if (ssids.size() != 0) {
            episodesSelected.setOnClickListener(this);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.video_player_control_episodes_selected_invalid);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            episodesSelected.setCompoundDrawables(null, drawable, null, null);
            episodesSelected.setTextColor(getResources().getColor(R.color.white35));
        }

        playerAdd.setOnTouchListener(touchListener);
        playerReduce.setOnTouchListener(touchListener);

        updatePlayIcon(1);
    }

    /**
     * Level 0 is the playing icon and level 1 the paused icon, matching playStatus 7 and any other
     * status in onMoreTvHeartThread.
     */
    private void updatePlayIcon(int index) {
        if (resumed && playerStop != null) {
            playerStop.setImageLevel(index);
            playerStop.invalidate();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while paused, because onPause has already stopped the router and
        // manager.
        if (!resumed) {
            return;
        }
        switch (v.getId()) {
            case R.id.video_details_bar_back:
                finish();
                break;
            case R.id.video_control_player_stop:
                // The status is flipped locally so the icon changes at once. Pausing also drops
                // the pending tick so the bar stops advancing.
                if (playState != null) {
                    // 7: 播放中, 8: 已暂停
                    if (playState.playStatus == 7) {
                        VideoControlRouter.getInstance().pause(stopCallback);
                        playState.playStatus = 8;
                        updatePlayIcon(1);
                        if (handler != null) {
                            handler.removeMessages(3);
                        }
                        f.a(this, "video_control_stop");
                    } else {
                        VideoControlRouter.getInstance().play(playCallback);
                        playState.playStatus = 7;
                        updatePlayIcon(0);
                        f.a(this, "video_control_player");
                    }
                }
                break;
            case R.id.video_control_distinct:
                // The adapter is kept in a field so its selection survives between showings of the
                // popup.
                if (distinctPopup == null) {
                    View popupView = getLayoutInflater().inflate(R.layout.video_control_bottom_list, null);
                    popupView.findViewById(R.id.video_control_list_cancel).setOnClickListener(new DismissOnClickListener(this));
                    ListView listView = (ListView) popupView.findViewById(R.id.video_control_list_listview);
                    if (definitionAdapter == null) {
                        definitionAdapter = new DefinitionAdapter();
                    }
                    listView.setAdapter(definitionAdapter);
                    listView.setOnItemClickListener(new DefinitionItemClickListener(this));
                    distinctPopup = new PopupWindow(popupView,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    distinctPopup.setAnimationStyle(R.style.video_control_bottom_popup);
                    distinctPopup.setTouchable(true);
                    distinctPopup.setOutsideTouchable(true);
                    distinctPopup.setFocusable(true);
                    // A background drawable is set so that touches outside the popup can dismiss
                    // it.
                    distinctPopup.setBackgroundDrawable(new ColorDrawable(0));
                }
                // The popup only opens once a state is known; the checked row is re-read from
                // playState.definition on every opening.
                if (distinctPopup != null && distinctPopup != null && !distinctPopup.isShowing() && playState != null) {
                    definitionAdapter.selectedIndex = playState.definition;
                    definitionAdapter.notifyDataSetChanged();
                    distinctPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.video_control_volume_reduce:
                // Volume moves one step per click and stays within 0 to the router's maximum; at
                // progress 0 the reduce click does nothing.
                int reduce = volumeBar.getProgress();
                if (reduce > 0) {
                    setVolume(reduce - 1);
                }
                break;
            case R.id.video_control_volume_add:
                int add = volumeBar.getProgress();
                if (add < VideoControlRouter.getInstance().getMaxVolume()) {
                    setVolume(add + 1);
                }
                break;
            case R.id.video_control_episodes_selected:
                Intent intent;
                // The contentType values "zongyi" and "jilu" open the list page; every other value
                // opens the grid page.
                if (contentType.equals("zongyi")
                        || contentType.equals("jilu")) {
                    intent = new Intent(this, VideoEpisodeListActivity.class);
                } else {
                    intent = new Intent(this, VideoEpisodeGridActivity.class);
                }
                intent.putStringArrayListExtra("INTENT_KEY_TITLE", titles);
                intent.putStringArrayListExtra("INTENT_KEY_EPISODE", episodes);
                intent.putStringArrayListExtra("INTENT_KEY_SSIDS", ssids);
                intent.putExtra("INTENT_KEY_IN_PAGE", 321);
                intent.putExtra("INTENT_KEY_VID", vid);
                // Request code 1000 is matched in onActivityResult, which acts only when the
                // result code is 1001.
                startActivityForResult(intent, 1000);
                overridePendingTransition(R.anim.slide_in_from_bottom, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Moves the bar first so the UI reflects the choice, sends the value, then marks the volume as
     * user-set.
     */
    final void setVolume(int progress) {
        volumeBar.setProgress(progress);
        VideoControlRouter.getInstance().setVolume(progress, volumeCallback);
        volumeChanged = true;
    }

    /** Sends the position picked on the progress bar to the TV's player. */
    final void setVideoPlayPosition(int position) {
        VideoControlRouter.getInstance().seek(position, seekCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /**
         * 从剧集页返回: 播放所选剧集并记录历史
         */
        if (requestCode == 1000 && resultCode == 1001) {
            // -1 is the default when the extra is missing. Together with the size check, it
            // prevents an out-of-range ssids lookup.
            int position = data.getIntExtra("MORETV_EPISODES_POSITION", -1);
            if (position != -1 && ssids.size() > position) {
                HttpPlayerControl.getInstance().pushPlay(moretvSid,
                        ssids.get(position),
                        contentType,
                        episodeCallback);

                // History is saved only if the detail cached by VideoDetailFetcher holds an
                // episode with the chosen sid; the first match wins.
                VideoInfo.VideoDetail videoDetail = VideoDetailFetcher.getInstance().detail;
                if (videoDetail != null && videoDetail.episodes != null && videoDetail.episodes.size() > 0) {
                    for (VideoInfo.Episode episode : videoDetail.episodes) {
                        if (episode.sid.equals(ssids.get(position))) {
                            VideoHistoryUtil.saveHistory(this, VideoHistoryModel.getVideoEpisodesHistoryAdapter(videoDetail, episode));
                            break;
                        }
                    }
                }
                f.a(this, "video_episodes_selected_detals", "video_control");
            }
        }
    }

    @Subscribe
    public void onMoreTvHeartThread(PlayerState playState) {
        // A state with status 0 is dropped: the pending tick is cancelled, and the previous
        // playState and UI stay as they were.
        if (playState.status == 0) {
            if (handler != null) {
                handler.removeMessages(3);
            }
            return;
        }
        this.playState = playState;

        updatePlayIcon(playState.playStatus == 7 ? 0 : 1);

        title.setText(playState.title);

        if (!volumeChanged) {
            volumeBar.setProgress(playState.volume);
        }

        playerBar.setMax(playState.totalTime);
        playerBar.setProgress(playState.playTime);
        timer.setText(TextUtil.formatSeconds(playState.playTime));
        endTimer.setText(TextUtil.formatSeconds(playState.totalTime));
        // Definitions outside the name table leave the label unchanged.
        if (definitionNames.length > playState.definition) {
            distinct.setText(definitionNames[playState.definition]);
        }

        /**
         * 如果不到3秒就播放完了, 则不启动
         */
        if (handler != null) {
            // Removing first keeps at most one tick pending. For example, with playTime 100 of 200
            // a tick is scheduled; with 198 of 200 the sum is 201, which is not less than 200, so
            // no tick is scheduled.
            handler.removeMessages(3);
            if (playState.playStatus == 7 && playState.playTime + 3 < playState.totalTime) {
                handler.sendEmptyMessageDelayed(3, 1000L);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ordering: the flag is set and the managers are started before the bus registration, so
        // states arriving after registration find the screen ready. onPause undoes these steps in
        // reverse.
        resumed = true;
        VideoControlManager.getInstance().start(this);
        VideoControlRouter.getInstance().start(this);
        EventBusHolder.getBus().register(this);
    }

    @Override
    protected void onPause() {
        resumed = false;
        EventBusHolder.getBus().unregister(this);
        VideoControlManager.getInstance().stop();
        VideoControlRouter.getInstance().stop();
        // Cancelling the tick keeps the handler from touching the views while the screen is not in
        // the foreground.
        if (handler != null) {
            handler.removeMessages(3);
        }
        super.onPause();
    }

    /**
     * Holds the activity through WeakHandler's ref, so a queued message after the activity is
     * collected just returns.
     */
    static final class ActivityHandler extends WeakHandler<VideoPlayerControlActivity> {

        public ActivityHandler(VideoPlayerControlActivity videoPlayerControlActivity) {
            super(videoPlayerControlActivity);
        }

        @Override
        public final void handleMessage(Message msg) {
            VideoPlayerControlActivity activity = ref.get();
            if (activity == null) return;
            switch (msg.what) {
                case 3:
                    // A playTime of 0 also stops the ticking.
                    if (activity.playerBar == null || activity.playState == null || activity.playState.playTime == 0) {
                        return;
                    }
                    activity.handler.removeMessages(3);
                    // The tick uses the same three-second margin as onMoreTvHeartThread. At 196 of
                    // 200 it moves to 197 and reschedules; at 197, the sum 200 is not less than
                    // 200, so ticking ends.
                    if (activity.playState.playTime + 3 < activity.playState.totalTime) {
                        activity.playState.playTime++;
                        activity.playerBar.setProgress(activity.playState.playTime);
                        activity.timer.setText(TextUtil.formatSeconds(activity.playState.playTime));
                        activity.handler.sendEmptyMessageDelayed(3, 1000L);
                    }
                    break;
                /**
                 * 以下为UI界面，seek的逻辑
                 */
                case 4:
                    // Forward skip: each run seeks ten seconds ahead and stores the new position
                    // locally, so the next repeat steps from there without waiting for an incoming
                    // state.
                    if (activity.playState != null) {
                        int add = activity.playState.playTime + 10;
                        // Near the end the seek is skipped, but the message still re-posts. For
                        // example, playTime 50 of 55 gives 60, so there is no seek.
                        if (add < activity.playState.totalTime) {
                            VideoControlRouter.getInstance().seek(add, activity.seekCallback);
                            VideoControlManager.getInstance().pause();
                            if (activity.playState != null) {
                                activity.playState.playTime = add;
                            }
                        }
                        // The message keeps re-posting every 500 ms until something removes
                        // message 4 from the queue.
                        sendEmptyMessageDelayed(4, 500L);
                    }
                    break;
                case 5:
                    if (activity.playState != null) {
                        // Backward skip stops short of zero. For example, playTime 10 gives 0,
                        // which is not greater than 0, so there is no seek; the message still
                        // re-posts.
                        int reduce = activity.playState.playTime - 10;
                        if (reduce > 0) {
                            VideoControlRouter.getInstance().seek(reduce, activity.seekCallback);
                            VideoControlManager.getInstance().pause();
                            if (activity.playState != null) {
                                activity.playState.playTime = reduce;
                            }
                        }
                        sendEmptyMessageDelayed(5, 500L);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Caches a row's views in its tag so recycled rows skip findViewById.
     */
    private final class ViewHolder {
        public TextView titleView;
        public ImageView iconView;
    }

    /**
     * Rows are indexes into definitionNames; selectedIndex marks the row matching the player's
     * current definition.
     */
    private final class DefinitionAdapter extends BaseAdapter {

        int selectedIndex;

        @Override
        public final int getCount() {
            int count = 0;
            if (definitionNames == null) {
                count = 0;
            } else {
                // Three rows are shown normally; the fourth appears only when the current
                // definition is index 3 or above. For example, selectedIndex 1 shows XD, HD and
                // SD.
                count = selectedIndex >= 3 ? definitionNames.length : 3;
            }
            return count;
        }

        @Override
        public final Object getItem(int position) {
            // The position itself serves as both the item and its id.
            return position;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Rows are inflated only when the list has none to recycle.
            if (convertView == null) {
                view = LayoutInflater.from(VideoPlayerControlActivity.this).inflate(R.layout.video_control_definition_list_item, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.titleView = (TextView) view.findViewById(R.id.video_control_definition_text);
                holder.iconView = (ImageView) view.findViewById(R.id.video_control_definition_image);
                view.setTag(holder);
            } else {
                view = convertView;
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.titleView.setText(definitionNames[position]);

            // Only the selected row gets the highlight color and the visible check icon; other
            // rows reset both, because recycled rows may carry the old highlight.
            if (selectedIndex == position) {
                holder.titleView.setTextColor(getResources().getColor(R.color.video_control_list_item));
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                holder.titleView.setTextColor(getResources().getColor(R.color.black));
                holder.iconView.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
