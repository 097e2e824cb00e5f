/*
 * Shows a video's detail page with its tucao comment list. onCreate builds a VideoDetail from the
 * launching intent's extras. It then asks DianboApi for the video detail and TucaoApi for the
 * comment page, passing callback objects that each hold this activity, and binds a pull-to-refresh
 * list to a TucaoListAdapter. Comment data lives in tucaoData: refreshList copies like state from
 * TucaoManager into it before redrawing, and onActivityResult puts a newly posted comment at the
 * head of the new comments. The resumed flag, set in onResume and cleared in onPause, gates
 * toasts, and the same pair of callbacks handles TucaoManager registration and the floating D-pad
 * icon.
 */
package com.torvizo.wkremote.client.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.activity.BaseActivity2;
import com.torvizo.wkremote.client.Control.FloatDpadController;
import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.api.ContentLengthImageDownloader;
import com.torvizo.wkremote.client.api.DianboApi;
import com.torvizo.wkremote.client.api.TucaoApi;
import com.torvizo.wkremote.client.stat.AppStatTask;
import com.torvizo.wkremote.client.tucao.ShareDialog;
import com.torvizo.wkremote.client.tucao.ShareHelper;
import com.torvizo.wkremote.client.tucao.TucaoManager;
import com.torvizo.wkremote.client.tucao.model.TucaoPage;

public class VideoDetalisTucaoAct extends BaseActivity2 implements View.OnClickListener {

    PullToRefreshListView listView;
    /**
     * Callback objects, each built around this activity; videoLoadListener and tucaoLoadListener
     * receive the two requests issued in onCreate.
     */
    ApiBase.Callback commentListener = new TucaoLoadMoreCallback(this);
    ApiBase.Callback reloadListener = new TucaoRefreshCallback(this);
    VideoInfo.VideoDetail videoInfo;
    private ApiBase.Callback tucaoLoadListener = new TucaoInfoCallback(this);
    private ApiBase.Callback videoLoadListener = new VideoDetailCallback(this);
    /**
     * Current comment page, null until set; sharing and onActivityResult skip their work while it
     * is null.
     */
    TucaoPage tucaoData;
    /**
     * True only between onResume and onPause; showToast reads it.
     */
    boolean resumed;
    AppStatTask dataHelper;
    DisplayImageOptions imageOptions;
    /**
     * Created with the field and attached to the list at the end of onCreate.
     */
    private BaseAdapter adapter = new TucaoListAdapter(this);
    private LinearLayout loadingLayout;
    ImageView playAnimImage;
    Animation playAnimation;
    int pendingCount;
    ShareHelper.ShareCallback shareDialogListener = new ShareResultCallback(this);
    Animation.AnimationListener animationListener = new ActivityHideAnimationListener(this);

    LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_details_tsukkomi_act);
        setTitle(getString(R.string.video_detail_title));
        setRightButtonIcon(R.drawable.app_details_share);
        setRightButtonClickListener(this);

        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading_progressbar);
        playAnimImage = (ImageView) findViewById(R.id.video_play_ani);

        // Image options for the list: cached in memory and on disk, the default_video drawable
        // shown while loading, on failure and for an empty URI, decoded as RGB_565 and scaled
        // exactly, with the extra handed to ContentLengthImageDownloader.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.showImageOnFail(R.drawable.default_video);
        builder.showImageOnLoading(R.drawable.default_video);
        builder.showImageForEmptyUri(R.drawable.default_video);
        builder = builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.displayer(new SimpleBitmapDisplayer());
        builder.extraForDownloader(new ContentLengthImageDownloader.ImageExtra("!125x174"));
        builder.resetViewBeforeLoading(true);
        imageOptions = builder.build();


        inflater = LayoutInflater.from(this);
        listView.setOnRefreshListener(new TucaoRefreshListener(this));

        Intent intent = getIntent();
        // srcpage is only forwarded to loadDetail as its fifth argument; the other extras fill
        // videoInfo, and any missing one stays null.
        String from = intent.getStringExtra("srcpage");
        videoInfo = new VideoInfo.VideoDetail();
        videoInfo.itemName = intent.getStringExtra("itemname");
        videoInfo.vid = intent.getStringExtra("vid");
        videoInfo.pic = intent.getStringExtra("pic");
        videoInfo.type = intent.getStringExtra("type");
        videoInfo.starring = intent.getStringExtra("starring");
        videoInfo.from = intent.getStringExtra("from");
        // The loading layout is hidden and the list shown at once, before either request answers.
        loadingLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // Both requests start together, and their results come back through videoLoadListener and
        // tucaoLoadListener.
        DianboApi.getInstance(this).loadDetail(videoInfo.vid, videoInfo.starring, videoInfo.type, videoInfo.from, from, videoLoadListener);
        TucaoApi.getInstance(this).sendAppTucao(videoInfo.itemName, videoInfo.vid, videoInfo.from, videoInfo.type, tucaoLoadListener);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        FloatDpadController.getInstance(this).showIcon();
        // Registration with TucaoManager pairs with the unregister in onPause, so the activity is
        // registered only while in the foreground.
        TucaoManager.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        FloatDpadController.getInstance(this).removeIcon();
        TucaoManager.getInstance().unregister(this);
    }

    @Override
    protected void onDestroy() {
        // With the image cleared, a late startPlayAnimation call after destroy does nothing,
        // because it checks playAnimImage for null.
        playAnimImage = null;
        playAnimation = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with result code 2 is handled, and only once a comment page exists
        // to insert into.
        if (requestCode == 1 && resultCode == 2 && tucaoData != null) {
            // 将刚发布的吐槽插入最新列表顶部
            String did = data.getStringExtra("result_extra_did");
            String content = data.getStringExtra("result_extra_content");
            TucaoPage.TucaoComment comment = new TucaoPage.TucaoComment();
            comment.replyId = "0";
            comment.id = did;
            comment.content = content;
            comment.time = getString(R.string.tsukkomi_just_new);
            comment.replyCount = 0;
            comment.tid = tucaoData.tid;
            // maxId takes the new id, and minId is seeded only when it was 0. A did that is not an
            // integer leaves both ids as they were, and the comment is still inserted.
            try {
                tucaoData.maxId = Integer.parseInt(did);
                if (tucaoData.minId == 0) {
                    tucaoData.minId = tucaoData.maxId;
                }
            } catch (Exception e) {
            }
            tucaoData.newComments.add(0, comment);
            refreshList();
            // Scroll target is the hot comment count plus one when there are hot comments, then
            // plus 3. For example, 4 hot comments give 4+1+3 = 8 and none give 3. The list jumps
            // there only when the adapter has more rows than that.
            int size = 0;
            if (tucaoData.hotComments.size() != 0) {
                size = tucaoData.hotComments.size() + 1;
            }
            size += 3;
            if (listView != null && adapter.getCount() > size) {
                listView.getRefreshableView().setSelection(size);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_right:
                // Sharing needs the loaded page's shareInfo; without a page, a failure toast is
                // shown instead.
                if (tucaoData == null) {
                    showToast(getString(R.string.video_details_share_failure));
                    break;
                }
                ShareDialog dialog = ShareDialog.newInstance(tucaoData.shareInfo.title, tucaoData.shareInfo.content, tucaoData.shareInfo.link, 1);
                dialog.setCallbackAndShow(getSupportFragmentManager(), shareDialogListener);
                com.umeng.a.f.a(this, "tsukkomi_video_share");
                break;
        }
    }

    /**
     * Toasts are dropped while the activity is not resumed.
     */
    void showToast(String msg) {
        if (resumed) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the play animation once a play request has an answer.
     */
    static void updatePlayState(VideoDetalisTucaoAct activity) {
        // Delegates to startPlayAnimation, which is private to the instance.
        activity.startPlayAnimation();
    }

    // 播放点击动画
    private void startPlayAnimation() {
        // The animation is loaded once and reused, with animationListener attached on first load.
        // Nothing happens once onDestroy has cleared playAnimImage.
        if (playAnimImage != null) {
            if (playAnimation == null) {
                playAnimation = AnimationUtils.loadAnimation(this, R.anim.video_click_ani);
                playAnimation.setInterpolator(new DecelerateInterpolator());
                playAnimation.setAnimationListener(animationListener);
            }
            playAnimImage.setVisibility(View.VISIBLE);
            playAnimImage.startAnimation(playAnimation);
        }
    }

    /**
     * Marks each new and hot comment as liked when TucaoManager reports its id liked, then
     * redraws. A flag that is already true is never reset here. With no page loaded, it only
     * notifies the adapter.
     */
    final void refreshList() {
        if (tucaoData == null) {
            adapter.notifyDataSetChanged();
            return;
        }
        for (int i = 0; i < tucaoData.newComments.size(); i++) {
            TucaoPage.TucaoComment item = tucaoData.newComments.get(i);
            if (TucaoManager.getInstance().isLiked(item.id)) {
                item.liked = true;
            }
        }
        for (int i = 0; i < tucaoData.hotComments.size(); i++) {
            TucaoPage.TucaoComment item = tucaoData.hotComments.get(i);
            if (TucaoManager.getInstance().isLiked(item.id)) {
                item.liked = true;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Row holder for comment rows; each holder carries its own click listener built around it,
     * reaching the activity through the activity field.
     */
    final class CommentViewHolder {
        final VideoDetalisTucaoAct activity = VideoDetalisTucaoAct.this;
        public int viewType;
        public ImageView iconView;
        public TextView nameView;
        public TextView measureView;
        LinearLayout aboutLayout;
        public TextView infoView;
        public TextView countView;
        public ImageView deleteIcon;
        public Button playButton;
        public View.OnClickListener clickListener = new VideoDetailClickListener(this);

        CommentViewHolder() {

        }
    }

    /**
     * Holder for a single comment row; item is the comment it shows, and its listener is built
     * around the holder.
     */
    final class ReplyViewHolder {
        final VideoDetalisTucaoAct activity = VideoDetalisTucaoAct.this;
        public ImageView shareView;
        public TextView contentView;
        public TextView timeView;
        public TextView likeView;
        public TucaoPage.TucaoComment item;
        public View.OnClickListener clickListener = new TucaoClickListener(this);

        ReplyViewHolder() {

        }
    }

}
