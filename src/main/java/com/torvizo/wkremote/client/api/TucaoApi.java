/*
 * Wraps the endpoints under /tucao. Each static method joins the base URL, the channel query and
 * the caller's values into a URL and sends it through HttpClient2, with JSON results going to a
 * Callback via JsonResponseHandler. The like and praise toggles pass a null callback, so callers
 * get no reply. saveDuanzi and saveComment send their text as POST form fields instead of in the
 * query string.
 */
package com.torvizo.wkremote.client.api;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.torvizo.http.HttpClient2;

import java.net.URLEncoder;

public class TucaoApi extends ApiBase{
	private static TucaoApi instance = null;

	private TucaoApi(Context context) {
		super(context);
	}

	public static TucaoApi getInstance(Context context){
		if (instance == null)
		{
			synchronized (TucaoApi.class)
			{
				if (instance == null)
				{
					instance = new TucaoApi(context);
				}
			}
		}
		return instance;
	}

	public static void pullDownTucao(String videoId, int tucaoTimeId, Callback callback) {
		// videoId and tucaoTimeId are appended unencoded; the int prints in decimal, so 42 becomes
		// &duanzi_id=42.
		String url = getBaseUrl() + "/tucao/pulldown" + getChannelQuery() + "&tid="
				+ videoId + "&duanzi_id=" + tucaoTimeId;
		HttpClient2.getInstance().get(url, null, new JsonResponseHandler(callback));
	}

	public static void loadTucao(String topic, String from, int duanziId, final Callback callback) {
		String url = getBaseUrl() + "/tucao/new" + getChannelQuery() + "&tid=" + topic + "&type=" + from +
				"&duanzi_id=" + duanziId;
		HttpClient2.getInstance().get(url, null, new JsonResponseHandler(callback));
	}

	public static void saveLike(String did) {
		String url = getBaseUrl() + "/tucao/savelikes" + getChannelQuery() + "&did=" + did;
		// No callback is given, so the caller learns nothing of the outcome.
		HttpClient2.getInstance().get(url, null, new JsonResponseHandler(null));
	}

	public static void revokeLike(String did) {
		String url = getBaseUrl() + "/tucao/revokelikes" + getChannelQuery() + "&did=" + did;
		// Same no-callback pattern as saveLike, against revokelikes.
		HttpClient2.getInstance().get(url, null, new JsonResponseHandler(null));
	}

	public static void saveDuanzi(String tid, String duanziContent, final Callback callback) {
		String url = getBaseUrl() + "/tucao/saveduanzi" + getChannelQuery();
		// As form fields, tid and content are encoded by RequestParams rather than by hand.
		RequestParams params = new RequestParams();
		params.put("tid", tid);
		params.put("content", duanziContent);
		HttpClient2.getInstance().post(url, params, new JsonResponseHandler(callback));
	}

	public static void sendAppTucao(String topicTitle, String vid, String from, String siteType, final Callback callback){
		// Any exception, including one from a null argument, is swallowed and leaves the values
		// not yet encoded raw; a null from then throws at equals below.
		try {
			topicTitle = URLEncoder.encode(topicTitle,"utf-8");
			from = URLEncoder.encode(from,"utf-8");
			vid = URLEncoder.encode(vid, "utf-8");
		} catch (Exception e) {
		}
		String url = getBaseUrl() + "/tucao/apptucao" + getChannelQuery() +"&topic_title="+topicTitle+"&vid="+vid+"&from="+from;
		// Compares the encoded from, which for plain letters such as tuzi equals the raw value;
		// only that source gets &type= with siteType unencoded.
		if (from.equals("tuzi")) {
			url += "&type="+siteType;
		}
		HttpClient2.getInstance().get(url, null, new JsonResponseHandler(callback));
	}

	public static void loadComments(String topic, String dianbo, final Callback callback) {
		String url = getBaseUrl() + "/tucao/getcomment" + getChannelQuery() + "&did=" + dianbo + "&tid=" + topic;
		HttpClient2.getInstance().get(url, null, new JsonResponseHandler(callback));
	}

	public static void commentUp(String comment_id, String duanzi_id, final Callback callback) {
		// comment_id is sent as cid and duanzi_id as did.
		String url = getBaseUrl() + "/tucao/commentup" + getChannelQuery() + "&did=" + duanzi_id + "&cid=" + comment_id;
		HttpClient2.getInstance().get(url, null, new JsonResponseHandler(callback));
	}


	public static void saveCommentPraise(String commentId) {
		String url = getBaseUrl() + "/tucao/savecommentpraise" + getChannelQuery() + "&cid=" + commentId;
		// Fire-and-forget like saveLike: the caller gets no result.
		HttpClient2.getInstance().get(url, null, new JsonResponseHandler(null));
	}

	public static void revokeCommentPraise(String commentId) {
		String url = getBaseUrl() + "/tucao/revokecommentpraise" + getChannelQuery() + "&cid=" + commentId;
		HttpClient2.getInstance().get(url, null, new JsonResponseHandler(null));
	}

	public static void saveComment(String did, String content, final Callback callback) {
		String url = getBaseUrl() + "/tucao/savecomment" + getChannelQuery();
		RequestParams params = new RequestParams();
		params.put("did", did);
		params.put("content", content);
		// Like saveDuanzi, the comment text travels as POST form fields.
		HttpClient2.getInstance().post(url, params, new JsonResponseHandler(callback));
	}

	public static String getRankIconUrl(String poolId) {
		// Only builds the URL; no request is sent. For example, poolId 7 ends the URL with
		// &iconid=7.
		return getBaseUrl() + "/tucao/rankicon" + getChannelQuery() + "&iconid=" + poolId;
	}

}
