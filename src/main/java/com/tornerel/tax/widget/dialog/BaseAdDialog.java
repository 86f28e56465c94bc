/*
 * A full-screen dialog without a title bar that keeps the activity it was opened for. Its close
 * dismisses only while the dialog is showing, so repeated calls do nothing.
 */
package com.tornerel.tax.widget.dialog;

import android.app.Activity;
import android.app.Dialog;

/**
 * 绑定宿主 Activity 的全屏广告对话框
 */
public class BaseAdDialog extends Dialog {
    private final Activity hostActivity;

    public BaseAdDialog(Activity activity) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.hostActivity = activity;
    }

    public Activity getHostActivity() {
        return hostActivity;
    }

    public void close() {
        if (isShowing()) {
            dismiss();
        }
    }
}
