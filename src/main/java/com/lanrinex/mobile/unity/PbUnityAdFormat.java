/*
 * Fixed ad view formats offered to Unity. Each pairs a label string with its AdSize width and
 * height in dp.
 */
package com.lanrinex.mobile.unity;

import org.prebid.mobile.AdSize;

/**
 * The ad view formats Unity can ask for, with their sizes in dp.
 */
public enum PbUnityAdFormat {
    /**
     * Each label equals its constant's name, so getLabel() and name() agree for every entry.
     */
    BANNER( "BANNER", new AdSize( 320, 50 ) ),
    MREC( "MREC", new AdSize( 300, 250 ) ),
    LEADER( "LEADER", new AdSize( 728, 90 ) );

    private final String label;
    private final AdSize size;

    PbUnityAdFormat(String label, AdSize size) {
        this.label = label;
        this.size = size;
    }

    public String getLabel() {
        return label;
    }

    public AdSize getSize() {
        return size;
    }
}
