/*
 * Handles taps on the like and share buttons of one reply row, reached through a
 * VideoDetalisTucaoAct.ReplyViewHolder. A like tap flips the item's liked flag and records or
 * revokes the like through both TucaoManager and TucaoApi. It then swaps the icon and steps the
 * displayed count by one. A share tap builds a link from the activity's share info and the item id
 * and opens ShareDialog; without share info it shows a failure toast.
 */
package com.torvizo.wkremote.client.video;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.umeng.a.f;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.TucaoApi;
import com.torvizo.wkremote.client.tucao.TucaoManager;
import com.torvizo.wkremote.client.tucao.ShareDialog;

final class TucaoClickListener implements View.OnClickListener {
    /**
     * Row holder that gives access to the bound item, the like TextView and the owning activity.
     */
    final VideoDetalisTucaoAct.ReplyViewHolder tucaoHolder;

    TucaoClickListener(VideoDetalisTucaoAct.ReplyViewHolder holder) {
        tucaoHolder = holder;
    }

    @Override
    public final void onClick(View v) {
        int vid = v.getId();
        // The top and bottom variant of each button share one branch.
        switch (vid) {
            case R.id.video_duanzi_bottom_zan:
            case R.id.video_duanzi_zan:
                // Rows with no bound item ignore like taps.
                if (tucaoHolder.item != null) {
                    tucaoHolder.item.liked = !tucaoHolder.item.liked;
                    Drawable drawable;
                    if (tucaoHolder.item.liked) {
                        TucaoManager.getInstance().saveLike(tucaoHolder.item.id);
                        TucaoApi.getInstance(tucaoHolder.activity).saveLike(tucaoHolder.item.id);
                        drawable = tucaoHolder.activity.getResources().getDrawable(R.drawable.tucao_zan);
                        // The new count is derived from the text on screen, not from the item: 7
                        // becomes 8. Non-numeric text leaves both the view and likeCount
                        // unchanged, while the icon still changes.
                        String value = tucaoHolder.likeView.getText().toString();
                        try {
                            int thirdValue = Integer.parseInt(value);
                            tucaoHolder.item.likeCount = String.valueOf(thirdValue + 1);
                            tucaoHolder.likeView.setText(tucaoHolder.item.likeCount);
                        } catch (Exception ignore) {
                        }
                    } else {
                        TucaoManager.getInstance().revokeLike(tucaoHolder.item.id);
                        TucaoApi.getInstance(tucaoHolder.activity).revokeLike(tucaoHolder.item.id);
                        drawable = tucaoHolder.activity.getResources().getDrawable(R.drawable.tucao_zan_no);
                        String value = tucaoHolder.likeView.getText().toString();
                        try {
                            int thirdValue = Integer.parseInt(value);
                            // The count never drops below zero: a shown 0 stays 0 when a like is
                            // revoked.
                            if (thirdValue > 0) {
                                tucaoHolder.item.likeCount = String.valueOf(thirdValue - 1);
                                tucaoHolder.likeView.setText(tucaoHolder.item.likeCount);
                            }
                        } catch (Exception ignore) {
                        }
                    }
                    // setCompoundDrawables needs explicit bounds; the drawable's minimum size is
                    // used for them.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tucaoHolder.likeView.setCompoundDrawables(drawable, null, null, null);
                }
                break;
            case R.id.video_duanzi_share:
            case R.id.video_duanzi_bottom_share:
                if (tucaoHolder.activity.tucaoData != null &&
                        tucaoHolder.activity.tucaoData.shareInfo != null) {
                    // Example: a link ending in ?a=1 and item id 42 give ?a=1&did=42; the did
                    // parameter is always joined with an ampersand.
                    String share_link = String.format("%s&did=%s",
                            tucaoHolder.activity.tucaoData.shareInfo.link, tucaoHolder.item.id);
                    // The dialog title comes from the share info and the text from the reply
                    // content; the outcome goes to the activity's shareDialogListener.
                    ShareDialog.newInstance(tucaoHolder.activity.tucaoData.shareInfo.title, tucaoHolder.item.content, share_link, 2)
                            .setCallbackAndShow(tucaoHolder.activity.getSupportFragmentManager(),
                                    tucaoHolder.activity.shareDialogListener);
                    f.a(tucaoHolder.activity, "tsukkomi_video_single_share");
                } else {
                    tucaoHolder.activity.showToast(tucaoHolder.activity.getString(R.string.video_details_share_failure));
                }
                break;
        }
    }
}
