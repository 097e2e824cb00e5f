/*
 * Serves two list layouts from one class, picked by constructor: every overridden method first
 * checks fragment and hands off to the fragment* helpers, otherwise it reads activity.videoInfo
 * and activity.tucaoData. Nothing is cached; each call recomputes a row's role from the current
 * hot and new list sizes, so callbacks that edit tucaoData change the rows on the next redraw.
 * getCount, getItemViewType and getItem each walk positions the same way and must be changed
 * together. getView inflates one layout per type, keeps a holder or TextView in the view tag and
 * rebinds text and listeners on every call.
 */
package com.torvizo.wkremote.client.video;

import android.content.res.ColorStateList;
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
 * The comment list of a video, for either host. For VideoDetalisTucaoAct it lays out the rows:
 * detail, tucao title, then either one empty hint or a hot section and a new section, each a title
 * followed by its comments. For TucaoFragment, row 0 is the input box, then either one empty-state
 * row or a title row plus comment rows for each non-empty section (hot, then new).
 */
final class TucaoListAdapter extends BaseAdapter {
    /**
     * Host for the activity layout; null when the adapter was built for a fragment.
     */
    final VideoDetalisTucaoAct activity;
    /**
     * Decides the mode: each overridden method checks this first and, when it is set, hands off to
     * a fragment* helper.
     */
    final TucaoFragment fragment;
    /**
     * Bound to the tucao title row and the empty hint row of the activity layout.
     */
    private View.OnClickListener itemClickListener = new TucaoSendClickListener(this);
    /**
     * Set only by the fragment constructor and bound to its input row; stays null in activity
     * mode.
     */
    private View.OnClickListener sendClickListener;

    TucaoListAdapter(VideoDetalisTucaoAct videoDetalisTucaoAct) {
        activity = videoDetalisTucaoAct;
        fragment = null;
    }

    TucaoListAdapter(TucaoFragment fragment) {
        this.sendClickListener = new TucaoInputClickListener(this);
        this.fragment = fragment;
        activity = null;
    }

    @Override
    public final int getViewTypeCount() {
        if (fragment != null) {
            return fragmentViewTypeCount();
        }
        // Six activity types; this must stay one above the largest value getItemViewType returns,
        // because ListView keeps a recycle pool per type.
        return 6;
    }

    // 0 video detail, 1 tucao title, 2 empty hint, 3 section title,
    // 4 comment, 5 last comment of a section
    @Override
    public final int getItemViewType(int position) {
        if (fragment != null) {
            return fragmentItemViewType(position);
        }
        int type;
        if (position == 0) {
            type = 0;
        } else if (position == 1) {
            type = 1;
        } else if (position == 2 && (activity.tucaoData == null || (activity.tucaoData.hotComments.size() == 0 && activity.tucaoData.newComments.size() == 0))) {
            type = 2;
        } else {
            // position2 counts from row 2, where the sections begin. Example with 2 hot and 3 new
            // comments: row 2 is the hot title, row 3 a hot comment, row 4 the last hot comment,
            // row 5 the new title, rows 6 and 7 comments and row 8 the last new comment.
            int position2 = position - 2;
            if (position2 == 0 && activity.tucaoData.hotComments.size() > 0) {
                return 3;
            }
            if (activity.tucaoData.hotComments.size() > 0) {
                // Skip the hot title row so that position2 indexes hotComments.
                position2--;
            }
            // Any hot comment but the last is type 4 and the last is type 5; with an empty hot
            // list both tests fail, because size - 1 is -1.
            if (activity.tucaoData.hotComments.size() - 1 > position2) {
                return 4;
            }
            if (position2 == activity.tucaoData.hotComments.size() - 1) {
                return 5;
            }
            // For row 5 in the example, position2 is 2 after skipping the hot title, so position3
            // is 2 - 2 = 0 and the row is the new title.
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
            // Reached only for positions beyond getCount; falls back to BaseAdapter's default
            // type.
            return super.getItemViewType(position);
        }
        return type;
    }

    @Override
    public final int getCount() {
        if (fragment != null) {
            return fragmentCount();
        }
        // No rows at all, not even the detail row, until videoInfo is set.
        if (activity.videoInfo == null) {
            return 0;
        }
        if (activity.tucaoData == null || (activity.tucaoData.newComments.size() == 0 && activity.tucaoData.hotComments.size() == 0)) {
            // Detail row, tucao title and the empty hint.
            return 3;
        }
        // Each non-empty section adds its comments plus one title row. Example: 2 hot and 3 new
        // give (2 + 1) + 2 = 5, then (3 + 1) + 5 = 9 rows.
        int count = 2;
        if (activity.tucaoData.hotComments.size() > 0) {
            count = (activity.tucaoData.hotComments.size() + 1) + 2;
        }
        return activity.tucaoData.newComments.size() > 0 ? (activity.tucaoData.newComments.size() + 1) + count : count;
    }

