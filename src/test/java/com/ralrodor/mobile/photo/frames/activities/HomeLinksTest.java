/*
 * Tests the home screen's links and the storage permission gate in front of Start and My
 * Creations. Every launch answers the first permission request as denied. answerPrompt then plays
 * the system dialog: it takes the request intent that Robolectric records for a permission
 * request, optionally grants the permissions in the shadow package state, and returns the names
 * with their results. Further tests check that links open only after the bounce, that a grant lets
 * Start and My Creations go on, and how a cancel, a plain denial and a "don't ask again" denial
 * each respond.
 */
package com.ralrodor.mobile.photo.frames.activities;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.ralrodor.mobile.photo.frames.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** Home screen: its links, and Start / My Creations behind the storage check. */
@RunWith(RobolectricTestRunner.class)
public class HomeLinksTest {

    /**
     * The application whose shadow receives the grants, so later permission checks see them.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets the launch's own permission request be recorded before it is answered.
        shadowOf(Looper.getMainLooper()).idle();
        // The first launch asks for its permissions at once; the user says no.
        answerPrompt(activity, PERMISSION_DENIED);
        return activity;
    }

    /** Answers the system permission prompt the activity opened and returns what it asked for. */
    private String[] answerPrompt(MainActivity activity, int result) {
        // Robolectric records a permission request as a started activity carrying the names asked
        // for. If no request was made, prompt is null and this line throws.
        Intent prompt = shadowOf(activity).getNextStartedActivity();
        String[] asked = prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[asked.length];
        // Every permission asked gets the same answer.
        Arrays.fill(results, result);
        if (result == PERMISSION_GRANTED)
            shadowOf(app).grantPermissions(asked);
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // RESULT_OK with names and results is how the answer reaches the activity's permission
        // callback.
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, answer);
        // One second covers any bounce or follow-up the answer schedules.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return asked;
    }

    @Test
    public void rateMoreAppsAndPromosOpenTheirLinksOnceTheBounceEnds() {
        MainActivity activity = launch();
        int[] views = {R.id.rate_lin_layout, R.id.more_lin_layout, R.id.img_view_add1, R.id.img_view_add2};
        // The links are paired with the views by index.
        int[] links = {R.string.app_url, R.string.more_apps, R.string.add1_url, R.string.add2_url};
        for (int i = 0; i < views.length; i++) {
            activity.findViewById(views[i]).performClick();
            // Nothing starts at the moment of the tap; the link waits for the bounce to end.
            assertNull(shadowOf(activity).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(activity.getString(links[i]), intent.getDataString());
        }
    }

    @Test
    public void startAndMyCreationsAskForStorageAndGoOnOnceGranted() {
        MainActivity activity = launch();

        activity.findViewById(R.id.creation_rel_layout).performClick();
        // Only write storage is asked for, and granting it lets My Creations open.
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, answerPrompt(activity, PERMISSION_GRANTED));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyCreationsActivity.class.getName(), intent.getComponent().getClassName());

        // Granted: Start goes on at once.
        activity.findViewById(R.id.start_rel_layout).performClick();
        // With storage already granted no prompt appears; idling covers the bounce before the next
        // screen starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FrameSelectionActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void aCancelSaysNothingAndADenialShowsItsToastOrTheSettingsDialogWhenTheSystemWontAskAgain() {
        MainActivity activity = launch();
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());

        // A request cancelled before an answer comes back empty: nothing is said, the screen stays.
        activity.findViewById(R.id.start_rel_layout).performClick();
        // A cancelled request comes back with no data, so the activity sees empty results.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A plain denial: the system would still ask, so a toast explains.
        activity.findViewById(R.id.start_rel_layout).performClick();
        // The rationale flag is set after the tap but before the answer, since the answer is where
        // this test expects it to be read.
        packageManager.setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        answerPrompt(activity, PERMISSION_DENIED);
        assertEquals("Sorry.. images can not be stored, please allow storage permission in app settings",
                ShadowToast.getTextOfLatestToast());

        // "Don't ask again": only the app settings can grant it.
        packageManager.setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false);
        activity.findViewById(R.id.start_rel_layout).performClick();
        answerPrompt(activity, PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You need to allow Access to Storage for Store images", shadowOf(dialog).getMessage());
        // The dialog's positive button must open this app's details page in system settings,
        // addressed by a "package:" URI.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }
}
