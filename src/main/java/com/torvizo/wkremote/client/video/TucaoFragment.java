/*
 * Shows the comment list for one video. newInstance packs the item name, vid, source and type into
 * the arguments, and onCreateView sends the initial request. Three ApiBase callbacks then replace
 * or extend the shared tucaoData field and call refreshAdapter, which attaches a rank icon to each
 * comment and notifies the list adapter. onActivityResult patches tucaoData locally when a posting
 * screen or a comment detail screen returns. onResume and onPause pair registration with
 * TucaoManager around the visible period.
 */
package com.torvizo.wkremote.client.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.BaseFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.api.TucaoApi;
import com.torvizo.wkremote.client.tucao.TucaoManager;

public final class TucaoFragment extends BaseFragment {
    /**
     * All four values travel in the arguments bundle, so they are available again when the
     * fragment is recreated from it.
     */
    public static TucaoFragment newInstance(String itemName, String vid, String from, String type) {
        TucaoFragment fragmet = new TucaoFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_KEY_ITEMNAME, itemName);
        bundle.putString(ARG_KEY_VID, vid);
        bundle.putString(ARG_KEY_FROM, from);
        bundle.putString(ARG_KEY_TYPE, type);
        fragmet.setArguments(bundle);
        return fragmet;
    }

    private static final String ARG_KEY_ITEMNAME = "ARG_KEY_ITEMNAME";
    private static final String ARG_KEY_VID = "ARG_KEY_VID";
    private static final String ARG_KEY_FROM = "ARG_KEY_FROM";
    private static final String ARG_KEY_TYPE = "ARG_KEY_TYPE";
    PullToRefreshListView listView;
    LayoutInflater inflater;
    /**
     * Null until the initial response parses; refreshAdapter, the refresh callbacks and
     * onActivityResult check it before touching its lists.
     */
    com.torvizo.wkremote.client.tucao.model.TucaoPage tucaoData;
    SpannableString imageSpanText;
    /**
     * Field initializers run before the constructor body, so these callbacks and the adapter below
     * already exist when onCreateView uses them.
     */
    ApiBase.Callback refreshListener = new NewTucaoCallback(this);
    ApiBase.Callback loadMoreListener = new HotTucaoCallback(this);
    private ApiBase.Callback initialListener = new InitialTucaoCallback(this);

    public TucaoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.video_tab_tucao, container, false);
        this.listView = (PullToRefreshListView) contentView.findViewById(R.id.pull_refresh_list);
        this.inflater = inflater;

        Bundle arguments = getArguments();
        if (arguments != null) {
            String itemName = arguments.getString(ARG_KEY_ITEMNAME);
            String vid = arguments.getString(ARG_KEY_VID);
            String from = arguments.getString(ARG_KEY_FROM);
            String type = arguments.getString(ARG_KEY_TYPE);
            // An empty or missing type falls back to "1" before the request is sent.
            if (TextUtils.isEmpty(type)) {
                type = "1";
            }
            // getInstance is called with the activity before the static send, and its return value
            // is not kept.
            TucaoApi.getInstance(getActivity());
            TucaoApi.sendAppTucao(itemName, vid, from, type, initialListener);
        }
        listView.setOnRefreshListener(new TucaoFragmentRefreshListener(this));
        // The adapter is attached before any data arrives; with tucaoData still null,
        // refreshAdapter below only notifies it.
        listView.setAdapter(adapter);

        Bitmap source = BitmapFactory.decodeResource(getResources(), R.drawable.video_tucao_tu);
        ImageSpan imageSpan = new ImageSpan(getActivity(), source);
        this.imageSpanText = new SpannableString("img  ");
        // Characters 0 to 3 of "img  " are drawn as the bitmap; the two trailing spaces stay plain
        // text.
        this.imageSpanText.setSpan(imageSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        refreshAdapter();
        return contentView;
    }

    public static void preload() {
    }

    void showToast(String text) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rank icons are looked up again by comment id in both lists on every call, so comments added
     * by any callback or by onActivityResult get an icon on their first redraw.
     */
    void refreshAdapter() {
        if (this.tucaoData == null) {
            this.adapter.notifyDataSetChanged();
        } else {
            for (int i = 0; i < this.tucaoData.newComments.size(); i++) {
                com.torvizo.wkremote.client.tucao.model.TucaoPage.TucaoComment item = this.tucaoData.newComments.get(i);
                item.rankIcon = com.torvizo.wkremote.client.tucao.TucaoManager.getInstance().getRankIcon(item.id);
            }
            for (int i = 0; i < this.tucaoData.hotComments.size(); i++) {
                com.torvizo.wkremote.client.tucao.model.TucaoPage.TucaoComment item = this.tucaoData.hotComments.get(i);
                item.rankIcon = com.torvizo.wkremote.client.tucao.TucaoManager.getInstance().getRankIcon(item.id);
            }
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        com.torvizo.wkremote.client.tucao.model.TucaoPage.TucaoComment tucaoComment;
        // Request 1 with result 2 carries a freshly posted comment's id and text; both must be
        // non-empty or nothing changes.
        if (requestCode == 1 && resultCode == 2) {
            if (this.tucaoData != null) {
                String did = data.getStringExtra("result_extra_did");
                String content = data.getStringExtra("result_extra_content");
                if (!TextUtils.isEmpty(did) && !TextUtils.isEmpty(content)) {
                    tucaoComment = new com.torvizo.wkremote.client.tucao.model.TucaoPage.TucaoComment();
                    tucaoComment.likeCount = "0";
                    tucaoComment.id = did;
                    tucaoComment.content = content;
                    tucaoComment.time = getString(R.string.tsukkomi_just_new);
                    tucaoComment.status = 0;
                    tucaoComment.tid = this.tucaoData.tid;
                    // The posted id always becomes maxId, and also becomes minId while minId is
                    // still 0. A non-numeric id leaves both unchanged, but the comment is still
                    // added.
                    try {
                        int newId = Integer.parseInt(did);
                        this.tucaoData.maxId = newId;
                        if (this.tucaoData.minId == 0) {
                            this.tucaoData.minId = newId;
                        }
                    } catch (Exception e) {
                    }
                    this.tucaoData.newComments.add(0, tucaoComment);
                    refreshAdapter();
                    // The scroll target is position 1 when there are no hot comments, otherwise
                    // the hot count plus 2; e.g. 3 hot comments give position 5. The jump happens
                    // only when the adapter has more rows than that index.
                    int start = 0;
                    if (this.tucaoData.hotComments.size() == 0) {
                        start = 0;
                    } else {
                        start = this.tucaoData.hotComments.size() + 1;
                    }
                    int newTucaoHeaderCount = start + 1;
                    if (this.listView != null && this.adapter.getCount() > newTucaoHeaderCount) {
                        this.listView.getRefreshableView().setSelection(newTucaoHeaderCount);
                    }
                }

            }
        } else if (requestCode == 3 && resultCode == 4) {
            // Request 3 with result 4 returns from a comment detail screen with its id, a reply
            // delta and like data. Nothing changes unless replies were added or a like was made.
            if (this.tucaoData != null) {
                String did = data.getStringExtra("INTENT_KEY_DID");
                boolean zanOnce = data.getBooleanExtra("INTENT_KEY_ZAN_ONCE", false);
                int num = data.getIntExtra("INTENT_KEY_TUCAO_ZAN_NUM", 0);
                int replyCount = data.getIntExtra("INTENT_KEY_REMARK_ADDITION", 0);
                if (replyCount <= 0 && !zanOnce) {
                    return;
                }
                // Every comment with a matching id, in either list, gets the reply delta added and
                // its likeCount replaced by num, which is 0 when that extra is absent.
                for (int i = 0; i < this.tucaoData.newComments.size(); i++) {
                    tucaoComment = this.tucaoData.newComments.get(i);
                    if (tucaoComment.id.equals(did)) {
                        tucaoComment.replyCount += replyCount;
                        try {
                            tucaoComment.likeCount = String.valueOf(num);
                        } catch (Exception e) {
                        }
                    }
                }
                for (int i = 0; i < this.tucaoData.hotComments.size(); i++) {
                    tucaoComment = this.tucaoData.hotComments.get(i);
                    if (tucaoComment.id.equals(did)) {
                        tucaoComment.replyCount += replyCount;
                        try {
                            tucaoComment.likeCount = String.valueOf(num);
                        } catch (Exception e) {
                        }
                    }
                }
                refreshAdapter();
            }
        }
    }

    private BaseAdapter adapter = new TucaoListAdapter(this);

    /**
     * Keeps one row's views and the comment it shows, plus a click listener built with this
     * holder, so a click can reach both.
     */
    final class TucaoItemHolder {
        final TucaoFragment fragment = TucaoFragment.this;
        public TextView userName;
        public TextView postTime;
        public TextView contentText;
        public TextView likeCount;
        public ImageView avatar;
        public LinearLayout container;
        public View footer;
        public com.torvizo.wkremote.client.tucao.model.TucaoPage.TucaoComment comment;
        public View.OnClickListener clickListener = new TucaoItemClickListener(this);

        TucaoItemHolder() {
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registration uses the current activity and is undone in onPause before super, pairing
        // each resume with one pause.
        TucaoManager.getInstance().register(getActivity());
    }

    @Override
    public void onPause() {
        TucaoManager.getInstance().unregister(getActivity());
        super.onPause();
    }


}
