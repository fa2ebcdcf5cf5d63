/*
 * Shows one saved image with a native ad, and offers to share it, delete it, set it as wallpaper
 * or go home. Every button click only starts that button's bounce animation, and the real action
 * runs in the matching AnimationListener.onAnimationEnd. The image path comes from the share_path
 * extra, and most actions build their URI or File from it through getShareUri or sharePath. When
 * the isFrom extra is true, a confirmed delete removes the file and its MediaStore row, sets
 * RESULT_OK with a deleted_path extra and finishes the activity. The wallpaper action copies the
 * image to a fixed file, stores that path in the default preferences and opens the live wallpaper
 * screen for SunsetClock.
 */
package com.ralrodor.mobile.photo.frames.activities;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.ralrodor.mobile.photo.frames.R;
import com.ralrodor.mobile.photo.frames.SunsetClock;
import com.ralrodor.mobile.photo.frames.ads.NativeAdManager;
import com.ralrodor.mobile.photo.frames.utils.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class ShareActivity extends AppCompatActivity {

    /**
     * Static flag shared by every instance. onCreate resets it to false, and only a confirmed
     * delete sets it to true.
     */
    public static boolean deleted;
    private ImageButton homeButton, deleteButton;
    private ImageView facebookButton, whatsappButton, twitterButton, mailButton;
    private ImageView moreButton;
    private Animation facebookAnimation;
    private Animation whatsappAnimation, twitterAnimation, mailAnimation, moreAnimation, homeAnimation, deleteAnimation;
    /**
     * Path of the image being shown, read once from the share_path extra. The preview, sharing,
     * wallpaper and delete actions all build their File from it.
     */
    private String sharePath = null;
    /**
     * True only when the caller passed isFrom=true. It controls whether the delete control is
     * shown and whether a delete animation opens the dialog.
     */
    private boolean isFrom;

    private UnifiedNativeAd nativeAd;

    private LinearLayout deleteLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.share);
        deleted = false;
        facebookButton = findViewById(R.id.facebook);
        whatsappButton = findViewById(R.id.whatsapp);
        twitterButton = findViewById(R.id.twitter);
        mailButton = findViewById(R.id.mail);
        moreButton = findViewById(R.id.more);
        // getExtras() is dereferenced directly, so the starting intent must carry extras.
        isFrom = getIntent().getExtras().getBoolean("isFrom", false);
        sharePath = getIntent().getExtras().getString("share_path");
        FrameLayout frameLayout = findViewById(R.id.popup_adplaceholder);
        RelativeLayout adLayout = findViewById(R.id.ad_lay);
        TextView adTextView = findViewById(R.id.loading);
        NativeAdManager manager = NativeAdManager.getInstance();

        // Reuses the last ad in the shared cache, when there is one, instead of loading a new one.
        if(NativeAdManager.nativeAds != null && NativeAdManager.nativeAds.size() > 0 ) {
            nativeAd = NativeAdManager.nativeAds.get(NativeAdManager.nativeAds.size()-1);
        }
        // Picks one of three paths: show the cached ad, load a new ad if the network is available,
        // or hide the ad area when neither is possible.
        if(nativeAd != null){
            if(adLayout.getVisibility() == View.GONE){
                adLayout.setVisibility(View.VISIBLE);
            }
            manager.showNativeAd(getApplicationContext(),frameLayout,adTextView,nativeAd);
        }else if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
            if(adLayout.getVisibility() == View.GONE){
                adLayout.setVisibility(View.VISIBLE);
            }
            nativeAd = manager.loadNativeAd(getApplicationContext(),frameLayout,adTextView);
        }else{
            adLayout.setVisibility(View.GONE);
        }

        homeButton = findViewById(R.id.home);
        deleteButton = findViewById(R.id.delete);
        deleteLayout = findViewById(R.id.del_lay);
        ImageView previewView = findViewById(R.id.img_view_preview);

        // Each button gets its own Animation instance because setAnimationListener replaces the
        // listener on the object. A single shared animation would run only the last listener
        // attached, whichever button was pressed.
        facebookAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_animation);
        whatsappAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_animation);
        twitterAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_animation);
        mailAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_animation);
        moreAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_animation);
        homeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_animation);
        deleteAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_animation);

        // The delete control is visible only for images opened from the creations list. Otherwise
        // it is INVISIBLE, so it still keeps its space in the layout.
        if (isFrom) {
            deleteLayout.setVisibility(View.VISIBLE);
            deleteButton.setImageResource(R.drawable.ic_new_delete_icon);
        }
        else {
            deleteLayout.setVisibility(View.INVISIBLE);
        }

        Bitmap image = BitmapFactory.decodeFile(sharePath);
        previewView.setImageBitmap(BitmapFactory.decodeFile(sharePath));
        // A missing or unreadable file decodes to null and leaves the preview empty.
        if (image != null)
            new LinearLayout.LayoutParams(image.getWidth()/2, image.getHeight()/2);

        // These click listeners only start animations. The share, home and delete work is wired
        // further down to each animation's onAnimationEnd.
        facebookButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                facebookButton.startAnimation(facebookAnimation);
            }
        });
        whatsappButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                whatsappButton.startAnimation(whatsappAnimation);
            }
        });
        twitterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                twitterButton.startAnimation(twitterAnimation);
            }
        });
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moreButton.startAnimation(moreAnimation);
            }
        });
        mailButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mailButton.startAnimation(mailAnimation);
            }
        });
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                deleteButton.startAnimation(deleteAnimation);
            }
        });
        homeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                homeButton.startAnimation(homeAnimation);

            }
        });

        findViewById(R.id.setwall).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing if the image is gone, for example after it was deleted elsewhere.
                File file = new File(sharePath);
                if (!file.exists())
                    return;
                // The target path is fixed, so each use overwrites the same wallpaper.png. mkdirs
                // creates the hidden .wallpaper folder first.
                File wallFile = new File(Environment.getExternalStorageDirectory() + "/Mobile Photo Frames/.wallpaper/wallpaper.png");
                wallFile.getParentFile().mkdirs();
                try {
                    if (!wallFile.exists()) {
                        wallFile.createNewFile();
                    }
                    // call the method of copying the image
                    boolean success = copyFile(file, wallFile);
                    if (!success)
                        return;
                    if (sharePath != null) {
                        // Stores the path of the copy, not of the original, so deleting the
                        // creation later leaves the stored wallpaper file in place.
                        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(ShareActivity.this).edit();
                        prefsEditor.putString("bgImagePref", wallFile.getAbsolutePath());
                        prefsEditor.apply();
                        Intent intent = new Intent();
                            // Above API 16 the intent asks the system to preview SunsetClock
                            // directly. On older devices it opens the generic live wallpaper
                            // chooser and shows a custom toast.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                                intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                                String pkg = SunsetClock.class.getPackage().getName();
                                String cls = SunsetClock.class.getCanonicalName();
                                // The ComponentName is built from SunsetClock's Java package and
                                // canonical class name.
                                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(pkg, cls));
                            } else {
                                intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                                LayoutInflater inflater = getLayoutInflater();
                                View layout = inflater.inflate(R.layout.my_toast, findViewById(R.id.custom_toast_layout));

                                Toast toast = new Toast(getApplicationContext());
                                toast.setDuration(Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER_VERTICAL, 0,0);
                                toast.setView(layout);
                                toast.show();
                            }
                            // This class defines no onActivityResult, so the result of request 0
                            // is not read here.
                            startActivityForResult(intent, 0);
                    }
                } catch (IOException e) {
                    // Reached if createNewFile fails, or if copyFile throws while closing its
                    // channels.
                    e.printStackTrace();
                }
            }
        });

        facebookAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Checks that the target app is installed before building the intent, so the toast
                // is shown instead of an empty chooser.
                if (isPackageInstalled("com.facebook.katana")) {
                    try {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        // getShareUri returns null if the file no longer exists, and the intent is
                        // then sent with a null stream.
                        share.putExtra(Intent.EXTRA_STREAM, getShareUri());
                        share.setType("image/*");
                        share.setPackage("com.facebook.katana");
                        // setPackage limits the chooser to that single app.
                        startActivity(Intent.createChooser(share, "Share Image"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Facebook is not currently installed on your phone",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        whatsappAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isPackageInstalled("com.whatsapp")) {
                    try {
                        Uri uri = getShareUri();
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setPackage("com.whatsapp");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.setType("image/*");
                        // Gives the receiving app read access, which a FileProvider content URI
                        // needs on API 23 and above.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(shareIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            "WhatsApp is not currently installed on your phone",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        twitterAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (isPackageInstalled("com.twitter.android")) {
                    PackageManager pManager = getPackageManager();
                    Intent launchIntent = pManager
                            .getLaunchIntentForPackage("com.twitter.android");

                    // The app's launch activity is started first, and then a chooser limited to
                    // that app, so two activities start one after the other.
                    startActivity(launchIntent);
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_STREAM, getShareUri());
                    share.setType("image/*");
                    share.setPackage("com.twitter.android");
                    startActivity(Intent.createChooser(share, "Share Image"));

                } else {
                    Toast.makeText(getApplicationContext(),
                            "Twitter is not currently installed on your phone",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        mailAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // No install check is made here. A missing target package surfaces as the
                // ActivityNotFoundException caught below.
                Uri uri = getShareUri();
                Intent emailIntent = new Intent(
                        Intent.ACTION_SEND);
                emailIntent.setType("image/*");
                emailIntent.setPackage("com.google.android.gm");

                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                try {
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(ShareActivity.this,
                            "mail have not been installed.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        moreAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Uri uri = getShareUri();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                // The stream extra is added only when the file still exists, but the chooser opens
                // either way.
                if (uri != null) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                }
                startActivity(Intent.createChooser(shareIntent, "Share to"));
            }
        });
        homeAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity back to the
                // front and removes the activities above it in the task, rather than stacking a
                // new copy.
                Intent intent=new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        deleteAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only images opened from the creations list can be deleted.
                if(isFrom) {
                    showDeleteDialog();
                }

            }
        });


    }

    /**
     * Creates destFile if it is missing, then copies every byte of sourceFile from position 0.
     * FileOutputStream truncates an existing target first, so old content is replaced. It returns
     * false if opening or transferring throws, and true otherwise, including when destFile is null
     * and nothing is copied. An IOException thrown while closing the channels still reaches the
     * caller.
     */
    public static boolean copyFile(File sourceFile, File destFile) throws IOException {
        if(destFile != null) {
            if (!destFile.exists()) {
                destFile.createNewFile();
            }
        }

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            if(destFile != null) {
                destination = new FileOutputStream(destFile).getChannel();
            }
            if (destination != null) {
                destination.transferFrom(source, 0, source.size());
            }
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if(source != null) {
                source.close();
            }
            if(destination != null) {
                destination.close();
            }
        }
        return true;
    }


    /**
     * Shows a warning dialog with cancel and confirm buttons. Either choice turns the same dialog
     * into a result state and dismisses it after 700 ms, and only the confirm path also finishes
     * the activity.
     */
    public void showDeleteDialog() {
        new SweetAlertDialog(ShareActivity.this,SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Are you sure?")
                .setContentText("You want to delete this!")
                .setCancelText("No,cancel !")
                .setConfirmText("Yes,delete it!")
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                       @Override
                       public void onClick(final SweetAlertDialog sweetAlertDialog) {
                           sweetAlertDialog
                                   .setTitleText("Cancelled!")
                                   .setContentText("Your image is safe :)")
                                   .setConfirmText("OK")
                                   .showCancelButton(false)
                                   .setCancelClickListener(null)
                                   .setConfirmClickListener(null)
                                   .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                           // Gives the user 700 ms to read the "Cancelled!" state before the
                           // dialog closes. The activity stays open.
                           new Handler().postDelayed(new Runnable() {
                               @Override
                               public void run() {
                                    sweetAlertDialog.dismiss();
                               }
                           }, 700);
                       }
                   })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(final SweetAlertDialog sweetAlertDialog) {
                        // If the file is already gone, this returns with no result set and the
                        // dialog left open.
                        File file = new File(sharePath);
                        if(!file.exists()){
                            return;
                        }
                        deleteImage(sharePath);
                        // Reuses the launching intent as the result data and adds deleted_path.
                        // MyCreationsActivity only checks RESULT_OK and removes the entry it
                        // remembered.
                        final Intent intent = getIntent();
                        intent.putExtra("deleted_path", sharePath);
                        setResult(RESULT_OK,intent);
                        // Runs the MediaStore cleanup again after deleteImage, so gallery rows are
                        // also dropped when deleteImage skipped its own call.
                        removeFromMediaStore(getContentResolver(),file);
                        deleted = true;
                        sweetAlertDialog.setTitleText("Deleted!")
                                .setContentText("Your image has been deleted!")
                                .setConfirmText("OK")
                                .showCancelButton(false)
                                .setCancelClickListener(null)
                                .setConfirmClickListener(null)
                                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        // Waits 700 ms so the success state is visible, then finishes the
                        // activity, which delivers RESULT_OK to the caller.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sweetAlertDialog.dismiss();
                                ShareActivity.this.finish();
                            }
                        }, 700);

                    }
                })
                .show();
    }

    /**
     * Skips files that do not exist. The boolean returned by delete() is ignored, so the
     * MediaStore cleanup runs whether or not the file was removed.
     */
    private void deleteImage(String sharePath) {
        File selectedFile = new File(sharePath);
        if (selectedFile.exists()) {
            try {
                selectedFile.delete();
                ShareActivity.removeFromMediaStore(getContentResolver(), selectedFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Deletes the MediaStore rows whose DATA column equals the file's canonical path. If no row
     * matched and the absolute path is different, it tries again with the absolute path. For
     * example, a path that goes through a symlinked folder may be stored in either form.
     */
    public static void removeFromMediaStore(ContentResolver resolver, File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        // The "external" Files table covers images and every other media type on shared storage.
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = resolver.delete(uri,
                MediaStore.MediaColumns.DATA + "=?", new String[] {canonicalPath});
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                resolver.delete(uri,
                        MediaStore.MediaColumns.DATA + "=?", new String[] {absolutePath});
            }
        }
    }

    private Uri getShareUri(){
        File file = new File(sharePath);
        if(file.exists()){
            return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 ? FileProvider.getUriForFile(this, getString(R.string.provider), file) : Uri.fromFile(file);
        }
        return null;
    }

    /**
     * Returns true when PackageManager knows the package and false when it throws
     * NameNotFoundException.
     */
    private boolean isPackageInstalled(String appPackage)
    {
        PackageManager packageManager = getPackageManager();
        boolean installed;
        try {
            packageManager.getPackageInfo(appPackage, PackageManager.GET_META_DATA);
            installed =true;
        } catch (PackageManager.NameNotFoundException e) {
            installed =false;
        }

        return installed;
    }

}
