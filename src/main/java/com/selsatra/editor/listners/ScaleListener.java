/*
 * Pinch listener that multiplies each event's scale factor into a running total, kept at 1 or more
 * and cut to two decimals.
 */
package com.selsatra.editor.listners;

import android.view.ScaleGestureDetector;

class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

	private float scaleFactor;
	float startScale;
	float endScale;

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		startScale = detector.getScaleFactor();
		scaleFactor *= detector.getScaleFactor();
		// The total starts at 0, so the first event's product is 0 and is raised to 1 here.
		scaleFactor = (scaleFactor < 1 ? 1 : scaleFactor);
		// keep two decimal places
		scaleFactor = ((int) (scaleFactor * 100)) / 100f;
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}
}
