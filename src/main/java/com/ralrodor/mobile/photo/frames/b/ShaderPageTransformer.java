/*
 * Pages at or left of the current position drop their held translation, pages less than one page
 * to the right are scaled and faded by their distance, and this method leaves pages one or more to
 * the right untouched.
 */
package com.ralrodor.mobile.photo.frames.b;

import android.view.View;

/**
 * A depth effect for the shader pages. The page on the left slides away with the finger, while
 * the page on the right waits behind it, held in place by BasePageTransformer, and grows from
 * three quarters size and fades in as it comes forward.
 */
public class ShaderPageTransformer extends BasePageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    protected void transformPageContent(View page, float position) {
        if (position <= 0) {
            // Undo the hold so this page scrolls off normally and leaves the space in front free.
            page.setTranslationX(0);
        } else if (position < 1) {
            // Example: at 0.5, scale is 0.75 + 0.25 × 0.5 = 0.875 and alpha 0.5.
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setPivotX(page.getWidth() * 0.5f);
            page.setPivotY(page.getHeight() * 0.5f);
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(1 - position);
        }
    }
}
