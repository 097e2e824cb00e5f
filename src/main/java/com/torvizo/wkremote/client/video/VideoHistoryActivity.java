/*
 * Shows the user's recent video history as a list grouped by date, plus a strip of up to four
 * recently played live channels. onCreate builds one set of image options and binds the channel
 * strip once from HdLiveManager.getHistory. onResume reloads the video history from
 * VideoHistoryUtil each time the screen comes back to the foreground, flags the first entry of
 * each date run and attaches a new HistoryAdapter. Tapping a row opens VideoDetailsTabAct and
 * clears that row's red point; tapping a channel slot opens it through HdLiveManager and
 * ChannelPlayer; the header links open tabs of MainActivity2.
 */
package com.torvizo.wkremote.client.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.torvizo.wkremote.client.Control.FloatDpadController;
import com.torvizo.wkremote.client.DBEntityClass.HDClassifyItem;
import com.torvizo.wkremote.client.DBEntityClass.VideoHistoryModel;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.DateUtils;
import com.torvizo.wkremote.client.activity.BaseActivity2;
import com.torvizo.wkremote.client.hdlive.ChannelPlayer;
import com.torvizo.wkremote.client.hdlive.HdLiveManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class VideoHistoryActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * 来源标记,打开直播频道时一并传递
     */
    public String                 source;
    private LayoutInflater        inflater;
    private ListView              listView;
    private TextView              emptyView;
    /**
     * Replaced on every onResume; getView and onItemClick both index into it by list position, so
     * the adapter always reads the same list the clicks resolve against.
     */
    private List<VideoHistoryModel> historyList;
    private HistoryAdapter        adapter;
    /**
     * Built once in onCreate and shared by the channel strip thumbnails and every list row
     * thumbnail.
     */
    private DisplayImageOptions   imageOptions;
    private boolean               resumed; //判断Activity是否已经回到前台
    /**
     * Slot i of the channel strip shows hotItems.get(i), and onClick maps a tapped slot back to
     * the same index.
     */
    private List<HDClassifyItem> hotItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_history_act);
        setTitle(this.getString(R.string.video_history_title));
        inflater = LayoutInflater.from(this);
        listView = (ListView) findViewById(R.id.video_history_act_listview);
        emptyView = (TextView) findViewById(R.id.video_history_no_data);
        // Disk and memory caching are on, and default_video is shown while loading, when loading
        // fails and when the URI is empty.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.showImageOnFail(R.drawable.default_video);
        builder.showImageOnLoading(R.drawable.default_video);
        builder.showImageForEmptyUri(R.drawable.default_video);
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving thumbnail memory;
        // resetViewBeforeLoading clears a recycled ImageView so it does not briefly show another
        // row's picture.
        DisplayImageOptions.Builder rgbBuilder = builder.bitmapConfig(Bitmap.Config.RGB_565);
        rgbBuilder.imageScaleType(ImageScaleType.EXACTLY);
        rgbBuilder.displayer(new SimpleBitmapDisplayer());
        rgbBuilder.resetViewBeforeLoading(true);
        imageOptions = rgbBuilder.build();

        hotItems = new ArrayList<HDClassifyItem>();
        // The empty list from the line above is replaced right away. hotItems is whatever
        // getHistory returns, and bindHotItems calls size() on it.
        hotItems = HdLiveManager.getHistory(this);
        bindHotItems();
    }

    /**
     * Exactly one of the list and the empty-state text is visible after each call.
     */
    private void setContentVisible(boolean visible) {
        if (visible) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag makes onItemClick ignore taps while the activity is in the background.
        resumed = false;
        // The floating D-pad icon is removed here and shown again in onResume, so it only appears
        // while this screen is in front.
        FloatDpadController.getInstance(this).removeIcon();
    }


    /**
     * The three arrays are parallel: index i in each names the layout, image and title of slot i.
     * bindHotItems indexes them with positions of hotItems, so a history longer than four would
     * run past their ends.
     */
    public final static int[] layoutIds = { //历史记录个数为四个
    R.id.ll_myapp_history_1,
    R.id.ll_myapp_history_2,
    R.id.ll_myapp_history_3,
    R.id.ll_myapp_history_4
    };
    public final static int[] imageIds = {
    R.id.img_myapp_history_1,
    R.id.img_myapp_history_2,
    R.id.img_myapp_history_3,
    R.id.img_myapp_history_4
    };
    public final static int[] titleIds = {
    R.id.tv_myapp_history_1,
    R.id.tv_myapp_history_2,
    R.id.tv_myapp_history_3,
    R.id.tv_myapp_history_4
    };

    /**
     * Registers the header link listeners, then hides the whole strip when there is no channel
     * history or fills one slot per history item.
     */
    private void bindHotItems() {
         View root = findViewById(R.id.live_hsit_root);
        LinearLayout live = (LinearLayout)root.findViewById(R.id.ll_history_list);
                // Each of these ids is dispatched by onClick to a MainActivity2 tab or, for the
                // slots, to the channel player.
                live.setOnClickListener(this);
                root.findViewById(R.id.video_item_list_title).setOnClickListener(this);
                root.findViewById(R.id.app_launcher_history_all_channels).setOnClickListener(this);
                root.findViewById(R.id.video_list_item_title).setOnClickListener(this);

                int size = hotItems.size();
                //设置 隐藏和可见

                if (0 == size) {
                    // With no history the strip, header links included, is hidden entirely.
                    root.setVisibility(View.GONE);
                } else {
                    // Only the first size slots are made visible and clickable; higher slots keep
                    // whatever visibility the layout gives them. There are four slots, as many as
                    // getHistory returns at most.
                    for (int i = 0; i < size; i++) {
                        LinearLayout view = (LinearLayout)root.findViewById(layoutIds[i]);
                        view.setOnClickListener(this);
                        showView(view);
                        TextView textView = (TextView)root.findViewById(titleIds[i]);
                        textView.setText(hotItems.get(i).name);
                        showView(textView);
                        ImageView thumbView = (ImageView)root.findViewById(imageIds[i]);
                        // A null or empty icon URI shows default_video, per the options built in
                        // onCreate.
                        ImageLoader.getInstance().displayImage(hotItems.get(i).icon, thumbView, imageOptions);
                        showView(thumbView);
                    }
                }
    }

    /**
     * Tolerates a missing view, so a layout without one of the ids does not throw here.
     */
    private static void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }


