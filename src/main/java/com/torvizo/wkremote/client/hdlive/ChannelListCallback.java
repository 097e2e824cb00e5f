/*
 * Parses the full channel-list response into an HDModel.ChannelList of wkid, name and time entries
 * and posts it on the shared event bus, where HDLiveFragment is registered while it is resumed.
 * Failures are ignored, so nothing is posted when the request fails.
 */
package com.torvizo.wkremote.client.hdlive;

import com.torvizo.http.ApiCallback;
import com.torvizo.wkremote.client.event.EventBusHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ChannelListCallback
  extends ApiCallback
{
  final HDLiveFragment fragment;
  
  ChannelListCallback(HDLiveFragment paramHDLiveFragment)
  {
    this.fragment = paramHDLiveFragment;
  }
  
  @Override
  public final void onFailure(String paramString) {}
  
  @Override
  public final void onSuccess(JSONObject paramJSONObject)
  {
    HDModel.ChannelList localChannelList = new HDModel.ChannelList();
    try
    {
      // If "data" itself is missing, an empty list is still posted.
      JSONArray localJSONArray = paramJSONObject.getJSONArray("data");
      int i = 0;
      // A JSONException ends the loop early; for example, if the third entry lacks "time", only
      // the first two channels are posted.
      while (i < localJSONArray.length())
      {
        HDModel.ChannelItem localChannelItem = new HDModel.ChannelItem();
        JSONObject localJSONObject = localJSONArray.getJSONObject(i);
        localChannelItem.wkid = localJSONObject.getString("wkid");
        localChannelItem.name = localJSONObject.getString("name");
        localChannelItem.time = localJSONObject.getString("time");
        localChannelList.channels.add(localChannelItem);
        i += 1;
      }
    }
    catch (JSONException localJSONException) {}
    // Channels parsed before any error are still posted
    EventBusHolder.getBus().post(localChannelList);
  }
}
