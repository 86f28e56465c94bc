/*
 * Wraps a bound IBinder and fetches an identifier string through one synchronous transaction.
 */
package com.tornerel.tax.serviceid.binder;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 对绑定的标识服务发起事务 1, 读回标识
 */
public class IdServiceClient {
    private final IBinder binder;

    public IdServiceClient(IBinder binder) {
        this.binder = binder;
    }

    public String getId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // Flags 0 makes the call blocking. readException rethrows any remote failure before
            // the string is read.
            binder.transact(1, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            // Both parcels are recycled even when transact or readException throws.
            data.recycle();
            reply.recycle();
        }
    }
}
