/*
 * Loads one ad into a given LinearLayout, using the same Facebook-native-then-AdMob-banner
 * sequence as Consta_Native but with the fb_native2 Facebook placement. Its static context and
 * container are separate from Consta_Native's, so the two classes can fill different containers at
 * once. Within this class, though, the latest constructor call decides where every pending
 * callback adds its view.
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

public class Consta_Native2 {

    /**
     * Read by both loaders and by the callbacks that fire later, so it has to stay valid until
     * those callbacks run.
     */
    public static Context context;
    public static LinearLayout Nativecontainer;


    public Consta_Native2(Context mcontext, LinearLayout container) {
        context = mcontext;
        Nativecontainer = container;
        Loadfbnative();
    }

    public static void Loadfbnative() {
        // This placement key differs from Consta_Native's. The banner fallback below still uses
        // the shared google_banner unit.
        final NativeAd mNativeAd = new NativeAd(context, context.getString(R.string.fb_native2));
        mNativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Runs only on a Facebook error. A Facebook ad that loads successfully never
                // triggers the banner request.
                LoadgoogleBanner();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                NativeAdView adView =
                        NativeAdView.render(context, mNativeAd, NativeAdView.Type.HEIGHT_300);
                // The rendered view is appended to whichever container the static field holds when
                // the callback fires.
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
                // The banner is attached only after it has loaded, so the container gains no empty
                // placeholder while the request is pending.
                Nativecontainer.addView(amBannerView);

            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

            }
        });

    }
}
