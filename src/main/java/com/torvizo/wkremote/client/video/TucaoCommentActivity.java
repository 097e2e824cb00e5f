/*
 * Shows one tucao and its reply list, rebuilt from intent extras when "INTENT_KEY_DID" is present,
 * and then requests its comments with TucaoCommentLoadCallback. A reply the user sends is inserted
 * locally at the top before TucaoApi.saveComment posts it. Pulling from the start asks for newer
 * comments from comment.minId. TucaoLikeManager.likedIds is loaded in onResume from the
 * "preference" file's "tsukkomilikecidkey" string and written back in onPause only when its
 * changed flag is set. On back, result code 4 returns the reply addition, the did, zanOnce and the
 * like count.
 */
package com.torvizo.wkremote.client.video;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.makeramen.RoundedImageView;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.activity.BaseActivity2;
import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.api.ContentLengthImageDownloader;
import com.torvizo.wkremote.client.api.TucaoApi;
import com.torvizo.wkremote.client.tucao.ShareDialog;
import com.torvizo.wkremote.client.tucao.ShareHelper;
import com.torvizo.wkremote.client.tucao.TucaoLikeManager;
import com.torvizo.wkremote.client.tucao.TucaoManager;
import com.torvizo.wkremote.client.tucao.model.CommentModels;

import java.util.HashSet;
import java.util.Iterator;

/**
 * 吐槽评论activity
 */
