/*
 * Copies each page title the WebView reports into the title of the owning TucaoWebView, after the
 * default handling.
 */
package com.torvizo.wkremote.client.tucao;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class TucaoChromeClient extends WebChromeClient {
    final TucaoWebView activity;

    TucaoChromeClient(TucaoWebView web) {
        super();
        activity = web;
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        activity.setTitle(title);
    }
}
