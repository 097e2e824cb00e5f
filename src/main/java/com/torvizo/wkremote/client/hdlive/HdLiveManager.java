package com.torvizo.wkremote.client.hdlive;

import android.content.Context;
import android.text.TextUtils;

import com.orm.SugarRecord;
import com.torvizo.wkremote.client.DBEntityClass.HDClassifyItem;

import java.util.Date;

/**
 * The recent live channels: HDClassifyItem rows stamped with the time they were played.
 */
public final class HdLiveManager {

    /**
     * Records a channel about to be played: an earlier row of the same channel is replaced by this
     * one, stamped with the current time.
     */
    public static void prepare(Context context, HDClassifyItem item) {
        if (!TextUtils.isEmpty(item.wkid)) {
            SugarRecord.deleteAll(HDClassifyItem.class, "wkid = ?", item.wkid);
        }
        item.playerDate = new Date();
        item.save();
    }
}
