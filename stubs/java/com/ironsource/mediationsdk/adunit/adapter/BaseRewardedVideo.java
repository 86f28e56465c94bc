// Stand-in for ironSource mediation's custom rewarded video base.
package com.ironsource.mediationsdk.adunit.adapter;

import android.app.Activity;

import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;

public abstract class BaseRewardedVideo<T extends BaseAdapter> {
    protected BaseRewardedVideo(NetworkSettings networkSettings) { }

    public abstract void loadAd(AdData adData, Activity activity, RewardedVideoAdListener listener);

    public abstract boolean isAdAvailable(AdData adData);

    public abstract void showAd(AdData adData, RewardedVideoAdListener listener);

    public void releaseMemory() { }
}
