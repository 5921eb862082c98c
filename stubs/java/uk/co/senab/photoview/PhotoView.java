/*
 * Stand-in for PhotoView's uk.co.senab.photoview.PhotoView (the served 1.2.4 AAR lacks clear(),
 * which ViewPagerActivity calls): an ImageView that fits its photo in the view and zooms it by
 * pinch and double tap, panning while zoomed.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	private static final float MAX_SCALE = 3f;

	private final Matrix zoomMatrix = new Matrix();
	private float scale = 1f;
	private PhotoViewAttacher.OnPhotoTapListener photoTapListener;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				zoomTo(newScale, detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomTo(scale > 1f ? 1f : 2f, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (scale > 1f) {
					zoomMatrix.postTranslate(-distanceX, -distanceY);
					updateMatrix();
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (photoTapListener != null) {
					RectF shown = new RectF(0, 0, getWidth(), getHeight());
					Drawable drawable = getDrawable();
					if (drawable != null) {
						shown.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
						getImageMatrix().mapRect(shown);
					}
					photoTapListener.onPhotoTap(PhotoView.this, (e.getX() - shown.left) / shown.width(),
							(e.getY() - shown.top) / shown.height());
				}
				return true;
			}
		});
	}

	/**
	 * 1 is the photo fitted in the view, not zoomed.
	 */
	public float getScale() {
		return scale;
	}

	/**
	 * Zooms to the scale about the focal point, in view coordinates.
	 */
	public void zoomTo(float scale, float focalX, float focalY) {
		zoomMatrix.postScale(scale / this.scale, scale / this.scale, focalX, focalY);
		if (scale == 1f) {
			zoomMatrix.reset();
		}
		this.scale = scale;
		updateMatrix();
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	/**
	 * Lets go of the photo and the zoom, for a page the pager drops.
	 */
	public void clear() {
		zoomTo(1f, 0, 0);
		setImageDrawable(null);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateMatrix();
	}

	/**
	 * While zoomed, a drag pans the photo, so the pager around must not take it as a page turn.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(scale > 1f);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	private void updateMatrix() {
		Drawable drawable = getDrawable();
		// zoomMatrix is still null while ImageView's constructor sets a drawable from the layout.
		if (zoomMatrix == null || drawable == null || getWidth() == 0) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		matrix.postConcat(zoomMatrix);
		setImageMatrix(matrix);
	}
}
