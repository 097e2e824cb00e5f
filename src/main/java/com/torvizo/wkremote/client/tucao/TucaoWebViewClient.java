/*
 * Drives the host activity's loading display. onPageStarted shows the progress view,
 * onReceivedError sets loadFailed, and onPageFinished then shows either the error view or the
 * page. Addresses starting with http stay in the same WebView, and all others leave through an
 * ACTION_VIEW intent.
 */
package com.torvizo.wkremote.client.tucao;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class TucaoWebViewClient extends WebViewClient {
    final TucaoWebView activity;
    TucaoWebViewClient(TucaoWebView web) {
        super();
        activity = web;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Any address starting with http, including https, is loaded here. Returning true stops
        // the WebView from also handling it.
        if (url.startsWith("http") || url.startsWith("https")) {
            view.loadUrl(url);
            return true;
        } else {
            // Non-web schemes are handed to other apps
            view.stopLoading();
            try {
                // If no app accepts the intent, the exception is ignored and the link does
                // nothing; true is returned either way.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                //
            }
            return true;
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.loadFailed = false;
        activity.errorView.setVisibility(View.GONE);
        // INVISIBLE keeps the WebView laid out while it is hidden behind the progress view.
        activity.webView.setVisibility(View.INVISIBLE);
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (activity.loadFailed) {
            activity.errorView.setVisibility(View.VISIBLE);
            activity.webView.setVisibility(View.GONE);
            activity.progressBar.setVisibility(View.GONE);
        } else {
            activity.errorView.setVisibility(View.GONE);
            activity.webView.setVisibility(View.VISIBLE);
            activity.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // The flag is read only in onPageFinished, which comes after the error. The order is:
        // start resets the flag, the error sets it, and finish shows the error view.
        activity.loadFailed = true;
    }
}
