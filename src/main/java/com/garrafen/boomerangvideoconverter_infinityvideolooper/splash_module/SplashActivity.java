/*
 * Shows a splash screen for five seconds while an interstitial ad loads in the background. It then
 * opens StartActivity, finishes itself, and shows whichever interstitial is ready. InterstitialAds
 * tries Facebook first and moves to AdMob only when Facebook reports an error before any ad was
 * displayed. Boolean flags set from the SDK callbacks record which network loaded, and showAd
 * reads them to pick one. If nothing has loaded by the five-second mark, no ad is shown.
 */
package com.garrafen.boomerangvideoconverter_infinityvideolooper.splash_module;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.garrafen.boomerangvideoconverter_infinityvideolooper.R;

public class SplashActivity extends AppCompatActivity {

    public static final String TAG = "SplashActivity";

    private InterstitialAds mInterstitialAds;
    private final Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // Created before the timer is posted, so the Facebook request runs during the five-second
        // wait.
        mInterstitialAds = new InterstitialAds(this, getString(R.string.fb_intrestial));

        // The Handler is bound to the looper of the thread running onCreate, so run() executes on
        // the UI thread after 5000 ms. onDestroy removes the posted task if the user leaves earlier.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(SplashActivity.this, StartActivity.class);
                startActivity(i);
                finish();

                // Called after StartActivity has been launched and this activity finished, so any
                // ad appears once the switch to the next screen has been requested.
                mInterstitialAds.showAd();

            }
        }, 5000);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * A non-static inner class, so each instance keeps a reference to the enclosing
     * SplashActivity.
     */
    public class InterstitialAds {
        private InterstitialAd AmInterstitialAd;
        private com.facebook.ads.InterstitialAd FbInterstitialAd;

        Context mContext;
        String FbAdId;
        /**
         * True while some network holds a loaded ad. FbInterFlag and AmInterFlag record which one.
         */
        private boolean AdLoadedFlag = false;
        private boolean AdRequestFlag = false;
        private boolean FbInterFlag = false;
        private boolean AmInterFlag = false;
        /**
         * Set once a Facebook interstitial has been displayed, and stops a later Facebook error
         * from starting the AdMob request.
         */
        private boolean adShown = false;

        public InterstitialAds(Context context, String fbAdId) {
            mContext = context;
            FbAdId = fbAdId;
            Log.e(TAG, "Constuctor->" + mContext);
            loadFbInterstitialAd();
        }

        private void loadFbInterstitialAd() {

            AdRequestFlag = true;


            FbInterstitialAd = new com.facebook.ads.InterstitialAd(mContext, FbAdId);

            FbInterstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial ad displayed callback
                    adShown = true;
                    Log.e(TAG, "Fb show->" + mContext);
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback: fall back to AdMob if nothing was shown yet
                    AdLoadedFlag = false;
                    Log.e(TAG, "Fb error->" + mContext + "->" + adError);
                    // Every Facebook error before display starts a new AdMob request, replacing
                    // any earlier AmInterstitialAd object.
                    if (!adShown) {


                        loadAmInterstitialAd();
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                    AdLoadedFlag = true;
                    // FbInterFlag is never cleared in this class. Once Facebook has loaded, showAd
                    // checks Facebook first even if AdMob loads later.
                    FbInterFlag = true;
                    Log.e(TAG, "Fb loaded->" + mContext);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            });


            FbInterstitialAd.loadAd();


        }


        private void loadAmInterstitialAd() {

            AdRequestFlag = true;

            AmInterstitialAd = new InterstitialAd(mContext);
            // The AdMob unit comes from the google_intrestial string resource, not from the
            // constructor argument used for Facebook.
            AmInterstitialAd.setAdUnitId(mContext.getString(R.string.google_intrestial));

            AmInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);

                    // Clearing both flags makes showAd skip AdMob until a later request succeeds.
                    AmInterFlag = false;
                    AdLoadedFlag = false;
                    Log.e(TAG, "Am error->" + mContext + "->" + i);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    AdLoadedFlag = true;
                    AmInterFlag = true;
                    Log.e(TAG, "Am loaded->" + mContext);
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();

            AmInterstitialAd.loadAd(adRequest);

        }


        /**
         * Example: Facebook errors at 2 s and AdMob loads at 4 s, so AdLoadedFlag and AmInterFlag
         * are true and FbInterFlag is false, and at 5 s the AdMob ad shows. If AdMob is still
         * loading at 5 s, AdLoadedFlag is false and nothing is shown, with no later attempt.
         */
        public void showAd() {
            if (AdLoadedFlag) {
                if (FbInterFlag) {
                    Log.e(TAG, "Fb ready show->" + mContext);
                    // The SDK's own loaded check is still consulted, so a flag that says ready
                    // cannot lead to show() on an ad the SDK no longer holds.
                    if (FbInterstitialAd.isAdLoaded()) {
                        FbInterstitialAd.show();
                    }

                } else if (AmInterFlag) {
                    Log.e(TAG, "Am ready show->" + mContext);
                    if (AmInterstitialAd.isLoaded()) {
                        AmInterstitialAd.show();
                    }
                }
            }

        }


    }
}
