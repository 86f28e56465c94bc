/*
 * Connects a panel's page callbacks to an ad dialog. Page start and finish are only logged, while
 * a load error on the main page is logged as a warning and then closes the dialog.
 */
package com.tornerel.tax.widget.dialog;

import android.util.Log;

import com.tornerel.tax.widget.AdWebViewPanel;

/**
 * 记录网页加载; 主页面加载失败时关闭对话框
 */
public class WebLoadListener implements AdWebViewPanel.WebViewListener {
    private static final String TAG = "AdWebView";
    private final AdWebView dialog;

    public WebLoadListener(AdWebView dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onPageStarted(String url) {
        Log.d(TAG, "loading " + url);
    }

    @Override
    public void onPageFinished(String url) {
        Log.d(TAG, "loaded " + url);
    }

    @Override
    public void onLoadError(String url, String description) {
        Log.w(TAG, "failed to load " + url + ": " + description);
        dialog.close();
    }
}
