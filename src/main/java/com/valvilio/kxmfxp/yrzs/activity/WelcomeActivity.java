/*
 * Splash screen that fades in a welcome layout and, when that animation ends, gets a uid from the
 * server before opening DesktopActivity. doGetUID first checks the network: without one, retry and
 * exit buttons appear. With one, a worker thread fetches the uid, writes it and the storeHttp
 * value to files, keeps it on MainApplication and posts message 1; every failure posts message 2
 * instead. The retry button runs doGetUID again. Separately, an AsyncTask started in onCreate
 * extracts all assets, and opening DesktopActivity does not wait for it.
 */
package com.valvilio.kxmfxp.yrzs.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvilio.kxmfxp.R;
import com.valvilio.kxmfxp.application.MainApplication;
import com.velrora.sdk.VelroraDebug;
import com.velrora.tools.io.AssetsManager;
import com.evreno.manager.ArServerManager;
import com.evreno.util.AssetUtils;
import com.evreno.util.StringUtils;
import com.evreno.util.http.utils.APNManager;

import java.io.IOException;
import java.util.Map;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends BaseActivity implements Animation.AnimationListener{
	private RelativeLayout welcome_relativeLayout;
	private Animation alphaAnimation;
	private Animation alphaAnimation2;
	private ArServerManager arServerManager;//服务类
	
	public LinearLayout base_loading;
	public ImageView base_loading_image;//加载框
	public TextView base_loading_msg;
	private AnimationDrawable baseLoadingAnimationDrawable;
	
	private LinearLayout show_btn;
	private Button re_load;
	private Button go_back;
	
	/**
	 * Holds the uid for other screens; QRCodeActivity reads it for its server requests.
	 */
	private MainApplication mApplication;
	
	/**
	 * Runs on the main thread; hides the loader for any message, but only what == 1 moves on;
	 * what == 2 (no uid) shows the retry and exit buttons.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			base_loading.setVisibility(View.GONE);
			switch(msg.what){
				case 1://操作成功
					openDesktopActivity();
				break;
				case 2:
					show_btn.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		mApplication = (MainApplication) getApplication();
		arServerManager = new ArServerManager();
		initView();
	}
	private void initView(){
		// The uid request is not started here; it waits for the fade animation to end.
		baseInitViewLoading();
		initWelcomAnimation();//初始化动画
		initNotNet();
		initVelrora();
	}
	
	AssetsExtracter mTask;
	
	private void initVelrora(){
		mTask = new AssetsExtracter();
		mTask.execute(0);
	}
	
	/**
	 * 初始化欢迎的动画
	 */
	private void initWelcomAnimation(){
		welcome_relativeLayout = (RelativeLayout)findViewById(R.id.welcome_relativeLayout);
		//透明动画
		alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.welcome_alpha);
		alphaAnimation.setFillEnabled(true);
		// Keeps the layout at the animation's final alpha after it ends instead of snapping back.
		alphaAnimation.setFillAfter(true);
		welcome_relativeLayout.setAnimation(alphaAnimation);
		// This activity is the listener, so its onAnimationEnd starts the uid lookup.
		alphaAnimation.setAnimationListener(this);
	}
	
	/**
	 * 初始化无网络时的按钮
	 */
	private void initNotNet(){
		show_btn = (LinearLayout)findViewById(R.id.show_btn);
		re_load = (Button) findViewById(R.id.re_load);
		go_back = (Button) findViewById(R.id.go_back);
		re_load.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doGetUID();
			}
		});
		go_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void baseInitViewLoading() {
		base_loading = (LinearLayout)findViewById(R.id.base_loading);
		base_loading_image = (ImageView)findViewById(R.id.base_loading_image);//加载框
		base_loading_msg = (TextView) findViewById(R.id.base_loading_msg);
		baseLoadingAnimationDrawable = (AnimationDrawable)base_loading_image.getDrawable();
		// Starting the frame animation is posted to the view's queue so it runs after the view is
		// attached, not during onCreate.
		base_loading_image.post(new Runnable() {
			@Override
			public void run() {
				baseLoadingAnimationDrawable.start();
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	private void goToTransition(){
		Intent intent = new Intent(WelcomeActivity.this,MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 进入AR云景页面
	 */
	private void openDesktopActivity(){
		Intent intent = new Intent(getApplicationContext(), DesktopActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		doGetUID();//做好所有动画，去获取UID
	}


	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returns false without calling super for every key, so the default back handling that
		// would close the splash does not run.
		return false;
	}
	
	private void doGetUID(){
		boolean flag = APNManager.isNetworkConnected(getApplicationContext());
		if(flag){
			// Hides the buttons again when a retry finds a network.
			show_btn.setVisibility(View.GONE);
			getUID();
		} else {
			show_btn.setVisibility(View.VISIBLE);
		}
		
	}
	
	
	/**
	 * 获取UID
	 */
	private void getUID(){
		// The loader is shown here on the UI thread; the handler hides it whatever message comes
		// back.
		base_loading.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String,Object> map = arServerManager.getUID(getApplicationContext());
					// On an empty result, an empty uid or an exception, message 2 shows the retry
					// button.
					if((map!=null)&&(map.size()>0)){
						//获取到数据
						String uid = map.get("uid") == null ? "" : String.valueOf(map.get("uid"));
						if(!StringUtils.isEmpty(uid)){
							// Written to files under /uid/ in addition to the in-memory copy on
							// MainApplication.
							AssetUtils.addTrackingTxtFile(uid, "/uid/uid.txt", getApplicationContext());//更新UID
							AssetUtils.addTrackingTxtFile(String.valueOf(map.get("storeHttp")), "/uid/storeHttp.txt", getApplicationContext());//更新storeHttp
							mApplication.uid = uid;
							handler.sendEmptyMessage(1);
							// Returning skips the message 2 sent below, which every other path
							// reaches.
							return;
						}
					}
				} catch (Exception e) {
				}
				handler.sendEmptyMessage(2);
			}
		}).start();
	}
	
	private class AssetsExtracter extends AsyncTask<Integer, Integer, Boolean>
	{
		@Override
		protected void onPreExecute()
		{

		}
		
		@Override
		protected Boolean doInBackground(Integer... params)
		{
			// Passing true overwrites existing files; an IOException is logged and the task
			// returns false, which onPostExecute does not act on.
			try
			{
				// Extract all assets and overwrite existing files
				AssetsManager.extractAllAssets(getApplicationContext(), true);
			}
			catch (IOException e)
			{
				VelroraDebug.printStackTrace(Log.ERROR, e);
				return false;
			}
			
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			
		}
	}
}
