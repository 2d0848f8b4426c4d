/*
 * Stand-in for Tauri's generated glue (host program): the web view the Rust core creates, known
 * to it by an id.
 */
package com.dalmevex.teacherpal.teacher;

import android.content.Context;
import android.webkit.WebView;

public class RustWebView extends WebView {
    private final String webViewId;

    public RustWebView(Context context, String webViewId) {
        super(context);
        this.webViewId = webViewId;
    }

    public String getWebViewId() {
        return webViewId;
    }
}
