// Stand-in for ironSource mediation's custom network adapter base (mediation creates the adapter).
package com.ironsource.mediationsdk.adunit.adapter;

import android.content.Context;

import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;

public abstract class BaseAdapter {
    public abstract String getNetworkSDKVersion();

    public abstract String getAdapterVersion();

    public abstract void init(AdData adData, Context context, NetworkInitializationListener listener);
}
