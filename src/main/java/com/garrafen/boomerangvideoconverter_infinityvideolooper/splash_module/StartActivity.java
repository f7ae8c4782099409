/*
 * The start screen: its button opens the main screen, and Back goes on to the trending apps.
 */
package com.garrafen.boomerangvideoconverter_infinityvideolooper.splash_module;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.garrafen.boomerangvideoconverter_infinityvideolooper.R;
import com.garrafen.boomerangvideoconverter_infinityvideolooper.vid_loop.MainActivity;

public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // MainActivity is started on top without finishing this screen, so Back on the main screen
        // returns here.
        findViewById(R.id.btnstart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, MainActivity.class));
            }
        });
    }

    /**
     * Back no longer simply closes the screen: it opens the trending screen, and finish() drops
     * this screen so that Back there cannot lead back to it.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(StartActivity.this, TrendingActivity.class));
        finish();
    }
}
