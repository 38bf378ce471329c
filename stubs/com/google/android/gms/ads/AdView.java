/*
 * Stand-in for Google Mobile Ads' banner AdView: an empty View that a layout can hold. The ad
 * service is not rebuilt here, so loadAd never brings an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public final class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
