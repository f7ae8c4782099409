/*
 * Shows the exit screen edge to edge with a translucent navigation bar, and makes Back end the
 * whole app process rather than only this screen.
 */
package com.garrafen.boomerangvideoconverter_infinityvideolooper.splash_module;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.garrafen.boomerangvideoconverter_infinityvideolooper.R;

public class ExitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exit);

        // Applied only from API 19 (KitKat), the level at which FLAG_TRANSLUCENT_NAVIGATION is
        // available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Calling System.exit(0) after finish() terminates the process, so no activity further
        // down the back stack is resumed.
        System.exit(0);
    }
}
