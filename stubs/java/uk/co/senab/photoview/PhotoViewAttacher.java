/*
 * Stand-in for PhotoView's uk.co.senab.photoview.PhotoViewAttacher (the served 1.2.4 AAR lacks
 * PhotoView.clear(), so PhotoView is a stand-in too): the tap listener type ViewPagerActivity
 * implements. PhotoView does the zooming itself.
 */
package uk.co.senab.photoview;

import android.view.View;

public class PhotoViewAttacher {

	public interface OnPhotoTapListener {

		/**
		 * x and y give the tap's place on the shown photo as fractions of its width and height.
		 */
		void onPhotoTap(View view, float x, float y);
	}
}
