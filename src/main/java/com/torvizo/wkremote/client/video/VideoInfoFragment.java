/*
 * Shows a video's info text and description in a details tab. newInstance stores both strings in
 * the fragment's arguments, which Android restores when it recreates the fragment, and
 * onCreateView reads them back. The info is rendered as HTML, and the description is indented and
 * ends with a newline.
 */
package com.torvizo.wkremote.client.video;

import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.widget.JustifyTextView;

public final class VideoInfoFragment extends BaseFragment {
    /**
     * Either argument may be null or empty; onCreateView covers both cases with a fallback.
     */
    public static VideoInfoFragment newInstance(String info, String about) {
        VideoInfoFragment fragment = new VideoInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEY_INFO, info);
        args.putString(ARG_KEY_ABOUT, about);
        fragment.setArguments(args);
        return fragment;
    }

    private static final String ARG_KEY_INFO = "ARG_KEY_INFO";
    private static final String ARG_KEY_ABOUT = "ARG_KEY_ABOUT";

    TextView infoView;
    JustifyTextView aboutView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.video_tab_details, container, false);
        this.infoView = (TextView) view.findViewById(R.id.video_tab_details_info);
        this.aboutView = (JustifyTextView) view.findViewById(R.id.video_tab_details_about);
        Bundle bundle = getArguments();

        if (bundle != null) {
            String info = bundle.getString(ARG_KEY_INFO);
            String about = bundle.getString(ARG_KEY_ABOUT);
            // A null or empty info shows the video_tucao_nodesc text instead of HTML.
            this.infoView.setText(TextUtils.isEmpty(info) ? getActivity().getString(R.string.video_tucao_nodesc) : Html.fromHtml(info));
            // A non-empty description gets four leading tabs as an indent and a trailing newline;
            // an empty one clears the view.
            this.aboutView.setText(TextUtils.isEmpty(about) ? "" : "\t\t\t\t" + about + "\n");
        } else {
            // Without arguments only the info fallback is set, and the description view keeps what
            // the layout gives it.
            this.infoView.setText(R.string.video_tucao_nodesc);
        }

        return view;
    }
}
