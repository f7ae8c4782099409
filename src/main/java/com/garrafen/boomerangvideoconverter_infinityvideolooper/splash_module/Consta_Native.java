/*
 * Fills a caller-supplied LinearLayout with one ad. It first requests a Facebook native ad, and
 * only if that request reports an error does it request an AdMob medium-rectangle banner instead.
 * The constructor stores the context and container in static fields, which both loaders and their
 * callbacks read when the ad arrives. Constructing a second instance therefore points any
 * still-pending callback at the newer container. If both requests fail, the container is left as
 * it was.
 */
package com.garrafen.boomerangvideoconverter_infinityvideolooper.splash_module;

import android.content.Context;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.garrafen.boomerangvideoconverter_infinityvideolooper.R;

public class Consta_Native {

    /**
     * Static and shared by every instance, so it must be assigned before either loader runs,
     * because both dereference it at once.
     */
    public static Context context;
    public static LinearLayout Nativecontainer;

    public Consta_Native(Context mcontext, LinearLayout container) {
        context = mcontext;
        Nativecontainer = container;
        // Only starts the request; the constructor returns before any ad has arrived.
        Loadfbnative();
    }

    public static void Loadfbnative() {
        final NativeAd mNativeAd = new NativeAd(context, context.getString(R.string.fb_native));
        mNativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // This error callback is the only path to the AdMob fallback, so a successful
                // Facebook load never requests a banner.
                LoadgoogleBanner();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Builds the view from the SDK's fixed HEIGHT_300 template rather than from a
                // custom layout.
                NativeAdView adView =
                        NativeAdView.render(context, mNativeAd, NativeAdView.Type.HEIGHT_300);
                Nativecontainer.addView(adView);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });
        // Request an ad
        mNativeAd.loadAd();
    }

    public static void LoadgoogleBanner() {
        final AdView amBannerView = new AdView(context);
        amBannerView.setAdUnitId(context.getString(R.string.google_banner));
        amBannerView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        AdRequest adRequest = new AdRequest.Builder().build();

        amBannerView.loadAd(adRequest);

        amBannerView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // addView appends, so the ad is placed after any children the container already
                // has.
                Nativecontainer.addView(amBannerView);
            }


            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

            }
        });
    }
}
