// Stand-in for the AR SDK's callback base class: the screens override what they need.
package com.velrora.sdk.jni;

public class IVelroraSDKCallback {
	public void onSDKReady() {
	}

	public void onTrackingEvent(TrackingValuesVector trackingValues) {
	}

	public void onMovieEnd(IGeometry geometry, String movieName) {
	}

	public void onAnimationEnd(IGeometry geometry, String animationName) {
	}

	/** Nothing native to free in the stand-in. */
	public void delete() {
	}
}
