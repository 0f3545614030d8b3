// Stand-in for the AR SDK's TrackingValuesVector: the tracking values of one camera frame.
package com.velrora.sdk.jni;

import java.util.ArrayList;

public class TrackingValuesVector extends ArrayList<TrackingValues> {
}
