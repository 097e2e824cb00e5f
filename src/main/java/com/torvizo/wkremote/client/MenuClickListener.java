/*
 * Routes clicks by view id. The drawer button toggles the right-side drawer, the mode button shows
 * the activity's popup menu, the title opens the device list, and the scanner and search buttons
 * start their activities. Any other id is ignored.
 */
package com.torvizo.wkremote.client;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.torvizo.wkremote.client.Util.MenuPrefs;
import com.torvizo.wkremote.client.search.GlobalSearchMainActivity;
import com.torvizo.wkremote.client.zxing.CaptureActivity;

/**
 * Clicks on the fake action bar: the drawer button, the control-mode popup, the device title and
 * the QR scanner and the search (request 5: its "more" answers which tab to show).
 */
final class MenuClickListener implements View.OnClickListener {
    final MainActivity2 activity;

    MenuClickListener(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_open_drawer:
                // The same as the MENU key: the drawer toggles and opening it ends the red-point hint.
                if (activity.drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    activity.closeDrawer();
                } else {
                    // Opens from the right edge, the same gravity the open check above uses, so
                    // the toggle and the check always agree on which drawer is meant.
                    activity.drawerLayout.openDrawer(Gravity.RIGHT);
                    activity.menuRedPoint.setVisibility(View.GONE);
                    MenuPrefs.resetDrawerPref(activity.getSharedPreferences("preference", Context.MODE_PRIVATE));
                }
                break;
            case R.id.menu_mode_select:
                // The activity is asked for its popup menu on every click, so the menu shown is
                // whatever getPopupMenu returns at that moment.
                activity.getPopupMenu().show();
                break;
            case R.id.left_icon_text:
                activity.openDeviceList();
                break;
            case R.id.menu_qr_scanner:
                activity.startActivity(new Intent(activity, CaptureActivity.class));
                break;
            case R.id.menu_search:
                // Request code 5 is how the activity's result handler tells the search screen's
                // answer apart from other activities it started.
                activity.startActivityForResult(new Intent(activity, GlobalSearchMainActivity.class), 5);
                break;
            default:
                break;
        }
    }
}
