/*
 * Robolectric tests of the splash module screens: the splash timer and its interstitial, the start
 * screen, the trending grid loaded from a local AppListServer, the rating and exit dialogs, the
 * exit screen and the two native ad boxes. serve() starts a server on a JSON file, and every
 * server it makes is stopped after each test. trending() points a new TrendingActivity at a server
 * and waits until its request has an answer. field() reads private fields, such as the ad holders,
 * through reflection.
 */
package com.garrafen.boomerangvideoconverter_infinityvideolooper.splash_module;

import static com.garrafen.boomerangvideoconverter_infinityvideolooper.vid_loop.VideoJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garrafen.boomerangvideoconverter_infinityvideolooper.R;
import com.garrafen.boomerangvideoconverter_infinityvideolooper.vid_loop.MainActivity;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import applist.AppListServer;

@RunWith(RobolectricTestRunner.class)
public class SplashModuleTest {
    final List<AppListServer> servers = new ArrayList<>();

    @After
    public void stopServers() {
        for (AppListServer server : servers) {
            server.stop();
        }
    }

    AppListServer serve(Path data) throws Exception {
        AppListServer server = new AppListServer(data);
        servers.add(server);
        return server;
    }

    /**
     * Writes the given text to a temporary .json file and serves that file, so a test can supply
     * any answer inline.
     */
    AppListServer serve(String data) throws Exception {
        Path file = Files.createTempFile("apps", ".json");
        Files.writeString(file, data);
        return serve(file);
    }

    /** A TrendingActivity pointed at url, once the answer has been delivered to it. */
    static TrendingActivity trending(String url) throws InterruptedException {
        ActivityController<TrendingActivity> controller = Robolectric.buildActivity(TrendingActivity.class);
        // Url is assigned before setup() runs the lifecycle, so it is in place before any of the
        // activity's creation code runs.
        controller.get().Url = url;
        TrendingActivity trending = controller.setup().get();
        // Returns once the request reports a delivered answer; the list may still fill in later on
        // the main looper.
        await(() -> trending.stringRequest.hasHadResponseDelivered() ? true : null);
        return trending;
    }

    static String started(android.app.Activity activity) {
        // getNextStartedActivity takes the intent off the recorded queue, so a second call sees
        // only later starts.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, not its superclasses;
        // setAccessible lets private fields be read.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void splashOpensStartAfterFiveSecondsAndShowsTheAdMobInterstitial() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // At 4900 ms, just before the five-second mark, nothing has been started yet and the
        // interstitial is expected to be loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        com.google.android.gms.ads.InterstitialAd admob = (com.google.android.gms.ads.InterstitialAd)
                field(field(splash, "mInterstitialAds"), "AmInterstitialAd");
        assertTrue(admob.isLoaded());

        // Another 200 ms brings the clock to 5100 ms; by then Start has opened, the splash is
        // finishing, and the ad is expected to be shown and so no longer loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertFalse(admob.isLoaded());
    }

    @Test
    public void splashOpensStartOnceAfterARotationAndNotAfterBack() {
        // One splash is rotated and the other is backed out and destroyed; after six seconds
        // exactly one StartActivity is expected, and a second read finds nothing more.
        Robolectric.buildActivity(SplashActivity.class).setup().recreate();
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(StartActivity.class.getName(), started(left.get()));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void startOpensMainAndBackOpensTrending() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.btnstart).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        start.onBackPressed();
        assertEquals(TrendingActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void trendingGridShowsTheServedAppsAndOpensOneOnTap() throws Exception {
        AppListServer server = serve(Paths.get("stubs/applist/apps.json"));
        TrendingActivity trending = trending(server.url());
        RecyclerView grid = trending.findViewById(R.id.trending_app_recylcer);
        // The grid is expected to lay the apps out four to a row, with five cards for the served
        // file.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        await(() -> grid.getChildCount() == 5 ? true : null);
        assertEquals("Photo Frames", ((TextView) grid.getChildAt(0).findViewById(R.id.trending_app_name)).getText());
        // The icon address is expected to point at the same server, with the list path swapped for
        // /icons/photoframes.png.
        assertEquals(server.url().replace(AppListServer.PATH, "/icons/photoframes.png"), trending.mApplist.get(0).getImg());
        LinearLayout adBox = trending.findViewById(R.id.native_ad_container);
        assertTrue(adBox.getChildAt(0) instanceof AdView);

        // A tap on the second card is expected to open that app's store page with a VIEW intent.
        grid.getChildAt(1).performClick();
        Intent open = shadowOf(trending).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.musicplayer"), open.getData());
    }

    @Test
    public void gridSkipsIncompleteEntriesStopsAtAMalformedOneAndIgnoresBadAnswers() throws Exception {
        String app = "{\"application_name\": \"%s\", \"application_link\": \"https://example.com/%1$s\", \"icon\": \"%1$s.png\"}";
        // The list holds A (complete), B (no link), C (complete), the bare number 5, and D.
        // Exactly 2 entries are expected, A and C: B is skipped, parsing stops at 5, and D is
        // never reached.
        TrendingActivity trending = trending(serve("{\"status\": true, \"APP_ICON_URL\": \"$SELF/icons/\", \"result\": ["
                + String.format(app, "A") + ", {\"application_name\": \"B\", \"icon\": \"B.png\"}, "
                + String.format(app, "C") + ", 5, " + String.format(app, "D") + "]}").url());
        assertEquals(2, trending.mApplist.size());
        assertEquals("C", trending.mApplist.get(1).getName());

        // A false status, a missing APP_ICON_URL and text that is not JSON should each leave the
        // list empty; the answer itself is the assert message, so a failure shows which one broke.
        String[] bad = {
                "{\"status\": false, \"APP_ICON_URL\": \"x\", \"result\": [" + String.format(app, "A") + "]}",
                "{\"status\": true, \"result\": [" + String.format(app, "A") + "]}",
                "not json"};
        for (String answer : bad) {
            assertEquals(answer, 0, trending(serve(answer).url()).mApplist.size());
        }
        // The server is stopped before use, so no answer is ever delivered and trending() could
        // not wait on one; instead the test sleeps a second, drains the looper and expects an
        // empty list.
        AppListServer gone = serve(Paths.get("stubs/applist/apps.json"));
        gone.stop();
        ActivityController<TrendingActivity> controller = Robolectric.buildActivity(TrendingActivity.class);
        controller.get().Url = gone.url();
        TrendingActivity unanswered = controller.setup().get();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, unanswered.mApplist.size());
    }

