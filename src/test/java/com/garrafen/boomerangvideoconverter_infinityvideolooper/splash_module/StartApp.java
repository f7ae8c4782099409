/*
 * The app's start on this machine, where Robolectric stands in for the phone: the launcher intent
 * opens SplashActivity with the app-list stand-in serving; the app is followed through the splash's
 * five seconds to the start screen, and from there by Back to the trending apps. Each screen it
 * reaches is printed with what it shows. Run it with: mvn -q test -Dtest=StartApp
 */
package com.garrafen.boomerangvideoconverter_infinityvideolooper.splash_module;

import static com.garrafen.boomerangvideoconverter_infinityvideolooper.vid_loop.VideoJobsTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Paths;
import java.time.Duration;

import applist.AppListServer;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    AppListServer server;

    @Test
    public void start() throws Exception {
        server = new AppListServer(Paths.get("stubs/applist/apps.json"));
        try {
            String app = RuntimeEnvironment.getApplication().getPackageName();
            Activity splash = open(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(app));
            System.out.println("... waiting 5 s on the splash screen");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Activity start = open(shadowOf(splash).getNextStartedActivity());
            System.out.println("... pressing Back");
            start.onBackPressed();
            open(shadowOf(start).getNextStartedActivity());
        } finally {
            server.stop();
        }
    }

    /** Creates the activity the intent names, as the phone would, and prints what it shows. */
    Activity open(Intent intent) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        if (controller.get() instanceof TrendingActivity) {
            ((TrendingActivity) controller.get()).Url = server.url();
        }
        Activity activity = controller.setup().get();
        if (activity instanceof TrendingActivity) {
            await(() -> ((TrendingActivity) activity).stringRequest.hasHadResponseDelivered() ? true : null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.findViewById(android.R.id.content), "  ");
        return activity;
    }

    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
