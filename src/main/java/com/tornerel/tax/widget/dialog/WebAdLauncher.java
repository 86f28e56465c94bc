/*
 * Builds the web-ad dialog's layout in code and stores the URL, the event reporter, both buttons
 * and the container in the dialog's fields. It then shows the dialog at once. The returned dialog
 * is already visible, so callers add page content afterwards.
 */
package com.tornerel.tax.widget.dialog;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.Activity;
import android.graphics.Color;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tornerel.tax.report.EventReporter2;

/**
 * 创建网页广告对话框: 网页容器, 关闭和跳过按钮, 然后显示
 */
public class WebAdLauncher {
    public static AdWebView show(Activity activity, String url, EventReporter2 adState) {
        AdWebView dialog = new AdWebView(activity);
        dialog.url = url;
        dialog.adState = adState;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);
        LinearLayout bar = new LinearLayout(activity);
        Button skip = new Button(activity);
        skip.setText("Skip");
        Button close = new Button(activity);
        close.setText("Close");
        bar.addView(skip);
        bar.addView(close);
        root.addView(bar);
        FrameLayout container = new FrameLayout(activity);
        // A height of 0 with weight 1 makes the container fill all space left below the button
        // bar.
        root.addView(container, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
        dialog.skipButton = skip;
        dialog.closeButton = close;
        dialog.container = container;
        // The content is set before show so the dialog first appears with its full layout.
        dialog.setContentView(root);
        dialog.show();
        return dialog;
    }
}
