/*
 * Converts a video to a GIF in two ffmpeg passes while a non-cancelable progress dialog is shown.
 * The first pass writes a palette PNG from the input. When it finishes, its onFinish starts the
 * second pass, which renders the GIF at 10 frames per second and 320 pixels wide using that
 * palette. Only a successful second pass deletes the input video, calls the delegate with an empty
 * string and opens the GIF in a viewer. The palette file is removed when the second pass finishes
 * either way, and doInBackground returns true whatever happens, so outcomes reach the caller only
 * through these callbacks.
 */
package com.garrafen.boomerangvideoconverter_infinityvideolooper.vid_loop;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;

public class AsyncMp4Gif extends AsyncTask<Void, Void, Boolean> {

    String inputFile, outputPath;

    public FFmpeg ffmpeg;
    ProgressDialog pd;

    /**
     * Delegate told of a finished conversion; it must be non-null by then, as the second pass
     * calls it without a check.
     */
    AsynResponse asynResponse = null;
    /**
     * Context used for the dialog, the FFmpeg instance, the FileProvider lookup and starting the
     * viewer activity.
     */
    Context cn;

    String[] command;
    /**
     * Path of the GIF being produced; set in doInBackground and read later by the second pass's
     * callbacks.
     */
    String newOp;

    public AsyncMp4Gif(Context context, String inputFile, AsynResponse delegate) {
        this.cn = context;
        this.inputFile = inputFile;

        this.asynResponse = delegate;
        Log.e("ASYNC", "Start");
    }

    /**
     * Destroys the given process if there is one; null is ignored.
     */
    public static void destroyProcess(Process process) {
        if (process != null) {
            process.destroy();
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Shown on the UI thread before doInBackground; setCancelable(false) keeps the back key
        // from closing it, so it stays until a callback or the catch dismisses it.
        pd = new ProgressDialog(cn);
        pd.setTitle("Wait");
        pd.setMessage("Making Gif...");
        pd.setCancelable(false);
        pd.show();

    }

    @Override
    public Boolean doInBackground(Void... paras) {


        // The name uses the date and time to the second, so only two runs within the same second
        // get the same name; the existing file is deleted first.
        newOp = Environment.getExternalStorageDirectory() + "/Video_Trim/gif_" + MyUtils.gettimestring(System.currentTimeMillis(), "yyyyMMddHHmmss") + ".gif";
        File file = new File(newOp);
        if (file.exists()) {
            boolean x = file.delete();
            Log.e("File Delete", "" + x);
        }


        // First pass builds a palette image, second pass uses it to render the gif
        String newOppng = Environment.getExternalStorageDirectory() + "/Video_Trim/png_" + MyUtils.gettimestring(System.currentTimeMillis(), "hhmmss") + ".png";
        // fps=10 samples ten frames per second, scale=320:-1 sets the width to 320 and lets ffmpeg
        // pick a height that keeps the aspect ratio (a 1280x720 input gives 320x180), and
        // palettegen reduces the result to one palette image; -y overwrites any PNG already at
        // that path.
        command = new String[]{"-y", "-i", inputFile, "-vf", "fps=10,scale=320:-1:flags=lanczos,palettegen", newOppng};

        try {

            ffmpeg = FFmpeg.getInstance(cn);
            // Results of this pass arrive through the handler below; if execute throws, for
            // instance because a command is already running, the outer catch logs it and closes
            // the dialog.
            ffmpeg.execute(command, new FFmpegExecuteResponseHandler() {

                @Override
                public void onSuccess(String s) {
                    Log.e("onSuccess", s);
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

                @Override
                public void onFinish() {
                    // The second pass is started here, after the first has ended, because it reads
                    // the palette PNG the first pass writes.
                    Log.e("onFinish", "ok");
                    pd.dismiss();

                    // Input 0 is the video and input 1 the palette: the video is scaled exactly as
                    // in the first pass and labelled [x], then paletteuse maps [x] onto the
                    // colours from [1:v]; there is no -y, and any file at newOp was deleted in
                    // doInBackground.
                    String[] command2 = {"-i", inputFile, "-i", newOppng, "-filter_complex", "fps=10,scale=320:-1:flags=lanczos[x];[x][1:v]paletteuse", newOp};

                    try {
                        ffmpeg.execute(command2, new FFmpegExecuteResponseHandler() {

                            @Override
                            public void onSuccess(String s) {
                                Log.e("suc", s);
                                // Only a GIF that was made deletes the input video and is shown.
                                File fdelete = new File(inputFile);

                                if (fdelete.exists()) {
                                    fdelete.delete();

                                }

                                // The delegate receives an empty string here, not the GIF path.
                                asynResponse.processFinish("");


                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // The GIF is handed on through the app's FileProvider, with read
                                // permission for the viewer.
                                Uri uri = FileProvider.getUriForFile(cn, "com.garrafen.boomerangvideoconverter_infinityvideolooper.provider", new File(newOp));
                                intent.setDataAndType(uri, "image/gif");
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                System.out.println("kpb=" + newOp);
                                cn.startActivity(intent);
                            }

                            @Override
                            public void onProgress(String s) {
                                Log.e("pro", s);
                            }

                            @Override
                            public void onFailure(String s) {
                                Log.e("fai", s);
                                pd.dismiss();

                            }

                            @Override
                            public void onStart() {
                                // Reopens the dialog, which the first pass closed when it ended,
                                // with a new message for the rendering pass.
                                pd.setMessage("Just a Second...");
                                pd.show();
                            }

                            @Override
                            public void onFinish() {

                                pd.dismiss();
                                Log.e("Fin", "finish");

                                // Deletes the temporary palette, whether or not this pass succeeded.
                                File file = new File(newOppng);
                                if (file.exists()) {
                                    file.delete();

                                }

                            }
                        });
                    } catch (FFmpegCommandAlreadyRunningException e) {
                        // Only the stack trace is printed; the dialog is already closed, and the
                        // input and the palette stay on disk.
                        e.printStackTrace();
                    }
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

    /**
     * Callback the caller implements to learn that the conversion has finished successfully.
     */
    public interface AsynResponse {
        void processFinish(String output);
    }

}
