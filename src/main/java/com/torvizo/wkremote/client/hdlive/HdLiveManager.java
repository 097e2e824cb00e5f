/*
 * Keeps the channel history in the SugarRecord table of HDClassifyItem. prepare writes to it,
 * getHistory reads the newest four by PLAYER_DATE, and updateItem rewrites existing rows. The
 * table keeps at most one row per non-empty wkid; items with an empty wkid are never deduplicated.
 */
package com.torvizo.wkremote.client.hdlive;

import android.content.Context;
import android.text.TextUtils;

import com.orm.SugarRecord;
import com.torvizo.wkremote.client.DBEntityClass.HDClassifyItem;

import java.util.Date;
import java.util.List;

/**
 * The recent live channels: HDClassifyItem rows stamped with the time they were played.
 */
public final class HdLiveManager {

    /**
     * Records a channel about to be played: an earlier row of the same channel is replaced by this
     * one, stamped with the current time, as a new row (the item may carry a deleted row's id).
     */
    public static void prepare(Context context, HDClassifyItem item) {
        if (!TextUtils.isEmpty(item.wkid)) {
            SugarRecord.deleteAll(HDClassifyItem.class, "wkid = ?", item.wkid);
        }
        item.playerDate = new Date();
        // Clearing the id makes save insert a new row instead of updating the row deleted just
        // above.
        item.setId(null);
        item.save();
    }

    /** The four channels played last, the last played first. */
    public static List<HDClassifyItem> getHistory(Context context) {
        return SugarRecord.find(HDClassifyItem.class, null, null, null, "PLAYER_DATE desc", "4");
    }

    /** Refreshes the stored rows of this channel (name, icon, intent) from a newer channel list. */
    public static void updateItem(Context context, HDClassifyItem item) {
        // Only the fields shown in lists are copied; playerDate is left as it was, so the history
        // order does not change.
        for (HDClassifyItem row : SugarRecord.find(HDClassifyItem.class, "wkid = ?", item.wkid)) {
            row.name = item.name;
            row.icon = item.icon;
            row.intent = item.intent;
            row.save();
        }
    }
}
