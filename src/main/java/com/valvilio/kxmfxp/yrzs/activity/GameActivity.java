/*
 * Runs an AR scene that loads one 3D model, binds it to the tracked target the SDK reports, and
 * makes it bounce when the phone moves toward the target. loadContents sets the tracking
 * configuration and places the model. Once the SDK is ready, the callback handler reveals the GUI
 * and sets autofocus; it also chains model animations and rebinds the model on tracking events.
 * Each rendered frame calls checkDistanceToTarget, which keeps lastDistanceZ, maxGlogZ and
 * isRunGlob across frames to drive the bounce.
 */
package com.valvilio.kxmfxp.yrzs.activity;

import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;

import com.valvilio.kxmfxp.R;
import com.velrora.sdk.ARViewActivity;
import com.velrora.sdk.VelroraDebug;
import com.velrora.sdk.jni.IGeometry;
import com.velrora.sdk.jni.IVelroraSDKAndroid;
import com.velrora.sdk.jni.IVelroraSDKCallback;
import com.velrora.sdk.jni.TrackingValues;
import com.velrora.sdk.jni.TrackingValuesVector;
import com.velrora.sdk.jni.Vector3d;
import com.velrora.tools.io.AssetsManager;
import com.evreno.util.GeometryUtils;

import java.util.List;
import java.util.Random;

public class GameActivity extends ARViewActivity {
	
	private VelroraSDKCallbackHandler mCallbackHandler;
	private boolean mIsCloseToModel;
	private IGeometry globGeometry;
	/**
	 * Camera distance baseline to the target; 0 means no baseline has been taken yet. maxGlogZ
	 * below is the rise budget left in the current bounce.
	 */
	float lastDistanceZ = 0;
	float maxGlogZ = 0;
	
	
	/**
	 * True while the model is in a rise-and-fall cycle; detection of a new move is paused until
	 * the cycle ends.
	 */
	boolean isRunGlob = false;
	
