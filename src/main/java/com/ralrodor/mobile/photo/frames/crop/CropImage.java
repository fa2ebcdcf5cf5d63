/*
 * onCreate decodes the file once and passes the bitmap with the aspect extras to CropImageView;
 * Save asks the view for its box in bitmap pixels, cuts that region with createBitmap and
 * overwrites the source file. The view clamps its box to the bitmap, so the region handed to
 * createBitmap lies inside it.
 */
package com.ralrodor.mobile.photo.frames.crop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.ralrodor.mobile.photo.frames.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crop screen. Reads the image at the "image-path" extra and lets the user place a crop box of
 * "aspectX":"aspectY" over it. Save writes the part inside the box back to the same path as PNG
 * and returns RESULT_OK; Cancel and back return RESULT_CANCELED and leave the file as it was.
 * The crop is written at its own pixel size: no output size is passed, so "scale" has nothing to
 * scale to.
 */
public class CropImage extends Activity {
    private String imagePath;
    private Bitmap bitmap;
    private CropImageView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image);
        Bundle extras = getIntent().getExtras();
        imagePath = extras.getString("image-path");
        bitmap = BitmapFactory.decodeFile(imagePath);
        cropView = findViewById(R.id.crop_image_view);
        cropView.setImage(bitmap, extras.getInt("aspectX"), extras.getInt("aspectY"));

        findViewById(R.id.crop_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCrop();
            }
        });
        findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * If the file cannot be written, the result stays RESULT_CANCELED.
     */
    private void saveCrop() {
        Rect box = cropView.getCropRect();
        Bitmap cropped = Bitmap.createBitmap(bitmap, box.left, box.top, box.width(), box.height());
        try {
            FileOutputStream fos = new FileOutputStream(imagePath);
            // PNG is lossless, so the quality argument of 100 has no effect; the file is written
            // as PNG whatever its name says.
            cropped.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            // Reached only when compress and close return without throwing.
            setResult(RESULT_OK);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs on both paths, so the screen closes even when writing failed.
        finish();
    }
}
