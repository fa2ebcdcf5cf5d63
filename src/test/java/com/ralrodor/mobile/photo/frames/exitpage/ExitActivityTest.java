/*
 * Checks the exit flow: back on the home screen opens the exit screen for a result instead of
 * closing, and the home screen finishes only when that screen returns after Confirm. The exit
 * screen is built by hand from the recorded intent. Its result is then handed back to the home
 * screen's result handler with receiveResult, since Robolectric does not link the two activities
 * on its own.
 */
package com.ralrodor.mobile.photo.frames.exitpage;

import android.app.Activity;

import com.ralrodor.mobile.photo.frames.R;
import com.ralrodor.mobile.photo.frames.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {
    /**
     * A fresh home screen for each test; a confirmed exit finishes it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Presses back on the home screen and returns the exit screen it opened. */
    private ShadowActivity.IntentForResult pressBack() {
        main.onBackPressed();
        // Back must start ExitActivity for a result and leave the home screen running.
        ShadowActivity.IntentForResult exit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ExitActivity.class.getName(), exit.intent.getComponent().getClassName());
        assertFalse(main.isFinishing());
        return exit;
    }

    private void answer(ShadowActivity.IntentForResult exit, Activity exitActivity) {
        assertTrue(exitActivity.isFinishing());
        // Passes the exit screen's result code back with no data, as if the exit screen had just
        // closed; it requires the exit screen to have finished already.
        shadowOf(main).receiveResult(exit.intent, shadowOf(exitActivity).getResultCode(), null);
    }

    @Test
    public void confirmClosesTheApp() {
        ShadowActivity.IntentForResult exit = pressBack();
        ExitActivity exitActivity = Robolectric.buildActivity(ExitActivity.class, exit.intent).setup().get();
        exitActivity.findViewById(R.id.exit_confirm).performClick();
        answer(exit, exitActivity);
        // Only the Confirm result makes the home screen finish.
        assertTrue(main.isFinishing());
    }

    @Test
    public void stayAndBackKeepTheAppOpen() {
        ShadowActivity.IntentForResult exit = pressBack();
        ExitActivity exitActivity = Robolectric.buildActivity(ExitActivity.class, exit.intent).setup().get();
        exitActivity.findViewById(R.id.exit_stay).performClick();
        answer(exit, exitActivity);
        assertFalse(main.isFinishing());

        // A second round shows that back can open the exit screen again after a Stay.
        exit = pressBack();
        exitActivity = Robolectric.buildActivity(ExitActivity.class, exit.intent).setup().get();
        // Leaving with the system back key must count as staying, like the Stay button.
        exitActivity.onBackPressed();
        answer(exit, exitActivity);
        assertFalse(main.isFinishing());
    }
}
