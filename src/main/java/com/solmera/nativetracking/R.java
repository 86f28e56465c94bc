package com.solmera.nativetracking;

public final class R {
    private R() { }

}
