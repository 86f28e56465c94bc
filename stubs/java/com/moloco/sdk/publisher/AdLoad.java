// Stand-in for Moloco's ad load contract.
package com.moloco.sdk.publisher;

public interface AdLoad {
    void load(String bidResponse, Listener listener);

    interface Listener {
        void onAdLoadSuccess(MolocoAd molocoAd);

        void onAdLoadFailed(MolocoAdError molocoAdError);
    }
}
