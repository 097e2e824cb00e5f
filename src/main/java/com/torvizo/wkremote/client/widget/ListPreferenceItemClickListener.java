/*
 * Handles a tap in the preference list: moves the visible check mark to the tapped row, records
 * the position on the activity, saves it and closes the activity.
 */
package com.torvizo.wkremote.client.widget;

import android.view.View;
import android.widget.AdapterView;

import com.torvizo.wkremote.client.R;

final class ListPreferenceItemClickListener implements AdapterView.OnItemClickListener {

    final ListPreferenceActivity activity;

    ListPreferenceItemClickListener(ListPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getChildCount covers only rows currently on screen; rows bound later take their mark
        // from checkedPosition in the adapter.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            View imgCheck = child.findViewById(R.id.setting_listview_check);
            imgCheck.setVisibility(View.GONE);
        }
        View img = view.findViewById(R.id.setting_listview_check);
        img.setVisibility(View.VISIBLE);
        // Set before saveSelection receives the activity and before finish.
        this.activity.checkedPosition = position;
        ListPreferenceActivity.saveSelection(this.activity);
        this.activity.finish();
    }
}
