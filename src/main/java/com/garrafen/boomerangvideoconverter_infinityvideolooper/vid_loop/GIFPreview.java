/*
 * Full-screen activity that plays the GIF whose path arrives in the "selvideo" extra and lets the
 * user share or delete it. onCreate binds the views in init, sizes the back, share and delete
 * buttons, wires their clicks and starts playback through GifMovieView. An ad fills
 * native_banner_ad_container. A Facebook native banner is requested first, and if it reports an
 * error, a Google banner is loaded and added to the same container instead. Deleting asks for
 * confirmation and, when the file existed, closes the activity.
 */
package com.garrafen.boomerangvideoconverter_infinityvideolooper.vid_loop;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.garrafen.boomerangvideoconverter_infinityvideolooper.R;
import com.garrafen.boomerangvideoconverter_infinityvideolooper.myvid.GifMovieView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GIFPreview extends AppCompatActivity {
    GifMovieView videoView;
    ImageView btnshare, btndelete, btnback;

    String selvideo;
    /**
     * The activity itself, used as context for dialogs, toasts and the layout helpers.
     */
    Context cn = this;

    private NativeAdLayout nativeAdLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_preview1);

        // On API 19 and up the window draws behind the system bars, with a translucent navigation
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // Must run before the layout params below, which act on the views it looks up.
        init();

        RelativeLayout.LayoutParams params3 = MyUtils.getParams(60, 60, cn);
        params3.addRule(RelativeLayout.CENTER_VERTICAL);
        btnback.setLayoutParams(params3);

        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        RelativeLayout.LayoutParams params = MyUtils.getParams(160, 250, cn);
        // The gap scales with screen width against a 1080-pixel reference: 1080 wide gives 100 px,
        // and 720 wide gives 72000/1080 = 66 px after integer division; multiplying first keeps
        // the fraction from collapsing to 0.
        params.setMargins(0, 0, getResources().getDisplayMetrics().widthPixels * 100 / 1080, 0);
        btnshare.setLayoutParams(params);


        RelativeLayout.LayoutParams params2 = MyUtils.getParams(160, 250, cn);
        // Mirrors the share button: the same gap goes on the left of the delete button, so the two
        // sit apart.
        params2.setMargins(getResources().getDisplayMetrics().widthPixels * 100 / 1080, 0, 0, 0);
        btndelete.setLayoutParams(params2);

        Intent i = getIntent();

        // A null extra would make the share, delete and play actions fail on a null path.
        selvideo = i.getStringExtra("selvideo");


        // The container is looked up before loading so that the fallback Google banner can also be
        // added to it.
        nativeAdLayout = findViewById(R.id.native_banner_ad_container);
        Loadnativebanner();


        btnshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/*");
                // getUriForFile turns the path into a content URI under the app's provider
                // authority and throws IllegalArgumentException if the path lies outside the
                // provider's configured roots.
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(GIFPreview.this, "com.garrafen.boomerangvideoconverter_infinityvideolooper.provider", new File(selvideo)));
                startActivity(Intent.createChooser(share, "Share video using"));

            }
        });

        btndelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AskOption(0).show();

            }
        });


        playvideo(selvideo);
    }

    /**
     * Builds but does not show a Delete/cancel confirmation dialog; the click handler calls show
     * on it.
     */
    public AlertDialog AskOption(final int position) {
        return new AlertDialog.Builder(cn).setTitle("Delete").setMessage("Do you want to Delete")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // If the file is already gone, nothing happens beyond closing the dialog;
                        // otherwise it is deleted, a toast appears and the activity closes.
                        File fdelete = new File(selvideo);
                        if (fdelete.exists()) {
                            fdelete.delete();
                            MyUtils.Toast(cn, "Video Delete Successfully...");
                            onBackPressed();
                        }

                    }
                }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
                .create();
    }

    public void playvideo(String path) {
        videoView.setMovieFile(path);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Looks up the preview and the three buttons; the layout must define all four ids, or the
     * setLayoutParams calls in onCreate fail on null.
     */
    public void init() {
        videoView = findViewById(R.id.videoView);
        btnshare = findViewById(R.id.btnshare);
        btndelete = findViewById(R.id.btndelete);
        btnback = findViewById(R.id.btnback);
    }


    /**
     * If the Facebook banner fails, LoadgoogleBanner adds a Google banner to the same container
     * instead.
     */
    private void Loadnativebanner() {

        // The placement id comes from the fb_native_banner string resource.
        NativeBannerAd nativeBannerAd = new NativeBannerAd(GIFPreview.this, cn.getString(R.string.fb_native_banner));

        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {

                // Any Facebook error falls back to a Google banner in the same container.
                LoadgoogleBanner();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores a load event for any ad other than the one requested here.
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                // Inflate Native Banner Ad into Container
                inflateAd(nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        nativeBannerAd.setAdListener(nativeAdListener);


        // load the ad
        nativeBannerAd.loadAd();
    }

    /**
     * Builds the Facebook native banner view inside nativeAdLayout from the loaded ad's metadata
     * and registers it for clicks.
     */
    private void inflateAd(NativeBannerAd nativeBannerAd) {

        // Unregister last ad
        nativeBannerAd.unregisterView();

        nativeAdLayout = findViewById(R.id.native_banner_ad_container);

        // Add the Ad view into the ad container.
        LayoutInflater inflater = LayoutInflater.from(this);

        // Inflated with attachToRoot false, so it takes layout params from the container, then
        // added explicitly on the next line.
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_layout, nativeAdLayout, false);
        nativeAdLayout.addView(adView);


        // Add the AdOptionsView
        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        // The ad-choices control goes into its own container, which is emptied first so it holds
        // only this one.
        AdOptionsView adOptionsView = new AdOptionsView(GIFPreview.this, nativeBannerAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // You can use the following to specify the clickable areas.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the call-to-action button respond to taps; the icon view is passed
        // separately for the ad's icon.
        nativeBannerAd.registerViewForInteraction(adView, nativeAdIconView, clickableViews);


    }
    /**
     * Google fallback banner; the view is added to the container only once an ad has loaded, so a
     * failed load leaves the container as it was.
     */
    private void LoadgoogleBanner(){
        final AdView amBannerView = new AdView(this);
        amBannerView.setAdUnitId(getString(R.string.google_banner));
        amBannerView.setAdSize(AdSize.BANNER);
        final AdRequest adRequest = new AdRequest.Builder()
                .build();


        amBannerView.loadAd(adRequest);
        amBannerView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                nativeAdLayout.addView(amBannerView);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // The failure is only passed to the superclass; there is no further fallback.
                super.onAdFailedToLoad(i);
            }
        });
    }
}
