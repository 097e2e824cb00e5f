/*
 * Clears the dropdown list's layoutRequested flag once a real row is selected, which ends the
 * forced touch mode that requestListLayout turns on. show() installs it unless a custom item
 * selection listener replaces it.
 */
package com.torvizo.wkremote.client.widget;

import android.view.View;
import android.widget.AdapterView;

final class ItemSelectionListener implements AdapterView.OnItemSelectedListener {
    final DropdownPopup popup;

    ItemSelectionListener(DropdownPopup mListPopupWindow) {
        this.popup = mListPopupWindow;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (position != AdapterView.INVALID_POSITION) {
            DropdownPopup.DropDownListView dropDownList = this.popup.listView;
            if (dropDownList != null) {
                dropDownList.layoutRequested = false;
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
