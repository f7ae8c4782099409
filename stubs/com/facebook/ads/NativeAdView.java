/*
 * Stand-in for the Facebook Audience Network NativeAdView: a native ad rendered as a plain view.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAdView extends View {
    public enum Type {
        HEIGHT_300
    }

    NativeAdView(Context context) {
        super(context);
    }

    public static NativeAdView render(Context context, NativeAd nativeAd, Type type) {
        return new NativeAdView(context);
    }
}
