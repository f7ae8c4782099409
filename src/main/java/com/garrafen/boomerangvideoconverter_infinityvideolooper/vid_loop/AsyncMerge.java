package com.garrafen.boomerangvideoconverter_infinityvideolooper.vid_loop;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;

import java.io.File;

/**
 * Joins loop copies of one video with ffmpeg's concat demuxer, copying streams without
 * re-encoding, and reports the output path.
 */
public class AsyncMerge extends AsyncTask<Void, Void, String> {
    private FFmpeg ffmpeg;
    Context cn;
    int loop;
    String inputFile, newOp;
    ProgressDialog pd;
    AsynResponse asynResponse = null;

    public AsyncMerge(Context con, String input, int loop, AsynResponse asyn) {
        cn = con;
        inputFile = input;
        this.loop = loop;
        asynResponse = asyn;
        Log.e("ASYNC", "Start");
    }

    public interface AsynResponse {
        void processFinish(String output);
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
        pd.setMessage("Making ...");
        pd.setCancelable(false);
        pd.show();
    }


    @Override
    public String doInBackground(Void... voids) {

        // The name uses the date and time to the second, so only two runs within the same second
        // share one name; any old file of that name is deleted first.
        newOp = Environment.getExternalStorageDirectory() + "/Video_Trim/vd_" + MyUtils.gettimestring(System.currentTimeMillis(), "yyyyMMddHHmmss") + ".mp4";

        File outFile = new File(newOp);
        if (outFile.exists()) {
            boolean dd = outFile.delete();
            Log.e("File Delete", "" + dd);
        }

        Log.e("I File Name", new File(inputFile).getName());

        // Concat list entries; single quotes in the path are escaped for the concat demuxer
        String quotedInput = inputFile.replace("'", "'\\''");
        String data = "";
        for (int i = 0; i < loop; i++) {
            // One line per copy; with loop = 3 the list names the same file three times, one after
            // another.
            data += "file '" + quotedInput + "'" + "\n";
        }
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Video_Trim/";

        String[] command = null;
        if (MyUtils.generatetxt(cn, path, "list.txt", data)) {
            String inpath = path + "list.txt";
            File newfile = new File(inpath);
            if (newfile.exists()) {

                Log.e("Path txt", inpath);
                // -safe 0 lets the list hold absolute paths; -c copy needs every entry to share
                // codecs, and here they are all the same file.
                command = new String[]{"-f", "concat", "-safe", "0", "-i", inpath, "-c", "copy", newOp};

            }
        } else {
            // If the list file cannot be written, the dialog is closed, an empty path is returned
            // and no callback fires.
            pd.dismiss();
            return "";
        }

        Process process = null;
        try {
            ffmpeg = FFmpeg.getInstance(cn);
            // execute returns before ffmpeg finishes; the output path is only sent through
            // processFinish in onSuccess.
            ffmpeg.execute(command, new FFmpegExecuteResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    Log.e("onSuccess", s);
                    // The input file is deleted only after a successful merge; this is the file
                    // the caller passed in.
                    final File file = new File(inputFile);
                    if (file.exists()) {
                        file.delete();
                    }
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

                @Override
                public void onFinish() {
                    Log.e("onFinish", "ok");
                    pd.dismiss();
                }
            });


        } catch (Exception e) {
            Log.e("Async ERR", e.toString());
            e.printStackTrace();
            pd.dismiss();
        } finally {
            destroyProcess(process);
        }


        return newOp;
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        Log.e("Async", "End");
    }


    public String getFFmpeg(Context context) {
        return getFilesDirectory(context).getAbsolutePath() + File.separator + "ffmpeg";
    }

    public boolean isProcessCompleted(Process process) {
        if (process == null) return true;

        try {
            process.exitValue();
            return true;
        } catch (IllegalThreadStateException e) {
            return false;
        }
    }

    public File getFilesDirectory(Context context) {
        return context.getFilesDir();
    }
}
