/*
 * Toggles the like on one reply row of the comment list when its like area is tapped. It flips the
 * reply's liked flag and copies the change into the shared TucaoLikeManager id list, marking that
 * list changed. It then sends the praise or revoke call through TucaoApi and updates the row's
 * icon, count text and color in place. The new count comes from the number shown on screen, not
 * from a stored total.
 */
package com.torvizo.wkremote.client.video;

import android.content.res.ColorStateList;
import android.view.View;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.TucaoApi;
import com.torvizo.wkremote.client.tucao.TucaoLikeManager;

final class CommentLikeClickListener implements View.OnClickListener {
    CommentLikeClickListener(TucaoCommentActivity.ReplyViewHolder reply) {
        this.holder = reply;
    }

    /**
     * The adapter reassigns holder.reply on every bind, so the listener acts on whatever reply the
     * row currently shows.
     */
    final TucaoCommentActivity.ReplyViewHolder holder;

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_list_like_layout:
                // A row with no reply bound ignores the tap.
                if (this.holder.reply != null) {
                    // The flag is flipped first, so the branch below handles the new state: true
                    // means this tap has just added a like.
                    this.holder.reply.liked = !this.holder.reply.liked;
                    ColorStateList colors;
                    if (this.holder.reply.liked) {
                        TucaoLikeManager instance = TucaoLikeManager.getInstance();
                        String str = this.holder.reply.commentId;
                        // The contains check keeps an id from being stored twice; a null list is
                        // skipped, but the server call below still goes out.
                        if (instance.likedIds != null && !instance.likedIds.contains(str)) {
                            instance.likedIds.add(str);
                            instance.changed = true;
                        }
                        TucaoApi.getInstance(this.holder.activity);
                        TucaoApi.saveCommentPraise(this.holder.reply.commentId);
                        this.holder.actionIcon.setImageResource(R.drawable.tucao_zan);
                        colors = this.holder.activity.getResources().getColorStateList(R.color.tucao_comment_red);
                        // Example: a shown "5" becomes 6, which is stored in likeCount and
                        // displayed; text that does not parse leaves both unchanged, while the
                        // icon and color still switch.
                        String countString = this.holder.countView.getText().toString();
                        try {
                            int count = Integer.parseInt(countString);
                            this.holder.reply.likeCount = count + 1;
                            this.holder.countView.setText(String.valueOf(this.holder.reply.likeCount));
                        } catch (Exception e) {
                            // the shown count is not a number; leave it as it is
                        }
                    } else {
                        TucaoLikeManager instance = TucaoLikeManager.getInstance();
                        String str = this.holder.reply.commentId;
                        // The id is removed only when present, so changed is set only on a real
                        // edit.
                        if (instance.likedIds != null && instance.likedIds.size() != 0 && instance.likedIds.contains(str)) {
                            instance.likedIds.remove(str);
                            instance.changed = true;
                        }
                        TucaoApi.getInstance(this.holder.activity);
                        TucaoApi.revokeCommentPraise(this.holder.reply.commentId);
                        this.holder.actionIcon.setImageResource(R.drawable.tucao_zan_no);
                        colors = this.holder.activity.getResources().getColorStateList(R.color.video_tucao_text_gray);
                        String countString = this.holder.countView.getText().toString();
                        try {
                            int count = Integer.parseInt(countString);
                            // The count never goes below zero: a shown "0" stays 0 on unlike.
                            if (count > 0) {
                                this.holder.reply.likeCount = count - 1;
                                this.holder.countView.setText(String.valueOf(this.holder.reply.likeCount));
                            }
                        } catch (Exception e2) {
                            // the shown count is not a number; leave it as it is
                        }
                    }
                    // The color chosen in either branch is applied last: red when liked, gray when
                    // not.
                    this.holder.countView.setTextColor(colors);
                }
                break;
            default:
                break;
        }
    }
}
