/*
 * Holds one sub-icon entry's icon, name, type and statistics strings from a JSON object, as built
 * by AppStoreJsonParser.parseSubIcon. Absent keys become empty strings, while the no-argument
 * constructor leaves every field null.
 */
package com.torvizo.wkremote.client.appstore;

import org.json.JSONObject;

public final class SubIconInfo
{
  public String icon;
  public String name;
  public String type;
  public String statistics;

  public SubIconInfo()
  {
  }

  public SubIconInfo(JSONObject subIconJson)
  {
    this.icon = subIconJson.optString("icon", "");
    this.name = subIconJson.optString("name", "");
    this.type = subIconJson.optString("type", "");
    this.statistics = subIconJson.optString("statistics", "");
  }
}
