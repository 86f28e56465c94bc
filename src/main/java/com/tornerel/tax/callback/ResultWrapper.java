/*
 * Holds a publisher Callback with success and failure methods so it can be passed wherever a
 * ReportListener is expected. The wrapped callback is exposed as a public final field.
 */
package com.tornerel.tax.callback;

import com.tornerel.tax.report.ReportListener;

/**
 * 把发布者的回调包装成 reportUrl 的 ReportListener
 */
public class ResultWrapper implements ReportListener {

    public interface Callback {
        void onSuccess(String result);

        void onFailure(int code, String message);
    }

    public final Callback callback;

    public ResultWrapper(Callback callback) {
        this.callback = callback;
    }
}
