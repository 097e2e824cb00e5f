package com.torvizo.wkremote.client.video;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.tucao.model.TucaoPage;

/**
 * Backs the video's comment list: row 0 is the input box, then either one empty-state row or a
 * title row plus comment rows for each non-empty section (hot, then new).
 */
final class TucaoListAdapter extends BaseAdapter {
    final TucaoFragment fragment;
    private View.OnClickListener sendClickListener;

    TucaoListAdapter(TucaoFragment fragment) {
        this.sendClickListener = new SendTucaoClickListener2(this);
        this.fragment = fragment;
    }

    @Override
    public final int getViewTypeCount() {
        // Four view types: 0 input row, 1 empty placeholder, 2 section title, 3 comment. getView
        // inflates by these same numbers, so all three must change together.
        return 4;
    }

    @Override
    public final int getItemViewType(int position) {
        // Kept unchanged so the fallback at the end can hand the caller's original position to the
        // superclass.
        int adapterPosition = position;
        if (position == 0)
            return 0;
        if (position == 1) {
            if (this.fragment.tucaoData == null)
                return 1;
            if (this.fragment.tucaoData.hotComments.size() == 0 && this.fragment.tucaoData.newComments.size() == 0)
                return 1;
        }

        // Past row 0, positions count from the first section. Example: 2 hot and 3 new comments
        // give 0 hot title, 1-2 hot, 3 new title, 4-6 new.
        position--;

        if (position == 0 && this.fragment.tucaoData.hotComments.size() > 0)
            return 2;
        // The hot title takes one slot only when hot comments exist; otherwise the new section
        // starts right at index 0.
        if (this.fragment.tucaoData.hotComments.size() > 0)
            position--;
        if (this.fragment.tucaoData.hotComments.size() > position)
            return 3;
        // Moves past the hot comments so the new section is also indexed from zero.
        position -= this.fragment.tucaoData.hotComments.size();

        if (position == 0 && this.fragment.tucaoData.newComments.size() > 0)
            return 2;
        if (this.fragment.tucaoData.newComments.size() > 0)
            position--;
        if (this.fragment.tucaoData.newComments.size() > position)
            return 3;

        return super.getItemViewType(adapterPosition);
    }

    @Override
    public final int getCount() {
        // With no data or two empty lists there are exactly two rows, the input and the empty
        // placeholder.
        if (this.fragment.tucaoData == null)
            return 2;
        if (this.fragment.tucaoData.newComments.size() == 0 && this.fragment.tucaoData.hotComments.size() == 0)
            return 2;

        // One for the input row, plus a title row and the comments for each non-empty list.
        // Example: 2 hot and 3 new give 1 + 3 + 4 = 8.
        int count = 1;
        if (this.fragment.tucaoData.hotComments.size() > 0)
            count += 1 + fragment.tucaoData.hotComments.size();
        if (this.fragment.tucaoData.newComments.size() > 0)
            count += 1 + fragment.tucaoData.newComments.size();
        return count;
    }

    @Override
    public final Object getItem(int position) {
        // Input and empty rows have no backing item, so null is returned for them.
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
        if (position == 0 && this.fragment.tucaoData.hotComments.size() > 0) {
            // Title rows return a marker string, which getView compares to choose the header text.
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

        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        // The type is worked out before the recycle check, since both the inflate and the bind
        // steps switch on it.
        int itemType = this.getItemViewType(position);

        // A recycled view is reused as it is. ListView hands back only views of the same type, so
        // the tag cast later in this method fits.
        if (convertView == null) {
            switch (itemType) {
                case 0:
                    convertView = this.fragment.inflater.inflate(R.layout.video_tucao_list_input_tucao, parent, false);
                    // Each layout stores its needed views in the tag, so binding skips
                    // findViewById on reuse.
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
                    // The holder is an inner instance of the fragment, so holder listeners can
                    // reach its data.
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
                break;
            case 2:
                // Type 2 rows always yield "hot_title" or "new_title"; any other string gets the
                // new-comments header.
                Object title = this.getItem(position);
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
                TucaoPage.TucaoComment comment = (TucaoPage.TucaoComment) this.getItem(position);
                // The liked state decides both the icon and the colour of the like count.
                if (comment.zan) {
                    tag.avatar.setImageResource(R.drawable.tucao_zan);
                    csl = this.fragment.getResources().getColorStateList(R.color.tucao_comment_red);
                }else {
                    tag.avatar.setImageResource(R.drawable.tucao_zan_no);
                    csl = this.fragment.getResources().getColorStateList(R.color.video_tucao_text_gray);
                }

                tag.likeCount.setTextColor(csl);
                tag.likeCount.setText(comment.likeCount);
                // The remark count is written into contentText, and the comment body is added to
                // the userName view below.
                tag.contentText.setText(String.valueOf(comment.remarkCount));
                tag.postTime.setText(comment.createTime);
                tag.comment = comment;
                // Cleared first because append adds to a recycled view's old text.
                tag.userName.setText("");
                // The fragment's span text goes before the comment content.
                tag.userName.append(this.fragment.imageSpanText);

                tag.userName.append(comment.content);
                // Both areas share the holder's listener, which tells them apart by view id.
                tag.container.setOnClickListener(tag.clickListener);
                tag.footer.setOnClickListener(tag.clickListener);
                break;
        }

        return convertView;
    }
}