    @Override
    public final Object getItem(int position) {
        if (fragment != null) {
            return fragmentItem(position);
        }
        // The detail, title and empty hint rows carry no item; getView binds them from activity
        // state.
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
        // Section titles come back as the marker strings hot_title and new_title, which getView
        // compares against in case 3.
        if (position2 == 0 && activity.tucaoData.hotComments.size() > 0) {
            return "hot_title";
        }
        if (activity.tucaoData.hotComments.size() > 0) {
            position2--;
        }
        // Unlike getItemViewType, this test uses size > position2, so the last hot comment is
        // returned here as well.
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
        // Positions past the last comment yield null.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        // Ids are just positions, so a row's id changes when comments are inserted above it.
        return (long) position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (fragment != null) {
            return fragmentView(position, convertView, parent);
        }
        // ListView only passes back a convertView of the same type returned by getItemViewType, so
        // each case can cast its own tag.
        View view = convertView;
        android.view.View.OnClickListener onClickListener;
        switch (getItemViewType(position)) {
            case 0:
                // A new detail view gets a CommentViewHolder, an inner instance of the activity,
                // stored in the tag so that later binds skip the findViewById calls.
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
                    // Ellipsis at the end of the count view is set only on API 14 or higher.
                    if (Build.VERSION.SDK_INT >= 14) {
                        temp.countView.setEllipsize(TextUtils.TruncateAt.END);
                    }
                    view.setTag(temp);
                }
                VideoDetalisTucaoAct.CommentViewHolder holder = (VideoDetalisTucaoAct.CommentViewHolder) view.getTag();
                // With videoInfo null the view is returned unbound; getCount reports no rows in
                // that state.
                if (activity.videoInfo != null) {
                    // Images from the tuzi source go through
                    // VideoListFragment.CappedImageViewAware, others load straight into the
                    // ImageView; both use the activity's imageOptions.
                    if (activity.videoInfo.from.equals("tuzi")) {
                        ImageLoader.getInstance().displayImage(activity.videoInfo.pic, new VideoListFragment.CappedImageViewAware(holder.iconView)
, activity.imageOptions);
                    } else {
                        ImageLoader.getInstance().displayImage(activity.videoInfo.pic, holder.iconView, activity.imageOptions);
                    }
                    holder.nameView.setText(activity.videoInfo.itemName);
                    if (!TextUtils.isEmpty(activity.videoInfo.desc)) {
                        holder.countView.setText(activity.getString(R.string.video_detail_desc) + activity.videoInfo.desc);
                        // measure the full description in a hidden view to know its line count
                        holder.measureView.setVisibility(View.INVISIBLE);
                        holder.measureView.setText(activity.getString(R.string.video_detail_desc) + activity.videoInfo.desc);
                        // viewType here holds the measured line count, which
                        // VideoDetailClickListener later uses to expand the text.
                        holder.viewType = holder.measureView.getLineCount();
                        holder.measureView.setVisibility(View.GONE);
                        // Longer than two lines: start collapsed at two, record that state in
                        // pendingCount, make the about layout clickable and show deleteIcon. A
                        // one- or two-line description leaves pendingCount as it was.
                        if (holder.viewType > 2) {
                            activity.pendingCount = 2;
                            holder.countView.setLines(2);
                            holder.aboutLayout.setOnClickListener(holder.clickListener);
                            holder.deleteIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Without a description, pendingCount takes whatever line count the holder
                        // last measured, and the no-description text is shown.
                        activity.pendingCount = holder.viewType;
                        holder.countView.setText(R.string.video_detail_noabout);
                        holder.deleteIcon.setVisibility(View.GONE);
                    }
                    // Each non-empty field adds one labelled line ending in a newline; a detail
                    // with only director and year gives two lines.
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
                    // The play button and the about layout share holder.clickListener.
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
                // The listener is set on every bind, because the title view may be a recycled one.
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
                // For title rows getItem returns a marker string, so toString gives hot_title or
                // new_title.
                String title = getItem(position).toString();
                TextView titleView = (TextView) view.getTag();
                Drawable drawable;
                if (title.equals("hot_title")) {
                    drawable = activity.getResources().getDrawable(R.drawable.tucao_zan);
                    // setCompoundDrawables draws with the bounds already set on the drawable, so
                    // the bounds are set to its minimum size first.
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
                // The like icon switches on the comment's liked flag; the bounds are set for the
                // same reason as on the title icon.
                Drawable zan_css = tucaoComment.liked ? activity.getResources().getDrawable(R.drawable.tucao_zan) : activity.getResources().getDrawable(R.drawable.tucao_zan_no);
                zan_css.setBounds(0, 0, zan_css.getMinimumWidth(), zan_css.getMinimumHeight());
                replyViewHolder.likeView.setCompoundDrawables(zan_css, null, null, null);
                replyViewHolder.contentView.setText(tucaoComment.content);
                replyViewHolder.likeView.setText(tucaoComment.likeCount);
                replyViewHolder.timeView.setText(tucaoComment.time);
                // Stores the bound comment in the holder, replacing any comment from an earlier
                // use of this recycled view.
                replyViewHolder.item = tucaoComment;
                replyViewHolder.likeView.setOnClickListener(replyViewHolder.clickListener);
                replyViewHolder.shareView.setOnClickListener(replyViewHolder.clickListener);
                break;
            // Same binding as case 4 but with the section-bottom layout and its own view ids, used
            // only for the last comment of each section.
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
                vh.likeView.setText(span.likeCount);
                vh.item = span;
                vh.likeView.setOnClickListener(vh.clickListener);
                vh.shareView.setOnClickListener(vh.clickListener);
                break;
        }
        return view;
    }

    /**
     * Four fragment types: 0 input, 1 empty state, 2 section title, 3 comment; unlike the activity
     * layout there is no separate last-comment type.
     */
    private int fragmentViewTypeCount() {
        return 4;
    }

    private int fragmentItemViewType(int position) {
        int adapterPosition = position;
        if (position == 0)
            return 0;
        // Row 1 is the empty state only when there is no page or both lists are empty.
        if (position == 1) {
            if (this.fragment.tucaoData == null)
                return 1;
            if (this.fragment.tucaoData.hotComments.size() == 0 && this.fragment.tucaoData.newComments.size() == 0)
                return 1;
        }

        // Drop the input row. Example with 2 hot and 1 new comment: row 1 is the hot title, rows 2
        // and 3 hot comments, row 4 the new title and row 5 the new comment.
        position--;

        if (position == 0 && this.fragment.tucaoData.hotComments.size() > 0)
            return 2;
        if (this.fragment.tucaoData.hotComments.size() > 0)
            position--;
        if (this.fragment.tucaoData.hotComments.size() > position)
            return 3;
        // Move past the hot comments: row 4 in the example is 3 after dropping the input, 2 after
        // skipping the hot title, and 0 here, so it is the new title.
        position -= this.fragment.tucaoData.hotComments.size();

        if (position == 0 && this.fragment.tucaoData.newComments.size() > 0)
            return 2;
        if (this.fragment.tucaoData.newComments.size() > 0)
            position--;
        if (this.fragment.tucaoData.newComments.size() > position)
            return 3;

        // Out-of-range positions fall back to BaseAdapter's default type.
        return super.getItemViewType(adapterPosition);
    }

    private int fragmentCount() {
        // Input row plus the empty-state row.
        if (this.fragment.tucaoData == null)
            return 2;
        if (this.fragment.tucaoData.newComments.size() == 0 && this.fragment.tucaoData.hotComments.size() == 0)
            return 2;

        // Input row plus, for each non-empty section, a title and its comments: 2 hot and 1 new
        // give 1 + 3 + 2 = 6.
        int count = 1;
        if (this.fragment.tucaoData.hotComments.size() > 0)
            count += 1 + fragment.tucaoData.hotComments.size();
        if (this.fragment.tucaoData.newComments.size() > 0)
            count += 1 + fragment.tucaoData.newComments.size();
        return count;
    }

    /**
     * Walks positions the same way as fragmentItemViewType; keep the two in step when the layout
     * changes.
     */
    private Object fragmentItem(int position) {
        if (position == 0) {
            return null;
        }
        if (position == 1) {
            if (this.fragment.tucaoData == null)
                return null;
            if (this.fragment.tucaoData.hotComments.size() == 0 && this.fragment.tucaoData.newComments.size() == 0)
                return null;
        }
        // 通过上面逻辑后，position是从0开始

        position--;
        // Title rows return the same hot_title and new_title markers as the activity layout.
        if (position == 0 && this.fragment.tucaoData.hotComments.size() > 0) {
            return "hot_title";
        }

        if (this.fragment.tucaoData.hotComments.size() > 0)
            position--;
        if (this.fragment.tucaoData.hotComments.size() > position) {
            return this.fragment.tucaoData.hotComments.get(position);
        }
        position -= this.fragment.tucaoData.hotComments.size();

        if (position == 0 && this.fragment.tucaoData.newComments.size() > 0) {
            return "new_title";
        }

        if (this.fragment.tucaoData.newComments.size() > 0)
            position--;
        if (this.fragment.tucaoData.newComments.size() > position) {
            return this.fragment.tucaoData.newComments.get(position);
        }

        // Positions past the last comment yield null.
        return null;
    }

    private View fragmentView(int position, View convertView, ViewGroup parent) {

        // Views are inflated only when convertView is null; a recycled view already has the layout
        // and tag for this type.
        int itemType = fragmentItemViewType(position);

        if (convertView == null) {
            switch (itemType) {
                case 0:
                    convertView = this.fragment.inflater.inflate(R.layout.video_tucao_list_input_tucao, parent, false);
                    convertView.setTag((TextView) convertView.findViewById(R.id.video_tucao_list_input));
                    break;
                case 1:
                    convertView = this.fragment.inflater.inflate(R.layout.video_tucao_list_empty, parent, false);
                    convertView.setTag((TextView) convertView.findViewById(R.id.video_details_tucao_empty));
                    break;
                case 2:
                    convertView = this.fragment.inflater.inflate(R.layout.video_tucao_list_title, parent, false);
                    convertView.setTag((TextView) convertView.findViewById(R.id.video_tucao_list_text_title));
                    break;
                case 3:
                    convertView = this.fragment.inflater.inflate(R.layout.video_tucao_list_content, parent, false);
                    // Each comment view keeps a TucaoItemHolder in its tag, holding all the
                    // subviews that are bound below.
                    TucaoFragment.TucaoItemHolder tag = this.fragment.new TucaoItemHolder();
                    tag.container = (LinearLayout) convertView.findViewById(R.id.video_tucao_list_content_layout);
                    tag.userName = (TextView) convertView.findViewById(R.id.video_tucao_list_content_text);
                    tag.postTime = (TextView) convertView.findViewById(R.id.video_tucao_list_content_time);
                    tag.contentText = (TextView) convertView.findViewById(R.id.video_tucao_list_content_remark);
                    tag.likeCount = (TextView) convertView.findViewById(R.id.video_tucao_list_content_like);
                    tag.avatar = (ImageView) convertView.findViewById(R.id.video_tucao_list_content_like_icon);
                    tag.footer = convertView.findViewById(R.id.video_tucao_list_content_like_layout);
                    convertView.setTag(tag);
                    break;
            }
        }

        switch (itemType) {
            case 0:
                ((TextView) convertView.getTag()).setOnClickListener(this.sendClickListener);
                break;
            case 1:
                // The empty-state row needs no binding.
                break;
            case 2:
                Object title = fragmentItem(position);
                // Only marker strings are expected here; anything other than hot_title gets the
                // new-section text.
                if (title instanceof String) {
                    String s = (String) title;
                    TextView textView = (TextView) convertView.getTag();
                    if (s.equals("hot_title")) {
                        textView.setText(this.fragment.getActivity().getString(R.string.video_tucao_god_tucao));
                    }else {
                        textView.setText(this.fragment.getActivity().getString(R.string.video_tucao_new_tucao));
                        // new
                    }
                }
                break;
            case 3:
                ColorStateList csl;
                TucaoFragment.TucaoItemHolder tag = (TucaoFragment.TucaoItemHolder) convertView.getTag();
                TucaoPage.TucaoComment comment = (TucaoPage.TucaoComment) fragmentItem(position);
                // Liked comments get the filled icon and a red like count, others the plain icon
                // and gray; both branches set both, so a recycled row never keeps the old look.
                if (comment.liked) {
                    tag.avatar.setImageResource(R.drawable.tucao_zan);
                    csl = this.fragment.getResources().getColorStateList(R.color.tucao_comment_red);
                }else {
                    tag.avatar.setImageResource(R.drawable.tucao_zan_no);
                    csl = this.fragment.getResources().getColorStateList(R.color.video_tucao_text_gray);
                }

                tag.likeCount.setTextColor(csl);
                tag.likeCount.setText(comment.likeCount);
                // contentText shows the reply count, turned into a string.
                tag.contentText.setText(String.valueOf(comment.replyCount));
                tag.postTime.setText(comment.time);
                tag.comment = comment;
                // The name view is cleared and rebuilt on each bind: first the fragment's
                // imageSpanText, then the comment content.
                tag.userName.setText("");
                tag.userName.append(this.fragment.imageSpanText);

                tag.userName.append(comment.content);
                // Both the whole row and its footer use the holder's click listener.
                tag.container.setOnClickListener(tag.clickListener);
                tag.footer.setOnClickListener(tag.clickListener);
                break;
        }

        return convertView;
    }
}
