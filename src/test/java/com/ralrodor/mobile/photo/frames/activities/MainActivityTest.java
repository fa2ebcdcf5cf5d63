/*
 * Checks the home screen after launch: both main cards are shown, and the popup ad can be opened
 * and closed. Opening the popup hides total_layout and shows layoutContainer. Closing it, either
 * with the control inside the placeholder or with Back, hides it again; the close control also
 * empties the placeholder. The Back case also checks that closing the popup starts no other
 * screen.
 */
package com.ralrodor.mobile.photo.frames.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ralrodor.mobile.photo.frames.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One second of main-looper time lets startup work that was posted or delayed finish
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    @Test
    public void startsOnTheHomeScreenWithItsCards() {
        MainActivity activity = launch();

        assertTrue(activity.findViewById(R.id.start_rel_layout).isShown());
        assertTrue(activity.findViewById(R.id.creation_rel_layout).isShown());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void popupAdOpensOnceLoadedAndClosesByItsControlOrBack() {
        MainActivity activity = launch();
        View button = activity.findViewById(R.id.popupButton);
        View popup = activity.findViewById(R.id.layoutContainer);
        FrameLayout placeholder = activity.findViewById(R.id.popup_adplaceholder);
        // The button must already be shown and enabled once launch has idled.
        assertEquals(View.VISIBLE, button.getVisibility());
        assertTrue(button.isEnabled());

        button.performClick();
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.total_layout).getVisibility());
        placeholder.findViewById(R.id.popup_close).performClick();
        // Idling runs any removal the close control posted before the placeholder is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, popup.getVisibility());
        assertEquals(0, placeholder.getChildCount());
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        assertEquals(View.VISIBLE, popup.getVisibility());
        // Clears earlier starts, such as the launch's permission request, so the check at the end
        // sees only what Back started.
        shadowOf(activity).clearNextStartedActivities();
        // onKeyDown returns false when Back only closes the popup.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, popup.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.total_layout).getVisibility());
        // Back that closed the popup does not also open the exit screen.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
