/*
 * Handles the two answers of a SpeedBallController's clean confirmation dialog. Confirming runs a
 * clean, and cancelling shows the upgrade dialog and sets CLEAN_WITH_WUKONG to true. Both answers
 * set IS_SPEEDBALL_FIRST_TIME_TO_USE to false and report an event key.
 */
package com.torvizo.wkremote.client.widget;

import com.torvizo.wkremote.client.PrefUtil;

final class CleanDialogCallback implements ConfirmDialog.ConfirmDialogCallback {
    final SpeedBallController owner;

    CleanDialogCallback(SpeedBallController owner) {
        this.owner = owner;
    }

    @Override
    public final void onConfirm() {
        // This path passes true to runClean, while ToggleCallback passes false to the same call.
        this.owner.runClean(true);
        // Both answers clear this flag, so whichever button is pressed, the stored value ends up
        // false.
        PrefUtil.putBoolean(this.owner.context, "IS_SPEEDBALL_FIRST_TIME_TO_USE", false);
        com.umeng.a.f.a(this.owner.context, "QIHU_CLEAN_DIALOG_OK_CLICK");
    }

    @Override
    public final void onCancel() {
        this.owner.showUpgradeDialog();
        PrefUtil.putBoolean(this.owner.context, "IS_SPEEDBALL_FIRST_TIME_TO_USE", false);
        PrefUtil.putBoolean(this.owner.context, "CLEAN_WITH_WUKONG", true);
        com.umeng.a.f.a(this.owner.context, "QIHU_CLEAN_DIALOG_CANCEL_CLICK");
    }
}
