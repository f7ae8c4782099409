/*
 * Strips the audio from a video by running ffmpeg with the video stream copied unchanged, writing
 * a new MP4 under Video_Trim on external storage while a non-cancelable progress dialog is shown.
 * On success the input file is deleted and the delegate receives the new path. On failure a toast
 * is shown and the input is kept. doInBackground returns true in every case, so the caller learns
 * of success only through processFinish.
 */
package com.garrafen.boomerangvideoconverter_infinityvideolooper.vid_loop;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;

import java.io.File;

public class AsyncRemoveAudio extends AsyncTask<Void, Void, Boolean> {


    String inputFile, outputPath;

    private FFmpeg ffmpeg;
    ProgressDialog pd;

    /**
     * Must be non-null when the command succeeds, since onSuccess calls it without a check.
     */
    AsynResponse asynResponse = null;
    Context cn;
    String newOp;

    public AsyncRemoveAudio(Context context, String inputFile, AsynResponse delegate) {
        this.cn = context;
        this.inputFile = inputFile;

        this.asynResponse = delegate;
        Log.e("ASYNC", "Start");
    }

    /**
     * Ends the given process if there is one; null is ignored.
     */
    public static void destroyProcess(Process process) {
        if (process != null) {
            process.destroy();
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Stays up until a handler callback or the catch below dismisses it, since the back key
        // cannot cancel it.
        pd = new ProgressDialog(cn);
        pd.setTitle("Wait");
        pd.setMessage("Making Your Video...");
        pd.setCancelable(false);
        pd.show();

    }

    @Override
    public Boolean doInBackground(Void... paras) {


        // Named by date and time to the second like the other tasks; a clash with an existing
        // file is resolved by deleting the old one.
        newOp = Environment.getExternalStorageDirectory() + "/Video_Trim/"
                + "Rm_" + MyUtils.gettimestring(System.currentTimeMillis(), "yyyyMMddHHmmss") + ".mp4";

        File file = new File(newOp);
        if (file.exists()) {
            boolean x = file.delete();
            Log.e("File Delete", "" + x);
        }


        // -vcodec copy passes the video stream through without re-encoding and -an drops all audio
        // streams, so the picture quality matches the input.
        String[] command = {"-i", inputFile, "-vcodec", "copy", "-an", newOp};


        try {

            ffmpeg = FFmpeg.getInstance(cn);
            // If execute throws, the catch below logs it and closes the dialog, and no file is
            // deleted.
            ffmpeg.execute(command, new FFmpegExecuteResponseHandler() {

                @Override
                public void onSuccess(String s) {
                    Log.e("onSuccess", s);
                    // The original is removed only after ffmpeg reports success, so a failed run
                    // leaves it in place.
                    File fdelete = new File(inputFile);
                    if (fdelete.exists()) {
                        fdelete.delete();
                    }

                    // The delegate gets the new file's path before the dialog is dismissed.
                    asynResponse.processFinish(newOp);
                    pd.dismiss();
                }

                @Override
                public void onProgress(String s) {
                    Log.e("onProgress", "Progress " + s);
                }

                @Override
                public void onFailure(String s) {
                    Log.e("onFailure", s);
                    pd.dismiss();
                    MyUtils.Toast(cn, "Something Wrong");
                }

                @Override
                public void onStart() {

                    Log.e("onStart", "Start strt");
                }

                // onFinish fires after both success and failure, so only onSuccess deletes the
                // input and reports the output path.
                @Override
                public void onFinish() {
                    Log.e("onFinish", "ok");
                    pd.dismiss();

                }
            });
        } catch (Exception er) {
            Log.e("Async ERR", er.toString());
            er.printStackTrace();
            pd.dismiss();
        } finally {
            destroyProcess(null);

        }
        return true;
    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        Log.e("Async", "End");
    }

    public interface AsynResponse {
        void processFinish(String output);
    }

    /**
     * Returns the app's private files directory for the given context.
     */
    public File getFilesDirectory(Context context) {
        return context.getFilesDir();
    }
}
