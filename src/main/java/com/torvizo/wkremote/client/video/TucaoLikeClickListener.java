/*
 * Toggles the like on the main comment shown in the comment list's header row. After telling the
 * activity through onLikeClicked, it flips the comment's liked flag and records or revokes the
 * like by the comment's did, both in TucaoManager and through TucaoApi. It then redraws the
 * header's icon, count and color. As with reply rows, the new count comes from the number shown on
 * screen.
 */
package com.torvizo.wkremote.client.video;

import android.content.res.ColorStateList;
import android.view.View;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.TucaoApi;
import com.torvizo.wkremote.client.tucao.TucaoManager;

final class TucaoLikeClickListener implements View.OnClickListener {
    TucaoLikeClickListener(TucaoCommentActivity.CommentViewHolder comment) {
        this.holder = comment;
    }

    final TucaoCommentActivity.CommentViewHolder holder;

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_tucao_list_content_like_layout:
                // The header holder gets its comment only when the adapter binds it; until then,
                // taps do nothing.
                if (this.holder.comment != null) {
                    // onLikeClicked runs before the flag flips, so it sees the state from before
                    // this tap.
                    this.holder.activity.onLikeClicked();
                    // After the flip, true means this tap added a like.
                    this.holder.comment.liked = !this.holder.comment.liked;
                    ColorStateList colors;
                    if (this.holder.comment.liked) {
                        TucaoManager.getInstance().saveLike(this.holder.comment.did);
                        TucaoApi.getInstance(this.holder.activity);
                        TucaoApi.saveLike(this.holder.comment.did);
                        this.holder.zanIcon.setImageResource(R.drawable.tucao_zan);
                        colors = this.holder.activity.getResources().getColorStateList(R.color.tucao_comment_red);
                        // Example: a shown "7" becomes 8 and is saved to likeCount; text that does
                        // not parse leaves the count as it is, while the icon and color still
                        // change.
                        String countString = this.holder.zanCountView.getText().toString();
                        try {
                            int count = Integer.parseInt(countString);
                            this.holder.comment.likeCount = count + 1;
                            this.holder.zanCountView.setText(String.valueOf(this.holder.comment.likeCount));
                        } catch (Exception e) {
                            // the shown count is not a number; leave it as it is
                        }
                    } else {
                        TucaoManager.getInstance().revokeLike(this.holder.comment.did);
                        TucaoApi.getInstance(this.holder.activity);
                        TucaoApi.revokeLike(this.holder.comment.did);
                        this.holder.zanIcon.setImageResource(R.drawable.tucao_zan_no);
                        colors = this.holder.activity.getResources().getColorStateList(R.color.video_tucao_text_gray);
                        String countString = this.holder.zanCountView.getText().toString();
                        try {
                            int count = Integer.parseInt(countString);
                            // A shown "0" stays 0 on unlike, so the count never turns negative.
                            if (count > 0) {
                                this.holder.comment.likeCount = count - 1;
                                this.holder.zanCountView.setText(String.valueOf(this.holder.comment.likeCount));
                            }
                        } catch (Exception e2) {
                            // the shown count is not a number; leave it as it is
                        }
                    }
                    // The color comes from the branch above: red when liked, gray otherwise.
                    this.holder.zanCountView.setTextColor(colors);
                }
                break;
            default:
                break;
        }
    }
}
