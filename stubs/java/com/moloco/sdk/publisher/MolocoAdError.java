// Stand-in for Moloco's ad errors.
package com.moloco.sdk.publisher;

public class MolocoAdError {
    private final String description;

    MolocoAdError(String description) {
        this.description = description;
    }

    public String getDescription() { return description; }

    public enum AdCreateError {
        SDK_INIT_WAS_NOT_COMPLETED("Moloco SDK is not initialized"),
        INVALID_AD_UNIT_ID("Ad unit id is empty");

        private final String description;

        AdCreateError(String description) {
            this.description = description;
        }

        public String getDescription() { return description; }
    }
}
