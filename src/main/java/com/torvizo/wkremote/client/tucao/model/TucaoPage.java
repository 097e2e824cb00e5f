/*
 * Parses a video's tucao page JSON into paging numbers, share info and hot and new comment lists.
 * data and tid are required, as are each comment's id and content, while other keys fall back to
 * opt defaults. Each parsed comment is stamped with the page's tid, so it can be handled apart
 * from its page.
 */
package com.torvizo.wkremote.client.tucao.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A video's tucao page as /tucao/apptucao returns it: {status, data:{tid, title, page, max_id,
 * min_id, max_likes, share:{title, content, link}, hot:[comment], new:[comment]}}.
 */
public final class TucaoPage {
    public String tid;
    public String title;
    public int page;
    /**
     * Absent or non-numeric values give 0 through optInt.
     */
    public int maxId;
    public int minId;
    public int maxLikes;
    public ShareInfo shareInfo;
    public List<TucaoComment> hotComments = new ArrayList<TucaoComment>();
    public List<TucaoComment> newComments = new ArrayList<TucaoComment>();

    public TucaoPage(JSONObject root) throws JSONException {
        JSONObject data = root.getJSONObject("data");
        tid = data.getString("tid");
        title = data.optString("title");
        page = data.optInt("page");
        maxId = data.optInt("max_id");
        minId = data.optInt("min_id");
        maxLikes = data.optInt("max_likes");
        shareInfo = ShareInfo.parse(data.optJSONObject("share"));
        addComments(data.optJSONArray("hot"), hotComments);
        addComments(data.optJSONArray("new"), newComments);
    }

    private void addComments(JSONArray array, List<TucaoComment> list) throws JSONException {
        for (int i = 0; array != null && i < array.length(); i++) {
            TucaoComment comment = new TucaoComment(array.getJSONObject(i));
            // tid is parsed before addComments runs, which this copy relies on, since the comment
            // JSON itself is not read for a tid.
            comment.tid = tid;
            list.add(comment);
        }
    }

    public static final class ShareInfo {
        public String title;
        public String content;
        public String link;

        /** The "share" object of a reply, or null when there is none. */
        static ShareInfo parse(JSONObject share) {
            // Both TucaoPage and CommentModels pass optJSONObject("share"), which yields null when
            // the key is missing or isn't an object.
            if (share == null) {
                return null;
            }
            ShareInfo info = new ShareInfo();
            info.title = share.optString("title");
            info.content = share.optString("content");
            info.link = share.optString("link");
            return info;
        }
    }

    /**
     * One tucao: {id, content, time, likes, replies, share, liked}.
     */
    public static final class TucaoComment {
        public String id;
        public String tid;
        public String content;
        public String time;
        /**
         * Kept as a string; a missing likes key becomes "0".
         */
        public String likeCount;
        public boolean liked;
        public int replyCount;
        public int share;
        /**
         * status, replyId and rankIcon are not set by the JSON constructor; they keep their
         * defaults until other code assigns them.
         */
        public int status;
        public String replyId;
        public String rankIcon;

        public TucaoComment() {
        }

        public TucaoComment(JSONObject json) throws JSONException {
            id = json.getString("id");
            content = json.getString("content");
            time = json.optString("time");
            likeCount = json.optString("likes", "0");
            replyCount = json.optInt("replies");
            share = json.optInt("share");
            liked = json.optBoolean("liked");
        }
    }
}
