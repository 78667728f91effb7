/*
 * Displays an image through its own matrix. fit scales the image to fit the view and centers it,
 * recording that scale in mBaseScale. Pinches and double taps change the scale within 1 to 4 times
 * mBaseScale, and drags move the image only while it is zoomed. A new drawable or a view size
 * change refits the image.
 */
package com.bm.xiaoyuan.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image, zooms it by pinching (up to 4 times) or double-tapping (2 times,
 * a second double tap fits it again), and pans it while zoomed.
 */
public class ZoomImageView extends ImageView {
	private final Matrix mMatrix = new Matrix();
	/**
	 * The fit scale from the last fit. Zoom limits and isZoomed are measured against it.
	 */
	private float mBaseScale = 1f;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public ZoomImageView(Context context) {
		super(context);
		// The matrix given to setImageMatrix is used only with the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (isZoomed()) {
					fit();
				} else {
					zoom(2f, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (isZoomed()) {
					mMatrix.postTranslate(-distanceX, -distanceY);
					setImageMatrix(mMatrix);
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Every new drawable starts fitted, which drops any zoom from the previous image.
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The view size is known only from this point, so a fit attempted before layout is
		// repeated here.
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event, so a pinch and a drag can come from the same gesture.
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// while zoomed the drag pans the image instead of turning the pager's page
		getParent().requestDisallowInterceptTouchEvent(isZoomed());
		return true;
	}

	private void fit() {
		Drawable d = getDrawable();
		// Nothing is done before layout or for drawables without a size, such as color drawables.
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		// For a 1080x1920 view and a 2000x1000 image, the scale is min(0.54, 1.92) = 0.54. The
		// image becomes 1080x540 and moves down by (1920 - 540) / 2 = 690.
		mBaseScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		mMatrix.setScale(mBaseScale, mBaseScale);
		mMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * mBaseScale) / 2,
				(getHeight() - d.getIntrinsicHeight() * mBaseScale) / 2);
		setImageMatrix(mMatrix);
	}

	private void zoom(float factor, float x, float y) {
		float scale = currentScale();
		// The factor is clamped so the result stays between mBaseScale and 4 times mBaseScale. At
		// a scale of 1.08 with a base of 0.54, the most allowed is 2.16 / 1.08 = 2.
		factor = Math.max(mBaseScale / scale, Math.min(factor, mBaseScale * 4 / scale));
		mMatrix.postScale(factor, factor, x, y);
		setImageMatrix(mMatrix);
	}

	private float currentScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		// Only uniform scales and translations are applied, so MSCALE_X is the overall scale.
		return values[Matrix.MSCALE_X];
	}

	private boolean isZoomed() {
		// The 1% margin absorbs float rounding when zooming back to the fit scale.
		return currentScale() > mBaseScale * 1.01f;
	}
}
