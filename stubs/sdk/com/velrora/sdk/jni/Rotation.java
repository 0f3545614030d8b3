// Stand-in for the AR SDK's Rotation: kept as Euler angles (radians) about X, Y and Z.
package com.velrora.sdk.jni;

public class Rotation {
	private float x, y, z;

	public Rotation() {
	}

	/** Euler angles in radians. */
	public Rotation(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector3d getEulerAngleDegrees() {
		return new Vector3d((float) Math.toDegrees(x), (float) Math.toDegrees(y), (float) Math.toDegrees(z));
	}

	public void setFromEulerAngleDegrees(Vector3d degrees) {
		x = (float) Math.toRadians(degrees.getX());
		y = (float) Math.toRadians(degrees.getY());
		z = (float) Math.toRadians(degrees.getZ());
	}
}
