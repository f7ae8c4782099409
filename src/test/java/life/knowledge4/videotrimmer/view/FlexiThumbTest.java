/*
 * Builds a FlexiThumb under Robolectric with an empty attribute set on a fixed xxhdpi screen, and
 * checks the pixel size of the bitmap it uses as its thumb.
 */
package life.knowledge4.videotrimmer.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FlexiThumbTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void inflatedThumbIsThePointerScaledToTheScreen() {
        FlexiThumb seekBar = new FlexiThumb(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        // The cast holds only if the thumb is a BitmapDrawable; any other drawable fails the test
        // with a ClassCastException.
        Bitmap thumb = ((BitmapDrawable) seekBar.getThumb()).getBitmap();
        // These pixel sizes hold only for the screen qualifier in the Config above.
        assertEquals(85, thumb.getWidth());
        assertEquals(100, thumb.getHeight());
    }
}
