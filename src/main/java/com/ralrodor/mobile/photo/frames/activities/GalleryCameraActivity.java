/*
 * Lets the user pick a photo from the gallery or take one with the camera, crops it to a 2:3
 * shape, and passes the cropped file to MySelectedFrameActivity with the frame position this
 * screen received. A tap on either card first plays a bounce animation, and the picker or camera
 * opens only when that animation ends. Each result comes back through onActivityResult, told apart
 * by three request codes. Gallery images are downsampled and saved; camera shots are downsampled,
 * turned upright from their EXIF tag and saved. Both then go to CropImage, and the camera, gallery
 * and crop steps all share tempPhotoFile as the one working image. A native ad is shown on the
 * same screen, reusing a preloaded one when there is one.
 */
package com.ralrodor.mobile.photo.frames.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.ralrodor.mobile.photo.frames.R;
import com.ralrodor.mobile.photo.frames.ads.NativeAdManager;
import com.ralrodor.mobile.photo.frames.crop.CropImage;
import com.ralrodor.mobile.photo.frames.utils.NetworkUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GalleryCameraActivity extends Activity {
    /**
     * Frame index read from the "clickItemId" extra; it is only forwarded, as "position", to the
     * editor after a crop succeeds.
     */
    private int clickItemId;
    private CardView galleryCardView;
    private CardView cameraCardView;
    private Animation cameraAnimation;
    private Animation galleryAnimation;
    /**
     * The codes 1234, 4321 and 400 must stay distinct, since onActivityResult tells gallery,
     * camera and crop results apart only by them.
     */
    private int pickRequestCode=1234;
    private int cameraRequestCode=4321;
    /**
     * Full-size camera output: the camera app writes here through EXTRA_OUTPUT, and
     * saveRotatedBitmap reads it back.
     */
    private File tempImageFile;
    /**
     * Downsampled working image given to CropImage and then to the editor; several methods rebuild
     * it with the same cache path, so every step writes and reads the same file.
     */
    private File tempPhotoFile;
    private final int cropRequestCode=400;
    private UnifiedNativeAd nativeAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.cameragallerydialoglayout);
        // The launching intent must carry extras; with none, getExtras returns null and this line
        // throws.
        clickItemId=getIntent().getExtras().getInt("clickItemId");
        // Each card has its own Animation instance, so each listener fires only for its own card's
        // bounce.
        cameraAnimation =AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_animation);
        galleryAnimation =AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_animation);
        tempImageFile = new File(Environment.getExternalStorageDirectory(),"Mobile Photo Frames/temp.png");
        // The folder is created up front so the camera app has a directory to write its shot into.
        tempImageFile.getParentFile().mkdirs();
        // The crop result reads this file, also when this screen was made again while it was open.
        tempPhotoFile = new File(getApplicationContext().getExternalCacheDir(), "temp_photo.jpg");

        FrameLayout frameLayout = findViewById(R.id.popup_adplaceholder);
        RelativeLayout relativeLayoutAd = findViewById(R.id.ad_lay);
           TextView loadingTextView = findViewById(R.id.loading);
        NativeAdManager adManager = NativeAdManager.getInstance();

        // Reuses the last element of the shared preloaded list instead of requesting a new ad.
        if (NativeAdManager.nativeAds != null && NativeAdManager.nativeAds.size() > 0) {
            nativeAd = NativeAdManager.nativeAds.get(NativeAdManager.nativeAds.size() - 1);
        }
        if (nativeAd != null) {
            if(relativeLayoutAd.getVisibility()==View.GONE)
                relativeLayoutAd.setVisibility(View.VISIBLE);
            adManager.showNativeAd(getApplicationContext(), frameLayout, loadingTextView, nativeAd);
                 } else {
            // With no ready ad, one is loaded only when a network is available; otherwise the ad
            // area is hidden so no empty placeholder shows.
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                if(relativeLayoutAd.getVisibility()==View.GONE)
                    relativeLayoutAd.setVisibility(View.VISIBLE);
                nativeAd = adManager.loadNativeAd(getApplicationContext(), frameLayout, loadingTextView);
            } else
                relativeLayoutAd.setVisibility(View.GONE);
        }
        galleryCardView = findViewById(R.id.gallery_card_view);
        cameraCardView = findViewById(R.id.camera_card_view);
        cameraCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click only starts the bounce; the camera opens from onAnimationEnd below,
                // after the animation has finished.
                cameraCardView.startAnimation(cameraAnimation);
            }
        });
        galleryCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                galleryCardView.startAnimation(galleryAnimation);
            }
        });
        cameraAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The end of the bounce is the real trigger for the action, so a tap that is
                // interrupted before the animation ends opens nothing.
                openCamera();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        galleryAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                openGallery();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
    /**
     * Decodes the gallery image in two passes, first bounds only and then pixels with a sample
     * size that keeps the longer side near 1000 px, and hands the bitmap to saveBitmapAndCrop. If
     * the file can't be decoded, the bounds are -1, the sample size becomes 1, decodeFile returns
     * null and no crop starts.
     */
    private void cropFromPath(String photoPath){

        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photoPath, options);
            int photoW = options.outWidth;
            int photoH = options.outHeight;
            options.inJustDecodeBounds = false;
            int maxSize=1000;
            // downsample so that the longer side stays within maxSize
            if((Math.max(photoW,photoH))>maxSize){
                // Example: 2500×1800 gives 2500/1000 = 2, but 2500/2 = 1250 still exceeds 1000, so
                // the size is raised to 3 (about 833 px); 4000×3000 gives exactly 4 and 1000 px.
                options.inSampleSize = Math.max(photoW,photoH) / maxSize;
                if (Math.max(photoW,photoH) / options.inSampleSize > maxSize) {
                    options.inSampleSize++;
                }
            }
            else
                options.inSampleSize = 1;
            //decode the bitmap from the file

            Bitmap bitmap = BitmapFactory.decodeFile(photoPath,options);
            if(bitmap!=null){
                saveBitmapAndCrop(bitmap);

            }

        } catch (ActivityNotFoundException e) {

            Toast.makeText(GalleryCameraActivity.this, "your device doesn't support the crop action!", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Compresses the bitmap in memory, copies the bytes into tempPhotoFile and then opens the crop
     * screen, so cropping starts only after the file is fully written and closed. Any failure is
     * printed and no crop starts.
     */
    private void saveBitmapAndCrop(Bitmap bitmap) {
        try {
            tempPhotoFile=new File(getApplicationContext().getExternalCacheDir(),"temp_photo.jpg");

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            //write the bytes in file

            ByteArrayInputStream inputStream = new ByteArrayInputStream(bitmapdata);
            FileOutputStream fos = new FileOutputStream(tempPhotoFile);

            copyStream(inputStream, fos);
            fos.close();
            inputStream.close();
            startCropActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies input to output in 1024-byte chunks until read returns -1; neither stream is closed
     * here, so the caller must close both.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Asks CropImage for a scaled 2:3 crop of the file at tempPhotoFile; its answer comes back
     * with cropRequestCode.
     */
    private void startCropActivity() {
        Intent intent=new Intent(GalleryCameraActivity.this, CropImage.class);
        intent.putExtra("image-path",tempPhotoFile.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 2);
        intent.putExtra("aspectY", 3);
        startActivityForResult(intent,cropRequestCode);
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Above API level 22 the file is shared as a content URI from the FileProvider whose
        // authority is the provider string resource; older levels pass a plain file URI.
        Uri photoURI = Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 ? FileProvider.getUriForFile(this,
                getString(R.string.provider),
                tempImageFile):Uri.fromFile(tempImageFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

        // Grants the receiving camera app read access to the content URI it is given.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, cameraRequestCode);
    }
    private void openGallery() {
        Intent intent = new Intent(
                Intent.ACTION_PICK,  MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, pickRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results fall through, leaving this screen open and unchanged.
        if (resultCode == Activity.RESULT_OK) {
            try {
                if (requestCode == pickRequestCode&&data != null) {
                    Uri filePath = data.getData();
                    // Resolves the picked content URI to a file path through the DATA column,
                    // because cropFromPath decodes from a path.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(filePath, filePathColumn, null, null, null);
                    String photoPath;
                    if(cursor != null) {
                        try {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            photoPath = cursor.getString(columnIndex);
                        } finally {
                            cursor.close();
                        }
                    }
                    else
                    {
                        // Without a cursor no path can be found, so the screen closes instead of
                        // going on to crop.
                        finish();
                        return;
                    }
                    cropFromPath(photoPath);
                }else if(requestCode == cameraRequestCode){
                    // Camera flow: the raw shot is downsampled and turned upright into
                    // tempPhotoFile, then the same crop request as startCropActivity is sent.
                    saveRotatedBitmap(tempImageFile.getAbsolutePath());
                    Intent intent=new Intent(GalleryCameraActivity.this, CropImage.class);
                    intent.putExtra("image-path",tempPhotoFile.getPath());
                    intent.putExtra("scale", true);
                    intent.putExtra("aspectX", 2);
                    intent.putExtra("aspectY", 3);
                    startActivityForResult(intent,cropRequestCode);
                }
                else if(requestCode == cropRequestCode){
                    // After cropping, the editor gets the tempPhotoFile path and the frame index,
                    // while this screen stays in the back stack.
                    Intent editorIntent= new Intent(GalleryCameraActivity.this,MySelectedFrameActivity.class);
                    editorIntent.putExtra("final_crop_image",tempPhotoFile.getAbsolutePath());
                    editorIntent.putExtra("position",clickItemId);
                    startActivity(editorIntent);
                }
            } catch (Exception e) {
                // A failure in any of the three branches is only printed, and the screen stays as
                // it is.
                e.printStackTrace();
            }
        }
    }
    /**
     *  The function to save the camera image and rotate that image to
     *  required angle in case of image is rotated.
     *
     * @param newPhotoPath is the path of photo to modify.
     */
    private void saveRotatedBitmap(String newPhotoPath) {

        BitmapFactory.Options photoBmpOpts = new BitmapFactory.Options();
        photoBmpOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(newPhotoPath, photoBmpOpts);
        int photoW = photoBmpOpts.outWidth;
        int photoH = photoBmpOpts.outHeight;
        photoBmpOpts.inJustDecodeBounds = false;
        int maxSize=1000;
        // downsample so that the longer side stays within maxSize
        if((Math.max(photoW,photoH))>maxSize){
            // Same sizing as cropFromPath; for example 4032×3024 gives 4, but 4032/4 = 1008
            // exceeds 1000, so 5 is used (about 806 px).
            photoBmpOpts.inSampleSize = Math.max(photoW,photoH) / maxSize;
            if (Math.max(photoW,photoH) / photoBmpOpts.inSampleSize > maxSize) {
                photoBmpOpts.inSampleSize++;
            }
        }

        else
            photoBmpOpts.inSampleSize = 1;
        //decode the bitmap from the file

        Bitmap bitmap = BitmapFactory.decodeFile(newPhotoPath,photoBmpOpts);
        Bitmap rotatedBitmap=null;
        try {
            ExifInterface exif = new ExifInterface(newPhotoPath);
            // A missing orientation tag reads as normal; any orientation other than the three
            // rotations, such as a mirrored one, also leaves rotate at 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            int rotate = 0;

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }

            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            // Rotating by 90 or 270 swaps width and height in the new bitmap; the true flag
            // smooths the pixels while transforming.
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The upright result goes into the same working file that the gallery flow uses, so the
        // crop step below reads one path for both sources.
        tempPhotoFile=new File(getApplicationContext().getExternalCacheDir(),"temp_photo.jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(tempPhotoFile);
            if(rotatedBitmap!=null)
                rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally whether or not the write succeeded.
            try {
                if(fos!=null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
