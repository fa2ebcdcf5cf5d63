/*
 * Opens ShareActivity on a small saved image and checks three things: its ad area is visible, an
 * ad view has been put into the placeholder, and the loading text is gone.
 */
package com.ralrodor.mobile.photo.frames.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.ralrodor.mobile.photo.frames.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AdAreaTest {

    @Test
    public void shareScreenShowsItsAdArea() throws Exception {
        // A 20x30 PNG in the app cache, passed as share_path, gives the screen an image to open.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "M_P_F_1image.png");
        FileOutputStream out = new FileOutputStream(image);
        Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("share_path", image.getAbsolutePath());

        // setup drives the activity through create, start and resume.
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // Runs the work posted to the main looper during setup before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_lay).getVisibility());
        FrameLayout placeholder = activity.findViewById(R.id.popup_adplaceholder);
        // R.id.ad is searched only inside the placeholder, so an ad view elsewhere in the layout
        // does not pass.
        assertTrue(placeholder.findViewById(R.id.ad) != null);
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
    }
}