public class TucaoCommentActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Null when the intent lacks "INTENT_KEY_DID". refreshData, sending, sharing and refreshing
     * all check it before use.
     */
    CommentModels comment;

    String content;
    PullToRefreshListView listView;
    Button sendButton;
    EditText commentEdit;
    LayoutInflater inflater;
    SpannableString imageSpanText;
    DisplayImageOptions displayOptions;
    boolean resumed;
    /**
     * Values returned to the caller in onBackPressed; onLikeClicked sets zanOnce.
     */
    int remarkAddition;
    boolean zanOnce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tucao_comment_act);
        setTitle(getString(R.string.tucao_comment_title));
        
        String shareText = getString(R.string.video_tucao_title_share);
        // The base class's right action-bar view becomes the share button, handled under
        // R.id.actionbar_right in onClick.
        actionbarRightView.setText(shareText);
        actionbarRightView.setVisibility(View.VISIBLE);
        setRightButtonClickListener(this);
        setBackClickListener(this);
        
        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_comment);
        commentEdit = (EditText) findViewById(R.id.tucao_comment_edit);
        sendButton = (Button) findViewById(R.id.tucao_comment_send);
        sendButton.setOnClickListener(this);
        Intent intent = getIntent();
        
        if (intent != null && intent.hasExtra("INTENT_KEY_DID")) {
            comment = new CommentModels();
            comment.did = intent.getStringExtra("INTENT_KEY_DID");
            comment.tid = intent.getStringExtra("INTENT_KEY_TID");
            comment.content = intent.getStringExtra("INTENT_KEY_COMMENT");
            comment.time = intent.getStringExtra("INTENT_KEY_CREATE_TIME");
            // Missing extras default to 0 counts and not liked.
            comment.shareNum = intent.getIntExtra("INTENT_KEY_SHARE", 0);
            comment.remarkNum = intent.getIntExtra("INTENT_KEY_REMARK_NUM", 0);
            comment.liked = intent.getBooleanExtra("INTENT_KEY_IS_ZAN", false);

            TucaoApi.getInstance(this);
            // loadCommentsCallback is a field initializer, and those run during construction
            // before onCreate, so it is already set here.
            TucaoApi.loadComments(comment.tid, comment.did, loadCommentsCallback);
        }

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.showImageOnFail(R.drawable.default_video);
        builder.showImageOnLoading(R.drawable.default_video);
        builder.showImageForEmptyUri(R.drawable.default_video);
        builder = builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.displayer(new SimpleBitmapDisplayer());
        // Unlike the category grid, this downloader extra is applied to every image on this
        // screen.
        builder.extraForDownloader(new ContentLengthImageDownloader.ImageExtra("!125x174"));
        builder.resetViewBeforeLoading(true);
        displayOptions = builder.build();

        inflater = LayoutInflater.from(this);
        
        Bitmap imgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.video_tucao_tu);
        ImageSpan imgSpan = new ImageSpan(this, imgBitmap);
        imageSpanText = new SpannableString("img  ");
        // The span covers indices 0 to 3 of "img  ", so the icon replaces "img" and the two
        // trailing spaces remain as a gap.
        imageSpanText.setSpan(imgSpan, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        listView.setAdapter(commentAdapter);
        listView.setOnRefreshListener(new CommentRefreshListener());
    }

    final void refreshData() {
        if (comment != null) {
            // Liked flags are recomputed from the managers: the tucao from TucaoManager by did,
            // and each reply in both lists from TucaoLikeManager by commentId. The adapter is then
            // redrawn.
            comment.liked = TucaoManager.getInstance().isLiked(comment.did);
            for (CommentModels.Comment reply : comment.comments) {
                reply.liked = TucaoLikeManager.getInstance().isLiked(reply.commentId);
            }
            for (CommentModels.Comment reply : comment.hotComments) {
                reply.liked = TucaoLikeManager.getInstance().isLiked(reply.commentId);
            }
            commentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        TucaoManager.getInstance().register(this);
        TucaoLikeManager likeManager = TucaoLikeManager.getInstance();
        // 从本地读取已点赞的评论id
        SharedPreferences preferences = getSharedPreferences("preference", 0);
        // A fresh set replaces the manager's set on every resume before it is filled from storage.
        likeManager.likedIds = new HashSet<>();
        if (preferences != null && preferences.contains("tsukkomilikecidkey")) {
            // Stored "12_34_" splits to ["12","34"] because split drops trailing empty strings.
            // Blank pieces from doubled separators are skipped.
            String[] ids = preferences.getString("tsukkomilikecidkey", "").split("_");
            if (ids.length > 0) {
                for (String id : ids) {
                    if (!TextUtils.isEmpty(id.trim())) {
                        likeManager.likedIds.add(id);
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        TucaoManager.getInstance().unregister(this);
        TucaoLikeManager likeManager = TucaoLikeManager.getInstance();
        // 有改动时保存已点赞的评论id
        if (likeManager.likedIds != null && likeManager.changed) {
            // Writes every id followed by "_", so {12,34} becomes "12_34_" or "34_12_" (HashSet
            // order is not fixed). The split in onResume reads either form back.
            Iterator<String> iterator = likeManager.likedIds.iterator();
            StringBuilder builder = new StringBuilder();
            while (iterator.hasNext()) {
                builder.append(iterator.next());
                builder.append("_");
            }
            SharedPreferences.Editor editor = getSharedPreferences("preference", 0).edit();
            editor.putString("tsukkomilikecidkey", builder.toString());
            editor.apply();
        }
        // Cleared before super.onPause, so clicks and toasts stop from this point.
        resumed = false;
        super.onPause();
    }

    /** 提交评论结果回调 */
    private ApiBase.Callback sendCallback = new TucaoCommentPostCallback(this);

    /** 刷新数据回调 */
    ApiBase.Callback commentListener = new TucaoCommentLoadMoreCallback(this);

    /** 初次加载评论数据回调 */
    private ApiBase.Callback loadCommentsCallback = new TucaoCommentLoadCallback(this);

    /** 评论列表适配器 */
    private BaseAdapter commentAdapter = new TucaoCommentAdapter(this);

    @Override
    public void onBackPressed() {
        Intent data = new Intent();

        // setResult must run before super.onBackPressed finishes the activity for the caller to
        // receive code 4.
        data.putExtra("INTENT_KEY_REMARK_ADDITION", remarkAddition);
        data.putExtra("INTENT_KEY_DID", comment.did);
        data.putExtra("INTENT_KEY_ZAN_ONCE", zanOnce);
        data.putExtra("INTENT_KEY_TUCAO_ZAN_NUM", comment.likeCount);
        setResult(4, data);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Every click is ignored while the screen is not resumed.
        if (!resumed) {
            return;
        }
        switch (v.getId()) {
        case R.id.about_actionbar_back:
            onBackPressed();
            break;
        case R.id.tucao_comment_send:
            if (commentEdit == null || comment == null) {
                return;
            } else {
                content = commentEdit.getText().toString().trim();
                // The field is cleared before the empty check, so a whitespace-only entry is also
                // wiped.
                commentEdit.setText("");
            }
            if (TextUtils.isEmpty(content)) {
                showToast(getString(R.string.tucao_comment_no_content));
            } else {
                sendButton.setEnabled(false);
                // Inserts the reply at index 0 of comments right away. refreshData then recomputes
                // liked flags and redraws before the save request is sent.
                comment.comments.add(0, new CommentModels.Comment(content));
                refreshData();
                TucaoApi.getInstance(TucaoCommentActivity.this);
                TucaoApi.saveComment(comment.did, content, sendCallback);
                com.umeng.a.f.a(this, "tsukkomi_comment_send");
            }
            break;
        case R.id.actionbar_right:
            // Sharing needs shareInfo on the loaded tucao; without it the failure toast is shown.
            if (comment != null && comment.shareInfo != null) {
                ShareDialog shareDialog = ShareDialog.newInstance(comment.shareInfo.title,
                        comment.shareInfo.content,
                        comment.shareInfo.link, 3);
                shareDialog.setCallbackAndShow(getSupportFragmentManager(), shareCallback);
                com.umeng.a.f.a(this, "tsukkomi_comment_share");
            } else {
                showToast(getString(R.string.video_details_share_failure));
            }
            break;
        default:
            break;
        }
    }

    /** A like on the tucao itself goes back to the list screen. */
    void onLikeClicked() {
        // Only records the like; the flag reaches the caller through onBackPressed.
        zanOnce = true;
    }

    void showToast(String text) {
        if (resumed) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }

    /** 下拉刷新监听 */
    class CommentRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // Only pulling from the start is handled; any other mode does nothing here.
            if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                if (comment != null) {
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(TucaoUtils.getNowTime());
                    TucaoApi.getInstance(TucaoCommentActivity.this);
                    // Asks for comments relative to comment.minId, with results handled by
                    // commentListener.
                    TucaoApi.commentUp(comment.minId, comment.did, commentListener);
                    com.umeng.a.f.a(TucaoCommentActivity.this, TucaoUmengKey.TUCAO_COMMENT_PULL_REFRESH);
                }
            }
        }
    }

    /** 分享回调 */
    private ShareHelper.ShareCallback shareCallback = new TucaoShareCallback(this);

    /**
     * Row holder for the tucao itself. Its like listener receives the holder, so the click acts on
     * whichever comment the holder carries at that moment.
     */
    final class CommentViewHolder {
        final TucaoCommentActivity activity = TucaoCommentActivity.this;
        public TextView remarkView;
        public TextView timeView;
        public TextView contentView;
        public TextView zanCountView;
        public ImageView remarkIcon;
        public ImageView zanIcon;
        public View likeLayout;
        public CommentModels comment;
        public View.OnClickListener likeClickListener = new TucaoLikeClickListener(this);
    }

    /**
     * Row holder for one reply. CommentLikeClickListener receives the holder and reads its current
     * reply when clicked, so recycled rows act on the reply shown.
     */
    final class ReplyViewHolder {
        final TucaoCommentActivity activity = TucaoCommentActivity.this;
        public RoundedImageView avatarView; 
        public TextView nameView;
        public TextView timeView;
        public TextView contentView;
        public TextView countView;
        public View likeLayout;
        public ProgressBar progressBar;
        public ImageView actionIcon;
        public CommentModels.Comment reply;
        public View.OnClickListener likeClickListener = new CommentLikeClickListener(this);
    }

}
