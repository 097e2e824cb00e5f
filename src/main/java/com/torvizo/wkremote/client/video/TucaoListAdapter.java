package com.torvizo.wkremote.client.video;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.tucao.model.TucaoPage;

/**
 * Lays out the rows: detail, tucao title, then either one empty hint or a hot section and a new
 * section, each a title followed by its comments.
 */
final class TucaoListAdapter extends BaseAdapter {
    final VideoDetalisTucaoAct activity;
    private View.OnClickListener itemClickListener = new TucaoSendClickListener(this);

    TucaoListAdapter(VideoDetalisTucaoAct videoDetalisTucaoAct) {
        activity = videoDetalisTucaoAct;
    }

    @Override
    public final int getViewTypeCount() {
        // Must cover every value getItemViewType returns, which is 0 to 5.
        return 6;
    }

    // 0 video detail, 1 tucao title, 2 empty hint, 3 section title,
    // 4 comment, 5 last comment of a section
    @Override
    public final int getItemViewType(int position) {
        int type;
        if (position == 0) {
            type = 0;
        } else if (position == 1) {
            type = 1;
        } else if (position == 2 && (activity.tucaoData == null || (activity.tucaoData.hotComments.size() == 0 && activity.tucaoData.newComments.size() == 0))) {
            type = 2;
        } else {
            // From here tucaoData is non-null with at least one comment, because the empty case
            // was handled above. This offset math must match getItem and getCount.
            int position2 = position - 2;
            if (position2 == 0 && activity.tucaoData.hotComments.size() > 0) {
                return 3;
            }
            if (activity.tucaoData.hotComments.size() > 0) {
                position2--;
            }
            // Every hot comment before the last gets type 4 and the last gets type 5. For example,
            // with 3 hot comments, position2 values 0 and 1 are 4 and 2 is 5.
            if (activity.tucaoData.hotComments.size() - 1 > position2) {
                return 4;
            }
            if (position2 == activity.tucaoData.hotComments.size() - 1) {
                return 5;
            }
            // Rebases onto the new section: with 3 hot comments, position2 = 3 becomes position3 =
            // 0, the new-section title.
            int position3 = position2 - activity.tucaoData.hotComments.size();
            if (position3 == 0 && activity.tucaoData.newComments.size() > 0) {
                return 3;
            }
            if (activity.tucaoData.newComments.size() > 0) {
                position3--;
            }
            if (activity.tucaoData.newComments.size() - 1 > position3) {
                return 4;
            }
            if (position3 == activity.tucaoData.newComments.size() - 1) {
                return 5;
            }
            return super.getItemViewType(position);
        }
        return type;
    }

    @Override
    public final int getCount() {
        // Nothing is shown until the video detail has loaded.
        if (activity.videoInfo == null) {
            return 0;
        }
        if (activity.tucaoData == null || (activity.tucaoData.newComments.size() == 0 && activity.tucaoData.hotComments.size() == 0)) {
            // Detail row, title row and the empty hint.
            return 3;
        }
        int count = 2;
        if (activity.tucaoData.hotComments.size() > 0) {
            // For example, 3 hot and 4 new comments give (3+1)+2 = 6, then (4+1)+6 = 11 rows.
            count = (activity.tucaoData.hotComments.size() + 1) + 2;
        }
        return activity.tucaoData.newComments.size() > 0 ? (activity.tucaoData.newComments.size() + 1) + count : count;
    }

