/*
 * Applies a three-step page transform for a ViewPager: each call first clears the rotation, scale,
 * pivot and translation left by the previous frame, then lets the subclass transform the content,
 * then applies an optional overlay.
 */
package com.ralrodor.mobile.photo.frames.b;

import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class BasePageTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View view, float position) {
		resetPage(view, position);
		transformPageContent(view, position);
		transformOverlay(view, position);
	}

	protected void resetPage(View view, float position) {
		final float width = view.getWidth();

		view.setRotationX(0);
		view.setRotationY(0);
		view.setRotation(0);
		view.setScaleX(1);
		view.setScaleY(1);
		view.setPivotX(0);
		view.setPivotY(0);
		view.setTranslationY(0);
		// Offsetting by -width*position cancels the pager's sideways scroll so the page stays over
		// the viewport, e.g. width 1080 at position 0.5 gives -540; shouldStayInPlace returning
		// true gives 0, so the page scrolls normally.
		view.setTranslationX(shouldStayInPlace() ? 0 : -width * position);

		if (shouldFadePage()) {
			// Only the page strictly between -1 and 1 stays visible
			view.setAlpha(position > -1F && position < 1F ? 1F : 0F);
		} else {
			view.setAlpha(1f);
		}
	}

	protected boolean shouldStayInPlace() {
		return false;
	}

	protected boolean shouldFadePage() {
		return true;
	}

	protected abstract void transformPageContent(View page, float position);

	protected void transformOverlay(View page, float position) {
	}
}
