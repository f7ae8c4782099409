/*
 * Shows a four-column grid of promoted apps fetched from a remote JSON service, with a native ad
 * container above it, and on back press asks the user either to rate the app or to confirm
 * leaving. onCreate builds the grid over mApplist and starts the POST request. The response
 * handler appends parsed entries to that same list object and notifies mAdapter, so the adapter
 * and the list must stay the same instance. Back press reads a saved flag to choose between a
 * rating dialog and an exit dialog. Exit paths show the interstitial held in mInterstitialAds,
 * which onResume replaces with a newly loading instance.
 */
package com.garrafen.boomerangvideoconverter_infinityvideolooper.splash_module;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.garrafen.boomerangvideoconverter_infinityvideolooper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendingActivity extends AppCompatActivity {
    public static final String TAG=TrendingActivity.class.getCanonicalName();
    /**
     * Base address taken from the response's APP_ICON_URL; each item's icon value is appended to
     * it to form the image address.
     */
    String iconPrimaryUrl;
    RecyclerView mAppRecycler;
    TrendingAppAdapter mAdapter;
    /**
     * Backing list handed to mAdapter by reference; the response handler appends to it, and the
     * adapter sees the new items after a notify.
     */
    ArrayList<TrendingApp> mApplist;

    StringRequest stringRequest ;
    RequestQueue requestQueue ;
    /**
     * Endpoint that receives the form fields from getParams and the header from getHeaders.
     */
    String Url = "https://app-list-service.example/service/appList/format/json";
    /**
     * Mirror of the "appLaunchCountt" preference, which becomes true once the rate button has been
     * tapped.
     */
    private boolean rated;
    private SharedPreferences savednotes;
    boolean rateClicked=false;
    /**
     * Replaced on every onResume, so showAd always acts on the most recently created loader.
     */
    private InterstitialAds mInterstitialAds;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trending);
        // Lets the layout draw under the system bars and makes the navigation bar translucent;
        // these flags need API 19 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // Constructing the loader starts the Facebook request at once, so an ad may be ready by
        // the time the user leaves.
        mInterstitialAds = new InterstitialAds(TrendingActivity.this, this.getString(R.string.fb_intrestial));
        LinearLayout adContainer = findViewById(R.id.native_ad_container);
        // The native ad helper is given the container and is not kept in a field.
        new Consta_Native(TrendingActivity.this,adContainer);
        mAppRecycler=findViewById(R.id.trending_app_recylcer);

        // Four cards per row.
        mAppRecycler.setLayoutManager(new GridLayoutManager(this,4));
        mAppRecycler.setHasFixedSize(true);
        mApplist=new ArrayList<>();
        // The three-argument constructor matters because the layout id passed here is what
        // onCreateViewHolder inflates for every card.
        mAdapter=new TrendingAppAdapter(this,mApplist,R.layout.more_app_card_1);
        mAppRecycler.setAdapter(mAdapter);
        // Runs asynchronously; the grid stays empty until a usable response arrives.
        getTrendingAppdata();
    }

    private void getTrendingAppdata(){
        // A new Volley queue is created on each call.
        requestQueue = Volley.newRequestQueue(TrendingActivity.this);

        // Volley delivers both listeners on the main thread, so the list and adapter are changed
        // on the UI thread.
        stringRequest = new StringRequest(Request.Method.POST, Url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(response!=null)
                {  Log.e(TAG,"Response:"+response);
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        // A response missing any of the three keys is ignored and the grid stays
                        // empty.
                        if(responseObj.has("status") && responseObj.has("APP_ICON_URL") && responseObj.has("result")){

                            // A false status adds nothing.
                            if(responseObj.getBoolean("status")){
                                iconPrimaryUrl=responseObj.getString("APP_ICON_URL");
                                JSONArray resultArray=responseObj.getJSONArray("result");
                                for (int i=0;i<resultArray.length();i++){
                                    JSONObject appDetailObj=resultArray.getJSONObject(i);
                                    // Entries lacking any of the three fields are skipped without
                                    // a log.
                                    if(appDetailObj.has("application_link") && appDetailObj.has("application_name") && appDetailObj.has("icon")){
                                        String appLink=appDetailObj.getString("application_link");
                                        String appName=appDetailObj.getString("application_name");
                                        // Plain concatenation with no separator added: a base of
                                        // "host/icons/" and icon "a.png" give "host/icons/a.png",
                                        // so the base must end with whatever separator the icon
                                        // names need.
                                        String appIcon=  iconPrimaryUrl+appDetailObj.getString("icon");
                                        Log.e(TAG,"insert"+appName);
                                        mApplist.add(new TrendingApp(appName,appLink,appIcon));
                                    }

                                }
                                // One notify after the whole loop rather than one per insert.
                                mAdapter.notifyDataSetChanged();

                            }
                        }
                    } catch (JSONException e) {
                        // A malformed entry ends parsing here; items already added stay in
                        // mApplist and the grid is told of them.
                        e.printStackTrace();
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, new Response.ErrorListener() {
            // Network and HTTP errors are dropped; the grid just stays empty.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("screen_id","4");
                params.put("app_id","23");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The credential pair is Base64-encoded and prefixed with "Basic "; NO_WRAP keeps
                // the result on one line, since a line break would corrupt the header value.
                headers.put("Authorization", "Basic " + Base64.encodeToString(("YOUR_USERNAME:YOUR_PASSWORD").getBytes(), Base64.NO_WRAP));


                return headers;
            }
        };

        // Queuing the request is what starts it.
        requestQueue.add(stringRequest);
    }

    @Override
    public void onBackPressed() {
        // Preference file "notes" in private mode; the rate button writes the flag read here.
        savednotes = getSharedPreferences("notes", Context.MODE_PRIVATE);
        rated = savednotes.getBoolean("appLaunchCountt", false);
        // Without the saved flag the rating dialog is shown; once it is set, the exit confirmation
        // is shown instead.
        if (!rated) {

            final Dialog ratingDialog = new Dialog(TrendingActivity.this);
            ratingDialog.setContentView(R.layout.rating);
            // Copies the dialog window's attributes, widens them to full width, and clears the
            // background so the layout's own shape is what shows.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(ratingDialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            ratingDialog.getWindow().setAttributes(layoutParams);
            ratingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            TextView rateButton = ratingDialog.findViewById(R.id.fd);
            TextView cancelbutton = ratingDialog.findViewById(R.id.cc);
            final ImageView imageView = ratingDialog.findViewById(R.id.rimage);
            RatingBar ratingBar=ratingDialog.findViewById(R.id.rattt);
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    ratingBar.setNumStars(5);
                    // The float rating is truncated, so 3.5 picks emoji_3; a value below 1 matches
                    // no case and the image is left unchanged.
                    switch ((int)ratingBar.getRating()){
                        case 1:
                            imageView.setImageResource(R.drawable.emoji_1);
                            break;

                        case 2:
                            imageView.setImageResource(R.drawable.emoji_2);
                            break;

                        case 3:
                            imageView.setImageResource(R.drawable.emoji_3);
                            break;
                        case 4:
                            imageView.setImageResource(R.drawable.emoji_4);
                            break;

                        case 5:
                            imageView.setImageResource(R.drawable.emoji_5);
                            break;


                    }

                }
            });
            rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Saving true means later back presses skip this dialog and show the exit
                    // dialog instead.
                    rateClicked = true;
                    SharedPreferences.Editor editor = savednotes.edit();
                    editor.putBoolean("appLaunchCountt", rateClicked);
                    editor.apply();

                    Intent playstore = new Intent(Intent.ACTION_VIEW);
                    // Opens the store page built from this app's own package name.
                    playstore.setData(Uri.parse("https://play.google.com/store/apps/details?id=" +getPackageName()));
                    startActivity(playstore);
                    Toast.makeText(TrendingActivity.this, "Thanks For Review...", Toast.LENGTH_SHORT).show();
                    ratingDialog.dismiss();
                }
            });
            // Cancel leaves without saving the flag, so the rating dialog appears again on the
            // next back press.
            cancelbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(TrendingActivity.this, ExitActivity.class);
                    startActivity(i);
                    // The ad is shown only if the loader has one ready; otherwise the app simply
                    // moves on to ExitActivity.
                    mInterstitialAds.showAd();
                    finish();
                    ratingDialog.dismiss();
                }
            });
            ratingDialog.show();
            // After show, the window is sized again to full width and content height.
            ratingDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);


        } else {

            final Dialog dialog = new Dialog(TrendingActivity.this);
            dialog.setContentView(R.layout.dialog);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(layoutParams);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Back or an outside touch dismisses this dialog and the activity stays open.
            dialog.setCancelable(true);

            TextView yes = dialog.findViewById(R.id.btn1);
            TextView no = dialog.findViewById(R.id.btn3);
            LinearLayout adContainers=dialog.findViewById(R.id.native_ad_containers);
            // The dialog has its own ad container, filled by a second native ad helper.
            new Consta_Native2(TrendingActivity.this,adContainers);

            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Confirming goes to ExitActivity, shows any loaded interstitial and closes
                    // this screen.
                    Intent i = new Intent(TrendingActivity.this, ExitActivity.class);
                    startActivity(i);
                    mInterstitialAds.showAd();
                    finish();
                }
            });

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Declining returns to StartActivity and closes this screen.
                    Intent j = new Intent(TrendingActivity.this, StartActivity.class);
                    startActivity(j);
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.show();
        }

    }
    // Loads a Facebook interstitial and falls back to AdMob if it fails before being shown.
    public class InterstitialAds {
        private static final String TAG = "InterAds";
        private InterstitialAd AmInterstitialAd;
        private com.facebook.ads.InterstitialAd FbInterstitialAd;
        /**
         * True when either network's ad has loaded; showAd does nothing while it is false.
         */
        private boolean AdLoadedFlag = false;
        private boolean AdRequestFlag = false;
        /**
         * Tells showAd which network's object holds the loaded ad; the Facebook one is checked
         * first.
         */
        private boolean FbInterFlag = false;
        private boolean AmInterFlag = false;
        Context mContext;
        String FbAdId;
        /**
         * Set when the Facebook ad is displayed, so an error after display does not start the
         * AdMob fallback.
         */
        private boolean adShown=false;
        /**
         * Loading starts in the constructor, with no separate call needed before showAd.
         */
        public InterstitialAds(Context context, String fbInterstitialAdId) {
            mContext = context;
            FbAdId = fbInterstitialAdId;

            Log.e(TAG, "Constuctor->" + mContext);
            loadFbInterstitialAd();
        }
        private void loadFbInterstitialAd() {
            AdRequestFlag = true;

            // A new ad object on every load, tied to the ad id given to the constructor.
            FbInterstitialAd = new com.facebook.ads.InterstitialAd(mContext, FbAdId);
            FbInterstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    adShown=true;
                    Log.e(TAG, "Fb show->" + mContext);
                }
                @Override
                public void onInterstitialDismissed(Ad ad) {
                }
                @Override
                public void onError(Ad ad, AdError adError) {

                    AdLoadedFlag = false;
                    Log.e(TAG, "Fb error->" + mContext + "->" + adError);
                    // The AdMob fallback is requested only if no Facebook ad was displayed.
                    if (!adShown){
                        loadAmInterstitialAd();
                    }
                }
                @Override
                public void onAdLoaded(Ad ad) {

                    AdLoadedFlag = true;
                    FbInterFlag = true;
                    Log.e(TAG, "Fb loaded->" + mContext);
                }
                @Override
                public void onAdClicked(Ad ad) {
                }
                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });

            FbInterstitialAd.loadAd();
        }
        private void loadAmInterstitialAd() {
            AdRequestFlag = true;

            // The AdMob unit id comes from string resources, not from the constructor.
            AmInterstitialAd = new InterstitialAd(mContext);
            AmInterstitialAd.setAdUnitId(mContext.getString(R.string.google_intrestial));
            AmInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);

                    // A failed AdMob load is not retried; this instance then never shows an ad.
                    AmInterFlag = false;
                    AdLoadedFlag = false;
                    Log.e(TAG, "Am error->" + mContext + "->" + errorCode);

                }
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    AdLoadedFlag = true;
                    AmInterFlag = true;
                    Log.e(TAG, "Am loaded->" + mContext);
                }
            });
            AmInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
        /**
         * Each branch also asks the library whether its ad is still loaded, so a set flag alone
         * never triggers show.
         */
        public void showAd() {
            if (AdLoadedFlag) {
                if (FbInterFlag) {

                    Log.e(TAG, "Fb ready show->" + mContext);
                    if(FbInterstitialAd.isAdLoaded()){
                        FbInterstitialAd.show();}
                } else if (AmInterFlag) {
                    Log.e(TAG, "Am ready show->" + mContext);
                    if (AmInterstitialAd.isLoaded()) {
                        AmInterstitialAd.show();
                    }
                }
            }

        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Every resume, including the first after onCreate, builds a new loader that starts a new
        // Facebook load; the previous instance is dropped.
        mInterstitialAds = new InterstitialAds(TrendingActivity.this, this.getString(R.string.fb_intrestial));
    }
}
