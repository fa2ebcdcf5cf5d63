package com.ralrodor.mobile.photo.frames;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;

public class BitmapLoader {

    /**
     * Returns null when the file cannot be opened.
     */
    public static Bitmap decodeSampledBitmap(Context context, String path,
                                             int reqWidth) {
        Bitmap b = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size, without allocating pixels.
        options.inJustDecodeBounds = true;
        try
        {
            FileInputStream stream = new FileInputStream(path);
            BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            int width = options.outWidth;
            int height = options.outHeight;
            int inSampleSize = 1;
            // For a 4000x3000 image and reqWidth 1000, one halving gives 2000x1500 and the loop
            // stops with inSampleSize 2; each further halving doubles it. A reqWidth of 0 (no
            // screen size yet) halves nothing.
            while (reqWidth > 0 && width/2 >= reqWidth && height/2 >= reqWidth)
            {
                width /= 2;
                height /= 2;
                inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            // A new stream is opened here because the first pass consumed the earlier one.
            stream = new FileInputStream(path);
            b = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
        }
        catch(IOException ioe)
        {
            Log.w("", ioe.getMessage());
        }
        return b;
    }
}
