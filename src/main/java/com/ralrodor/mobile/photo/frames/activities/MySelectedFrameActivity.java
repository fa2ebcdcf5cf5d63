/*
 * Lets the user place a cropped photo inside one of several decorative frames, add styled text
 * stickers, switch frames from a horizontal list, and save the composed picture. The photo path
 * and frame index arrive as intent extras, and after the first layout pass the photo container and
 * sticker layer are positioned to fit the frame. Each toolbar button records a pending action and
 * starts one shared bounce animation, and the action runs when that animation ends. The actions
 * are picking a gallery image (then a downscaled temp copy and a crop screen), toggling the frame
 * list, opening the text editor, or saving. Saving captures the layout, trims its transparent
 * edges on a background task, writes a PNG to external storage, and opens the share screen once
 * the ad helper reports it has finished.
 */
package com.ralrodor.mobile.photo.frames.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralrodor.mobile.photo.frames.R;
import com.ralrodor.mobile.photo.frames.FrameAssets;
import com.ralrodor.mobile.photo.frames.crop.CropImage;
import com.ralrodor.mobile.photo.frames.utils.AdHelper;
import com.ralrodor.mobile.photo.frames.stickerView_New.StickerText;
import com.ralrodor.mobile.photo.frames.stickerView_New.StickerView;
import com.ralrodor.mobile.photo.frames.views.TouchImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MySelectedFrameActivity extends AppCompatActivity {

    /**
     * Frame index read from the "position" extra and used only for the first layout; picks from
     * the frame list go through showFrame, which does not update this field.
     */
    private int selectedFrameIndex;
    private Animation bounceAnimation, slideUpAnimation, slideDownAnimation;
    private ProgressDialog dialog;
    private String sharedPath;
    /**
     * Action to run when bounceAnimation ends: 1 picks an image, 2 toggles the frame list, 3 opens
     * the text editor, 4 saves. All four buttons share one animation and one listener, so
     * whichever value was written last before the animation ends is the action that runs.
     */
    private int pendingAction;
    /**
     * Public and static, so it can be reached without an instance of this activity; onCreate
     * reassigns it from the layout each time the activity is created.
     */
    public static StickerView stickerView;
    private static final int PICK_REQUEST_CODE = 50;
    private TouchImageView mainImage;
    /**
     * paramsLayout is shared by every frame-list card. paramsImageLayout is a single object whose
     * margins applyFrameLayout overwrites on every frame change before reapplying it to the photo
     * container.
     */
    private RelativeLayout.LayoutParams paramsLayout, paramsImageLayout;
    private RelativeLayout finalCaptureLayout, imgsLayout, bgsLayout;
    /**
     * These request codes differ from PICK_REQUEST_CODE, which lets onActivityResult tell apart
     * the gallery, crop and text results.
     */
    private int CROP_REQUEST_CODE = 60;
    private int TEXT_REQUEST_CODE = 2345;
    /**
     * Fixed-name file in the external cache. It receives the downscaled pick before cropping and
     * is decoded again as the new photo when the crop screen returns OK. Each new pick overwrites
     * it.
     */
    private File tempFile;
    /**
     * Screen size in pixels, set in onCreate. Every margin in applyFrameLayout and the sticker
     * margins are computed from these values.
     */
    private int screenWidth, screenHeight;
    private ImageView frameImageView;
    private ImageButton textButton, imageButton, bgsButton, doneButton;
    private LinearLayout iconsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_my_selected_frame);

        Intent intent = getIntent();
        // The launching intent must carry extras, since getExtras() is dereferenced directly. A
        // missing "position" reads as 0 and a missing path as null.
        selectedFrameIndex = intent.getExtras().getInt("position");
        String finalCropImagePath = intent.getExtras().getString("final_crop_image");

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Frame-list cards are a fifth of the screen wide, for example 1080 / 5 = 216 px, with
        // their height wrapping the content.
        paramsLayout = new RelativeLayout.LayoutParams((displayMetrics.widthPixels / 5), RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsImageLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        dialog = new ProgressDialog(this);
        // Shown by ScreenshotTask before saving and dismissed before the ad and share screen.
        dialog.setMessage("Frame Saving....");

        bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_animation);
        slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);


        finalCaptureLayout = findViewById(R.id.final_capture_rel_layout);
        imgsLayout = findViewById(R.id.imgs_rel_layout);
        bgsLayout = findViewById(R.id.bgs_recycle_rel_layout);
        stickerView = findViewById(R.id.sticker_view);
        iconsLayout = findViewById(R.id.icons_lin_layout);

        RecyclerView framesRecycle = findViewById(R.id.bgs_change_recycle);
        mainImage = findViewById(R.id.img_view_gal_image);
        frameImageView = findViewById(R.id.img_view_my_frame);

        imageButton = findViewById(R.id.img_btn_image);
        bgsButton = findViewById(R.id.img_btn_bgs);
        textButton = findViewById(R.id.img_btn_text);


        // Decoded on the UI thread at full size; if the file cannot be decoded the result is null
        // and the photo view stays empty.
        Bitmap bitmap = BitmapFactory.decodeFile(finalCropImagePath);

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;


        final RelativeLayout mainLayout = findViewById(R.id.activity_my_selected_frame);

        // View positions and sizes are zero until the first layout pass, so the frame placement
        // and the sticker margins are deferred to this callback.
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the placement runs once; later layout passes would otherwise
                // reset the sticker layer's margins.
                mainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // The photo container is positioned before the frame bitmap is set, and both use
                // the index from the intent, which must be a valid index into frameResIds.
                applyFrameLayout(selectedFrameIndex);

                frameImageView.setImageResource(FrameAssets.frameResIds[selectedFrameIndex]);

                // Reads the frame view's window position so the sticker layer can be placed over
                // the same rectangle.
                int[] location = new int[2];
                frameImageView.getLocationInWindow(location);
                int leftX = location[0];

                int topY = location[1];

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // The right and bottom margins are what remains of the screen beyond the frame.
                // For example, with width 1080, left 40 and frame width 1000, the right margin is
                // 1080 - 40 - 1000 = 40.
                layoutParams.setMargins(leftX, topY, (screenWidth - leftX - frameImageView.getWidth()), (screenHeight - frameImageView.getHeight() - topY));
                stickerView.setLayoutParams(layoutParams);

            }
        });

        doneButton = findViewById(R.id.img_btn_done);

        // The photo is set here; its placement is deferred, since applyFrameLayout runs in the
        // layout callback.
        mainImage.setImageBitmap(bitmap);

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only records the choice; the gallery opens from onAnimationEnd, after the bounce
                // has played.
                pendingAction = 1;
                imageButton.startAnimation(bounceAnimation);
            }
        });

        bgsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAction = 2;
                bgsButton.startAnimation(bounceAnimation);
            }
        });

        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAction = 3;
                textButton.startAnimation(bounceAnimation);
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAction = 4;
                doneButton.startAnimation(bounceAnimation);
            }
        });


        framesRecycle.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter receives the same resource array that applyFrameLayout and showFrame index,
        // so a list position maps directly to a frame index.
        FrameAdapter adapter = new FrameAdapter(this, FrameAssets.frameResIds);
        framesRecycle.setAdapter(adapter);


        // Acts for all four toolbar buttons, because each one starts this same animation object.
        bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                switch (pendingAction) {
                    case 1:
                        // Opens the system picker on external images; the chosen URI comes back in
                        // onActivityResult under PICK_REQUEST_CODE.
                        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(pickIntent, PICK_REQUEST_CODE);
                        break;
                    case 2:
                        // Toggles between the toolbar and the frame list by using the toolbar's
                        // visibility as the state. One panel slides down and hides while the other
                        // slides up and shows.
                        if (iconsLayout.getVisibility() == View.INVISIBLE) {
                            bgsLayout.startAnimation(slideDownAnimation);
                            bgsLayout.setVisibility(View.INVISIBLE);
                            iconsLayout.startAnimation(slideUpAnimation);
                            iconsLayout.setVisibility(View.VISIBLE);
                        } else {
                            bgsLayout.startAnimation(slideUpAnimation);
                            bgsLayout.setVisibility(View.VISIBLE);
                            iconsLayout.startAnimation(slideDownAnimation);
                            iconsLayout.setVisibility(View.INVISIBLE);
                        }

                        break;
                    case 3:
                        Intent intent = new Intent(MySelectedFrameActivity.this, MyTextActivity.class);
                        // The text editor's result is read back through MyTextActivity's static
                        // preview view rather than through the returned intent.
                        startActivityForResult(intent, TEXT_REQUEST_CODE);
                        break;
                    case 4:
                        // Constructing the task captures the layout on the UI thread, because its
                        // bitmap field is initialised at construction before execute starts
                        // background work.
                        new ScreenshotTask().execute();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Tapping the capture area hides the sticker borders, the same way captureView does before
        // a capture.
        finalCaptureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stickerView != null) {
                    stickerView.showBorder(false);
                    stickerView.refresh();
                }
            }
        });

    }

    /**
     * Called when a frame-list item is tapped. It swaps the frame image and repositions the photo
     * container for that index. The invalidate asks the photo view to redraw after its container
     * moves.
     */
    public void showFrame(int index) {
        frameImageView.setImageResource(FrameAssets.frameResIds[index]);
        applyFrameLayout(index);
        mainImage.invalidate();
    }

    /**
     * Fits the photo container inside the transparent window of the frame at this index. Margins
     * are fixed fractions of the screen size, truncated to int. For index 0 on a 1080x1920 screen,
     * left = 1080 / 3.22 ≈ 335 and top = 1920 / 3.1 ≈ 619. Each case first resets the rotation to
     * 0 and then applies its own tilt if it has one, so an angle from the previous frame never
     * carries over.
     */
    private void applyFrameLayout(int index) {
        switch (index) {
            case 0:
                paramsImageLayout.setMargins((int) (screenWidth / 3.22), (int) (screenHeight / 3.1), (int) (screenWidth / 3.73), (int) (screenHeight / 4.37));
                mainImage.setRotation(0f);
                break;
            case 1:
                paramsImageLayout.setMargins((int) (screenWidth / 4.2), (int) (screenHeight / 3.9), (int) (screenWidth / 5), (int) (screenHeight / 5));
                mainImage.setRotation(0f);
                // setRotation replaces the earlier value, so the photo ends up tilted 10 degrees
                // for this frame.
                mainImage.setRotation(10f);
                break;
            case 2:
                paramsImageLayout.setMargins((int) (screenWidth / 2.7), (int) (screenHeight / 3.4), (int) (screenWidth / 4.4), (int) (screenHeight / 3.6));
                mainImage.setRotation(0f);
                break;
            case 3:
                paramsImageLayout.setMargins((int) (screenWidth / 3), (int) (screenHeight / 3.4), (int) (screenWidth / 5), (int) (screenHeight / 6.3));
                mainImage.setRotation(0f);
                break;
            case 4:
                paramsImageLayout.setMargins((int) (screenWidth / 3.8), (int) (screenHeight / 2.8), (int) (screenWidth / 2.7), (int) (screenHeight / 3.7));
                mainImage.setRotation(0f);
                break;
            case 5:
                paramsImageLayout.setMargins((int) (screenWidth / 3), (int) (screenHeight / 3.7), (int) (screenWidth / 4.1), (int) (screenHeight / 3.9));
                mainImage.setRotation(0f);
                break;
            case 6:
                paramsImageLayout.setMargins((int) (screenWidth / 3.86), (int) (screenHeight / 2.98), (int) (screenWidth / 5.99), (int) (screenHeight / 5.55));
                mainImage.setRotation(0f);
                // Negative angles tilt the other way; this frame leaves the photo at -15 degrees.
                mainImage.setRotation(-15f);
                break;
            case 7:
                paramsImageLayout.setMargins((int) (screenWidth / 2.45), (int) (screenHeight / 2.95), (int) (screenWidth / 8.1), (int) (screenHeight / 5.49));
                mainImage.setRotation(0f);
                mainImage.setRotation(-6f);
                break;
            case 8:
                paramsImageLayout.setMargins((int) (screenWidth / 7), (int) (screenHeight / 4.3), (int) (screenWidth / 3.2), (int) (screenHeight / 4));
                mainImage.setRotation(0f);
                mainImage.setRotation(15f);
                break;
            case 9:
                paramsImageLayout.setMargins((int) (screenWidth / 3.59), (int) (screenHeight / 4.1), (int) (screenWidth / 5.2), (int) (screenHeight / 4.1));
                mainImage.setRotation(0f);
                mainImage.setRotation(-9f);
                break;
            case 10:
                paramsImageLayout.setMargins((int) (screenWidth / 4.49), (int) (screenHeight / 3.66), (int) (screenWidth / 3.9), (int) (screenHeight / 4.59));
                mainImage.setRotation(0f);
                mainImage.setRotation(12f);
                break;
            case 11:
                paramsImageLayout.setMargins((int) (screenWidth / 3.08), (int) (screenHeight / 3.21), (int) (screenWidth / 2.86), (int) (screenHeight / 3.16));
                mainImage.setRotation(0f);
                break;
            case 12:
                paramsImageLayout.setMargins((int) (screenWidth / 4.45), (int) (screenHeight / 3.58), (int) (screenWidth / 3.63), (int) (screenHeight / 4.4));
                mainImage.setRotation(0f);
                break;
            case 13:
                paramsImageLayout.setMargins((int) (screenWidth / 3.35), (int) (screenHeight / 3.47), (int) (screenWidth / 2.98), (int) (screenHeight / 3.23));
                mainImage.setRotation(0f);
                break;
            case 14:
                paramsImageLayout.setMargins((int) (screenWidth / 7.09), (int) (screenHeight / 4.47), (int) (screenWidth / 9.2), (int) (screenHeight / 5));
                mainImage.setRotation(0f);
                break;
            case 15:
                paramsImageLayout.setMargins((int) (screenWidth / 3.61), (int) (screenHeight / 2.85), (int) (screenWidth / 2.69), (int) (screenHeight / 3.99));
                mainImage.setRotation(0f);
                mainImage.setRotation(-5f);
                break;
            case 16:
                paramsImageLayout.setMargins((int) (screenWidth / 4.04), (int) (screenHeight / 2.88), (int) (screenWidth / 2.45), (int) (screenHeight / 3.87));
                mainImage.setRotation(0f);
                break;
            case 17:
                paramsImageLayout.setMargins((int) (screenWidth / 13.9), (int) (screenHeight / 4.97), (int) (screenWidth / 7.27), (int) (screenHeight / 4.79));
                mainImage.setRotation(0f);
                mainImage.setRotation(22f);
                break;
            case 18:
                paramsImageLayout.setMargins((int) (screenWidth / 2.43), (int) (screenHeight / 3.27), (int) (screenWidth / 5.04), (int) (screenHeight / 5.56));
                mainImage.setRotation(0f);
                break;
            case 19:
                paramsImageLayout.setMargins((int) (screenWidth / 3.65), (int) (screenHeight / 2.65), (int) (screenWidth / 6.33), (int) (screenHeight / 4.67));
                mainImage.setRotation(0f);
                mainImage.setRotation(25f);
                break;
            case 20:
                paramsImageLayout.setMargins((int) (screenWidth / 4.4), (int) (screenHeight / 3.36), (int) (screenWidth / 2.93), (int) (screenHeight / 5.22));
                mainImage.setRotation(0f);
                break;
            case 21:
                paramsImageLayout.setMargins((int) (screenWidth / 9.8), (int) (screenHeight / 4.29), (int) (screenWidth / 2.67), (int) (screenHeight / 3.69));
                mainImage.setRotation(0f);
                mainImage.setRotation(-12f);
                break;
            case 22:
                paramsImageLayout.setMargins((int) (screenWidth / 4.87), (int) (screenHeight / 4.92), (int) (screenWidth / 3.53), (int) (screenHeight / 4.79));
                mainImage.setRotation(0f);

                break;
            case 23:
                paramsImageLayout.setMargins((int) (screenWidth / 2.51), (int) (screenHeight / 3.75), (int) (screenWidth / 4.01), (int) (screenHeight / 2.499));
                mainImage.setRotation(0f);
                mainImage.setRotation(1f);

                break;
            case 24:
                paramsImageLayout.setMargins((int) (screenWidth / 3.83), (int) (screenHeight / 5.107), (int) (screenWidth / 3.1), (int) (screenHeight / 3.158));
                mainImage.setRotation(0f);
                break;
            case 25:
                paramsImageLayout.setMargins((int) (screenWidth / 3.56), (int) (screenHeight / 4.68), (int) (screenWidth / 2.955), (int) (screenHeight / 3.016));
                mainImage.setRotation(0f);

                break;
            case 26:
                paramsImageLayout.setMargins((int) (screenWidth / 2.927), (int) (screenHeight / 4.03), (int) (screenWidth / 4.139), (int) (screenHeight / 3.896));
                mainImage.setRotation(0f);
                break;
            case 27:
                paramsImageLayout.setMargins((int) (screenWidth / 6.6667), (int) (screenHeight / 3.6330), (int) (screenWidth / 2.869), (int) (screenHeight / 6.3));
                mainImage.setRotation(0f);
                break;
            case 28:
                paramsImageLayout.setMargins((int) (screenWidth / 2.8236), (int) (screenHeight / 4.001), (int) (screenWidth / 5.18), (int) (screenHeight / 3.126));
                mainImage.setRotation(0f);
                mainImage.setRotation(10f);
                break;
            case 29:
                paramsImageLayout.setMargins((int) (screenWidth / 4.099), (int) (screenHeight / 4.099), (int) (screenWidth / 2.58), (int) (screenHeight / 3.169));
                mainImage.setRotation(0f);

                break;
            case 30:
                paramsImageLayout.setMargins((int) (screenWidth / 7.24), (int) (screenHeight / 4.756), (int) (screenWidth / 3.051), (int) (screenHeight / 3.317));
                mainImage.setRotation(0f);
                mainImage.setRotation(-10f);
                break;
            case 31:
                paramsImageLayout.setMargins((int) (screenWidth / 4.05), (int) (screenHeight / 3.152), (int) (screenWidth / 4.788), (int) (screenHeight / 4.685));
                mainImage.setRotation(0f);
                mainImage.setRotation(17f);
                break;
            case 32:
                paramsImageLayout.setMargins((int) (screenWidth / 3.637), (int) (screenHeight / 3.795), (int) (screenWidth / 2.77), (int) (screenHeight / 3.345));
                mainImage.setRotation(0f);

                break;
            case 33:
                paramsImageLayout.setMargins((int) (screenWidth / 4.473), (int) (screenHeight / 3.149), (int) (screenWidth / 2.707), (int) (screenHeight / 4.8525));
                mainImage.setRotation(0f);
                break;
            case 34:
                paramsImageLayout.setMargins((int) (screenWidth / 3.43), (int) (screenHeight / 3.415), (int) (screenWidth / 4.045), (int) (screenHeight / 5.3));
                mainImage.setRotation(0f);
                break;
            case 35:
                paramsImageLayout.setMargins((int) (screenWidth / 3.091), (int) (screenHeight / 3.135), (int) (screenWidth / 3.53), (int) (screenHeight / 4.576));
                mainImage.setRotation(0f);
                break;
            case 36:
                paramsImageLayout.setMargins((int) (screenWidth / 6.11), (int) (screenHeight / 3.679), (int) (screenWidth / 2.51), (int) (screenHeight / 3.53));
                mainImage.setRotation(0f);
                mainImage.setRotation(-2f);
                break;
            case 37:
                paramsImageLayout.setMargins((int) (screenWidth / 5.35), (int) (screenHeight / 4.587), (int) (screenWidth / 2.537), (int) (screenHeight / 3.192));
                mainImage.setRotation(0f);
                mainImage.setRotation(-3f);
                break;
            case 38:
                paramsImageLayout.setMargins((int) (screenWidth / 2.989), (int) (screenHeight / 5.872), (int) (screenWidth / 5.77), (int) (screenHeight / 6.3));
                mainImage.setRotation(0f);
                break;
            case 39:
                paramsImageLayout.setMargins((int) (screenWidth / 4.505), (int) (screenHeight / 3.227), (int) (screenWidth / 2.638), (int) (screenHeight / 4.338));
                mainImage.setRotation(0f);
                break;
            // An index outside 0 to 39 changes neither the margins nor the rotation, so the
            // previous frame's placement is applied again below.
            default:
                break;
        }

        // The same shared params object is reapplied, so its new margins take effect on the photo
        // container.
        imgsLayout.setLayoutParams(paramsImageLayout);


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode == RESULT_OK) {
            try {
                if (requestCode == PICK_REQUEST_CODE) {
                    Uri imageUri = data.getData();
                    String[] projection = {MediaStore.Images.Media.DATA};
                    // Looks up the file path of the chosen image through the DATA column, because
                    // the decoding below works from a file path.
                    Cursor cursor = getContentResolver().query(imageUri, projection, null, null, null);
                    if (cursor == null) {
                        // A null cursor closes this activity entirely instead of ignoring the
                        // pick.
                        finish();
                        return;
                    } else {
                        String filePath;
                        try {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(projection[0]);
                            filePath = cursor.getString(columnIndex);
                        } finally {
                            // Closed in finally so the cursor is released even if reading the path
                            // throws.
                            cursor.close();
                        }
                        // Continues into downscaling, the temp file and the crop screen; the photo
                        // is replaced only when the crop result arrives.
                        cropImageFromPath(filePath);
                    }

                }
                if (requestCode == CROP_REQUEST_CODE) {
                    // Decodes the temp file again after cropping. This relies on tempFile having
                    // been set by cropImageFromPath earlier in this activity's life.
                    Bitmap bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
                    mainImage.setImageBitmap(bitmap);
                }
                if (requestCode == TEXT_REQUEST_CODE) {
                    StickerText sticker = new StickerText(this);
                    // The sticker copies the editor's preview text and styling, and each character
                    // is coloured separately.
                    SpannableString spannableString = new SpannableString(MyTextActivity.previewTextView.getText().toString());

                    for (int i = 0; i < MyTextActivity.previewTextView.length(); i++) {
                        // selectedIds must hold at least one colour per character. If it holds
                        // fewer, get throws and the catch below drops the sticker.
                        ForegroundColorSpan foregroundColor = new ForegroundColorSpan(FrameAssets.selectedIds.get(i));
                        spannableString.setSpan(foregroundColor, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    sticker.setText(spannableString);
                    sticker.setTypeface(MyTextActivity.previewTextView.getTypeface());
                    sticker.setShadowLayer(MyTextActivity.previewTextView.getShadowRadius(), MyTextActivity.previewTextView.getShadowDx(), MyTextActivity.previewTextView.getShadowDy(), MyTextActivity.previewTextView.getShadowColor());
                    sticker.setShader(MyTextActivity.previewTextView.getPaint().getShader());
                    sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);

                    // Lays the text out again after the styling calls, before the sticker is added
                    // to the view.
                    sticker.refreshLayout();

                    // Icons are switched on before adding, so the new sticker shows its controls
                    // right away.
                    stickerView.showIcons(true);
                    stickerView.addSticker(sticker);

                }


            } catch (Exception ex) {
                // Any failure in the three branches is only logged, and the screen stays as it
                // was.
                ex.printStackTrace();
            }

        }

    }

    /**
     * Decodes the picked image downscaled so its longer side is at most about 1000 px, then hands
     * it to saveBitmapForCrop. The first decode reads only the bounds. For 4000x3000, the sample
     * size is 4000 / 1000 = 4, and 4000 / 4 = 1000 is not over the limit, so it stays 4. For 2500,
     * the sample size is 2, but 2500 / 2 = 1250 exceeds 1000, so it becomes 3.
     */
    private void cropImageFromPath(String imagePath) {
        try {
            tempFile = new File(getApplicationContext().getExternalCacheDir(), "temp_photo_22" + ".jpg");
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            int width = options.outWidth;
            int height = options.outHeight;
            // Cleared before the real decode; otherwise the second call would again return no
            // bitmap.
            options.inJustDecodeBounds = false;

            if (Math.max(width, height) > 1000) {
                options.inSampleSize = Math.max(width, height) / 1000;
                int scaledSize = Math.max(width, height) / options.inSampleSize;
                if (scaledSize > 1000) {
                    options.inSampleSize++;
                }
            } else {
                options.inSampleSize = 1;
            }


            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
            // If decoding fails, nothing is written and the crop screen does not open.
            if (bitmap != null) {
                saveBitmapForCrop(bitmap);
            }

        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "your device doesn't support the crop action!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the bitmap to tempFile as PNG bytes and then opens the crop screen. The crop screen
     * opens only if the write succeeds, because a failure jumps straight to the catch.
     */
    private void saveBitmapForCrop(Bitmap bitmap) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument has no effect on the bytes written.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            ByteArrayInputStream bs = new ByteArrayInputStream(bytes.toByteArray());

            FileOutputStream out = new FileOutputStream(tempFile);
            try {
                copyStream(bs, out);
            } finally {
                // Closed in finally so the file handle is released even if copying fails.
                out.close();
            }
            bs.close();

            startCropActivity();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies the stream in 1 KB chunks until read returns -1. It neither closes nor flushes either
     * stream, so callers handle that.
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
     * Passes the temp file path, scaling and a 2:3 aspect ratio to CropImage; the result returns
     * under CROP_REQUEST_CODE.
     */
    private void startCropActivity() {
        Intent myIntent = new Intent(this, CropImage.class);
        myIntent.putExtra("image-path", tempFile.getPath());
        myIntent.putExtra("scale", true);
        myIntent.putExtra("aspectX", 2);
        myIntent.putExtra("aspectY", 3);

        startActivityForResult(myIntent, CROP_REQUEST_CODE);
    }

    /**
     * Returns the smallest sub-bitmap that holds every pixel with nonzero alpha, or null if all
     * pixels are transparent. The smallest values start at the size and the largest at -1, so any
     * visible pixel updates both. For example, if the only visible pixels in a 10x10 bitmap are
     * (2,3) and (7,8), the result starts at (2,3) and is 6x6.
     */
    private Bitmap trimTransparent(Bitmap bmp) {
        int smallX = bmp.getWidth();
        int smallY = bmp.getHeight();
        int largeX = -1;
        int largeY = -1;

        // Determining Extreme Pixel Co-ordinate
        for (int i = 0; i < bmp.getHeight(); i++) {
            for (int j = 0; j < bmp.getWidth(); j++) {
                // The shift binds tighter than the mask, so this takes the top byte of the ARGB
                // pixel, which is its alpha.
                if ((bmp.getPixel(j, i) >> 24 & 0xFF) > 0) {
                    if (j < smallX)
                        smallX = j;
                    if (j > largeX)
                        largeX = j;
                    if (i < smallY)
                        smallY = i;
                    if (i > largeY)
                        largeY = i;
                }
            }
        }

        // Creating image based on extreme co-ordinates; null when fully transparent
        if (largeX >= smallX && largeY >= smallY) {
            return Bitmap.createBitmap(bmp, smallX, smallY, largeX
                    - smallX + 1, largeY - smallY
                    + 1);
        }
        return null;
    }


    /**
     * Draws the view into a new ARGB_8888 bitmap of the view's current size. Sticker borders are
     * hidden first so they do not appear in the saved image. It returns null when the view is null
     * or drawing fails. A zero width or height also lands in the catch, because createBitmap
     * rejects it.
     */
    private Bitmap captureView(View view) {
        if (stickerView != null) {
            stickerView.showBorder(false);
            stickerView.refresh();
        }


        Bitmap bitmap = null;
        // Now we will capture the current screen for screenshot code.
        try {
            if (null != view) {
                bitmap = Bitmap.createBitmap(view.getWidth(),
                        view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                view.draw(canvas);
            }
        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:"
                    + e.getMessage());
        }
        // Hints at collection after allocating a full-screen bitmap; the runtime may ignore it.
        System.gc();

        return bitmap;
    }

    /**
     * Writes a PNG (the quality value 90 has no effect on it) into "Mobile Photo Frames" under
     * external storage, named with the current time in milliseconds. Returns the absolute path,
     * or null if anything fails.
     */
    private String saveBitmapToStorage(Bitmap bitmap) {

        String path = null;
        try {
            File dir = new File(Environment
                    .getExternalStorageDirectory().toString(),
                    "Mobile Photo Frames");
            // The directory is created if it is missing; if that fails, opening the file below
            // throws and the method returns null.
            dir.mkdirs();
            String fileName = "M_P_F_" + System.currentTimeMillis()
                    + "image.png";
            // Create a file at sd card
            File file = new File(dir, fileName);

            // Names include the time in milliseconds, so a clash happens only for two saves in the
            // same millisecond; the older file is then deleted.
            if (file.exists()) {
                file.delete();
            }
            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG,
                            90, out);
                    out.flush();
                } finally {
                    out.close();
                }
                // The path is recorded only after the stream is closed. A null bitmap, for example
                // from a fully transparent capture, throws in compress and leaves the path null.
                path = file.getAbsolutePath();

            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;


    }


    @Override
    public void onBackPressed() {
        // Back first closes the frame list and restores the toolbar; the activity is left only
        // when the list is already hidden.
        if (bgsLayout.getVisibility() == View.VISIBLE) {
            bgsLayout.startAnimation(slideDownAnimation);
            bgsLayout.setVisibility(View.INVISIBLE);
            iconsLayout.startAnimation(slideUpAnimation);
            iconsLayout.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Lists every frame resource as a thumbnail card. Tapping a card calls the outer activity's
     * showFrame with that position.
     */
    public class FrameAdapter extends RecyclerView.Adapter {
        private Context context;
        private Integer[] frames;

        FrameAdapter(Context context, Integer[] frames) {
            this.context = context;
            this.frames = frames;

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every item uses the same view type, so viewType is passed along but never changes
            // the layout.
            return this.createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            this.bindFrame((FrameViewHolder) viewHolder, position);
        }

        public FrameViewHolder createItemView(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.frames_recycle_item_bgs, parent, false);

            return new FrameViewHolder(v);
        }

        public void bindFrame(FrameViewHolder holder, final int position) {


            // All cards share the single paramsLayout instance, so each one gets the same fixed
            // width.
            holder.frameCard.setLayoutParams(paramsLayout);

            // Glide first shows a thumbnail at 10 percent size while the full frame image loads.
            Glide.with(context).load(frames[position]).thumbnail(0.1f).into(holder.frameImage);

            holder.frameImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured when the item is bound, which matches its frame because
                    // the array never changes.
                    showFrame(position);


                }
            });

        }

        @Override
        public int getItemCount() {
            return frames.length;
        }

        /**
         * Holds the thumbnail image and the card that wraps it, looked up once when the item view
         * is created.
         */
        class FrameViewHolder extends RecyclerView.ViewHolder {
            private ImageView frameImage;
            private CardView frameCard;


            FrameViewHolder(View v) {
                super(v);

                frameImage = v.findViewById(R.id.img_view_mobile_frame_bgs);
                frameCard = v.findViewById(R.id.mobile_frame_card_view_bgs);

            }
        }
    }

    /**
     * Saves the edited picture. The bitmap is captured on the UI thread when the task is
     * constructed, trimmed and written off the UI thread, and the path is then passed to the share
     * screen. The result travels through the outer sharedPath field, not through the task's return
     * value.
     */
    private class ScreenshotTask extends AsyncTask<String, Void, String> {
        /**
         * Field initialisers run during construction, so the capture happens on the thread that
         * creates the task, here the UI thread inside onAnimationEnd.
         */
        private Bitmap capturedBitmap = captureView(finalCaptureLayout);

        ScreenshotTask() {
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog stays up while the trimming and writing run in the background.
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... tasks) {
            return processCapture(tasks);
        }

        @Override
        protected void onPostExecute(String obj) {
            showShareScreen(obj);
        }

        protected String processCapture(String... params) {
            // This replaces the field with the trimmed copy, or with null when the capture was
            // fully transparent or failed.
            capturedBitmap = trimTransparent(capturedBitmap);
            sharedPath = saveBitmapToStorage(capturedBitmap);
            // Always returns null; callers read the result from sharedPath instead.
            return null;
        }

        protected void showShareScreen(String params) {
            // The dialog is dismissed before the ad, so it does not stay up while the ad shows.
            dialog.dismiss();
            // The share screen opens only when AdHelper reports onAdFinished.
            AdHelper.showAd(MySelectedFrameActivity.this, new AdHelper.AdCallback() {
                @Override
                public void onAdFinished() {
                    Intent intent = new Intent(MySelectedFrameActivity.this, ShareActivity.class);
                    // sharedPath may be null if saving failed; it is still passed on as the
                    // "share_path" extra.
                    intent.putExtra("share_path", sharedPath);
                    startActivity(intent);
                }
            });
        }
    }


}
