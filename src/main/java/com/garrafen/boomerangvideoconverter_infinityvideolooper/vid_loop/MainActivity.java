/*
 * Main screen of the looper. Its pick button asks the system for any video, copies the chosen one
 * into the Video_Trim folder and passes that copy's path to AfterTrim in the "selpath" extra. The
 * grid is fed by allist through Adapter_Module_List. onResume rebuilds allist from the folder's
 * .mp4 and .gif files, so results saved by other screens show up on return. A tap opens GIFPreview
 * or VideoPreview1 with the tapped path in "selvideo".
 */
package com.garrafen.boomerangvideoconverter_infinityvideolooper.vid_loop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garrafen.boomerangvideoconverter_infinityvideolooper.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Main screen: picks a video to work on, and lists the videos and GIFs made in Video_Trim.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Request code for the video picker; onActivityResult drops any result carrying another code.
     */
    static final int PICK_VIDEO = 1;

    /**
     * Ends in a slash so a file name can be appended to it directly when the copy path is built.
     */
    String folder = Environment.getExternalStorageDirectory() + "/Video_Trim/";
    /**
     * The adapter holds this very list, so it is cleared and refilled in place, never replaced,
     * and grid positions index straight into it.
     */
    ArrayList<String> allist = new ArrayList<>();
    Adapter_Module_List adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        GridView gridView = findViewById(R.id.gridview);
        adapter = new Adapter_Module_List(this, R.layout.grid_ad, allist);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = allist.get(position);
                // A name ending in .gif goes to GIFPreview and any other listed file (.mp4) goes
                // to VideoPreview1; for example gif_101010.gif opens GIFPreview and in_1.mp4 opens
                // VideoPreview1.
                Intent in = new Intent(MainActivity.this, path.endsWith(".gif") ? GIFPreview.class : VideoPreview1.class);
                in.putExtra("selvideo", path);
                startActivity(in);
            }
        });

        findViewById(R.id.btnpick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("video/*");
                startActivityForResult(pick, PICK_VIDEO);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        allist.clear();
        // listFiles returns null while the folder does not exist or cannot be listed, which leaves
        // the grid empty.
        File[] files = new File(folder).listFiles();
        if (files != null) {
            // Files sort by path name, so gif_ files come before in_ copies, which come before vd_
            // results.
            Arrays.sort(files);
            for (File file : files) {
                // Only videos and GIFs are listed; other files, such as a .txt, are skipped.
                if (file.getName().endsWith(".mp4") || file.getName().endsWith(".gif")) {
                    allist.add(file.getAbsolutePath());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one that returns no data, ends here before any file is written.
        if (requestCode != PICK_VIDEO || resultCode != RESULT_OK || data == null) {
            return;
        }
        // The tasks delete their input, so they get a copy; "in_" is a prefix none of their
        // outputs (vd_, Rm_, gif_, png_) uses.
        new File(folder).mkdirs();
        String copy = folder + "in_" + System.currentTimeMillis() + ".mp4";
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, and that ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // If opening or copying fails, AfterTrim is not started.
            MyUtils.Toast(this, "Something Wrong");
            return;
        }
        Intent in = new Intent(this, AfterTrim.class);
        in.putExtra("selpath", copy);
        startActivity(in);
    }
}
