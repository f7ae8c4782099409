/*
 * Cuts a video down to its opening part with ffmpeg, stream-copying into a new MP4 under
 * Video_Trim on external storage while a non-cancelable progress dialog is shown. The length is
 * the time string given to the constructor. On success the input is deleted and the delegate
 * receives the new path. On failure only a toast is shown. doInBackground returns true in every
 * case.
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

public class AsyncTrim extends AsyncTask<Void, Void, Boolean> {


    /**
     * sendtime is passed straight to ffmpeg's -t, so it must be a duration ffmpeg accepts, such as
     * seconds or HH:MM:SS; it is not checked here.
     */
    String inputFile, outputPath, sendtime;

    private FFmpeg ffmpeg;
    ProgressDialog pd;

    AsynResponse asynResponse = null;
    Context cn;
    String newOp;

    /**
     * The delegate must be non-null, as onSuccess calls it without a check.
     */
    public AsyncTrim(Context context, String inputFile, String time, AsynResponse delegate) {
        this.cn = context;
        this.inputFile = inputFile;
        this.sendtime = time;


        this.asynResponse = delegate;
        Log.e("ASYNC", "Start");
    }

    public static void destroyProcess(Process process) {
        if (process != null) {
            process.destroy();
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        pd = new ProgressDialog(cn);
        pd.setTitle("Wait");
        pd.setMessage("Making Your Video...");
        pd.setCancelable(false);
        // The dialog cannot be cancelled with the back key; only a callback or the catch below
        // closes it.
        pd.show();

    }

    @Override
    public Boolean doInBackground(Void... paras) {


        // Unlike the other tasks, the stamp includes milliseconds (SSS), so names clash only for
        // runs started in the same millisecond, and a clash deletes the older file.
        newOp = Environment.getExternalStorageDirectory() + "/Video_Trim/"
                + "vd_" + MyUtils.gettimestring(System.currentTimeMillis(), "yyyyMMddHHmmssSSS") + ".mp4";

        File file = new File(newOp);
        if (file.exists()) {
            boolean x = file.delete();
            Log.e("File Delete", "" + x);
        }


        // Starts at zero and keeps sendtime of the input; with "00:00:05" the output holds the
        // first five seconds, and -codec copy avoids re-encoding any stream.
        String[] command = {"-i", inputFile, "-ss", "00:00:00", "-codec", "copy", "-t", sendtime, newOp};


        try {

            ffmpeg = FFmpeg.getInstance(cn);
            ffmpeg.execute(command, new FFmpegExecuteResponseHandler() {

                @Override
                public void onSuccess(String s) {
                    Log.e("onSuccess", s);
                    // The original is deleted only after success, leaving the caller with the
                    // trimmed file alone.
                    File fdelete = new File(inputFile);
                    if (fdelete.exists()) {
                        fdelete.delete();
                    }

                    // The delegate receives newOp before the dialog is dismissed.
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

                // Runs after both success and failure; only onSuccess deletes the input and
                // reports newOp.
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
