/*
 * Turns the programme-schedule response for one channel into time groups, stores them in the
 * history fragment's per-channel cache and expands that channel's row. ClassifyGroupClickListener
 * starts the request when an uncached row is tapped and passes the fragment's callback. This class
 * then clears the loading state, fills channelCache keyed by wkid, marks the matching
 * HDClassifyItem as expanded and refreshes the adapter. A response that arrives while the fragment
 * is not resumed is dropped entirely, and the loading flag is left as it was.
 */
package com.torvizo.wkremote.client.hdlive;

import com.torvizo.http.ApiCallback;
import com.torvizo.wkremote.client.DBEntityClass.HDClassifyItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ChannelDataCallback
  extends ApiCallback
{
  /**
   * Fragment whose cache, item list, adapter, loading state and error view this callback updates.
   */
  final HistoryFragment fragment;
  
  ChannelDataCallback(HistoryFragment paramHistoryFragment)
  {
    this.fragment = paramHistoryFragment;
  }
  
  @Override
  public final void onFailure(String paramString)
  {
    // A failed request clears loading and shows the error view whatever the lifecycle state,
    // unlike onSuccess.
    this.fragment.setLoading(false);
    this.fragment.showError();
  }
  
  @Override
  public final void onSuccess(JSONObject paramJSONObject)
  {
    if (this.fragment.isInResumedState())
    {
      this.fragment.setLoading(false);
      try
      {
        JSONObject localData = paramJSONObject.getJSONObject("data");
        String localWkid = localData.getString("wkid");
        // A channel already in the cache is not parsed again: the error view is shown and the
        // cached list stays as it was.
        if (this.fragment.channelCache.containsKey(localWkid))
        {
          this.fragment.showError();
          return;
        }
        JSONArray localItems = localData.getJSONArray("jiemu_items");
        ArrayList localArrayList = new ArrayList();
        for (int i = 0; i < localItems.length(); i++)
        {
          try
          {
            JSONObject localJSONObject = localItems.getJSONObject(i);
            HDModel.TimeGroup localTimeGroup = new HDModel.TimeGroup();
            localTimeGroup.time = localJSONObject.getString("time");
            JSONArray localPrograms = localJSONObject.getJSONArray("item");
            for (int j = 0; j < localPrograms.length(); j++)
            {
              // Each programme is parsed on its own, so an entry missing time or name is skipped
              // without losing its neighbours.
              try
              {
                HDModel.ProgramItem localProgramItem = new HDModel.ProgramItem();
                localProgramItem.time = localPrograms.getJSONObject(j).getString("time");
                localProgramItem.name = localPrograms.getJSONObject(j).getString("name");
                localTimeGroup.programs.add(localProgramItem);
              }
              catch (JSONException localJSONException1) {}
            }
            // Only time groups that contain programmes are kept
            if (localTimeGroup.programs.size() > 0) {
              localArrayList.add(localTimeGroup);
            }
          }
          catch (JSONException localJSONException2)
          {
            // A malformed group shows the error view, but the loop goes on with the next group, so
            // the cached list can be partial.
            this.fragment.showError();
          }
        }
        // The list is cached even when empty, so a later tap on this row expands it without
        // another request.
        this.fragment.channelCache.put(localWkid, localArrayList);
        int index = -1;
        // The loop does not stop at a match, so if several rows share this wkid the last one wins;
        // index stays -1 when none match.
        for (int i = 0; i < this.fragment.classifyItems.size(); i++) {
          index = ((HDClassifyItem)this.fragment.classifyItems.get(i)).wkid.equals(localWkid) ? i : index;
        }
        if (index != -1)
        {
          ((HDClassifyItem)this.fragment.classifyItems.get(index)).isExpand = true;
          this.fragment.expandGroup(index);
          this.fragment.adapter.notifyDataSetChanged();
        }
      }
      catch (JSONException localJSONException)
      {
        this.fragment.showError();
      }
    }
  }
}
