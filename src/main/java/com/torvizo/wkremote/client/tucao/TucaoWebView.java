/*
 * Activity that loads the page named by the website extra into a WebView. Page script can call
 * back into the app through Invoke, exposed as WKinterface. Each call sends a command name and a
 * JSON string, and Invoke opens a video page, a live channel, feedback, a share or an app page to
 * match. TucaoWebViewClient and TucaoChromeClient read and write this activity's package-private
 * fields to switch between the content, progress and error views. The active flag, set in onResume
 * and cleared in onPause, stops bridge calls and share toasts while the screen is paused.
 */
package com.torvizo.wkremote.client.tucao;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.umeng.a.f;
import com.umeng.fb.k;
import com.torvizo.wkremote.client.Control.FloatDpadController;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.activity.BaseActivity2;
import com.torvizo.wkremote.client.video.VideoDetailsTabAct;

import org.json.JSONException;
import org.json.JSONObject;

public class TucaoWebView extends BaseActivity2 implements View.OnClickListener {

    WebView webView;
    String url;
    LinearLayout progressBar;
    boolean loadFailed;
    RelativeLayout errorView;
    private k feedbackAgent;
    boolean active = true;
    private Handler handler = new Handler();
    /**
     * Created once per activity, so every share started by the page reports to the same callback
     * bound to this screen.
     */
    private ShareHelper.ShareCallback shareCallback = new TucaoShareCallback(this);

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wv_tsukkomi);
        setupActionBar(this);

        feedbackAgent = new k(this);
        feedbackAgent.b();

        // The page address comes only from the website extra; a missing extra leaves url null.
        url = getIntent().getStringExtra("website");
        this.webView = (WebView) this.findViewById(R.id.wv_message);
        errorView = (RelativeLayout) this.findViewById(R.id.webview_message_error);
        errorView.setVisibility(View.GONE);

        errorView.setOnClickListener(this);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        progressBar = (LinearLayout) findViewById(R.id.webview_progressbar);
        webView.setBackgroundColor(getResources().getColor(R.color.webview_bg_color));
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Exposes this activity's @JavascriptInterface methods, here only Invoke, to page script
        // under the name WKinterface.
        webView.addJavascriptInterface(this, "WKinterface");
        webView.loadUrl(url);
        loadFailed = false;
        webView.setWebChromeClient(new TucaoChromeClient(this));
        webView.setWebViewClient(new TucaoWebViewClient(this));
    }

    @Override
    public void onBackPressed() {
        // Back steps through page history first. onPause clears that history, so after a pause
        // Back leaves the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @JavascriptInterface
    public void Invoke(final String cmd, final String jsonData) {
        // Bridge calls arrive on a WebView thread, not the main thread. Empty cmd or data, or a
        // paused activity, makes the call do nothing.
        if (!active || TextUtils.isEmpty(cmd) || TextUtils.isEmpty(jsonData)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(jsonData);
            String itemName = null;
            String vid = null;
            String from = null;
            String vtype = null;
            String pic = null;
            // Commands not listed here fall out of the switch and are ignored.
            switch (cmd) {
                case "dianbo":
                    // All five keys are required: a missing one throws JSONException before
                    // startActivity, the catch prints it, and nothing opens. The JSON type key is
                    // passed on under the type extra.
                    itemName = json.getString("itemname");
                    vid = json.getString("vid");
                    from = json.getString("from");
                    vtype = json.getString("type");
                    pic = json.getString("pic");
                    Intent data = new Intent(this, VideoDetailsTabAct.class);
                    data.putExtra("itemname", itemName);
                    data.putExtra("vid", vid);
                    data.putExtra("from", from);
                    data.putExtra("type", vtype);
                    data.putExtra("srcpage", "push");
                    data.putExtra("pic", pic);
                    startActivity(data);
                    f.a(this, "tsukkomi_h5_player_video");
                    break;
                case "feedback": {
                    feedbackAgent.c();
                    break;
                }
                case "zhibo":
                    // Posted to the main-thread Handler so that HdLiveRunnable's fragment and view
                    // work runs off the bridge thread. A missing name is handled inside
                    // HdLiveRunnable.
                    handler.post(new HdLiveRunnable(this, json));
                    break;
                case "ShareTimeline":
                case "ShareAppMessage":
                    // Both share commands need link; title falls back to the app name and content
                    // to an empty string. Circle shares ignore title and use tag 12, and Weixin
                    // shares use tag 11; ShareListener maps both tags to its H5 success events.
                    String title = json.optString("title", getString(R.string.app_name));
                    String link = json.getString("link");
                    String desc = json.optString("content");
                    if (cmd.equals("ShareTimeline")) {
                        ShareHelper.getInstance().shareToWeixinCircle(this, desc, link, 12, shareCallback);
                        f.a(this, "tsukkomi_h5_share_weixincircle");
                    }
                    if (cmd.equals("ShareAppMessage")) {
                        ShareHelper.getInstance().shareToWeixin(this, title, desc, link, 11, shareCallback);
                        f.a(this, "tsukkomi_h5_share_weixin");
                    }
                    break;
                case "appdetail": {
                    // A missing or empty packagename does nothing. Otherwise MainActivity2 opens
                    // with key 9 and the trimmed name under baoming.
                    String pn = json.optString("packagename");
                    if (!TextUtils.isEmpty(pn)) {
                        Intent intent = new Intent(this, MainActivity2.class);
                        intent.putExtra("um_message_flag", true);
                        intent.putExtra("key", "9");
                        intent.putExtra("baoming", pn.trim());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_actionbar_back:
                this.onBackPressed();
                break;
            case R.id.webview_message_error:
                // The error view works as a retry button. Clearing the flag and the cache before
                // the reload makes onPageFinished decide from this attempt's errors only.
                loadFailed = false;
                clearWebCache();
                webView.reload();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        FloatDpadController.getInstance(this).showIcon();
    }

    /**
     * Clears the cache including disk files, stored form data and back history. The null check
     * covers calls made before onCreate sets webView.
     */
    private void clearWebCache() {
        if (null != webView) {
            webView.clearCache(true);
            webView.clearFormData();
            webView.clearHistory();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing active first makes Invoke and TucaoShareCallback ignore page calls and share
        // results until onResume sets it again.
        active = false;
        clearWebCache();
        FloatDpadController.getInstance(this).removeIcon();
    }
}
