// Stand-in for the AR SDK's GestureHandler: the gesture mask bits that GestureHandlerAndroid honours.
package com.velrora.sdk.jni;

public class GestureHandler {
	public static final int GESTURE_DRAG = 1;
	public static final int GESTURE_PINCH = 2;
	public static final int GESTURE_ROTATE = 4;
	public static final int GESTURE_ALL = GESTURE_DRAG | GESTURE_PINCH | GESTURE_ROTATE;
}
