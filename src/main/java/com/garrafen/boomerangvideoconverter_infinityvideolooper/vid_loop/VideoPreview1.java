/*
 * Opened from the main grid and after a loop or extend job with a file path in the extra; playback
 * starts as soon as the screen is created, and the attached controller adds pause and seek
 * controls.
 */
package com.garrafen.boomerangvideoconverter_infinityvideolooper.vid_loop;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.garrafen.boomerangvideoconverter_infinityvideolooper.R;

/**
 * Plays the video at the path in the "selvideo" extra.
 */
public class VideoPreview1 extends AppCompatActivity {
    VideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_play);

        videoView = findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        // The path is parsed as a URI as it stands, so a plain path such as
        // /sdcard/Video_Trim/vd_101010.mp4 reaches the view unchanged.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("selvideo")));
        videoView.requestFocus();
        videoView.start();
    }
}
