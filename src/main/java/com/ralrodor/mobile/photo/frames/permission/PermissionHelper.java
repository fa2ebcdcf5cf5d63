/*
 * Handles runtime permissions with state kept entirely in static fields. initialize must run
 * first: it records whether the system is API 23 or newer, collects the camera, contacts and
 * storage permissions that are missing and still worth asking for, and requests them together
 * under code 34. checkStoragePermission either runs an action straight away or asks for storage
 * alone through showPermissionDialog under code 33. The activity must forward its results to
 * onRequestPermissionsResult, which sorts them by those two codes, shows toasts or a settings
 * dialog on refusal, starts ExitPageLoader when storage is granted, and reports back through a
 * PermissionCallback.
 */
package com.ralrodor.mobile.photo.frames.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrodor.mobile.photo.frames.exitpage.ExitPageLoader;

import java.util.ArrayList;

public class PermissionHelper {

    public static enum PermissionType { WRITE, CAMERA, CONTACTS }
    public static interface PermissionAction { void execute(); }

    /**
     * Empty default methods let a caller override only what it needs: onPermissionsUpdated for the
     * batch request, onGranted for a granted storage request.
     */
    public static class PermissionCallback {
        public void onGranted() {}
        public void onPermissionsUpdated(ArrayList<PermissionType> arrayList) { }
        public void onDenied() {}
    }

    /**
     * True from API 23 on, set by initialize; while false, checkStoragePermission runs its action
     * without any check.
     */
    private static boolean needsRuntimePermissions = false;
    private static String appName = "Mobile Photo Frames";

    /**
     * Which permission a code-33 request was for, read when its result arrives; 0 means storage
     * and is the only value set here, though 2 is also handled.
     */
    private static int requestType;
    /**
     * Permissions asked for in the latest batch, in request order; result i of a code-34 reply is
     * matched to entry i here, so both must keep the same order.
     */
    private static ArrayList<PermissionType> pendingPermissions;

    private static String storageMessage = "To Use Your Photos in this App, allow " +appName+" to Access Storage";
    private static String cameraMessage = "To Capture Photos using your device Camera, allow " +appName+" to Capture photos";

    public static void initialize(Activity activity, String app) {
        appName = app;
        updateMessages();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // first_time stays true until the first runtime-permission pass finishes; on that pass
        // every missing permission is requested even without a rationale flag.
        boolean first_time = prefs.getBoolean("first_time", true);
        needsRuntimePermissions = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;
        pendingPermissions = new ArrayList<PermissionType>();

        // Before API 23 permissions come with install, so the exit page loads at once; this return
        // also skips saving first_time, so the flag is only cleared on newer systems.
        if (!needsRuntimePermissions) {
            ExitPageLoader.load(activity);
            return;
        } else {
            // After the first run, a missing permission is asked for again only when the rationale
            // flag is set, that is, the user refused before without choosing never to be asked
            // again.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                if (first_time || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA))
                    pendingPermissions.add(PermissionType.CAMERA);

            // CONTACTS counts as missing when either read or write contacts is not granted, while
            // requestPermissions asks only for READ_CONTACTS.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED)
                if (first_time || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS))
                    pendingPermissions.add(PermissionType.CONTACTS);

            // Storage already granted means the exit page can load now; otherwise it waits for the
            // grant in onRequestPermissionsResult.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (first_time || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    pendingPermissions.add(PermissionType.WRITE);
            } else
                ExitPageLoader.load(activity);

