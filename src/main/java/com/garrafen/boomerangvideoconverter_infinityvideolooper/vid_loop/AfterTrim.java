/*
 * A screen that plays one chosen video and offers three jobs on it: loop it a set number of times,
 * extend it to a target length, or turn it into a GIF. The path arrives as the "selpath" intent
 * extra, and its duration is kept in whole units in vdolength. The loop and length jobs open a
 * small dialog overlay, and the OK button then dispatches on the fl flag. Before looping, audio
 * can be stripped by AsyncRemoveAudio when the audio toggle is on. Results go through AsyncMerge
 * and AsyncTrim, and the final file opens in VideoPreview1. A Facebook native banner is requested
 * first, with a Google banner added to the same container if it fails.
 */
package com.garrafen.boomerangvideoconverter_infinityvideolooper.vid_loop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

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

import java.util.ArrayList;
import java.util.List;

public class AfterTrim extends AppCompatActivity {

    Context cn = this;
    ImageView btnloop,btnmp4gif ,btnback,btndcancel,btndok;
    RelativeLayout laydialog;
    TextView setdtitle;
    EditText edtvalue;

    VideoView videoView;
    String selpath;
    /**
     * Selects what OK does: 0 loops, 1 extends to a length, 2 makes a GIF. The cancel button sets
     * -1, which matches no case.
     */
    int fl=0;
    /**
     * Holds the clip duration after the division in onCreate. callAsyncCut adds to this field, so
     * after a cut it holds the summed length, not the clip length.
     */
    long vdolength;
    RelativeLayout laytrans;
    ImageView btnaudio;
    /**
     * Starts false; when true, the loop and cut jobs first run AsyncRemoveAudio and work on its
     * output instead of selpath.
     */
    boolean fl_audio = false;
    RelativeLayout.LayoutParams layoutParams;


    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.after_trim);
        // On API 19 and later, the window draws under the system bars and the navigation bar is
        // made translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // Must run before any listener or layout call below, since it fills every view field they
        // use.
        init();

        selpath = getIntent().getStringExtra("selpath");
        vdolength = MyUtils.getduration(cn, selpath);

        System.out.println("VV=" + selpath);

        // Integer division drops the remainder, so a value of 4999 becomes 4. All later length
        // checks compare against this truncated number.
        vdolength = (vdolength / 1000);


        nativeAdLayout = findViewById(R.id.native_banner_ad_container);
        Loadnativebanner();



        // Playback starts at once. If the player reports an error, the screen is left through
        // onBackPressed.
        playvideo(selpath);


        // Each control gets a fresh params object from MyUtils.getParams. This keeps the
        // CENTER_VERTICAL rule added here on the back button only.
        layoutParams = MyUtils.getParams(60, 60, cn);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        btnback.setLayoutParams(layoutParams);

        layoutParams = MyUtils.getParams(950, 680, cn);
        laydialog.setLayoutParams(layoutParams);

        layoutParams = MyUtils.getParams(120, 60, cn);
        btnaudio.setLayoutParams(layoutParams);

        layoutParams = MyUtils.getParams(240, 275, cn);
        btnmp4gif.setLayoutParams(layoutParams);
        layoutParams = MyUtils.getParams(240, 275, cn);
        btnloop.setLayoutParams(layoutParams);

        layoutParams = MyUtils.getParams(412, 150, cn);
        btndcancel.setLayoutParams(layoutParams);
        layoutParams = MyUtils.getParams(412, 150, cn);
        btndok.setLayoutParams(layoutParams);




        btnaudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image shown is the state being switched to: off when turning audio removal
                // off, on when turning it on. The flag flips after the image changes.
                if (fl_audio) {
                    btnaudio.setImageResource(R.drawable.off);
                    MyUtils.Toast(cn, "OFF");
                } else {
                    btnaudio.setImageResource(R.drawable.on);
                    MyUtils.Toast(cn, "ON");
                }
                fl_audio = !fl_audio;
            }
        });


        btndcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                laydialog.setVisibility(View.INVISIBLE);
                laytrans.setVisibility(View.GONE);
                // Setting -1 means a later OK press falls through every case and does nothing
                // until a button sets fl again.
                fl=-1;
                edtvalue.setText("");
                btnloop.setImageResource(R.drawable.loop_h);
            }
        });

        // The empty listener makes the overlay clickable, so taps on it are consumed instead of
        // reaching the views underneath.
        laytrans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        btndok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // On empty input the toast shows and the switch still runs. Cases 0 and 1 then do
                // nothing because they check the length again, while case 2 ignores the text.
                if (edtvalue.getText().toString().equals(""))
                    Toast.makeText(cn, "Please Enter Number in Loop....", Toast.LENGTH_SHORT).show();


                switch (fl) {

                    case 0:
                        final String sloop = edtvalue.getText().toString();


                        if (sloop.length() > 0) {

                            // The length filter set by the loop button allows one character, so
                            // the count is a single digit. Values 0 and 1 are rejected below,
                            // leaving 2 to 9 copies.
                            final int loop = Integer.parseInt(sloop);

                            if (loop <= 1) {
                                edtvalue.setText("");
                                MyUtils.Toast(cn, "Enter > 1");
                                return;
                            }
                            // With audio removal on, the loop runs on the file AsyncRemoveAudio
                            // produces, passed in through its callback. Otherwise it runs on the
                            // original path.
                            if (fl_audio) {
                                new AsyncRemoveAudio(cn,selpath, new AsyncRemoveAudio.AsynResponse() {
                                    @Override
                                    public void processFinish(String removeaudio) {
                                        callAsyncLoop(removeaudio, loop);
                                    }
                                }).execute();
                            } else
                                callAsyncLoop(selpath, loop);

                        }
                        break;

                    case 1:

                        if (edtvalue.getText().toString().length() > 0) {

                            final String sctime = edtvalue.getText().toString();

                            long t = Long.parseLong(sctime);
                            // The job continues only when the entered number is strictly greater
                            // than vdolength. For a 4-unit clip, 4 is rejected and 5 goes on.
                            if (t > vdolength) {
                            } else {
                                MyUtils.Toast(cn, "Enter Video Length Greater Then Actual size...");
                                return;
                            }
                            if (sctime.length() <= 0)
                                return;

                            if (fl_audio) {
                                new AsyncRemoveAudio(cn,selpath, new AsyncRemoveAudio.AsynResponse() {
                                    @Override
                                    public void processFinish(String removeaudio) {
                                        callAsyncCut(sctime, removeaudio);
                                    }
                                }).execute();
                            } else
                                callAsyncCut(sctime, selpath);

                        }

                        break;

                    // This case repeats the GIF conversion. When it finishes, the screen is left
                    // through onBackPressed.
                    case 2:
                        new AsyncMp4Gif(cn, selpath, new AsyncMp4Gif.AsynResponse() {
                            @Override
                            public void processFinish(String mp4togif) {
                                onBackPressed();
                            }
                        }).execute();
                        break;
                }

            }
        });


        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        btnloop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fl = 0;
                // Limits input to one character for the loop count. This filter stays on the field
                // until something replaces it.
                edtvalue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
                laydialog.setVisibility(View.VISIBLE);
                laytrans.setVisibility(View.VISIBLE);

                setdtitle.setText("Loop Video");
                edtvalue.setHint("Enter Number of Loop : ");

                btnloop.setImageResource(R.drawable.loop_h);

            }
        });

        btnmp4gif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only clips of at most 10 units convert, and they convert straight away without
                // showing the dialog. When conversion ends, MainActivity is started.
                if (vdolength <= 10) {
                    fl = 2;

                    laydialog.setVisibility(View.INVISIBLE);
                    laytrans.setVisibility(View.GONE);
                    setdtitle.setText("Gif");
                    edtvalue.setHint("Enter Number of Loop : ");

                    new AsyncMp4Gif(cn, selpath, new AsyncMp4Gif.AsynResponse() {
                        @Override
                        public void processFinish(String mp4togif) {
                            startActivity(new Intent(cn,MainActivity.class));
                        }
                    }).execute();

                } else {
                    MyUtils.Toast(cn, "Video Length must less then 10 seconds...");
                }
            }

        });

    }

    /**
     * AsyncMerge writes a concat list naming vp loop times and joins the copies without
     * re-encoding. On success it deletes vp and then calls back with the new file, which this
     * screen opens in VideoPreview1 before finishing.
     */
    public void callAsyncLoop(String vp, int loop) {
        new AsyncMerge(cn, vp, loop, new AsyncMerge.AsynResponse() {
            @Override
            public void processFinish(String output) {
                Log.e("AfterTrim", "finish" + output);
                MyUtils.Toast(cn, "Loop Video Created");
                Intent in = new Intent(cn, VideoPreview1.class);
                in.putExtra("selvideo", output);
                startActivity(in);
                finish();
            }
        }).execute();

    }

    public void callAsyncCut(final String sctime, String vp) {

        final long cut = Long.parseLong(sctime);
        // Keeps the single-clip length, because the loop below grows vdolength itself.
        long baseLength = vdolength;

        if (cut > baseLength) {

            // Count how many copies of the clip are needed to exceed the requested length
            int loop = 1;
            // Counts how many copies of the clip reach past the target. For a 4-unit clip and a
            // target of 10: loop becomes 2 with a total of 8, then 3 with a total of 12, and 10 <
            // 12 stops it at 3 copies. A target of 8 also gives 3, since 8 < 8 fails.
            do {
                loop++;
                vdolength += baseLength;
            } while (!(cut < vdolength));

            // The merged file is trimmed to the requested length in the nested AsyncTrim. That
            // makes the result exactly the entered number of units, starting from a video longer
            // than that.
            new AsyncMerge(cn, vp, loop, new AsyncMerge.AsynResponse() {
                @Override
                public void processFinish(String output) {
                    Log.e("Cut Merge", "Merged Successfully");
                    // The trim starts only from AsyncMerge's success callback, because the merged
                    // file exists only once ffmpeg reports success.
                    new AsyncTrim(cn, output, sctime, new AsyncTrim.AsynResponse() {
                        @Override
                        public void processFinish(String output) {
                            Intent in = new Intent(cn, VideoPreview1.class);
                            in.putExtra("selvideo", output);
                            startActivity(in);

                        }
                    }).execute();
                }
            }).execute();

        } else {
            // When the target is not longer than the clip, the file is trimmed directly without
            // merging.
            new AsyncTrim(cn, vp, sctime, new AsyncTrim.AsynResponse() {
                @Override
                public void processFinish(String output) {
                    Log.e("AfterTrim", "finish" + output);
                    MyUtils.Toast(cn, "Loop Video Created");
                    Intent in = new Intent(cn, VideoPreview1.class);
                    in.putExtra("selvideo", output);
                    startActivity(in);
                }
            }).execute();
        }
    }


    public void playvideo(String path1) {
        Uri uri = Uri.parse(path1);
        MediaController mediaController = new MediaController(cn);
        // Any playback error leaves this screen through onBackPressed, which goes to MainActivity
        // unless the overlay is showing.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                onBackPressed();
                return false;
            }
        });
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(uri);
        videoView.requestFocus();
        videoView.start();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

            }
        });
    }


    @Override
    public void onBackPressed() {


        // While the overlay is visible, back only hides it and resets the loop icon. Otherwise the
        // screen is left, MainActivity is started and this activity finishes.
        if (laytrans.getVisibility() == View.VISIBLE) {
            laytrans.setVisibility(View.GONE);
            btnloop.setImageResource(R.drawable.loop_h);
        } else {
            super.onBackPressed();
            startActivity(new Intent(cn, MainActivity.class));
            finish();
        }
    }

    /**
     * Looks up every view this screen uses. Fields stay null until this runs.
     */
    public void init() {


        btnloop = findViewById(R.id.btnloop);
        btnmp4gif = findViewById(R.id.btnmp4togif);


        btnback = findViewById(R.id.btnback);

        btndcancel = findViewById(R.id.btncancel);
        btndok = findViewById(R.id.btndok);
        laydialog = findViewById(R.id.laydialog);
        setdtitle = findViewById(R.id.setdialogtitle);
        edtvalue = findViewById(R.id.edtvalue);


        videoView = findViewById(R.id.videoView);
        laytrans = findViewById(R.id.laytrans);
        btnaudio = findViewById(R.id.btnaudio);

    }

    private NativeAdLayout nativeAdLayout;

    /**
     * Requests a Facebook native banner. If it errors, a Google banner is loaded instead into the
     * same container.
     */
    private void Loadnativebanner() {
        final NativeBannerAd nativeBannerAd = new NativeBannerAd(this, getString(R.string.fb_native_banner));
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {

                LoadgoogleBanner();

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores a load callback for any ad other than the one requested here.
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                inflateAd(nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        nativeBannerAd.loadAd();
    }

    private void inflateAd(NativeBannerAd nativeBannerAd) {
        // Detaches any earlier registration before the ad is bound to newly inflated views.
        nativeBannerAd.unregisterView();


        nativeAdLayout = findViewById(R.id.native_banner_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with attachToRoot false so it can be added explicitly on the next line.
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_layout, nativeAdLayout, false);
        nativeAdLayout.addView(adView);
        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeBannerAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Registers the whole ad view with its icon. Only the title and the call-to-action button
        // are passed as clickable views.
        nativeBannerAd.registerViewForInteraction(adView, nativeAdIconView, clickableViews);
    }


    /**
     * Builds a standard-size Google banner from the unit ID in resources.
     */
    private void LoadgoogleBanner() {
        final AdView amBannerView = new AdView(this);
        amBannerView.setAdUnitId(getString(R.string.google_banner));
        amBannerView.setAdSize(AdSize.BANNER);

        AdRequest adRequest = new AdRequest.Builder().build();
        amBannerView.loadAd(adRequest);
        amBannerView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The banner joins the native ad container only once it has loaded, so a failed
                // load adds nothing.
                nativeAdLayout.addView(amBannerView);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
    }

}
