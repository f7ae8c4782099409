/*
 * Robolectric tests of GIFPreview on a real GIF. open() clears the FileProvider cache, has ffmpeg
 * write a one-second 160x120 clip at 5 frames a second, five frames in all, to
 * Video_Trim/gif_101010.gif, and opens the preview with that path in "selvideo". One test draws
 * the view, then expects an ad banner, a share chooser carrying a content URI, and deletion of the
 * file after the confirm button. The other expects a cancelled delete to keep both the file and
 * the screen.
 */
package com.garrafen.boomerangvideoconverter_infinityvideolooper.vid_loop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;

import com.garrafen.boomerangvideoconverter_infinityvideolooper.R;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GifPreviewTest {
    /**
     * Sits in the folder that the share test maps to the provider path Video_Trim/gif_101010.gif.
     */
    final File gif = new File(Environment.getExternalStorageDirectory(), "Video_Trim/gif_101010.gif");

    GIFPreview open() throws Exception {
        // Run first, so the file provider resolves paths against this test's storage folder.
        VideoJobsTest.forgetFileProviderRoots();
        gif.getParentFile().mkdirs();
        // ffmpeg must be on the PATH; the exit code 0 check fails the test if the GIF could not be
        // made.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=size=160x120:rate=5:duration=1", gif.getPath()).inheritIO().start().waitFor());
        return Robolectric.buildActivity(GIFPreview.class, new Intent().putExtra("selvideo", gif.getPath())).setup().get();
    }

    @Test
    public void previewShowsSharesAndDeletesTheGif() throws Exception {
        GIFPreview preview = open();
        // Drawing once into a 10x10 bitmap runs the preview view's draw code on the decoded file.
        preview.findViewById(R.id.videoView).draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup banner = preview.findViewById(R.id.native_banner_ad_container);
        assertTrue(banner.getChildAt(0) instanceof AdView);

        preview.findViewById(R.id.btnshare).performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        // The chooser wraps the real SEND intent in its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse("content://com.garrafen.boomerangvideoconverter_infinityvideolooper.provider/Video_Trim/gif_101010.gif"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));

        preview.findViewById(R.id.btndelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the work queued by the confirm button run before the file, the toast and
        // finishing are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(gif.exists());
        assertEquals("Video Delete Successfully...", ShadowToast.getTextOfLatestToast());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void cancelKeepsTheGifAndTheScreen() throws Exception {
        GIFPreview preview = open();
        preview.findViewById(R.id.btndelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // After a negative answer, the file must still exist and the screen must stay open.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gif.exists());
        assertFalse(preview.isFinishing());
    }
}
