/*
 * Each subclass takes the context and implements fetchIdInfo. The static getIdInfo tries the AIDL
 * source first and asks the Binder source only when the first yields null.
 */
package com.tornerel.tax.identity.serviceid;

import android.content.Context;

import com.tornerel.tax.serviceid.aidl.AidlIdProvider;
import com.tornerel.tax.serviceid.binder.BinderIdProvider;

/**
 * 通过绑定服务获取标识的来源; getIdInfo 依次询问 AIDL 和 Binder 来源
 */
public abstract class IdProvider {
    protected final Context context;

    public IdProvider(Context context) {
        this.context = context;
    }

    /**
     * Contract relied on by getIdInfo: return null when this source has no identifier, so that the
     * next source is tried.
     */
    public abstract IdInfo fetchIdInfo();

    /**
     * 返回第一个找到的标识, 没有时返回 null. 会阻塞, 不应在主线程调用
     */
    public static IdInfo getIdInfo(Context context) {
        if (context == null) {
            return null;
        }
        IdInfo info = new AidlIdProvider(context).fetchIdInfo();
        // The Binder result is returned as is, so null means neither source produced an
        // identifier.
        return info != null ? info : new BinderIdProvider(context).fetchIdInfo();
    }
}
