/*
 * Holds the latest store info in a lazily created singleton. RemoteInfoCallback is an inner class
 * that writes into that instance's info field when the API returns an object. It reads the data
 * object, parses its sub-items through AppStoreJsonParser, marks the info loaded and posts it on
 * the shared bus.
 */
package com.torvizo.wkremote.client.event.loader;

import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.appstore.AppItem;
import com.torvizo.wkremote.client.appstore.AppStoreJsonParser;
import com.torvizo.wkremote.client.event.EventBusHolder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteInfoProvider {
    private static RemoteInfoProvider instance;

    public StoreInfo info;

    public String version;

    private RemoteInfoProvider() {

    }

    public static RemoteInfoProvider getInstance() {
        if (instance == null) {
            synchronized (RemoteInfoProvider.class) {
                if (instance == null) {
                    instance = new RemoteInfoProvider();
                }
            }
        }
        return instance;
    }

    public final class RemoteInfoCallback implements ApiBase.Callback {

        @Override
        public final void onArray(JSONArray array) {

        }

        @Override
        public final void onObject(JSONObject object) {
            try {
                // Without a data key info is left untouched; if parsing the sub-items throws, info
                // has already been replaced by a loaded StoreInfo with null items, and nothing is
                // posted.
                JSONObject data = object.getJSONObject("data");
                info = new StoreInfo();
                info.loaded = true;
                info.items = AppStoreJsonParser.parseSubItems(data);
                EventBusHolder.getBus().post(info);
            } catch (JSONException e) {

            }
        }

        @Override
        public final void onError(Throwable error) {

        }

    }

    public static final class StoreInfo {
        public List<AppItem> items;
        public boolean loaded;
    }
}
