// Stand-in for the AR SDK's GestureHandlerAndroid: moves, scales and turns the geometries added
// to it from touches (one finger drags on the target plane, two fingers pinch and turn).
package com.velrora.sdk;

import android.view.MotionEvent;
import android.view.View;

import com.velrora.sdk.jni.GestureHandler;
import com.velrora.sdk.jni.IGeometry;
import com.velrora.sdk.jni.IVelroraSDKAndroid;
import com.velrora.sdk.jni.Rotation;
import com.velrora.sdk.jni.Vector2d;
import com.velrora.sdk.jni.Vector3d;

import java.util.ArrayList;
import java.util.List;

public class GestureHandlerAndroid extends GestureHandler {
	private final IVelroraSDKAndroid sdk;
	private final int mask;
	private final List<IGeometry> objects = new ArrayList<IGeometry>();
	private char axis = 'z';
	private float lastX = Float.NaN, lastY, lastDistance, lastAngle;

	public GestureHandlerAndroid(IVelroraSDKAndroid sdk, int mask) {
		this.sdk = sdk;
		this.mask = mask;
	}

	/** group: kept for the caller's sake; every added geometry moves. */
	public void addObject(IGeometry geometry, int group) {
		objects.add(geometry);
	}

	/** 'x', 'y' or 'z': the axis two fingers turn about. */
	public void setRotationAxis(char axis) {
		this.axis = axis;
	}

	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE && !Float.isNaN(lastX)) {
			for (IGeometry g : objects) {
				move(g, event);
			}
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL) {
			lastX = Float.NaN; // start afresh with the fingers still down
		} else {
			lastX = event.getX(0);
			lastY = event.getY(0);
			if (event.getPointerCount() > 1) {
				float dx = event.getX(1) - event.getX(0), dy = event.getY(1) - event.getY(0);
				lastDistance = (float) Math.hypot(dx, dy);
				lastAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
			}
		}
		return true;
	}

	private void move(IGeometry g, MotionEvent event) {
		if (event.getPointerCount() == 1) {
			if ((mask & GESTURE_DRAG) != 0) {
				int cos = g.getCoordinateSystemID();
				Vector3d from = sdk.get3DPositionFromViewportCoordinates(cos, new Vector2d(lastX, lastY));
				Vector3d to = sdk.get3DPositionFromViewportCoordinates(cos, new Vector2d(event.getX(0), event.getY(0)));
				Vector3d t = g.getTranslation();
				g.setTranslation(new Vector3d(t.getX() + to.getX() - from.getX(), t.getY() + to.getY() - from.getY(), t.getZ()));
			}
			return;
		}
		float dx = event.getX(1) - event.getX(0), dy = event.getY(1) - event.getY(0);
		float distance = (float) Math.hypot(dx, dy);
		if ((mask & GESTURE_PINCH) != 0 && lastDistance > 0 && distance > 0) {
			Vector3d s = g.getScale();
			float f = distance / lastDistance;
			g.setScale(new Vector3d(s.getX() * f, s.getY() * f, s.getZ() * f));
		}
		if ((mask & GESTURE_ROTATE) != 0) {
			float turn = (float) Math.toDegrees(Math.atan2(dy, dx)) - lastAngle;
			Rotation r = g.getRotation();
			Vector3d e = r.getEulerAngleDegrees();
			if (axis == 'x') {
				e.setX(e.getX() + turn);
			} else if (axis == 'y') {
				e.setY(e.getY() + turn);
			} else {
				e.setZ(e.getZ() + turn);
			}
			r.setFromEulerAngleDegrees(e);
			g.setRotation(r);
		}
	}
}
