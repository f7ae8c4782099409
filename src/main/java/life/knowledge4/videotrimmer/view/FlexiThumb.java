/*
 * A SeekBar whose two-argument constructor sets its thumb to the current_pointer image, resized in
 * proportion to the screen's pixel size; the one-argument constructor keeps the default thumb.
 */
package life.knowledge4.videotrimmer.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.garrafen.boomerangvideoconverter_infinityvideolooper.R;

public class FlexiThumb extends SeekBar {
    public FlexiThumb(Context context) { super(context); }

    public FlexiThumb(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = getResources();
        // Thumb size scaled from an 85x100 design on a 1080x1920 reference screen
        int newWidth = getResources().getDisplayMetrics().widthPixels*85/1080;
        // Multiplying before dividing keeps integer precision: a 720x1280 screen gives 56x66.
        int newHeight = getResources().getDisplayMetrics().heightPixels*100/1920;
        // The cast requires current_pointer to be a bitmap drawable.
        Drawable dr = new BitmapDrawable(res,Bitmap.createScaledBitmap(((BitmapDrawable)res.getDrawable(R.drawable.current_pointer)).getBitmap(), newWidth, newHeight, true));
        dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
        setThumb(dr);
    }
}
