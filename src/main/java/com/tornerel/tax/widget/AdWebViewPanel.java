/*
 * A frame holding one full-size WebView whose page events are passed to a three-method listener.
 * Callers set the listener and then load a URL. The panel forwards only page start, page finish
 * and errors on the main page.
 */
package com.tornerel.tax.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * 广告对话框里的网页内容
 */
public class AdWebViewPanel extends FrameLayout {

    public interface WebViewListener {
        void onPageStarted(String url);

        void onPageFinished(String url);

        void onLoadError(String url, String description);
    }

    /**
     * Exposed so owners can reach the WebView directly.
     */
    public final WebView webView;

    public AdWebViewPanel(Context context) {
        super(context);
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setWebViewListener(WebViewListener listener) {
        // Each call installs a new WebViewClient, which replaces any listener set before.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                listener.onPageStarted(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                listener.onPageFinished(url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors for images, scripts and other subresources are dropped, so only a failure
                // of the page itself reaches the listener.
                if (request.isForMainFrame()) {
                    listener.onLoadError(request.getUrl().toString(), String.valueOf(error.getDescription()));
                }
            }
        });
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }
}
