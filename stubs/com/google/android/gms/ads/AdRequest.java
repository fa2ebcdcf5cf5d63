// Stand-in for the Google Mobile Ads SDK (an ad service is not rebuilt here): only what this app's
// code calls. A request carries no targeting; a(boolean) is the one flag the frame grid sets.
package com.google.android.gms.ads;

public class AdRequest {
    private final boolean flag;

    private AdRequest(boolean flag) {
        this.flag = flag;
    }

    public static class Builder {
        private boolean flag;

        public Builder a(boolean flag) {
            this.flag = flag;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(flag);
        }
    }
}
