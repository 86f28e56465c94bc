package com.talvotix.androidsdk;

public final class R {
    private R() { }

    public static final class bool {
        private bool() { }

        public static int isTablet = 2131034119;
    }
}
