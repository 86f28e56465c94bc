/*
 * Fetches an identifier string from another app's bound service and wraps it in an IdInfo.
 * fetchIdInfo binds to a fixed component and waits up to five seconds for the connection callback
 * to pass the binder through a one-slot queue. It then calls queryIdentifier, which sends the
 * caller's package name, a hex digest of its first signing certificate and an id string in a raw
 * Binder transaction, and reads back one string. The service is unbound whenever binding
 * succeeded, and a missing or empty reply yields null.
 */
package com.tornerel.tax.serviceid.aidl;

import static com.tornerel.tax.StringDecoder.decode;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;

import com.tornerel.tax.StringDecoder;
import com.tornerel.tax.identity.serviceid.IdInfo;
import com.tornerel.tax.identity.serviceid.IdProvider;
import com.tornerel.tax.log.LogUtil;

import java.security.MessageDigest;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/*
    Reads an id from a bound AIDL service; must not run on the main thread.
 */
public class AidlIdProvider extends IdProvider {
    /**
     * Capacity of one: the connection callback offers the binder and fetchIdInfo polls it, and
     * offer on a full queue returns at once instead of blocking the callback's thread.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

    public AidlIdProvider(Context context) {
        super(context);
    }

    @Override
    public IdInfo fetchIdInfo() {
        // bindService callbacks arrive on the main thread, so waiting for the binder on that
        // thread could never receive it; the method returns null instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            LogUtil.d(decode(
                    new byte[]{},
                    new byte[]{}), decode(new byte[]{},
                    new byte[]{}));
            return null;
        }

        LogUtil.d(decode(
                new byte[]{},
                new byte[]{}), decode(new byte[]{},
                new byte[]{}));
        // This callback only hands the binder over to the thread waiting in poll below.
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtil.d(StringDecoder.Decryptor.decrypt(new byte[]{},
                        new byte[]{}), StringDecoder.Decryptor.decrypt(new byte[]{},
                        new byte[]{-52, -11}));
                try {
                    binderQueue.offer(service);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtil.d(StringDecoder.Decryptor.decrypt(new byte[]{},
                        new byte[]{50, 116}), StringDecoder.Decryptor.decrypt(new byte[]{},
                        new byte[]{-34, 73}));
            }
        };
        // Tracked so that unbindService is called only for a connection that bindService accepted.
        boolean bindResult = false;
        String id = null;
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(decode(new byte[]{},
                    new byte[]{}), decode(new byte[]{},
                    new byte[]{})));
            intent.setAction(decode(new byte[]{},
                    new byte[]{}));

            bindResult = this.context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
            LogUtil.d(decode(new byte[]{},
                    new byte[]{}), decode(new byte[]{},
                    new byte[]{}) + bindResult);
            if (bindResult) {
                // Blocks this worker thread for up to five seconds; on a timeout the binder is
                // null, id stays null and the method returns null.
                IBinder binder = binderQueue.poll(5, TimeUnit.SECONDS);
                if (binder != null) {
                    id = queryIdentifier(OpenIdService.Stub.asInterface(binder),
                            decode(new byte[]{}, new byte[]{}));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(decode(new byte[]{},
                    new byte[]{}),
                    decode(new byte[]{},
                            new byte[]{}) + e);
        }

        // The service is unbound even when no id came back, and an exception from unbinding is
        // ignored because the result is already decided.
        if (bindResult) {
            try {
                this.context.unbindService(conn);
            } catch (Exception ignore) {
            }
        }
        // Only a non-empty id becomes an IdInfo; both null and "" fall through to the null branch.
        if (!TextUtils.isEmpty(id)) {
            LogUtil.d(decode(new byte[]{},
                    new byte[]{}), decode(new byte[]{},
                    new byte[]{}) + id);
            return new IdInfo(id, false);
        } else {
            LogUtil.d(decode(new byte[]{},
                    new byte[]{}), decode(new byte[]{},
                    new byte[]{}));
            return null;
        }
    }


    /**
     * Builds the request parcel by hand: interface token, package name, certificate digest and
     * uid, in that order, which the remote side must read in the same order.
     */
    public final String queryIdentifier(OpenIdService service, String uid) {
        String packageName = this.context.getPackageName();
        String hash = null;

        Signature[] signatures = null;
        try {
            // If the package info cannot be read, signatures stays null and the request is still
            // sent with a null hash.
            signatures =
                    this.context.getPackageManager().getPackageInfo(packageName,
                            PackageManager.GET_SIGNATURES).signatures;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the first signature is hashed.
        if (signatures != null && signatures.length > 0) {
            byte[] signatureBytes = signatures[0].toByteArray();
            hash = hashSignature(signatureBytes);
        }
        // Relies on asInterface having returned a Proxy, whose remote field holds the raw binder
        // used for transact.
        OpenIdService.Stub.Proxy proxy = (OpenIdService.Stub.Proxy) service;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(StringDecoder.Decryptor.decrypt(new byte[]{},
                    new byte[]{}));
            data.writeString(packageName);
            data.writeString(hash);
            data.writeString(uid);

            // Transaction code 1 with flags 0 is a synchronous call; readException rethrows an
            // exception the service wrote into the reply, and the catch turns it into null.
            proxy.remote.transact(1, data, reply, 0);
            reply.readException();
            return reply.readString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both parcels are recycled on every path, including the returns inside try and catch.
            data.recycle();
            reply.recycle();
        }
    }

    // Lowercase hex digest of the signing certificate
    private String hashSignature(byte[] byteArray) {
        try {
            MessageDigest digest = MessageDigest.getInstance(StringDecoder.Decryptor.decrypt(new byte[]{}, new byte[]{}));
            if (digest != null) {
                byte[] digestBytes = digest.digest(byteArray);
                // Two hex characters per digest byte, for example 0x3A gives indexes 3 and 10, so
                // "3a"; the & 0xf mask keeps a negative byte such as -1, which is sign-extended
                // before >>>, at index 15, so it prints "ff".
                char[] hex = new char[digestBytes.length * 2];
                int k = 0;
                for (byte b : digestBytes) {
                    hex[k++] = "0123456789abcdef".charAt(b >>> 4 & 0xf);
                    hex[k++] = "0123456789abcdef".charAt(b & 0xf);
                }

                return new String(hex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when the digest algorithm cannot be obtained or hashing throws; queryIdentifier
        // then writes a null hash.
        return null;
    }

}
