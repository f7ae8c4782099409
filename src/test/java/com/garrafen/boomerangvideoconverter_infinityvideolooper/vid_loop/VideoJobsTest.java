/*
 * End-to-end tests of MainActivity's pick and AfterTrim's loop, silent loop, extend and GIF jobs.
 * Real ffmpeg and ffprobe on the host make the clips and measure the outputs. open() drives the
 * main screen's picker to obtain the in_ copy and registers that copy's duration with
 * ShadowMediaMetadataRetriever. It then builds AfterTrim from the intent the main screen started.
 * The jobs report on the main looper, so await() and nextStarted() drain it repeatedly until a
 * result appears. await and forgetFileProviderRoots are also used by the splash and GIF tests.
 */
package com.garrafen.boomerangvideoconverter_infinityvideolooper.vid_loop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.VideoView;

import com.garrafen.boomerangvideoconverter_infinityvideolooper.R;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    /**
     * The folder MainActivity copies into and the jobs write to; the GIF tests count the files in
     * it.
     */
    final File trim = new File(Environment.getExternalStorageDirectory(), "Video_Trim");

    /** A test clip of the given length made by ffmpeg, with a tone unless silent. */
    static File clip(int seconds, boolean audio) throws Exception {
        // The clip lives outside Video_Trim, so only the picker's copy lands there.
        File out = File.createTempFile("clip", ".mp4");
        // -y lets ffmpeg overwrite the empty file that createTempFile has already made.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y", "-f", "lavfi",
                "-i", "testsrc=size=160x120:rate=10:duration=" + seconds));
        if (audio) {
            // A sine tone as a second input, encoded as AAC, gives the clip an audio stream.
            cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=duration=" + seconds, "-c:a", "aac"));
        }
        // yuv420p gives a pixel format that players widely accept; -g 10 at 10 frames a second
        // puts a keyframe every second.
        cmd.addAll(Arrays.asList("-c:v", "libx264", "-pix_fmt", "yuv420p", "-g", "10", out.getPath()));
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        return out;
    }

    /**
     * csv=p=0 prints only the values, comma-separated and without section names, so callers can
     * split the line; args go before the path.
     */
    static String probe(String path, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffprobe", "-v", "error", "-of", "csv=p=0"));
        cmd.addAll(Arrays.asList(args));
        cmd.add(path);
        Process process = new ProcessBuilder(cmd).start();
        // stdout is read to the end before waitFor, so a full pipe cannot block ffprobe.
        String out = new String(process.getInputStream().readAllBytes()).trim();
        process.waitFor();
        return out;
    }

    static double seconds(String path) throws Exception {
        // Container duration in seconds, for example 2.000000 for a two-second clip.
        return Double.parseDouble(probe(path, "-show_entries", "format=duration"));
    }

    /** Runs the main looper until get() answers, as the app's tasks report there. */
    public static <T> T await(Supplier<T> get) throws InterruptedException {
        // 1200 rounds of 50 ms give about a minute, plus idle time, before it fails; a null from
        // get means not yet.
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = get.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** FileProvider keeps the storage root of the first test that used it; each test has its own. */
    static void forgetFileProviderRoots() throws Exception {
        // sCache is private and static, so reflection reaches it; clearing it makes the next
        // lookup rebuild the roots.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Picks the clip on the main screen and opens the AfterTrim screen that it starts. */
    static AfterTrim open(File clip) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnpick).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("video/*", pick.getType());
        // The clip's file URI is fed back as the pick result, which runs the copy in
        // onActivityResult.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AfterTrim.class.getName(), next.getComponent().getClassName());
        String copy = next.getStringExtra("selpath");
        // The shadow retriever answers only for registered paths, so the copy's length is stored
        // in ms; a 2.0 s clip becomes "2000".
        ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_DURATION,
                "" + Math.round(seconds(copy) * 1000));
        return Robolectric.buildActivity(AfterTrim.class, next).setup().get();
    }

    static Intent nextStarted(Activity activity) throws InterruptedException {
        // Jobs start their next screen later, from the looper, so this waits until one shows up.
        return await(() -> shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void mainScreenPicksACopyAndOpensTheListedFiles() throws Exception {
        File clip = clip(1, true);
        AfterTrim afterTrim = open(clip);
        File copy = new File(afterTrim.selpath);
        assertEquals(trim, copy.getParentFile());
        assertTrue(copy.getName().startsWith("in_"));
        // The copy must sit in Video_Trim, carry the in_ prefix and match the picked clip byte for
        // byte.
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(copy.toPath()));

        new File(trim, "gif_101010.gif").createNewFile();
        new File(trim, "list.txt").createNewFile();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.gridview);
        // Two items are expected, the gif and the in_ copy; list.txt is filtered out.
        assertEquals(2, grid.getAdapter().getCount());
        // By sorted name gif_ comes before in_, so item 0 opens GIFPreview and item 1 opens
        // VideoPreview1.
        String[] opens = {GIFPreview.class.getName(), VideoPreview1.class.getName()};
        for (int i = 0; i < 2; i++) {
            // performItemClick calls the grid's listener with position i, as a tap would.
            grid.performItemClick(null, i, i);
            Intent in = shadowOf(main).getNextStartedActivity();
            assertEquals(opens[i], in.getComponent().getClassName());
            assertEquals(grid.getAdapter().getItem(i), in.getStringExtra("selvideo"));
        }
    }

    @Test
    public void loopJoinsNCopiesAndPreviewsTheResult() throws Exception {
        AfterTrim afterTrim = open(clip(2, true));
        String input = afterTrim.selpath;
        // The ad banner fills only after queued work on the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup banner = afterTrim.findViewById(R.id.native_banner_ad_container);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        afterTrim.findViewById(R.id.btnloop).performClick();
        assertEquals(View.VISIBLE, afterTrim.laydialog.getVisibility());
        afterTrim.edtvalue.setText("3");
        afterTrim.findViewById(R.id.btndok).performClick();

        Intent preview = nextStarted(afterTrim);
        assertEquals(VideoPreview1.class.getName(), preview.getComponent().getClassName());
        // Three loops of a 2 s clip give about 6 s, within 0.3 s. Then the screen finishes and the
        // input copy is gone.
        assertEquals(6.0, seconds(preview.getStringExtra("selvideo")), 0.3);
        assertEquals("Loop Video Created", ShadowToast.getTextOfLatestToast());
        assertTrue(afterTrim.isFinishing());
        assertFalse(new File(input).exists());
    }

    @Test
    public void audioToggleMakesTheLoopSilent() throws Exception {
        AfterTrim afterTrim = open(clip(2, true));
        // The toggle is expected to report "ON" as it turns the sound off for the next job.
        afterTrim.findViewById(R.id.btnaudio).performClick();
        assertEquals("ON", ShadowToast.getTextOfLatestToast());
        afterTrim.findViewById(R.id.btnloop).performClick();
        afterTrim.edtvalue.setText("2");
        afterTrim.findViewById(R.id.btndok).performClick();

        String output = nextStarted(afterTrim).getStringExtra("selvideo");
        // A single "video" line means the output has no audio stream; two loops of 2 s give about
        // 4 s.
        assertEquals("video", probe(output, "-show_entries", "stream=codec_type"));
        assertEquals(4.0, seconds(output), 0.3);
    }

    @Test
    public void extendMergesThenCutsToTheLength() throws Exception {
        AfterTrim afterTrim = open(clip(2, true));
        // fl = 1 picks extend mode directly; a 5 s request from a 2 s clip should merge copies and
        // cut the result to about 5 s, within 0.6 s.
        afterTrim.fl = 1;
        afterTrim.edtvalue.setText("5");
        afterTrim.findViewById(R.id.btndok).performClick();

        Intent preview = nextStarted(afterTrim);
        assertEquals(VideoPreview1.class.getName(), preview.getComponent().getClassName());
        assertEquals(5.0, seconds(preview.getStringExtra("selvideo")), 0.6);
    }

    @Test
    public void gifIsMadeShownAndTheMainScreenReopened() throws Exception {
        // A silent clip is used. Two starts are expected in order: first a VIEW of the GIF, then
        // MainActivity again.
        AfterTrim afterTrim = open(clip(2, false));
        String input = afterTrim.selpath;
        forgetFileProviderRoots();
        afterTrim.findViewById(R.id.btnmp4togif).performClick();

        Intent view = nextStarted(afterTrim);
        assertEquals(MainActivity.class.getName(), nextStarted(afterTrim).getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/gif", view.getType());
        assertEquals("content", view.getData().getScheme());
        // Opening the stream proves the content URI can be read through the resolver.
        afterTrim.getContentResolver().openInputStream(view.getData()).close();
        String gif = new File(trim, view.getData().getLastPathSegment()).getPath();
        assertTrue(new File(gif).getName().startsWith("gif_"));
        // Width 320 from a 160-pixel-wide source, and more than one frame; -count_frames is needed
        // for nb_read_frames to be filled in.
        String[] stream = probe(gif, "-count_frames", "-show_entries", "stream=width,nb_read_frames").split(",");
        assertEquals("320", stream[0]);
        assertTrue(Integer.parseInt(stream[1]) > 1);
        assertFalse(new File(input).exists());
        // The input copy is deleted, so the GIF is the only file left in the folder.
        assertEquals(1, trim.list().length);
    }

    @Test
    public void videoPreviewPlaysTheChosenVideo() {
        // No file is needed: the shadow only records the URI it was given and whether playback
        // started.
        Intent in = new Intent().putExtra("selvideo", "/sdcard/Video_Trim/vd_101010.mp4");
        VideoPreview1 preview = Robolectric.buildActivity(VideoPreview1.class, in).setup().get();
        ShadowVideoView video = shadowOf((VideoView) preview.findViewById(R.id.videoView));
        assertEquals("/sdcard/Video_Trim/vd_101010.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void okRejectsAnEmptyFieldALoopOfOneAndALengthNotAboveTheClip() throws Exception {
        AfterTrim afterTrim = open(clip(2, true));
        afterTrim.findViewById(R.id.btnloop).performClick();
        // An empty field is refused with a toast.
        afterTrim.findViewById(R.id.btndok).performClick();
        assertEquals("Please Enter Number in Loop....", ShadowToast.getTextOfLatestToast());

        // A loop count of 1 is refused and the field is cleared.
        afterTrim.edtvalue.setText("1");
        afterTrim.findViewById(R.id.btndok).performClick();
        assertEquals("Enter > 1", ShadowToast.getTextOfLatestToast());
        assertEquals("", afterTrim.edtvalue.getText().toString());

        // In extend mode a 2 s target for a 2 s clip is not longer than the clip, so it is
        // refused; nothing starts and the copy is kept.
        afterTrim.fl = 1;
        afterTrim.edtvalue.setText("2");
        afterTrim.findViewById(R.id.btndok).performClick();
        assertEquals("Enter Video Length Greater Then Actual size...", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(afterTrim).getNextStartedActivity());
        assertTrue(new File(afterTrim.selpath).exists());
    }

    @Test
    public void cancelClosesTheDialogAndOkThenDoesNothing() throws Exception {
        AfterTrim afterTrim = open(clip(1, true));
        afterTrim.findViewById(R.id.btnloop).performClick();
        afterTrim.edtvalue.setText("3");
        // Cancel hides the dialog (INVISIBLE), hides the overlay (GONE) and clears the field.
        afterTrim.findViewById(R.id.btncancel).performClick();
        assertEquals(View.INVISIBLE, afterTrim.laydialog.getVisibility());
        assertEquals(View.GONE, afterTrim.laytrans.getVisibility());
        assertEquals("", afterTrim.edtvalue.getText().toString());

        // OK after cancel is expected to start nothing and keep the copy.
        afterTrim.edtvalue.setText("3");
        afterTrim.findViewById(R.id.btndok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(afterTrim).getNextStartedActivity());
        assertTrue(new File(afterTrim.selpath).exists());
    }

    @Test
    public void gifRefusesAClipOverTenSeconds() throws Exception {
        // An 11 s clip is over the ten-second limit; the refusal leaves only the copy in the
        // folder.
        AfterTrim afterTrim = open(clip(11, false));
        afterTrim.findViewById(R.id.btnmp4togif).performClick();
        assertEquals("Video Length must less then 10 seconds...", ShadowToast.getTextOfLatestToast());
        assertEquals(1, trim.list().length);
    }

    @Test
    public void failedLoopSilentLoopAndGifKeepTheVideoAndOpenNothing() throws Exception {
        trim.mkdirs();
        // A text file with an in_ name placed in Video_Trim; 2000 ms is registered so the length
        // checks pass and ffmpeg runs and fails.
        File broken = new File(trim, "in_1.mp4");
        Files.writeString(broken.toPath(), "not a video");
        ShadowMediaMetadataRetriever.addMetadata(broken.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        AfterTrim afterTrim = Robolectric.buildActivity(AfterTrim.class, new Intent().putExtra("selpath", broken.getPath())).setup().get();
        afterTrim.findViewById(R.id.btnloop).performClick();
        afterTrim.edtvalue.setText("2");
        afterTrim.findViewById(R.id.btndok).performClick();
        await(() -> "Something Wrong".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        afterTrim.findViewById(R.id.btnaudio).performClick();
        afterTrim.findViewById(R.id.btndok).performClick();
        await(() -> "Something Wrong".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        afterTrim.findViewById(R.id.btnmp4togif).performClick();
        // The GIF job raises no toast here, so a log line under the tag "Fin" is the sign that it
        // ended.
        await(() -> ShadowLog.getLogsForTag("Fin").isEmpty() ? null : true);

        assertNull(shadowOf(afterTrim).getNextStartedActivity());
        // None of the three failed jobs may open a screen or delete the input.
        assertTrue(broken.exists());
    }

    @Test
    public void tasksStartedWhileFFmpegIsBusyCloseTheirDialog() throws Exception {
        AfterTrim afterTrim = open(clip(1, true));
        boolean[] done = {false};
        // -re makes ffmpeg read the 2 s source at real speed, so the library stays busy for about
        // two seconds while the three tasks start.
        FFmpeg.getInstance(afterTrim).execute(new String[]{"-re", "-f", "lavfi", "-i", "testsrc=duration=2", "-f", "null", "-"},
                new FFmpegExecuteResponseHandler() {
                    public void onSuccess(String message) {
                    }

                    public void onProgress(String message) {
                    }

                    public void onFailure(String message) {
                    }

                    public void onStart() {
                    }

                    public void onFinish() {
                        done[0] = true;
                    }
                });
        // Each task started while ffmpeg is busy is expected to close its progress dialog, without
        // deleting the input.
        afterTrim.findViewById(R.id.btnmp4togif).performClick();
        Dialog gif = ShadowDialog.getLatestDialog();
        await(() -> gif.isShowing() ? null : true);
        afterTrim.findViewById(R.id.btnloop).performClick();
        afterTrim.edtvalue.setText("2");
        afterTrim.findViewById(R.id.btndok).performClick();
        Dialog loop = ShadowDialog.getLatestDialog();
        await(() -> loop.isShowing() ? null : true);
        afterTrim.findViewById(R.id.btnaudio).performClick();
        afterTrim.findViewById(R.id.btndok).performClick();
        Dialog silent = ShadowDialog.getLatestDialog();
        await(() -> silent.isShowing() ? null : true);
        assertTrue(new File(afterTrim.selpath).exists());
        // Waits for the blocking job to finish, so it cannot carry over into another test.
        await(() -> done[0] ? true : null);
    }
}
