/*
 * Turns app-store JSON responses into model objects. It builds a list of AppItem from the
 * "subitem" array, and a single SubIconInfo or BannerInfo from the first element of the "subicon"
 * array. The three static methods share no state. Each catches JSONException, prints the stack
 * trace, and falls back to an empty list or null instead of throwing.
 */
package com.torvizo.wkremote.client.appstore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppStoreJsonParser
{
	public static List<AppItem> parseSubItems(JSONObject json)
	{
		List<AppItem> list = new ArrayList<AppItem>();
		try
		{
			// If the "subitem" key is missing or is not an array, getJSONArray throws and the
			// outer handler returns the still-empty list.
			JSONArray array = json.getJSONArray("subitem");
			if (array != null)
				for (int i = 0; i < array.length(); i++)
					try
					{
						// The inner try skips one element that cannot be read as an object without
						// dropping the elements already added or those after it.
						JSONObject object = array.getJSONObject(i);
						list.add(new AppItem(object));
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return list;
	}

	public static SubIconInfo parseSubIcon(JSONObject json)
	{
		// isNull is true both for a missing key and for an explicit JSON null, so either case
		// returns null without logging anything.
		if (!json.isNull("subicon"))
			try
			{
				JSONArray array = json.getJSONArray("subicon");
				if ((array != null) && (array.length() > 0))
					try
					{
						// Only the first element is used and any further entries are ignored, so
						// an empty array falls through to return null.
						JSONObject object = array.getJSONObject(0);
						SubIconInfo subIconInfo = new SubIconInfo(object);
						return subIconInfo;
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						return null;
					}
				return null;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				return null;
			}
		return null;
	}

	public static BannerInfo parseSubBanner(JSONObject json)
	{
		if (!json.isNull("subicon"))
			try
			{
				JSONArray array = json.getJSONArray("subicon");
				if ((array != null) && (array.length() > 0))
					try
					{
						JSONObject object = array.getJSONObject(0);
						BannerInfo bannerInfo = new BannerInfo(object);
						return bannerInfo;
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						return null;
					}
				return null;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				return null;
			}
		return null;
	}
}
