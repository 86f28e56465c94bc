/*
 * Declares the remote id service as an IInterface whose Stub turns a raw IBinder into an
 * OpenIdService. The interface declares no methods of its own, so a Proxy only keeps the binder
 * for callers that build transactions themselves, as AidlIdProvider.queryIdentifier does.
 */
package com.tornerel.tax.serviceid.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.tornerel.tax.StringDecoder;

/*
  Binder interface of the remote id service.
 */
public interface OpenIdService extends IInterface {

    abstract class Stub extends Binder implements OpenIdService {
        public static OpenIdService asInterface(IBinder obj) {
            try {
                IInterface local = obj.queryLocalInterface(StringDecoder.Decryptor.decrypt(
                        new byte[]{},
                        new byte[]{-61, 8}));
                // A binder from this process returns its own OpenIdService object; any other
                // binder is wrapped in a Proxy.
                if (local != null && local instanceof OpenIdService) {
                    return ((OpenIdService) local);
                } else {
                    return (new Proxy(obj));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Reached only when the lookup throws, for example when obj is null.
            return null;
        }


        public static class Proxy implements OpenIdService {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