    @Test
    public void ratingDialogSwapsFacesAndItsCancelOpensExitWithTheInterstitial() throws Exception {
        String url = serve(Paths.get("stubs/applist/apps.json")).url();
        TrendingActivity trending = trending(url);
        // Back on the trending screen is expected to open the rating dialog first.
        trending.onBackPressed();
        Dialog rating = ShadowDialog.getLatestDialog();
        RatingBar stars = rating.findViewById(R.id.rattt);
        ImageView face = rating.findViewById(R.id.rimage);
        int[] faces = {R.drawable.emoji_1, R.drawable.emoji_2, R.drawable.emoji_3, R.drawable.emoji_4, R.drawable.emoji_5};
        // Ratings 1 to 5 should each show the matching face, emoji_1 to emoji_5, checked through
        // the resource each drawable was made from.
        for (int i = 1; i <= 5; i++) {
            stars.setRating(i);
            assertEquals(faces[i - 1], shadowOf(face.getDrawable()).getCreatedFromResId());
        }
        com.google.android.gms.ads.InterstitialAd admob = (com.google.android.gms.ads.InterstitialAd)
                field(field(trending, "mInterstitialAds"), "AmInterstitialAd");
        assertTrue(admob.isLoaded());
        // Cancelling the rating dialog is expected to show the interstitial, which is then no
        // longer loaded, open ExitActivity and finish the screen.
        rating.findViewById(R.id.cc).performClick();
        assertEquals(ExitActivity.class.getName(), started(trending));
        assertFalse(admob.isLoaded());
        assertTrue(trending.isFinishing());
    }

    @Test
    public void rateSavesTheFlagAndThenBackOffersExitOrStart() throws Exception {
        String url = serve(Paths.get("stubs/applist/apps.json")).url();
        TrendingActivity trending = trending(url);
        trending.onBackPressed();
        // The rate button is expected to store true under appLaunchCountt in the "notes"
        // preferences, open this package's store page and show a thank-you toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.fd).performClick();
        assertTrue(trending.getSharedPreferences("notes", Context.MODE_PRIVATE).getBoolean("appLaunchCountt", false));
        Intent store = shadowOf(trending).getNextStartedActivity();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + trending.getPackageName()), store.getData());
        assertEquals("Thanks For Review...", ShadowToast.getTextOfLatestToast());

        // With the flag stored, the next Back is expected to offer the exit dialog, whose ad box
        // fills once the looper is idle.
        trending.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout adBox = exit.findViewById(R.id.native_ad_containers);
        assertTrue(adBox.getChildAt(0) instanceof AdView);
        exit.findViewById(R.id.btn1).performClick();
        assertEquals(ExitActivity.class.getName(), started(trending));

        // The flag stays in preferences, so a fresh trending screen goes straight to the exit
        // dialog on Back; its btn3 should return to Start and finish the screen.
        TrendingActivity again = trending(url);
        again.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn3).performClick();
        assertEquals(StartActivity.class.getName(), started(again));
        assertTrue(again.isFinishing());
    }

    @Test
    public void exitBackEndsTheProcess() {
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        // Starts at -1 so that reading 0 afterwards proves checkExit ran with exit code 0.
        int[] status = {-1};
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                // Throwing stops the exit so the test JVM keeps running; the catch below takes it,
                // and finally restores the previous manager.
                throw new SecurityException("exit");
            }
        });
        try {
            exit.onBackPressed();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals(0, status[0]);
        assertTrue(exit.isFinishing());
    }

    @Test
    public void adBoxesFallBackToAnAdMobBannerInTheirOwnContainers() {
        // StartActivity only supplies a context; each ad box gets its own empty LinearLayout.
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        LinearLayout first = new LinearLayout(activity);
        LinearLayout second = new LinearLayout(activity);
        new Consta_Native(activity, first);
        new Consta_Native2(activity, second);
        shadowOf(Looper.getMainLooper()).idle();
        // Each box is expected to hold exactly one AdView, in its own container and not in the
        // other's.
        assertEquals(1, first.getChildCount());
        assertTrue(first.getChildAt(0) instanceof AdView);
        assertEquals(1, second.getChildCount());
        assertTrue(second.getChildAt(0) instanceof AdView);
    }
}
