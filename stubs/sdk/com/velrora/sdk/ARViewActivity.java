// Stand-in for the AR SDK's ARViewActivity: a camera/tracker/renderer can't run here. This keeps
// the screen's shape (a "surface" view with the GUI layout over it), a frame tick on the main
// looper while resumed, touches, and the SDK callbacks, so the app's AR screens run. What the
// camera sees is set with holdInFrontOfCamera (the tests use it).
package com.velrora.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velrora.sdk.jni.IGeometry;
import com.velrora.sdk.jni.IVelroraSDKAndroid;
import com.velrora.sdk.jni.IVelroraSDKCallback;

public abstract class ARViewActivity extends Activity implements View.OnTouchListener {
	static final long FRAME_MS = 33;
	static final float DEFAULT_DISTANCE_MM = 500;

	private static volatile Object sHeld;
	private static volatile float sDistanceMm = DEFAULT_DISTANCE_MM;

	protected IVelroraSDKAndroid velroraSDK;
	protected RenderView mSurfaceView;
	protected View mGUIView;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mResumed;
	private boolean mContentsLoaded;
	private boolean mSDKReady;

	private final Runnable mFrame = new Runnable() {
		@Override
		public void run() {
			// Contents load once the surface is there, i.e. after onCreate has run to its end.
			if (!mContentsLoaded) {
				mContentsLoaded = true;
				loadContents();
			}
			onDrawFrame();
			if (mResumed) {
				mHandler.postDelayed(this, FRAME_MS);
			}
		}
	};

	/** What is in front of the camera: a QR code's text (String), an image (java.io.File), or null. */
	public static void holdInFrontOfCamera(Object what) {
		holdInFrontOfCamera(what, DEFAULT_DISTANCE_MM);
	}

	/** The same, held distanceMm in front of the camera. */
	public static void holdInFrontOfCamera(Object what, float distanceMm) {
		sDistanceMm = distanceMm;
		sHeld = what;
	}

	protected abstract int getGUILayout();

	protected abstract IVelroraSDKCallback getVelroraSDKCallbackHandler();

	protected abstract void loadContents();

	protected abstract void onGeometryTouched(IGeometry geometry);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSurfaceView = new RenderView(this);
		mSurfaceView.setOnTouchListener(this);
		velroraSDK = new IVelroraSDKAndroid(mSurfaceView);
		FrameLayout root = new FrameLayout(this);
		root.addView(mSurfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mGUIView = getLayoutInflater().inflate(getGUILayout(), root, false);
		root.addView(mGUIView);
		setContentView(root);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mResumed = true;
		mHandler.removeCallbacks(mFrame);
		mHandler.post(mFrame);
	}

	@Override
	protected void onPause() {
		mResumed = false;
		mHandler.removeCallbacks(mFrame);
		IVelroraSDKAndroid.releaseCamera();
		super.onPause();
	}

	/** Once a frame: the first frame after the callback exists tells it the SDK is ready. */
	public void onDrawFrame() {
		IVelroraSDKCallback callback = getVelroraSDKCallbackHandler();
		if (callback != null && !mSDKReady) {
			mSDKReady = true;
			callback.onSDKReady();
		}
		velroraSDK.render(sHeld, sDistanceMm, callback);
	}

	public void onSurfaceChanged(int width, int height) {
	}

	/** A tap on the surface that lands on a geometry goes to onGeometryTouched. */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			IGeometry geometry = velroraSDK.pickGeometry();
			if (geometry != null) {
				onGeometryTouched(geometry);
			}
		}
		return true;
	}

	/** The "surface": a plain view; work queued on it runs on the main thread. */
	public class RenderView extends View {
		public RenderView(Context context) {
			super(context);
		}

		public void queueEvent(Runnable r) {
			mHandler.post(r);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			if (w > 0 && h > 0) {
				onSurfaceChanged(w, h);
			}
		}
	}
}
