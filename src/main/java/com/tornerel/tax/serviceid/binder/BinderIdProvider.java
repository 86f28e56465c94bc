/*
 * Fetches an identifier from another app's service by binding to a fixed class name. It waits up
 * to five seconds for the connection callback to pass the binder through a one-slot queue, then
 * reads the id through IdServiceClient. The method has no thread check of its own. The service is
 * unbound whenever binding succeeded, and a missing or empty id yields null.
 */
package com.tornerel.tax.serviceid.binder;

import static com.tornerel.tax.StringDecoder.decode;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.tornerel.tax.StringDecoder;
import com.tornerel.tax.identity.serviceid.IdInfo;
import com.tornerel.tax.identity.serviceid.IdProvider;
import com.tornerel.tax.log.LogUtil;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/*
   Reads an id from a bound service through a raw Binder.
 */
public class BinderIdProvider extends IdProvider {
    /**
     * One slot: the callback offers the binder and fetchIdInfo polls it, and offer on a full queue
     * returns at once instead of blocking.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

    public BinderIdProvider(Context context) {
        super(context);
    }

    @Override
    public IdInfo fetchIdInfo() {
        LogUtil.d(decode(new byte[]{},
                new byte[]{}), decode(new byte[]{},
                new byte[]{}));
        // Looks up a package and discards the result; any failure, including a missing package, is
        // only printed and does not stop the bind attempt.
        try {
            this.context.getPackageManager().getPackageInfo(decode(new byte[]{},
                    new byte[]{}), 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // bindService delivers these callbacks on the main thread; onServiceConnected only hands
        // the binder to the thread waiting in poll.
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtil.d(StringDecoder.Decryptor.decrypt(new byte[]{},
                        new byte[]{}), StringDecoder.Decryptor.decrypt(new byte[]{},
                        new byte[]{83, 84}));
                try {
                    binderQueue.offer(service);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtil.d(StringDecoder.Decryptor.decrypt(new byte[]{},
                        new byte[]{}), StringDecoder.Decryptor.decrypt(new byte[]{},
                        new byte[]{}));
            }
        };
        // Set only from bindService's return value, so unbindService is never called for a
        // connection that was not bound.
        boolean bindResult = false;
        String id = null;
        try {
            Intent intent = new Intent();
            intent.setClassName(decode(new byte[]{},
                    new byte[]{}), decode(new byte[]{},
                    new byte[]{}));

            bindResult = this.context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
            LogUtil.d(decode(new byte[]{},
                    new byte[]{}), decode(new byte[]{},
                    new byte[]{}) + bindResult);
            if (bindResult) {
                // Waits up to five seconds; on a timeout the binder is null and id stays null.
                IBinder binder = binderQueue.poll(5, TimeUnit.SECONDS);
                if (binder != null) {
                    // Any exception thrown while reading the id is caught below and leaves id
                    // null.
                    id = new IdServiceClient(binder).getId();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(decode(new byte[]{},
                    new byte[]{}), decode(new byte[]{},
                    new byte[]{}) + e);
        }

        // The connection is released even when no id came back, and failures while unbinding are
        // ignored.
        if (bindResult) {
            try {
                this.context.unbindService(conn);
            } catch (Exception ignore) {
            }
        }
        // Only a non-empty id becomes an IdInfo; null and the empty string both return null.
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
}