	Random random = new Random();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initView();
	}
	
	private void initView(){
		mGUIView.setBackgroundColor(Color.BLACK); //hide GUIView while tracking is not yet running
		mCallbackHandler = new VelroraSDKCallbackHandler();
		mIsCloseToModel = false;
	}

	@Override
	protected int getGUILayout()
	{
		return R.layout.activity_game;
	}

	@Override
	protected IVelroraSDKCallback getVelroraSDKCallbackHandler()
	{
		
		
		return mCallbackHandler;
	}
	

	@Override
	protected void loadContents()
	{
		try
		{
			// Resolves the asset's path on disk and hands it to the SDK. Any failure here,
			// including the model failing to load, is swallowed and leaves the scene without a
			// model.
			String filepath = AssetsManager.getAssetPath(getApplicationContext(), "group/1001/TrackingData_MarkerlessFast.xml");

			velroraSDK.setTrackingConfiguration(filepath);
			
			globGeometry = GeometryUtils.get3DGeometry(getApplicationContext(),"group/1001/obj3d/baobao.obj", velroraSDK);
			
			if (globGeometry != null)
			{
				//显示模型到目前追踪的目标上，作为当前追踪目标（图片,MarkId，人脸等）的子模型
				globGeometry.setScale(0.8f);
				globGeometry.setTranslation(new Vector3d(0,-90,0));//模型上下移动的距离
				// Starts on coordinate system 1 until onTrackingEvent binds it to the system
				// actually being tracked.
				globGeometry.setCoordinateSystemID(1);
			}

		}
		catch (Exception e)
		{
			
		}
		
		
	}
	

	@Override
	protected void onGeometryTouched(final IGeometry geometry)
	{
		
	}

	final class VelroraSDKCallbackHandler extends IVelroraSDKCallback
	{
		@Override
		public void onSDKReady()
		{
			
			
			// show GUI
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					mGUIView.setBackgroundColor(Color.TRANSPARENT);
					mGUIView.setVisibility(View.VISIBLE);
					
					requestCameraAutoFocusMode();
				}
			});
		}
		

		@Override
		public void onAnimationEnd(IGeometry geometry, String animationName)
		{
			VelroraDebug.log("UnifeyeCallbackHandler.onAnimationEnd: " + animationName);

			// Animations chain by name: shock_down leads to shock_idle, then to shock_up. shock_up
			// or close_up then loop close_idle or idle depending on mIsCloseToModel, and
			// close_down loops close_idle. Any other name ends with no follow-up.
			if (animationName.equalsIgnoreCase("shock_down"))
			{
				geometry.startAnimation("shock_idle", false);
			}
			else if (animationName.equalsIgnoreCase("shock_idle"))
			{
				geometry.startAnimation("shock_up", false);
			}
			else if (animationName.equalsIgnoreCase("shock_up") || animationName.equalsIgnoreCase("close_up"))
			{
				if (mIsCloseToModel)
				{
					geometry.startAnimation("close_idle", true);
				}
				else
				{
					geometry.startAnimation("idle", true);
				}
			}
			else if (animationName.equalsIgnoreCase("close_down"))
			{
				geometry.startAnimation("close_idle", true);
			}
		}
		
		
		@Override
		public void onTrackingEvent(TrackingValuesVector trackingValues)
		{
			// Only the first entry of the vector is examined, and only when it reports a tracking
			// state.
			if (!trackingValues.isEmpty() && trackingValues.get(0).isTrackingState())
			{
				TrackingValues tarck = trackingValues.get(0);
				System.out.println(tarck.getCoordinateSystemID());
				//当跟踪到标签后，设置更模型的与跟踪目标的坐标系
				globGeometry.setCoordinateSystemID(tarck.getCoordinateSystemID());
			}
		}
		
	}
	
	
	private void checkDistanceToTarget()
	{
		TrackingValues tv = null;
		// Scans coordinate systems 1 to 4 and stops at the first tracked one. If none is tracked,
		// tv keeps the values of system 4, and the check below fails.
		for (int i = 1; i <= 4; i++)
		{
			tv = velroraSDK.getTrackingValues(i);
			if (tv.isTrackingState())
			{
				break;
			}
		}


		if (tv.isTrackingState()) //Tracking values are valid
		{
			Vector3d translation = tv.getTranslation();
			translation.norm();
			float currDistanceZ = Math.abs(translation.getZ());//左移  右移   下移 X Y Z
			
			if(lastDistanceZ == 0){
				lastDistanceZ = currDistanceZ;
			}
			
			float currGlobDistanceZ = Math.abs(globGeometry.getTranslation().getZ());
			
			/***
			 * 手机往下移动进行判断是否运行请求模型动画
			 */
			if(!isRunGlob){
				// A move counts only if the camera came at least 20 units closer than the
				// baseline. For example, baseline 500 and now 470, with random heights 200 and
				// 180, give a budget of 30 + 200 + 180 = 410, and the baseline becomes 470.
				if(currDistanceZ+20.0F <= lastDistanceZ ){
					maxGlogZ = lastDistanceZ - currDistanceZ +  getRandMaxHeight() + getRandMaxHeight();
					System.out.println("no  currDistanceZ:"+currDistanceZ+"  lastDistanceZ:"+lastDistanceZ+"   maxGlogZ:"+maxGlogZ);
					isRunGlob = true;
					lastDistanceZ = currDistanceZ;
				}else{
					System.out.println("no  currDistanceZ:"+currDistanceZ+"  lastDistanceZ:"+lastDistanceZ);
				}
			}
			
			// While the budget is positive the model rises by a random step of 10 to 29 and the
			// step is taken off the budget; after that it sinks by steps, the last one stopping at
			// 0.
			if(isRunGlob){
				int speend= getRandSpend();
				if(maxGlogZ > 0){
					// Each step is added to the model's current depth, so steps stack up frame
					// after frame.
					globGeometry.setTranslation(new Vector3d(0,-90,speend+currGlobDistanceZ));
					maxGlogZ -= speend;
				}else{
					if(currGlobDistanceZ >= 0){
						globGeometry.setTranslation(new Vector3d(0,-90,Math.max(currGlobDistanceZ-speend, 0)));
					}
				}
				// Sinking is clamped at 0 by Math.max, so the last step lands on exactly 0. That
				// ends the cycle and takes the current camera distance as the new baseline.
				if(Math.abs(globGeometry.getTranslation().getZ()) <= 0){
					isRunGlob = false;
					maxGlogZ = 0;
					lastDistanceZ = currDistanceZ;
				}
			}
		
		}
		else
		{
			//手机每次追踪到图标初始化
			lastDistanceZ = 0;
		}
	}
	
	/**
	 * Returns 150 to 299, so the two draws add 300 to 598 to each budget.
	 */
	private int getRandMaxHeight(){
		return random.nextInt(150) + 150;//最大高度
	}
	
	/**
	 * Returns 0 or 1.
	 */
	private int getRandRotion(){
		return random.nextInt(2);
	}
	
	
	/**
	 * Per-frame step size, 10 to 29.
	 */
	private int getRandSpend(){
		return random.nextInt(20) + 10;
	}
	
	

	@Override
	public void onDrawFrame()
	{
		super.onDrawFrame();
		
		// Exceptions from the per-frame check are ignored, so one bad frame does not stop
		// rendering; the next frame runs the check again.
		try {
			checkDistanceToTarget();
		} catch (Exception e) {
		}
	}
	
	private void requestCameraAutoFocusMode()
	{
		// Prefers continuous-picture focus, then falls back to continuous-video. When the camera
		// lists neither, its parameters are left unchanged.
		Camera mCamera = IVelroraSDKAndroid.getCamera(this);
		
		Camera.Parameters params = mCamera.getParameters();
		List<String> focusModes = params.getSupportedFocusModes();       
		String CAF_PICTURE = "continuous-picture";  
		String CAF_VIDEO = "continuous-video";
		
		
		if (focusModes.contains(CAF_PICTURE)) 
		{
		    // supports continuous autofocus mode for images    
		}
		else if (focusModes.contains(CAF_VIDEO))
		{
		    // supports continuous autofocus mode for video
		    CAF_PICTURE = CAF_VIDEO;
		}
		else
		{
		    // NO CONTINUOUS AUTOFOCUS SUPPORT...    
		    CAF_PICTURE = "";   
		}

		if (!CAF_PICTURE.equals(""))
		{    
		    params.setFocusMode(CAF_PICTURE);   
		    mCamera.setParameters(params);
		}
		
	}

}
