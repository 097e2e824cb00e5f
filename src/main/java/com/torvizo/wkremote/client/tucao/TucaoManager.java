/*
 * Tracks liked ids in an in-memory set that register and unregister sync with preferences. Nested
 * registrations are counted, so only the first loads and only the matching last one saves.
 * saveLike, revokeLike and isLiked touch only the set.
 */
package com.torvizo.wkremote.client.tucao;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torvizo.wkremote.client.api.TucaoApi;

import java.util.HashSet;
import java.util.Set;

/**
 * The tucaos this phone liked, kept in preferences ("preference" / "tsukkomilikedidkey", ids
 * joined by "_") while a tucao screen shows: the first register loads them, the last unregister
 * saves them.
 */
public final class TucaoManager {
    private static TucaoManager instance;
    private final Set<String> likedIds = new HashSet<String>();
    private int registered;

    public static synchronized TucaoManager getInstance() {
        if (instance == null) {
            instance = new TucaoManager();
        }
        return instance;
    }

    public void register(Context context) {
        // Post-increment: every non-null call raises the count, but only the call that finds it at
        // 0 reloads; a second screen registering sees 1 and keeps the set.
        if (context == null || registered++ > 0) {
            return;
        }
        likedIds.clear();
        // Mode 0 is MODE_PRIVATE. Splitting "a_b_" gives a and b, and an empty piece is skipped,
        // so a saved empty string loads nothing.
        for (String id : context.getSharedPreferences("preference", 0).getString("tsukkomilikedidkey", "").split("_")) {
            if (!TextUtils.isEmpty(id.trim())) {
                likedIds.add(id);
            }
        }
    }

    public void unregister(Context context) {
        // An unregister with the count at 0 does nothing, so the count never goes negative; only
        // the call that brings it from 1 to 0 writes.
        if (context == null || registered == 0 || --registered > 0) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (String id : likedIds) {
            // Every id gets a trailing underscore, e.g. {a, b} saves "a_b_" in set iteration
            // order, which register's split reads back.
            builder.append(id).append("_");
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("preference", 0).edit();
        editor.putString("tsukkomilikedidkey", builder.toString());
        editor.apply();
    }

    public void saveLike(String id) {
        likedIds.add(id);
    }

    public void revokeLike(String id) {
        likedIds.remove(id);
    }

    public boolean isLiked(String id) {
        return likedIds.contains(id);
    }

    /** The rank icon shown beside a tucao. */
    public String getRankIcon(String id) {
        return TucaoApi.getRankIconUrl(id);
    }
}
