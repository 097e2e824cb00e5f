/*
 * Backs the comment list of TucaoCommentActivity from the activity's comment object. Rows start
 * with a header row for the main comment. After it comes either a single empty-message row, or a
 * hot title followed by the hot comments and a new title followed by the new comments, each
 * section present only when non-empty. getCount, getItemViewType and getItem walk the same
 * position arithmetic, so any change to the row layout must be made in all three. getView picks a
 * layout per view type and keeps a holder or TextView in the view's tag for reuse.
 */
package com.torvizo.wkremote.client.video;

import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.makeramen.RoundedImageView;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.TucaoApi;
import com.torvizo.wkremote.client.tucao.model.CommentModels;

final class TucaoCommentAdapter extends BaseAdapter {
    TucaoCommentAdapter(TucaoCommentActivity tucaoCommentActivity) {
        this.activity = tucaoCommentActivity;
    }

    final TucaoCommentActivity activity;

    /**
     * There are four row kinds: 0 header, 1 section title, 2 comment, 3 empty message; every value
     * from getItemViewType must stay below this count.
     */
    @Override
    public final int getViewTypeCount() {
        return 4;
    }

    /**
     * Maps a position onto the row layout. Example with 2 hot and 3 new comments: 0 is the header,
     * 1 the hot title, 2 and 3 the hot comments, 4 the new title, and 5 to 7 the new comments.
     */
    @Override
    public final int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (this.activity.comment == null || (this.activity.comment.hotComments.size() == 0 && this.activity.comment.comments.size() == 0)) {
            return 3;
        }
        // The shift by one skips the header.
        int realPositon = position - 1;
        if (realPositon == 0 && this.activity.comment.hotComments != null && this.activity.comment.hotComments.size() > 0) {
            return 1;
        }
        // Steps past the hot title row when the hot section exists.
        if (this.activity.comment.hotComments != null && this.activity.comment.hotComments.size() > 0) {
            realPositon--;
        }
        // Trace for position 3 with 2 hot comments: 3-1 gives 2, skipping the title gives 1, which
        // is below 2, so the row is hot comment index 1.
        if (this.activity.comment.hotComments != null && this.activity.comment.hotComments.size() > realPositon) {
            return 2;
        }
        // Skips the hot comments; for position 4 with 2 hot comments this leaves 0, the new title
        // row.
        realPositon -= this.activity.comment.hotComments.size();
        if (realPositon == 0 && this.activity.comment.comments != null && this.activity.comment.comments.size() > 0) {
            return 1;
        }
        if (this.activity.comment.comments != null && this.activity.comment.comments.size() > 0) {
            realPositon--;
        }
        // A position past both lists falls back to BaseAdapter's own view type.
        return (this.activity.comment.comments == null || this.activity.comment.comments.size() <= realPositon) ? super.getItemViewType(position) : 2;
    }

    @Override
    public final int getCount() {
        // When no comment has been loaded, the list is empty.
        if (this.activity.comment == null) {
            return 0;
        }
        // Two rows: the header plus the empty-message row.
        if (this.activity.comment.hotComments.size() == 0 && this.activity.comment.comments.size() == 0) {
            return 2;
        }
        // One row for the header; each non-empty section adds its title row plus one row per
        // comment. Example: 2 hot and 3 new give 1 + 1 + 2 + 1 + 3 = 8.
        int count = 1;
        if (this.activity.comment.hotComments != null && this.activity.comment.hotComments.size() > 0) {
            count = 1 + 1 + this.activity.comment.hotComments.size();
        }
        return (this.activity.comment.comments == null || this.activity.comment.comments.size() <= 0) ? count : ((this.activity.comment.comments.size() + 1) + count);
    }

    /**
     * Returns null for the header and empty rows, the markers "hot_title" and "new_title" for
     * title rows, and the comment object for comment rows, using the same arithmetic as
     * getItemViewType.
     */
    @Override
    public final Object getItem(int position) {
        if (position == 0) {
            return null;
        }
        if (this.activity.comment == null || (this.activity.comment.hotComments.size() == 0 && this.activity.comment.comments.size() == 0)) {
            return null;
        }
        int realPositon = position - 1;
        if (realPositon == 0 && this.activity.comment.hotComments != null && this.activity.comment.hotComments.size() > 0) {
            return "hot_title";
        }
        if (this.activity.comment.hotComments != null && this.activity.comment.hotComments.size() > 0) {
            realPositon--;
        }
        if (this.activity.comment.hotComments != null && this.activity.comment.hotComments.size() > realPositon) {
            return this.activity.comment.hotComments.get(realPositon);
        }
        realPositon -= this.activity.comment.hotComments.size();
        if (realPositon == 0 && this.activity.comment.comments != null && this.activity.comment.comments.size() > 0) {
            return "new_title";
        }
        if (this.activity.comment.comments != null && this.activity.comment.comments.size() > 0) {
            realPositon--;
        }
        // Positions beyond the new comments have no item.
        if (this.activity.comment.comments == null || this.activity.comment.comments.size() <= realPositon) {
            return null;
        }
        return this.activity.comment.comments.get(realPositon);
    }

    /**
     * Ids are just positions, so their meaning shifts whenever the lists change.
     */
    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    /**
     * ListView passes back only a recycled view of the same type, so the tag read in each case
     * matches what that case stored.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int itemType = getItemViewType(position);
        switch (itemType) {
            case 0:
                // The layout is inflated once and its child views are kept in a holder on the tag,
                // so rebinding skips findViewById.
                if (convertView == null) {
                    convertView = this.activity.inflater.inflate(R.layout.video_tucao_list_content, parent, false);
                    TucaoCommentActivity.CommentViewHolder holder = this.activity.new CommentViewHolder();
                    holder.contentView = (TextView) convertView.findViewById(R.id.video_tucao_list_content_text);
                    holder.timeView = (TextView) convertView.findViewById(R.id.video_tucao_list_content_time);
                    holder.remarkView = (TextView) convertView.findViewById(R.id.video_tucao_list_content_remark);
                    holder.remarkIcon = (ImageView) convertView.findViewById(R.id.video_tucao_list_content_remark_icon);
                    holder.zanCountView = (TextView) convertView.findViewById(R.id.video_tucao_list_content_like);
                    holder.zanIcon = (ImageView) convertView.findViewById(R.id.video_tucao_list_content_like_icon);
                    holder.likeLayout = convertView.findViewById(R.id.video_tucao_list_content_like_layout);
                    convertView.setTag(holder);
                }
                TucaoCommentActivity.CommentViewHolder holder2 = (TucaoCommentActivity.CommentViewHolder) convertView.getTag();
                ColorStateList colors;
                // The header draws from activity.comment directly, because getItem returns null
                // for position 0.
                if (this.activity.comment.liked) {
                    holder2.zanIcon.setImageResource(R.drawable.tucao_zan);
                    colors = this.activity.getResources().getColorStateList(R.color.tucao_comment_red);
                } else {
                    holder2.zanIcon.setImageResource(R.drawable.tucao_zan_no);
                    colors = this.activity.getResources().getColorStateList(R.color.video_tucao_text_gray);
                }
                holder2.zanCountView.setTextColor(colors);
                holder2.remarkIcon.setVisibility(8);
                holder2.zanCountView.setText(String.valueOf(this.activity.comment.likeCount));
                // A source, when set, is prefixed with a separator: source S and time T give "S ·
                // T" followed by the video_tucao_update_item text.
                String time = TextUtils.isEmpty(this.activity.comment.source) ? "" : this.activity.comment.source + " · ";
                holder2.timeView.setText(time + this.activity.comment.time + this.activity.getString(R.string.video_tucao_update_item));
                // The comment is set on the holder before the listener is attached, so a tap acts
                // on the comment drawn here.
                holder2.comment = this.activity.comment;
                // The text is cleared first, because the two appends below would otherwise add to
                // text left from an earlier bind.
                holder2.contentView.setText("");
                holder2.contentView.append(this.activity.imageSpanText);
                holder2.contentView.append(this.activity.comment.content);
                holder2.likeLayout.setOnClickListener(holder2.likeClickListener);
                return convertView;
            case 1:
                if (convertView == null) {
                    convertView = this.activity.inflater.inflate(R.layout.video_tucao_list_title, parent, false);
                    convertView.setTag((TextView) convertView.findViewById(R.id.video_tucao_list_text_title));
                }
                // The title text depends on the marker: "hot_title" gets the wonderful_comment
                // text, and any other string gets the new_comment text.
                Object titleItem = getItem(position);
                if (titleItem instanceof String) {
                    String title = (String) titleItem;
                    TextView titleView = (TextView) convertView.getTag();
                    if (title.equals("hot_title")) {
                        titleView.setText(R.string.wonderful_comment);
                        return convertView;
                    }
                    titleView.setText(R.string.new_comment);
                }
                return convertView;
            case 2:
                if (convertView == null) {
                    convertView = this.activity.inflater.inflate(R.layout.tucao_comment_list_item, parent, false);
                    TucaoCommentActivity.ReplyViewHolder holder3 = this.activity.new ReplyViewHolder();
                    holder3.avatarView = (RoundedImageView) convertView.findViewById(R.id.comment_list_icon);
                    holder3.nameView = (TextView) convertView.findViewById(R.id.comment_list_name);
                    holder3.countView = (TextView) convertView.findViewById(R.id.comment_list_like);
                    holder3.actionIcon = (ImageView) convertView.findViewById(R.id.comment_list_like_icon);
                    holder3.likeLayout = convertView.findViewById(R.id.comment_list_like_layout);
                    holder3.contentView = (TextView) convertView.findViewById(R.id.comment_list_content);
                    holder3.timeView = (TextView) convertView.findViewById(R.id.comment_list_time);
                    holder3.progressBar = (ProgressBar) convertView.findViewById(R.id.comment_list_progress);
                    convertView.setTag(holder3);
                }
                TucaoCommentActivity.ReplyViewHolder holder5 = (TucaoCommentActivity.ReplyViewHolder) convertView.getTag();
                // An item that is not a comment, such as the null returned past the end, leaves
                // the recycled view showing its old content.
                Object replyItem = getItem(position);
                if (replyItem instanceof CommentModels.Comment) {
                    CommentModels.Comment reply = (CommentModels.Comment) replyItem;
                    ImageLoader.getInstance().displayImage(TucaoApi.getInstance(this.activity).getRankIconUrl(reply.userId), holder5.avatarView, this.activity.displayOptions);
                    holder5.nameView.setText(reply.time);
                    holder5.countView.setText(String.valueOf(reply.likeCount));
                    holder5.contentView.setText(reply.content);
                    // Example: floor "12" and remark "R" give "12", then the comment_floor text,
                    // then "R"; with no floor only the remark shows, and with neither the text is
                    // empty.
                    String remark = "";
                    if (!TextUtils.isEmpty(reply.floor)) {
                        remark = reply.floor + this.activity.getString(R.string.comment_floor);
                    }
                    if (!TextUtils.isEmpty(reply.remark)) {
                        remark = remark + reply.remark;
                    }
                    holder5.timeView.setText(remark);
                    ColorStateList colors2;
                    if (reply.liked) {
                        holder5.actionIcon.setImageResource(R.drawable.tucao_zan);
                        colors2 = this.activity.getResources().getColorStateList(R.color.tucao_comment_red);
                    } else {
                        holder5.actionIcon.setImageResource(R.drawable.tucao_zan_no);
                        colors2 = this.activity.getResources().getColorStateList(R.color.video_tucao_text_gray);
                    }
                    holder5.countView.setTextColor(colors2);
                    // The reply is stored on the holder so its like listener toggles this reply.
                    holder5.reply = reply;
                    holder5.likeLayout.setOnClickListener(holder5.likeClickListener);
                    // Pending comments show a progress bar; the visibility is set on every bind
                    // because the view may be recycled from a pending row.
                    if (reply.pending) {
                        holder5.progressBar.setVisibility(View.VISIBLE);
                        return convertView;
                    }
                    holder5.progressBar.setVisibility(View.GONE);
                    return convertView;
                }
                return convertView;
            // The empty row always shows the tucao_comment_no_data text.
            case 3:
                if (convertView == null) {
                    convertView = this.activity.inflater.inflate(R.layout.video_tucao_list_empty, parent, false);
                    convertView.setTag((TextView) convertView.findViewById(R.id.video_details_tucao_empty));
                }
                ((TextView) convertView.getTag()).setText(R.string.tucao_comment_no_data);
                return convertView;
            default:
                return convertView;
        }
    }
}
