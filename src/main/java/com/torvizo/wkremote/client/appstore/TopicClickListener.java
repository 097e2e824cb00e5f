/*
 * Opens the category screen for the topic banner in AppStoreHotFragment. The clicked view's tag
 * must hold a SubIconInfo. Its type string becomes the integer category key, or 0 when it is not a
 * number. Its name and statistics are passed as the title and stat extras.
 */
package com.torvizo.wkremote.client.appstore;

import android.content.Intent;
import android.view.View;

final class TopicClickListener implements View.OnClickListener {

    final AppStoreHotFragment fragment;

    TopicClickListener(AppStoreHotFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        com.umeng.a.f.a(fragment.getActivity(), "appstore_topic_click");
        SubIconInfo subIconInfo = (SubIconInfo) v.getTag();
        Intent intent = new Intent(fragment.getActivity(), AppStoreClassifyItem.class);
        int type = 0;
        try {
            type = Integer.parseInt(subIconInfo.type);
        } catch (Exception ex) {
        }

        intent.putExtra("app_classify_key", type);
        intent.putExtra("app_classify_TITLE", subIconInfo.name);
        intent.putExtra("app_classify_STAT", subIconInfo.statistics);

        fragment.startActivity(intent);
    }
}