@Override
protected void onResume() {
    super.onResume();
    resumed = true;
    FloatDpadController.getInstance(this).showIcon();
    // Reloaded on each resume so changes made in the details screen, such as new entries, show on
    // return.
    historyList = VideoHistoryUtil.getRecentHistory(this);
    if (historyList == null || historyList.size() == 0) {
        setContentVisible(false);
    } else {
        // Rows are grouped by runs of equal historyDate; only the first row of each run gets a
        // date header. Example: dates A, A, B, A flag positions 0, 2 and 3.
        historyList.get(0).isFirstTitle = true;
        Date temp = historyList.get(0).historyDate;
        for (int i = 1; i < historyList.size(); i++) {
            VideoHistoryModel model = historyList.get(i);
            if (!model.historyDate.equals(temp)) {
                temp = model.historyDate;
                historyList.get(i).isFirstTitle = true;
            }
        }
        // A new adapter is attached on every resume because historyList has been replaced.
        adapter = new HistoryAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        setContentVisible(true);
    }
}

@Override
public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    // resumed drops clicks that arrive after onPause.
    if (resumed && historyList != null && historyList.size() > position) {
        VideoHistoryModel item = historyList.get(position);
        Intent intent = new Intent(this, VideoDetailsTabAct.class);
        intent.putExtra("vid", item.videoVid);
        intent.putExtra("itemname", item.videoName);
        intent.putExtra("pic", item.videoPic);
        intent.putExtra("type", item.videoPType);
        intent.putExtra("from", item.videoFrom);
        intent.putExtra("srcpage", "history");
        // The details screen is opened at episode index 0.
        intent.putExtra("DETAILS_HISTORY_EPISODE", 0);
        startActivity(intent);
        // 取消小红点
        VideoHistoryUtil.setRedPoint(this, item, false);
        item.isRedPoint = false;
        adapter.notifyDataSetChanged();
    }

}


/**
 * Reads historyList directly from the activity, so it reflects whatever onResume last loaded.
 */
private final class HistoryAdapter extends BaseAdapter {

    @Override
    public final int getCount() {
        return historyList == null ? 0 : historyList.size();
    }

