/*
 * An ArrayAdapter over file paths that shows each file as a square image in a grid cell. getView
 * reuses the recycled cell when there is one, sizes its image to half the screen width less 20
 * pixels, and has Glide load the file at that position's path into it.
 */
package com.garrafen.boomerangvideoconverter_infinityvideolooper.vid_loop;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.garrafen.boomerangvideoconverter_infinityvideolooper.R;

import java.io.File;
import java.util.ArrayList;

public class Adapter_Module_List extends ArrayAdapter<String> {
    Context cn;
    ArrayList<String> allist = new ArrayList<>();
    int id;
    Dialog dialog;

    public Adapter_Module_List(Context context, int textViewResourceId, ArrayList<String> objects) {
        super(context, textViewResourceId, objects);
        cn = context;
        allist = objects;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_ad, null);
        }
        ImageView img = convertView.findViewById(R.id.image);
        // The image is square at half the display width minus 20 pixels, so two cells fit across
        // with room to spare: on a 1080-pixel-wide screen, 1080 / 2 - 20 = 520 pixels a side.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cn.getResources().getDisplayMetrics().widthPixels / 2 - 20, cn.getResources().getDisplayMetrics().widthPixels / 2 - 20);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        img.setLayoutParams(params);
        Glide.with(cn).load(Uri.fromFile(new File(allist.get(position)))).into(img);


        return convertView;
    }

}