            if (pendingPermissions.size() > 0) {
                requestPermissions(activity, pendingPermissions);
            }
        }


        // Written only after the checks above, so every check on the first run saw first_time as
        // true.
        if (first_time)
            prefs.edit().putBoolean("first_time", false).apply();

    }

    /**
     * Rebuilds both prompt strings so they carry the app name passed to initialize; the field
     * initializers used the built-in name.
     */
    private static void updateMessages() {
        storageMessage = "To Store/Get Photos from your device, allow " +appName+" to Access photos";
        cameraMessage = "To Capture Photos using your device Camera, allow "+appName+" to Capture photos";
    }

    /**
     * Runs action immediately when storage is granted or the system is older than API 23.
     * Otherwise it starts the storage request and returns without running or keeping action, so
     * the caller has to call again after onGranted.
     */
    public static void checkStoragePermission(Activity activity, PermissionAction action) {
        if (needsRuntimePermissions) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestType = 0;
                showPermissionDialog(activity, 0, storageMessage);
                return;
            }
        }
        action.execute();
    }
    /**
     * Turns each PermissionType into its manifest string at the same index and requests them all
     * at once under code 34; an empty list sends nothing.
     */
    private static void requestPermissions(Activity activity, ArrayList<PermissionType> arrayList) {
        if (arrayList.size() > 0) {
            String[] strings = new String[arrayList.size()];
            for (int i = 0; i < strings.length; i++) {
                if (arrayList.get(i) == PermissionType.WRITE)
                    strings[i] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                else if (arrayList.get(i) == PermissionType.CAMERA)
                    strings[i] = Manifest.permission.CAMERA;
                else if (arrayList.get(i) == PermissionType.CONTACTS)
                    strings[i] = Manifest.permission.READ_CONTACTS;

            }
            ActivityCompat.requestPermissions(activity, strings, 34);
        }
    }
    /**
     * whichPermission selects the permission and refusal text: 0 storage, 2 camera, 3 contacts;
     * any other value keeps storage with an empty text. When the rationale flag is set, a
     * hand-built dialog shows message first; otherwise the request goes out directly, under code
     * 33 either way.
     */
    private static void showPermissionDialog(Context context, final int whichPermission, String message) {
        final Activity activity = (Activity) context;
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String detail = "";
        if (whichPermission == 0) {
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            detail = "Sorry.. images can not be stored, please allow storage permission in app settings";
        } else if (whichPermission ==2) {
            permission = Manifest.permission.CAMERA;
            detail = "Sorry.. Camera can not be Accessed, please allow Camera permission in app settings";
        } else if (whichPermission == 3) {
            permission = Manifest.permission.READ_CONTACTS;
            detail = "Sorry.. Contacts cannot be retrieved, please allow Contacts permission in app settings";
        }
        final String deniedText = detail;
        final String requestedPermission = permission;

        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            LinearLayout wrapper = new LinearLayout(activity);
            wrapper.setOrientation(LinearLayout.VERTICAL);
            wrapper.setBackgroundColor(Color.WHITE);

            LinearLayout layoutDialog = new LinearLayout(activity);
            layoutDialog.setOrientation(LinearLayout.VERTICAL);
            layoutDialog.setBackgroundColor(Color.WHITE);
            layoutDialog.setPadding(20, 20, 20, 20);
            LinearLayout.LayoutParams layoutDialogParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutDialogParams.setMargins(0, 20, 0, 10);
            TextView txtMessage = new TextView(activity);
            txtMessage.setLayoutParams(layoutDialogParams);
            txtMessage.setTextColor(Color.BLACK);
            txtMessage.setGravity(Gravity.CENTER);
            layoutDialog.addView(txtMessage);
            LinearLayout layoutOption = new LinearLayout(activity);
            layoutOption.setOrientation(LinearLayout.HORIZONTAL);
            layoutOption.setBackgroundColor(Color.WHITE);
            // A weight sum of 2 with weight 1 per button splits the row into two equal halves.
            layoutOption.setWeightSum(2);
            LinearLayout.LayoutParams layoutOptionParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutOptionParams.setMargins(0, 30, 0, 30);
            layoutOption.setLayoutParams(layoutOptionParams);



            TextView btnClose = new TextView(activity);
            btnClose.setText("Not Now");
            btnClose.setTextSize(20);
            btnClose.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            btnClose.setTextColor(Color.parseColor("#009688"));
            btnClose.setGravity(Gravity.CENTER);
            btnClose.setTypeface(Typeface.DEFAULT_BOLD);
            layoutOption.addView(btnClose);
            TextView btnOk = new TextView(activity);
            btnOk.setText("Continue");
            btnOk.setTextSize(20);
            btnOk.setTypeface(Typeface.DEFAULT_BOLD);
            btnOk.setGravity(Gravity.CENTER);
            btnOk.setTextColor(Color.parseColor("#009688"));
            LinearLayout.LayoutParams lpCancel = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            btnOk.setLayoutParams(lpCancel);
            layoutOption.addView(btnOk);
            layoutDialog.addView(layoutOption);
            dialog.setContentView(layoutDialog);
            txtMessage.setText(message);

            // Not Now only dismisses and shows the refusal text; no request is made, so no result
            // arrives.
            btnClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                    Toast.makeText(activity, deniedText, Toast.LENGTH_SHORT).show();
                }
            });
            // Continue dismisses the dialog, and the finally still posts the request even if
            // dismiss throws; the request goes out 100 ms later, after the dialog is gone.
            btnOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                    } finally {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ActivityCompat.requestPermissions(activity, new String[]{requestedPermission}, 33);
                            }
                        }, 100);
                    }
                }

            });
            dialog.show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 33);
        }
    }

    /**
     * Returns true when requestCode is 34 or 33 and the result was handled here, and false for any
     * other code so the caller can handle it.
     */
    public static boolean onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionCallback callback) {
        if (requestCode == 34) {
            // Each denied permission whose rationale flag is still set gets a long toast, while a
            // denial with the flag cleared stays silent. Granted ones are collected and passed to
            // onPermissionsUpdated, which gets an empty list when none were granted.
            ArrayList<PermissionType> granted = new ArrayList<PermissionType>();
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                // pendingPermissions is created by initialize, so this path needs initialize to
                // have run earlier.
                PermissionType type = pendingPermissions.get(i);
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        String detail = "";
                        switch (type) {
                            case WRITE:
                                detail = "Sorry.. images can not be stored, please allow storage permission in app settings";
                                break;
                            case CAMERA:
                                detail = "Sorry.. Camera can not be Accessed, please allow Camera permission in app settings";
                                break;
                            case CONTACTS:
                                detail = "Sorry.. Contacts cannot be retrieved, please allow Contacts permission in app settings";
                                break;
                        }
                        Toast.makeText(activity, detail, Toast.LENGTH_LONG).show();
                    }
                } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(type);
                    if (type == PermissionType.WRITE) {
                        if (!ExitPageLoader.loaded)
                            ExitPageLoader.load(activity);
                    }
                }
            }
            callback.onPermissionsUpdated(granted);
            return true;
        }
        final String permission;
        if (requestCode == 33) {
            // A request cancelled before an answer comes back with empty arrays: nothing to do.
            if (grantResults.length == 0)
                return true;
            permission = permissions[0];
            // A denial with the rationale flag set gets a toast; with it cleared the system will
            // not prompt again, so the user is pointed to app settings instead.
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    String detail = null;
                    switch (requestType) {
                        case 0:
                            detail = "Sorry.. images can not be stored, please allow storage permission in app settings";
                            break;
                        case 2:
                            detail = "Sorry.. Camera can not be Accessed, please allow Camera permission in app settings";
                            break;
                    }
                    if (detail != null)
                        Toast.makeText(activity, detail, Toast.LENGTH_LONG).show();
                } else {
                    switch (requestType) {
                        case 0:
                            showSettingsDialog(activity, "You need to allow Access to Storage for Store images");
                            break;
                        case 2:
                            showSettingsDialog(activity, "You need to allow Access to Camera to capture images in this App ");
                            break;
                    }
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Granted storage reports onGranted and starts the exit page, and the loaded flag
                // keeps it from loading twice.
                if (requestType == 0) {
                    callback.onGranted();
                    if (!ExitPageLoader.loaded)
                        ExitPageLoader.load(activity);
                }
                else if (requestType == 2)
                    callback.onDenied();
            }
            return true;
        }
        return false;
    }
    /**
     * Shows an alert titled with appName; OK opens the app's system settings page and Cancel only
     * closes the alert.
     */
    private static void showSettingsDialog(final Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setTitle(appName)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings(activity);
                    }
                })
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }
    /**
     * Opens this app's details page in system settings in a new task, kept out of history and
     * recents, then a toast tells the user to open Permissions.
     */
    private static void openAppSettings(Activity activity) {
        if (activity == null)
            return;
        Intent appSettingsIntent = new Intent();
        appSettingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        appSettingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
        appSettingsIntent.setData(Uri.parse("package:" + activity.getPackageName()));
        appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(appSettingsIntent);
        Toast.makeText(activity, "Click on Permissions", Toast.LENGTH_LONG).show();
    }




}
