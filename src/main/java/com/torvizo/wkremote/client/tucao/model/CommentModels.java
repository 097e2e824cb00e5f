/*
 * Parses the reply-thread JSON into public fields and two reply lists. The JSON constructor
 * requires data and did, and each reply's id and content, throwing JSONException otherwise; every
 * other key falls back to an optString or optInt default. The empty constructor leaves the field
 * defaults for code that fills the fields itself.
 */
package com.torvizo.wkremote.client.tucao.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One tucao with its reply thread, as /tucao/getcomment returns it: {status, data:{did, tid,
 * content, source, time, likes, share_num, comment_count, min_id, share:{title, content, link},
 * hot:[reply], new:[reply]}}.
 */
public final class CommentModels {
    public String did;
    public String tid;
    public String content;
    public String source;
    public String time;
    public int likeCount;
    public boolean liked;
    public int shareNum;
    public int remarkNum;
    public int commentCount;
    /**
     * Kept by the empty constructor, and also by the JSON parse when min_id is absent.
     */
    public String minId = "0";
    public TucaoPage.ShareInfo shareInfo;
    public List<Comment> hotComments = new ArrayList<Comment>();
    public List<Comment> comments = new ArrayList<Comment>();

    public CommentModels() {
    }

    public CommentModels(JSONObject root) throws JSONException {
        JSONObject data = root.getJSONObject("data");
        did = data.getString("did");
        tid = data.optString("tid");
        content = data.optString("content");
        source = data.optString("source");
        time = data.optString("time");
        likeCount = data.optInt("likes");
        shareNum = data.optInt("share_num");
        commentCount = data.optInt("comment_count");
        // A copy of comment_count taken at parse time; a later change to one doesn't update the
        // other.
        remarkNum = commentCount;
        minId = data.optString("min_id", "0");
        shareInfo = TucaoPage.ShareInfo.parse(data.optJSONObject("share"));
        addReplies(data.optJSONArray("hot"), hotComments);
        addReplies(data.optJSONArray("new"), comments);
    }

    private static void addReplies(JSONArray array, List<Comment> list) throws JSONException {
        // A missing array leaves the list empty. A malformed element throws out of the
        // constructor, so no model is produced at all.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(new Comment(array.getJSONObject(i)));
        }
    }

    /**
     * One reply: {id, uid, time, content, floor, remark, likes}. A reply the phone is still
     * sending is pending.
     */
    public static final class Comment {
        public String commentId;
        public String userId;
        public String time;
        public String content;
        public String floor;
        public String remark;
        public int likeCount;
        public boolean liked;
        public boolean pending;

        public Comment(String content) {
            this.content = content;
            // Built from local text only: id, user, time, floor and remark stay null and likes
            // stays 0.
            this.pending = true;
        }

        /**
         * liked and pending stay false here, because the reply JSON is not read for either.
         */
        public Comment(JSONObject json) throws JSONException {
            commentId = json.getString("id");
            userId = json.optString("uid");
            time = json.optString("time");
            content = json.getString("content");
            floor = json.optString("floor");
            remark = json.optString("remark");
            likeCount = json.optInt("likes");
        }
    }
}