    @Override
    public final Object getItem(int position) {
        if (position == 0) {
            return null;
        }
        if (position == 1) {
            return null;
        }
        if (position == 2 && (activity.tucaoData == null || (activity.tucaoData.hotComments.size() == 0 && activity.tucaoData.newComments.size() == 0))) {
            return null;
        }
        int position2 = position - 2;
        if (position2 == 0 && activity.tucaoData.hotComments.size() > 0) {
            // The marker strings are read back by the type-3 branch of getView to pick the header.
            return "hot_title";
        }
        if (activity.tucaoData.hotComments.size() > 0) {
            position2--;
        }
        if (activity.tucaoData.hotComments.size() > position2) {
            return activity.tucaoData.hotComments.get(position2);
        }
        int position3 = position2 - activity.tucaoData.hotComments.size();
        if (position3 == 0 && activity.tucaoData.newComments.size() > 0) {
            return "new_title";
        }
        if (activity.tucaoData.newComments.size() > 0) {
            position3--;
        }
        if (activity.tucaoData.newComments.size() > position3) {
            return activity.tucaoData.newComments.get(position3);
        }
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        android.view.View.OnClickListener onClickListener;
        switch (getItemViewType(position)) {
            case 0:
                // Each row type inflates its own layout once. Recycled views carry their holder or
                // TextView in the tag, so the casts depend on the view-type mapping.
                if (view == null) {
                    view = activity.inflater.inflate(R.layout.video_details_tsukkomi_detail, parent, false);
                    VideoDetalisTucaoAct.CommentViewHolder temp = activity.new CommentViewHolder();
                    temp.measureView = (TextView) view.findViewById(R.id.video_details_measure);
                    temp.aboutLayout = (LinearLayout) view.findViewById(R.id.video_about_layout);
                    temp.iconView = (ImageView) view.findViewById(R.id.video_details_icon);
                    temp.nameView = (TextView) view.findViewById(R.id.video_details_name);
                    temp.infoView = (TextView) view.findViewById(R.id.video_details_item);
                    temp.playButton = (Button) view.findViewById(R.id.video_details_player);
                    temp.countView = (TextView) view.findViewById(R.id.video_details_about);
                    temp.deleteIcon = (ImageView) view.findViewById(R.id.video_details_extendbar);
                    // Ellipsizing is only applied on API 14 and above.
                    if (Build.VERSION.SDK_INT >= 14) {
                        temp.countView.setEllipsize(TextUtils.TruncateAt.END);
                    }
                    view.setTag(temp);
                }
                VideoDetalisTucaoAct.CommentViewHolder holder = (VideoDetalisTucaoAct.CommentViewHolder) view.getTag();
                if (activity.videoInfo != null) {
                    if (activity.videoInfo.from.equals("tuzi")) {
                        ImageLoader.getInstance().displayImage(activity.videoInfo.pic, new CappedImageViewAware(holder.iconView), activity.imageOptions);
                    } else {
                        ImageLoader.getInstance().displayImage(activity.videoInfo.pic, holder.iconView, activity.imageOptions);
                    }
                    holder.nameView.setText(activity.videoInfo.itemName);
                    if (!TextUtils.isEmpty(activity.videoInfo.desc)) {
                        holder.countView.setText(activity.getString(R.string.video_detail_desc) + activity.videoInfo.desc);
                        // measure the full description in a hidden view to know its line count
                        holder.measureView.setVisibility(View.INVISIBLE);
                        holder.measureView.setText(activity.getString(R.string.video_detail_desc) + activity.videoInfo.desc);
                        holder.viewType = holder.measureView.getLineCount();
                        holder.measureView.setVisibility(View.GONE);
                        // Texts longer than two lines start collapsed and become tappable. Shorter
                        // ones get no listener.
                        if (holder.viewType > 2) {
                            activity.pendingCount = 2;
                            holder.countView.setLines(2);
                            holder.aboutLayout.setOnClickListener(holder.clickListener);
                            holder.deleteIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // With no description, pendingCount gets whatever line count the holder
                        // had stored before.
                        activity.pendingCount = holder.viewType;
                        holder.countView.setText(R.string.video_detail_noabout);
                        holder.deleteIcon.setVisibility(View.GONE);
                    }
                    StringBuilder stringBuilder = new StringBuilder();
                    if (!TextUtils.isEmpty(activity.videoInfo.director)) {
                        stringBuilder.append(activity.getString(R.string.video_details_director)).append(activity.videoInfo.director).append("\n");
                    }
                    if (!TextUtils.isEmpty(activity.videoInfo.starring)) {
                        stringBuilder.append(activity.getString(R.string.video_details_star)).append(activity.videoInfo.starring).append("\n");
                    }
                    if (!TextUtils.isEmpty(activity.videoInfo.area)) {
                        stringBuilder.append(activity.getString(R.string.video_details_area)).append(activity.videoInfo.area).append("\n");
                    }
                    if (!TextUtils.isEmpty(activity.videoInfo.year)) {
                        stringBuilder.append(activity.getString(R.string.video_details_year)).append(activity.videoInfo.year).append("\n");
                    }
                    if (!TextUtils.isEmpty(activity.videoInfo.tag)) {
                        stringBuilder.append(activity.getString(R.string.video_details_type)).append(activity.videoInfo.tag).append("\n");
                    }
                    holder.infoView.setText(stringBuilder.toString());
                    holder.playButton.setOnClickListener(holder.clickListener);
                    break;
                }
                break;
            case 1:
                if (view == null) {
                    view = activity.inflater.inflate(R.layout.video_details_tsukkomi_title, parent, false);
                    TextView title = (TextView) view.findViewById(R.id.video_tsukkomi_title_tucao);
                    view.setTag(title);
                }
                TextView tucao = (TextView) view.getTag();
                onClickListener = itemClickListener;
                tucao.setOnClickListener(onClickListener);
                break;
            case 2:
                if (view == null) {
                    view = activity.inflater.inflate(R.layout.video_details_tsukkomi_empty, parent, false);
                    TextView empty = (TextView) view.findViewById(R.id.video_details_tsukkomi_empty);
                    view.setTag(empty);
                }
                ((TextView) view.getTag()).setOnClickListener(itemClickListener);
                break;
            case 3:
                if (view == null) {
                    view = activity.inflater.inflate(R.layout.video_details_duanzi_title, parent, false);
                    view.setTag((TextView) view.findViewById(R.id.video_tsukkomi_title_tucao));
                }
                // Type 3 is only returned where getItem returns a marker string, so toString is
                // never called on null here.
                String title = getItem(position).toString();
                TextView titleView = (TextView) view.getTag();
                Drawable drawable;
                if (title.equals("hot_title")) {
                    drawable = activity.getResources().getDrawable(R.drawable.tucao_zan);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    titleView.setCompoundDrawables(drawable, null, null, null);
                    titleView.setText(activity.getString(R.string.video_tsukkomi_zan));
                } else if (title.equals("new_title")) {
                    drawable = activity.getResources().getDrawable(R.drawable.tucao_new);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    titleView.setCompoundDrawables(drawable, null, null, null);
                    titleView.setText(activity.getString(R.string.video_tsukkomi_new));
                    break;
                }
                break;
            case 4:
                if (view == null) {
                    view = activity.inflater.inflate(R.layout.video_details_duanzi_content, parent, false);
                    VideoDetalisTucaoAct.ReplyViewHolder temp = activity.new ReplyViewHolder();
                    temp.contentView = (TextView) view.findViewById(R.id.video_duanzi_context);
                    temp.timeView = (TextView) view.findViewById(R.id.video_duanzi_time);
                    temp.likeView = (TextView) view.findViewById(R.id.video_duanzi_zan);
                    temp.shareView = (ImageView) view.findViewById(R.id.video_duanzi_share);
                    view.setTag(temp);
                }
                VideoDetalisTucaoAct.ReplyViewHolder replyViewHolder = (VideoDetalisTucaoAct.ReplyViewHolder) view.getTag();
                TucaoPage.TucaoComment tucaoComment = (TucaoPage.TucaoComment) getItem(position);
                Drawable zan_css = tucaoComment.liked ? activity.getResources().getDrawable(R.drawable.tucao_zan) : activity.getResources().getDrawable(R.drawable.tucao_zan_no);
                zan_css.setBounds(0, 0, zan_css.getMinimumWidth(), zan_css.getMinimumHeight());
                replyViewHolder.likeView.setCompoundDrawables(zan_css, null, null, null);
                replyViewHolder.contentView.setText(tucaoComment.content);
                // likes is passed to setText as is, so its type decides whether this is text or a
                // resource id.
                replyViewHolder.likeView.setText(tucaoComment.likes);
                replyViewHolder.timeView.setText(tucaoComment.time);
                replyViewHolder.comment = tucaoComment;
                replyViewHolder.likeView.setOnClickListener(replyViewHolder.clickListener);
                replyViewHolder.shareView.setOnClickListener(replyViewHolder.clickListener);
                break;
            case 5:
                if (view == null) {
                    view = activity.inflater.inflate(R.layout.video_details_duanzi_bottom, parent, false);
                    VideoDetalisTucaoAct.ReplyViewHolder temp2 = activity.new ReplyViewHolder();
                    temp2.contentView = (TextView) view.findViewById(R.id.video_duanzi_bottom_context);
                    temp2.timeView = (TextView) view.findViewById(R.id.video_duanzi_bottom_time);
                    temp2.likeView = (TextView) view.findViewById(R.id.video_duanzi_bottom_zan);
                    temp2.shareView = (ImageView) view.findViewById(R.id.video_duanzi_bottom_share);
                    view.setTag(temp2);
                }
                VideoDetalisTucaoAct.ReplyViewHolder vh = (VideoDetalisTucaoAct.ReplyViewHolder) view.getTag();
                TucaoPage.TucaoComment span = (TucaoPage.TucaoComment) getItem(position);
                Drawable zan_css2 = span.liked ? activity.getResources().getDrawable(R.drawable.tucao_zan) : activity.getResources().getDrawable(R.drawable.tucao_zan_no);
                zan_css2.setBounds(0, 0, zan_css2.getMinimumWidth(), zan_css2.getMinimumHeight());
                vh.likeView.setCompoundDrawables(zan_css2, null, null, null);
                vh.contentView.setText(span.content);
                vh.timeView.setText(span.time);
                vh.likeView.setText(span.likes);
                vh.comment = span;
                vh.likeView.setOnClickListener(vh.clickListener);
                vh.shareView.setOnClickListener(vh.clickListener);
                break;
        }
        return view;
    }
}
