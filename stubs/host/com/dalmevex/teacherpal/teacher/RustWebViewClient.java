/*
 * Stand-in for Tauri's generated glue (host program): the web view's client, which remembers the
 * URL of the page that last started loading.
 */
package com.dalmevex.teacherpal.teacher;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class RustWebViewClient extends WebViewClient {
    public String currentUrl = "about:blank";

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        currentUrl = url;
        super.onPageStarted(view, url, favicon);
    }
}
