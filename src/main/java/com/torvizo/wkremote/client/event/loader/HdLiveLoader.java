/*
 * Requests the live-channel catalog from the API server and posts it on the shared bus as an
 * HDModel. load sends the app's version code, channel and platform as request parameters.
 * HdLiveCallback parses the response into one HDClassify per channel entry, each holding its
 * HDClassifyItem entries. Along the way it refreshes stored history items whose wkid matches a
 * fresh item. Bad channels or items are skipped one at a time, so a partial response still gives a
 * partial model.
 */
package com.torvizo.wkremote.client.event.loader;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.loopj.android.http.RequestParams;
import com.torvizo.http.ApiCallback;
import com.torvizo.http.HttpClient2;
import com.torvizo.util.ChannelUtil;
import com.torvizo.wkremote.client.DBEntityClass.HDClassifyItem;
import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.api.RemoteConfig;
import com.torvizo.wkremote.client.event.EventBusHolder;
import com.torvizo.wkremote.client.hdlive.HDModel;
import com.torvizo.wkremote.client.hdlive.HdLiveManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HdLiveLoader {
    private static final String BASE_URL = ApiBase.getBaseUrl() + "/zhibo/m2";

    public static void load(Context context) {
        // Version stays -1 and channel stays "unknown" when context is null or the package lookup
        // throws, so the request is still sent.
        int version = -1;
        String channel = "unknown";
        if (context != null) {
            channel = ChannelUtil.getChannel(context);
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                version = pi.versionCode;
            } catch (Exception e) {
            }
        }
        RequestParams params = new RequestParams();
        params.put("v", version);
        params.put("c", channel);
        params.put("dev", "android");
        // The src value from RemoteConfig.buildParams is appended to the URL directly, while v, c
        // and dev travel in RequestParams.
        String url = BASE_URL + "?src=" + RemoteConfig.getInstance().buildParams();
        HttpClient2.getInstance().get(url, params, new HdLiveCallback(context), true);
    }

    private static final class HdLiveCallback extends ApiCallback {
        private Context context;
        /**
         * Starts empty, so the wkid matching loop does nothing when there is no context to read
         * history from.
         */
        List<HDClassifyItem> items = new ArrayList<HDClassifyItem>();

        public HdLiveCallback(Context context) {
            this.context = context;
        }

        @Override
        public final void onSuccess(JSONObject result) {
            
            // A null body posts nothing, unlike a parse error, which still posts whatever was
            // parsed.
            if (result == null) {
                return;
            }
            // 读取历史记录
            if(context!=null){
                items = HdLiveManager.getHistory(context);
            }
            HDModel hdModel = new HDModel();
            try {
                // A missing status, hash, data or channel key ends parsing here, but the model is
                // still posted with any channels added before the failure.
                hdModel.status = result.getString("status");
                hdModel.hash = result.getString("hash");
                JSONObject data = result.getJSONObject("data");
                JSONArray channel = data.getJSONArray("channel");
                
                for (int i = 0; i < channel.length(); i++) {
                    // Each channel is parsed in its own try, so one bad entry is dropped and later
                    // ones still load; a channel missing cn, ictype, icon, statid or tn is never
                    // added.
                    try {
                        JSONObject jo = channel.getJSONObject(i);
                        HDClassifyItem hdci;
                        HDModel.HDClassify hdClassify = new HDModel.HDClassify();
                        hdClassify.cn = jo.getString("cn");
                        hdClassify.ictype = jo.getString("ictype");
                        hdClassify.icon = jo.getString("icon");
                        hdClassify.statid = jo.getString("statid");
                        JSONArray tn = jo.getJSONArray("tn");
                        for (int j = 0; j < tn.length(); j++) {
                            // A bad item inside tn is skipped, while its channel is still added
                            // with the items that did parse.
                            try {
                                JSONObject tno = tn.getJSONObject(j);
                                hdci = new HDClassifyItem();
                                hdci.name = tno.getString("wkname");
                                hdci.icon = tno.getString("wkicon");
                                hdci.intent = tno.getJSONObject("intent").toString();
                                hdci.wkid = tno.getString("wkid");
                                // Every stored history entry with the same wkid is rewritten from
                                // the fresh item; for example, history holding wkids "a" and "b"
                                // and a fresh item "b" leads to one updateItem call.
                                for(int k = 0; k < items.size(); k++){
                                    String wkid = items.get(k).wkid;
                                    if(context != null && wkid.equals(hdci.wkid)){
                                        HdLiveManager.updateItem(context, hdci);
                                    }
                                }
                                hdClassify.tn.add(hdci);
                            } catch (JSONException e) {
                                
                            }
                        }
                        hdModel.channel.add(hdClassify);
                    } catch (JSONException e) {
                        // 跳过解析失败的分类
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            
            // Posted even after a parse error, so subscribers can receive an HDModel with empty or
            // unset fields.
            EventBusHolder.getBus().post(hdModel);
        }

        @Override
        public final void onFailure(String message) {

        }
    }
}
