/*
 * Stand-in for Google Mobile Ads' AdRequest. The ad service is not rebuilt here: a request
 * carries nothing, and no ad is ever loaded with it.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
