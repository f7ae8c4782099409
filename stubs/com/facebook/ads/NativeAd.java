/*
 * Stand-in for the Facebook Audience Network NativeAd: a native ad request (see NativeAdBase).
 */
package com.facebook.ads;

import android.content.Context;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }
}
