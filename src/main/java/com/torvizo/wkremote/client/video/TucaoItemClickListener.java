/*
 * Handles taps inside one row of TucaoFragment's comment list, taking the comment and views from
 * the row's holder. A tap on the content area opens TucaoCommentActivity with the comment's fields
 * as extras. A tap on the like area toggles the comment's liked flag, records the change through
 * TucaoManager and TucaoApi, and updates the icon, count text and count colour in place.
 */
package com.torvizo.wkremote.client.video;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.View;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.TucaoApi;
import com.torvizo.wkremote.client.tucao.TucaoManager;

final class TucaoItemClickListener implements View.OnClickListener{
    final TucaoFragment.TucaoItemHolder holder;

    TucaoItemClickListener(TucaoFragment.TucaoItemHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        ColorStateList csl;
        // Any other view id matches neither case and does nothing.
        switch (view.getId()) {
            case R.id.video_tucao_list_content_layout:
                Intent intent = new Intent(this.holder.fragment.getActivity(), TucaoCommentActivity.class);
                // The extras use VideoConstants keys: tid comes from the fragment's data, the rest
                // from this row's comment.
                intent.putExtra(VideoConstants.INTENT_KEY_TID, this.holder.fragment.tucaoData.tid);
                intent.putExtra(VideoConstants.INTENT_KEY_DID, this.holder.comment.id);
                intent.putExtra(VideoConstants.INTENT_KEY_COMMENT, this.holder.comment.content);
                intent.putExtra(VideoConstants.INTENT_KEY_CREATE_TIME, this.holder.comment.time);
                intent.putExtra(VideoConstants.INTENT_KEY_SHARE, this.holder.comment.share);
                intent.putExtra(VideoConstants.INTENT_KEY_REMARK_NUM, this.holder.comment.replyCount);
                intent.putExtra(VideoConstants.INTENT_KEY_IS_ZAN, this.holder.comment.liked);
                // Request code 3 is what the fragment's onActivityResult receives when the opened
                // activity finishes.
                this.holder.fragment.startActivityForResult(intent, 3);
                break;
            case R.id.video_tucao_list_content_like_layout:
                if (this.holder.comment != null) {
                    // The flag is flipped first, so the branch below follows the new state: a
                    // comment not yet liked becomes liked and takes the like path.
                    this.holder.comment.liked = !this.holder.comment.liked;
                    if (this.holder.comment.liked) {
                        TucaoManager.getInstance().saveLike(this.holder.comment.id);
                        TucaoApi.getInstance(this.holder.fragment.getActivity());
                        TucaoApi.saveLike(this.holder.comment.id);
                        this.holder.avatar.setImageResource(R.drawable.tucao_zan);
                        csl = this.holder.fragment.getResources().getColorStateList(R.color.tucao_comment_red);

                        // The count is read back from the shown text, not from comment.likeCount.
                        // For example, a shown "7" becomes "8" in both the model and the view,
                        // while non-numeric text leaves both unchanged.
                        String countText = this.holder.likeCount.getText().toString();
                        try {
                            int count = Integer.parseInt(countText);
                            this.holder.comment.likeCount = String.valueOf(++count);
                            this.holder.likeCount.setText(this.holder.comment.likeCount);
                        }catch (Exception e) {
                            // do nothing
                        }
                    }else {
                        TucaoManager.getInstance().revokeLike(this.holder.comment.id);
                        TucaoApi.getInstance(this.holder.fragment.getActivity());
                        TucaoApi.revokeLike(this.holder.comment.id);
                        this.holder.avatar.setImageResource(R.drawable.tucao_zan_no);
                        csl = this.holder.fragment.getResources().getColorStateList(R.color.video_tucao_text_gray);

                        String countText = this.holder.likeCount.getText().toString();
                        try {
                            int count = Integer.parseInt(countText);
                            // The count never drops below zero, so a shown "0" stays "0".
                            if (count > 0) {
                                this.holder.comment.likeCount = String.valueOf(--count);
                                this.holder.likeCount.setText(this.holder.comment.likeCount);
                            }
                        }catch (Exception e) {
                            // do nothing
                        }
                    }

                    // Both branches assign csl, so the colour is set whichever way the toggle
                    // went.
                    this.holder.likeCount.setTextColor(csl);
                }
                break;

        }
    }
}
