/*
 * Holds one app entry's text fields, filled from a JSON object's string keys, or left null when
 * the no-argument constructor is used.
 */
package com.torvizo.wkremote.client.search.model;

import org.json.JSONObject;

public final class AppItem {
    public String title;
    public String signup;
    public String icon;
    public String downloadUrl;
    public String version;
    public String size;
    public String summary;

    public AppItem() {
    }

    /**
     * A null object leaves every field null. A present object sets every field, and any missing
     * key gives an empty string rather than null.
     */
    public AppItem(JSONObject object) {
        if (object != null) {
            this.title = object.optString("apptitle");
            this.signup = object.optString("baoming");
            this.icon = object.optString("appico");
            this.downloadUrl = object.optString("downurl");
            this.version = object.optString("appver");
            this.size = object.optString("appsize");
            this.summary = object.optString("summary");
        }
    }
}
