// Stand-in for the AR SDK's Vector3d: a 3D vector (millimetres for positions) as the app reads and sets it.
package com.velrora.sdk.jni;

public class Vector3d {
	private float x, y, z;

	public Vector3d() {
	}

	public Vector3d(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public float getX() { return x; }
	public float getY() { return y; }
	public float getZ() { return z; }
	public void setX(float x) { this.x = x; }
	public void setY(float y) { this.y = y; }
	public void setZ(float z) { this.z = z; }

	/** Length of the vector. */
	public float norm() {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}
}
