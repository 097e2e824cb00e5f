/*
 * Singleton holding the video menu parsed from a server reply: a list of pages, their titles, and
 * a map from page id to pager index. MenuLoadCallback rebuilds all three from a JSON array reply
 * and then posts a RefreshEvent on the bus. toDisplayItems turns one page into the header rows and
 * poster rows that the list adapter shows.
 */
package com.torvizo.wkremote.client.video;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.event.EventBusHolder;
import com.torvizo.wkremote.client.video.VideoInfo.RecommendGroup;
import com.torvizo.wkremote.client.video.VideoInfo.RecommendItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoMenuManager {
    String name;
    MenuLoadCallback callback;
    /**
     * Pages in reply order, null until the first array reply. Each VideoInfo reuses its fields for
     * menu data: id holds the JSON name, title holds the JSON id, and cover holds the jumptype.
     */
    List<VideoInfo> menus;
    /**
     * Display titles, one per page in the same order as menus; the list is cleared and refilled on
     * each load.
     */
    List<String> titles = new ArrayList<String>();
    /**
     * Maps a page's JSON id to its 1-based position among the pages whose jumptype is "page";
     * other pages get no entry.
     */
    Map<String, Integer> pageIndexes = new HashMap<String, Integer>();
    private static VideoMenuManager instance;

    private VideoMenuManager() {
    }
    public static VideoMenuManager getInstance() {
        if (instance == null) {
            synchronized (VideoMenuManager.class) {
                if (instance == null) {
                    instance = new VideoMenuManager();
                }
            }
        }
        return instance;
    }
    // Each group becomes a header row followed by up to three rows of three items.
    static List<VideoMenuItem> toDisplayItems(VideoInfo info) {
        // A missing page, or a page without groups, gives an empty list rather than null.
        List<VideoMenuItem> items = new ArrayList<VideoMenuItem>();
        if (info == null || info.recommendGroups == null) {
            return items;
        }
        for (RecommendGroup group : info.recommendGroups) {
            VideoMenuItem header = new VideoMenuItem();
            header.type = 1;
            header.title = group.groupTitle;
            // Every header gets the page's jumptype, so all headers of one page navigate the same
            // way. The target is the group's "to" value.
            header.jumpType = info.cover;
            header.target = group.groupSubtitle;
            header.label = group.groupTitle;
            items.add(header);
            VideoMenuItem item1 = new VideoMenuItem();
            VideoMenuItem item2 = new VideoMenuItem();
            VideoMenuItem item3 = new VideoMenuItem();
            // Poster rows carry the group target too, though only header rows use it for
            // navigation.
            item1.target = group.groupSubtitle;
            item2.target = group.groupSubtitle;
            item3.target = group.groupSubtitle;
            // Items are cut off at nine. For example, a group of seven gives rows of three, three
            // and one, and a group of twelve drops its last three.
            for (int i = 0; i < 9 && group.items != null && group.items.size() > i; ++i) {
                if (i < 3) {
                    item1.items.add(group.items.get(i));
                } else if (i < 6) {
                    item2.items.add(group.items.get(i));
                } else if (i < 9) {
                    item3.items.add(group.items.get(i));
                } else {
                    break;
                }
            }
            // Empty rows are skipped, so a group with no items yields only its header.
            if (item1.items.size() > 0)
                items.add(item1);
            if (item2.items.size() > 0)
                items.add(item2);
            if (item3.items.size() > 0)
                items.add(item3);
        }
        return items;
    }

    /**
     * One list row. Type 1 is a header using title, jumpType, target and label; the default type 2
     * is a poster row whose items hold up to three entries.
     */
    public static final class VideoMenuItem {
        public List<RecommendItem> items = new ArrayList<RecommendItem>();
        public int type = 2;
        public String title;
        public String jumpType;
        public String target;
        public String label;
    }
    /**
     * reused false makes every registered list fragment rebuild; true lets a fragment keep its
     * adapter unless its view is new.
     */
    public static final class RefreshEvent {
        public boolean reused;

        public RefreshEvent(boolean reused) {
            this.reused = reused;
        }
    }
    final class MenuLoadCallback implements ApiBase.Callback {
        @Override
        public void onObject(final JSONObject response) {

        }

        @Override
        public void onArray(JSONArray response) {
            // Titles and page indexes are cleared first and rebuilt from the new menus below,
            // while menus itself is only replaced after parsing.
            titles.clear();
            pageIndexes.clear();
            List<VideoInfo> menus = new ArrayList<VideoInfo>();
            int count = response.length();
            for (int i = 0; i < count; i++) {
                VideoInfo info = new VideoInfo();
                JSONObject category = response.optJSONObject(i);
                // A non-object entry stops parsing: the pages before it are kept and the rest of
                // the reply is dropped. A page without a subitems array has the same effect.
                if (category == null) {
                    break;
                }
                info.id = category.optString("name");
                info.title = category.optString("id");
                info.cover = category.optString("jumptype");
                JSONArray items = category.optJSONArray("subitems");
                if (items == null) {
                    break;
                }
                List<RecommendGroup> groups = new ArrayList<RecommendGroup>();
                for (int j = 0; j < items.length(); j++) {
                    RecommendGroup group = new RecommendGroup();
                    JSONObject group_o = items.optJSONObject(j);
                    // Inside a page, malformed groups and items are skipped one by one instead of
                    // ending the parse, and a group without an items array is left out.
                    if (group_o == null) continue;
                    group.groupTitle = group_o.optString("subname");
                    group.groupSubtitle = group_o.optString("to");
                    JSONArray jItems = group_o.optJSONArray("items");
                    if (jItems == null) continue;
                    List<RecommendItem> iItems = new ArrayList<RecommendItem>();
                    for (int k = 0; k < jItems.length(); k++) {
                        JSONObject jItem = jItems.optJSONObject(k);
                        if (jItem == null) continue;
                        RecommendItem item = new RecommendItem();
                        item.itemName = jItem.optString("itemname");
                        item.vid = jItem.optString("vid");
                        item.pic = jItem.optString("pic");
                        item.type = jItem.optString("type");
                        item.from = jItem.optString("from");
                        item.intentData = jItem.optString("intent");
                        item.episodeCount = jItem.optString("tnum");
                        iItems.add(item);
                    }
                    group.items = iItems;
                    groups.add(group);
                }
                info.recommendGroups = groups;
                menus.add(info);
            }
            VideoMenuManager.this.menus = menus;
            // Example: jumptypes [page, list, page] give the first page index 1 and the third
            // index 2, while the list page gets a title but no index.
            int index = 1;
            for (VideoInfo menu : VideoMenuManager.this.menus) {
                VideoMenuManager.this.titles.add(menu.id);
                if (menu.cover.equals("page")) {
                    VideoMenuManager.this.pageIndexes.put(menu.title, index);
                    index += 1;
                }
            }
            // A newly loaded menu is never reused, which makes every registered list fragment
            // rebuild.
            EventBusHolder.getBus().post(new RefreshEvent(false));
        }

        @Override
        public void onError(Throwable e) {

        }
    }
}
