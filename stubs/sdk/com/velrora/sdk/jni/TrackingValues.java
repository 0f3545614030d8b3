// Stand-in for the AR SDK's TrackingValues: what the stand-in camera sees for one coordinate
// system (COS): whether it is tracked, which COS, its name, extra values (QR text) and the pose.
package com.velrora.sdk.jni;

public class TrackingValues {
	private final boolean tracking;
	private final int cosId;
	private final String cosName;
	private final String additional;
	private final Vector3d translation;

	TrackingValues(boolean tracking, int cosId, String cosName, String additional, Vector3d translation) {
		this.tracking = tracking;
		this.cosId = cosId;
		this.cosName = cosName;
		this.additional = additional;
		this.translation = translation;
	}

	public boolean isTrackingState() { return tracking; }
	public int getCoordinateSystemID() { return cosId; }
	public String getCosName() { return cosName; }
	public String getAdditionalValues() { return additional; }

	/** Position of the target in camera space (millimetres; the camera looks down -Z). */
	public Vector3d getTranslation() {
		return new Vector3d(translation.getX(), translation.getY(), translation.getZ());
	}

	/** The same values with another COS id and tracking state. */
	TrackingValues with(int cosId, boolean tracking) {
		return new TrackingValues(tracking, cosId, cosName, additional, translation);
	}
}
