/*
 * Share panel with a Weixin button and a Weixin circle button that passes the chosen share on to
 * ShareHelper. newInstance stores the title, content, link and page number in the arguments
 * Bundle, and onCreateView reads them back into fields. setCallbackAndShow attaches the result
 * callback before showing the panel. A button click maps the page number to a numeric tag, passes
 * the tag and the callback to ShareHelper, and then dismisses the dialog.
 */
package com.torvizo.wkremote.client.tucao;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.umeng.a.f;
import com.torvizo.wkremote.client.R;

public final class ShareDialog extends DialogFragment implements View.OnClickListener {

    private String title;
    private String content;
    private String link;
    private int statPage;
    private ShareHelper.ShareCallback callback;

    /**
     * statFromTag is the page code 1, 2 or 3 that onClick reads. Any other value still shares, but
     * with tag -1.
     */
    public static ShareDialog newInstance(
            String title, String desc, String url, int statFromTag
    ) {
        ShareDialog dialog = new ShareDialog();
        Bundle bundle = new Bundle();
        bundle.putString("dialog_share_title", title);
        bundle.putString("dialog_share_content", desc);
        bundle.putString("dialog_share_link", url);
        bundle.putInt("dialog_share_stat_page", statFromTag);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState
    ) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_tsukkomi_share, container, false);
        view.findViewById(R.id.dialog_tsukkomi_weixin).setOnClickListener(this);
        view.findViewById(R.id.dialog_tsukkomi_weixincircle).setOnClickListener(this);
        view.findViewById(R.id.video_sharepanel_blank).setOnClickListener(this);
        // With no Bundle there is no title, content or link to share, so the dialog dismisses
        // itself. The view is still returned.
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("dialog_share_title");
            content = args.getString("dialog_share_content");
            link = args.getString("dialog_share_link");
            statPage = args.getInt("dialog_share_stat_page");
        } else {
            this.dismissAllowingStateLoss();
        }
        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Stretches the window to the full screen width in pixels and keeps the height already in
        // its layout attributes. This is done in onStart because the dialog window exists by then.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog me = super.onCreateDialog(savedInstanceState);
        Window window = me.getWindow();
        // requestWindowFeature must run before the dialog's content is set, so it is done while
        // the dialog is being created. The transparent color replaces the default frame
        // background.
        me.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.getAttributes().windowAnimations = R.style.sharepanel_dialog_animation;
        return me;
    }

    /**
     * A null manager returns without storing the callback or showing the dialog. The callback is
     * kept only in this field and not in the arguments, so it is not restored if the fragment is
     * recreated.
     */
    public final void setCallbackAndShow(FragmentManager fm, ShareHelper.ShareCallback cb) {
        if (fm == null) {
            return;
        }
        callback = cb;
        this.show(fm, "TsukkomiShareDialog");
    }

    @Override
    public final void onClick(View v) {
        // Tags by page: for pages 1, 2 and 3, Weixin gives 4, 7 or 9 and the circle gives 6, 8 or
        // 10. ShareListener uses these numbers to choose its success event, and any other page
        // leaves -1.
        int statFromTag = -1;
        switch (v.getId()) {
            case R.id.dialog_tsukkomi_weixin:
                if (statPage == 1) {
                    statFromTag = 4;
                    f.a(getActivity(), "tsukkomi_video_share_weixin");
                } else if (statPage == 2) {
                    statFromTag = 7;
                    f.a(getActivity(), "tsukkomi_video_single_share_weixin");
                } else if (statPage == 3) {
                    statFromTag = 9;
                    f.a(getActivity(), "tsukkomi_comment_share_weixin");
                }
                ShareHelper.getInstance().shareToWeixin(getActivity(), title, content, link, statFromTag, callback);
                break;
            case R.id.dialog_tsukkomi_weixincircle:
                if (statPage == 1) {
                    statFromTag = 6;
                    f.a(getActivity(), "tsukkomi_video_share_weixincircle");
                } else if (statPage == 2) {
                    statFromTag = 8;
                    f.a(getActivity(), "tsukkomi_video_single_share_weixincircle");
                } else if (statPage == 3) {
                    statFromTag = 10;
                    f.a(getActivity(), "tsukkomi_comment_share_weixincircle");
                }
                // The circle share takes no title; ShareHelper uses the content as the title too.
                ShareHelper.getInstance().shareToWeixinCircle(getActivity(), content, link, statFromTag, callback);
                break;
            // Tapping the blank area shares nothing and falls through to the dismiss below.
            case R.id.video_sharepanel_blank:
                break;
            default:
                // Unknown ids return early and leave the dialog open.
                return;
        }
        this.dismissAllowingStateLoss();
    }
}
