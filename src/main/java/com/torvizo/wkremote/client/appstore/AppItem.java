/*
 * Holds one store app entry. The JSON constructor copies each server key into a field and stores
 * "" when a key is absent or null. The no-argument constructor leaves every field for the caller
 * to fill. The installed flag is never read from JSON; AppListAdapter sets it by matching package
 * names.
 */
package com.torvizo.wkremote.client.appstore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页推荐列表应用数据
 */
public final class AppItem {
    public String title;
    public String packageName;
    public String iconUrl;
    public String downloadUrl;
    public String version;
    public String summary;
    public String size;
    public boolean installed;

    /**
     * If a read throws, the stack trace is printed and the fields not yet read stay null, so the
     * caller still gets a partly filled item.
     */
    public AppItem(JSONObject jsonObj) {
        try {
            title = jsonObj.isNull("apptitle") ? "" : jsonObj.getString("apptitle");
            packageName = jsonObj.isNull("baoming") ? "" : jsonObj.getString("baoming");
            iconUrl = jsonObj.isNull("appico") ? "" : jsonObj.getString("appico");
            downloadUrl = jsonObj.isNull("downurl") ? "" : jsonObj.getString("downurl");
            version = jsonObj.isNull("appver") ? "" : jsonObj.getString("appver");
            size = jsonObj.isNull("appsize") ? "" : jsonObj.getString("appsize");
            summary = jsonObj.isNull("summary") ? "" : jsonObj.getString("summary");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public AppItem() {

    }
}
