// Stand-in for Prebid Mobile's ad unit configuration.
package org.prebid.mobile.configuration;

import org.prebid.mobile.AdSize;
import org.prebid.mobile.api.data.AdFormat;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.interstitial.rewarded.RewardManager;

import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class AdUnitConfiguration implements Cloneable {
    public int totalLoadedAds;
    public int adIndex;

    private String configId;
    private EnumSet<AdFormat> adFormats = EnumSet.noneOf(AdFormat.class);
    private LinkedHashSet<AdSize> sizes = new LinkedHashSet<>();
    private String fingerprint = UUID.randomUUID().toString();
    private String impOrtbConfig;
    private boolean muted;
    private boolean soundButtonVisible;
    private boolean rewarded;
    private RewardManager rewardManager = new RewardManager();

    public void setConfigId(String configId) { this.configId = configId; }

    public String getConfigId() { return configId; }

    public void setAdFormat(AdFormat format) {
        adFormats = EnumSet.of(format);
    }

    public boolean isAdType(AdFormat format) { return adFormats.contains(format); }

    public void addSize(AdSize size) { sizes.add(size); }

    public void addSizes(AdSize... more) {
        Collections.addAll(sizes, more);
    }

    public Set<AdSize> getSizes() { return sizes; }

    public String getFingerprint() { return fingerprint; }

    public void setImpOrtbConfig(String json) { impOrtbConfig = json; }

    public String getImpOrtbConfig() { return impOrtbConfig; }

    public boolean isMuted() { return muted; }

    public void setIsMuted(boolean muted) { this.muted = muted; }

    public boolean isSoundButtonVisible() { return soundButtonVisible; }

    public void setIsSoundButtonVisible(boolean visible) { soundButtonVisible = visible; }

    public boolean isRewarded() { return rewarded; }

    public void setRewarded(boolean rewarded) { this.rewarded = rewarded; }

    public RewardManager getRewardManager() { return rewardManager; }

    /** A per-bid copy: formats and sizes are copied, the reward manager is shared. */
    @Override
    public AdUnitConfiguration clone() {
        try {
            AdUnitConfiguration copy = (AdUnitConfiguration) super.clone();
            copy.adFormats = EnumSet.copyOf(adFormats);
            copy.sizes = new LinkedHashSet<>(sizes);
            copy.fingerprint = UUID.randomUUID().toString();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Narrows the sizes to the winning bid's own. */
    public void modifyUsingBidResponse(BidResponse bidResponse) {
        if (bidResponse.getWinningBid() != null && bidResponse.getWinningBid().getWidth() > 0) {
            sizes = new LinkedHashSet<>();
            sizes.add(new AdSize(bidResponse.getWinningBid().getWidth(), bidResponse.getWinningBid().getHeight()));
        }
    }
}
