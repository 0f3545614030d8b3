// Stand-in for the AR SDK's Vector2d: a point on the screen (viewport pixels).
package com.velrora.sdk.jni;

public class Vector2d {
	private float x, y;

	public Vector2d() {
	}

	public Vector2d(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() { return x; }
	public float getY() { return y; }
	public void setX(float x) { this.x = x; }
	public void setY(float y) { this.y = y; }
}
