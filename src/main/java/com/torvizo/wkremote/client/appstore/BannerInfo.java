/*
 * Holds a banner's icon, title and content strings read from one JSON object. Missing keys become
 * empty strings, while the no-argument constructor leaves all three null.
 */
package com.torvizo.wkremote.client.appstore;

import org.json.JSONObject;

public final class BannerInfo
{
  public String icon;
  public String title;
  public String content;

  public BannerInfo()
  {
  }

  public BannerInfo(JSONObject subIconJson)
  {
    this.icon = subIconJson.optString("icon", "");
    this.title = subIconJson.optString("title", "");
    this.content = subIconJson.optString("content", "");
  }
}
