/*
 * The empty Listener marker lets one parameter accept either a result callback (code, message and
 * data) or an error callback (status and text).
 */
package com.tornerel.tax.network;

/**
 * RequestHandler 的回调: 解析后的结果或原始错误
 */
public interface Callback {
    interface Listener {
    }

    interface ResultCallback extends Listener {
        void onResult(int code, String msg, String data);
    }

    interface ErrorCallback extends Listener {
        void onError(int status, String error);
    }
}
