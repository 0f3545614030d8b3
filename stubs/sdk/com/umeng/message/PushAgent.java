// Stand-in for Umeng push's PushAgent: there is no push service here; enable() only logs that
// pushes were asked for.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {
	private static PushAgent sInstance;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushAgent();
		}
		return sInstance;
	}

	public void enable() {
		Log.d("PushAgent", "push enabled");
	}
}
