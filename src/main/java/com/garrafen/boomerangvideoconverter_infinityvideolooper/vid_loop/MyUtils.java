package com.garrafen.boomerangvideoconverter_infinityvideolooper.vid_loop;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the video screens and tasks.
 */
public class MyUtils {

    /**
     * Length of the video at path, in milliseconds.
     */
    public static long getduration(Context cn, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Size w x h of a 1080x1920 design, scaled to this screen.
     */
    public static RelativeLayout.LayoutParams getParams(int w, int h, Context cn) {
        DisplayMetrics dm = cn.getResources().getDisplayMetrics();
        return new RelativeLayout.LayoutParams(dm.widthPixels * w / 1080, dm.heightPixels * h / 1920);
    }

    public static void Toast(Context cn, String msg) {
        android.widget.Toast.makeText(cn, msg, android.widget.Toast.LENGTH_SHORT).show();
    }

    public static String gettimestring(long millis, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Writes data to dir/name, making dir first; false if it could not be written.
     */
    public static boolean generatetxt(Context cn, String dir, String name, String data) {
        new File(dir).mkdirs();
        try (FileWriter writer = new FileWriter(new File(dir, name))) {
            writer.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