    @Override
    public final Object getItem(int position) {
        return historyList == null ? null : historyList.size();
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Only new rows are inflated; recycled rows reuse the ViewHolder stored in the tag, so
        // every branch below must set each view's state explicitly.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.video_history_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.solidView = convertView.findViewById(R.id.video_history_solid);
            holder.dataLayout = convertView.findViewById(R.id.video_history_data_layout);
            holder.dayBackground = (TextView) convertView.findViewById(R.id.video_history_day_bk);
            holder.dayText = (TextView) convertView.findViewById(R.id.video_history_day);
            holder.dateText = (TextView) convertView.findViewById(R.id.video_history_date);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.video_history_imageview);
            holder.titleText = (TextView) convertView.findViewById(R.id.video_history_title);
            holder.episodesText = (TextView) convertView.findViewById(R.id.video_histroy_episodes);
            holder.redPoint = (ImageView) convertView.findViewById(R.id.video_history_redpoint);
            convertView.setTag(holder);

        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        VideoHistoryModel item = historyList.get(position);
        // Header rows show the divider and date block; other rows hide them.
        if (item.isFirstTitle) {
            holder.solidView.setVisibility(View.VISIBLE);
            holder.dataLayout.setVisibility(View.VISIBLE);
            Calendar currentFlag = Calendar.getInstance();
            Calendar monitorFlag = Calendar.getInstance();
            monitorFlag.setTime(item.historyDate);
            // 计算记录日期与今天相差的天数
            int res = DateUtils.daysBetween(monitorFlag, currentFlag);
            String dateString = DateUtils.formatDate("yyyy-MM", item.historyDate);
            // dayText is made visible only in this branch; the day-of-month branch leaves its
            // visibility as the recycled row had it.
            if (res < 2) {
                holder.dayText.setVisibility(View.VISIBLE);
                holder.dayBackground.setVisibility(View.VISIBLE);
                switch (res) {
                case 0:
                    holder.dayText.setText(R.string.video_history_jin);
                    holder.dayBackground.setText(R.string.video_history_tian);
                    break;
                case 1:
                    holder.dayText.setText(R.string.video_history_zuo);
                    holder.dayBackground.setText(R.string.video_history_tian);
                    break;
                }
            } else {
                String tempString = DateUtils.formatDate("dd", item.historyDate);
                holder.dayText.setText(tempString);
                holder.dayBackground.setText(R.string.video_history_ri);
                holder.dayBackground.setVisibility(View.VISIBLE);
            }
            holder.dateText.setText(dateString);
        } else {
            holder.solidView.setVisibility(View.GONE);
            // INVISIBLE keeps the date column's width, so titles in rows without a header stay
            // aligned with those that have one.
            holder.dataLayout.setVisibility(View.INVISIBLE);
        }
        // Set in both branches because a recycled row may still show a previous row's dot.
        if (item.isRedPoint) {
            holder.redPoint.setVisibility(View.VISIBLE);
        } else {
            holder.redPoint.setVisibility(View.GONE);
        }
        ImageLoader.getInstance().displayImage(item.videoPic, holder.thumbnail, imageOptions);
        holder.titleText.setText(item.videoName);
        // Hidden when the episode title is null or empty so the row does not keep an empty line.
        if (TextUtils.isEmpty(item.episodesTitle)) {
            holder.episodesText.setVisibility(View.GONE);
        } else {
            holder.episodesText.setVisibility(View.VISIBLE);
            holder.episodesText.setText(item.episodesTitle);
        }
        return convertView;
    }

    private final class ViewHolder {

        public View     solidView;
        public View     dataLayout;
        public TextView dayText;
        public TextView dateText;
        public ImageView thumbnail;
        public TextView titleText;
        public TextView episodesText;
        public TextView dayBackground;
        public ImageView redPoint;
    }

}

/**
 * Handles the header links and the four channel slots; other ids are ignored.
 */
@Override
public void onClick(View view) {
    switch (view.getId()) {
        case R.id.video_list_item_title:
        case R.id.video_item_list_title:
            // Both title ids open MainActivity2 at tab 0; the all-channels link opens it at tab 1.
            Intent intent = new Intent(VideoHistoryActivity.this, MainActivity2.class);
            intent.putExtra("CURRENT_TAB_INDEX", 0);
            startActivity(intent);

            break;
        case R.id.app_launcher_history_all_channels:
            Intent channelsIntent = new Intent(VideoHistoryActivity.this, MainActivity2.class);
            channelsIntent.putExtra("CURRENT_TAB_INDEX", 1);
            startActivity(channelsIntent);
            break;
        case R.id.ll_myapp_history_1:
        case R.id.ll_myapp_history_2:
        case R.id.ll_myapp_history_3:
        case R.id.ll_myapp_history_4:
                int[] ids = new int[layoutIds.length];

                // The view's class picks which id table to search; the slot listeners are set on
                // the LinearLayouts, so those resolve against layoutIds.
                if (view instanceof  LinearLayout) {
                        ids = layoutIds;
                    } else if (view instanceof ImageView) {
                        ids = imageIds;
                    } else if(view instanceof TextView){
                        ids = titleIds;
                    }

                    // Stays -1 when no id matches, and then nothing is opened.
                    int index = -1;

                    for (int i = 0; i < ids.length; i++) {
                        if (ids[i] == view.getId()) {
                                    index = i;
                                    break;
                        }
                    }

                    if (index >= 0 ){
                        // Example: tapping ll_myapp_history_3 gives index 2 and opens
                        // hotItems.get(2).
                        HDClassifyItem item = hotItems.get(index);

                        Toast.makeText(VideoHistoryActivity.this, this
                                .getString(R.string.lv_player_toast, item.name), Toast.LENGTH_SHORT).show();

                        // The channel is prepared before openChannel is called, and source is
                        // passed along with it.
                        HdLiveManager.prepare(VideoHistoryActivity.this, item);

                        ChannelPlayer.getInstance();
                        ChannelPlayer.openChannel(VideoHistoryActivity.this, VideoHistoryActivity.this.getSupportFragmentManager(), hotItems.get(index), source);


                    }

                break;
        default:
            break;
    }


}
}
