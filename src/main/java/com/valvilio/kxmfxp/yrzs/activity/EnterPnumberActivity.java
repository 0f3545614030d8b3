/*
 * Collects a phone number and submits it to the server for the current user. The "tell me" button
 * validates the text, then perfectClientUserInfo shows the loading overlay and calls the server on
 * a worker thread. Results come back as messages to handler, which hides the overlay and shows a
 * toast on the UI thread. On success the number is also written to a local tracking file.
 */
package com.valvilio.kxmfxp.yrzs.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvilio.kxmfxp.R;
import com.valvilio.kxmfxp.application.MainApplication;
import com.evreno.manager.ArServerManager;
import com.evreno.util.AssetUtils;
import com.evreno.util.StringUtils;

import java.util.Map;

public class EnterPnumberActivity extends BaseActivity {

	private MainApplication mApplication;

	private Button open = null;
	private Button tell_me = null;
	private EditText p_number_ed = null;
	private String number = null;

	private ArServerManager arServerManager;

	public ImageView base_loading_image;
	public TextView base_loading_msg;
	public LinearLayout base_loading;
	private AnimationDrawable baseLoadingAnimationDrawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enterpnumber);
		mApplication = (MainApplication) getApplication();
		arServerManager = new ArServerManager();
		initView();
	}

	private void initView() {
		open = (Button) findViewById(R.id.open);
		tell_me = (Button) findViewById(R.id.tell_me);
		p_number_ed = (EditText) findViewById(R.id.p_number_ed);

        base_loading = (LinearLayout) findViewById(R.id.base_loading);
		base_loading_image = (ImageView) findViewById(R.id.base_loading_image);
		base_loading_msg = (TextView) findViewById(R.id.base_loading_msg);
		base_loading_msg.setText("请稍后...");
		baseLoadingAnimationDrawable = (AnimationDrawable) base_loading_image.getDrawable();
		base_loading_image.post(new Runnable() {
			@Override
			public void run() {
				baseLoadingAnimationDrawable.start();
			}
		});

		open.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tell_me.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The empty check comes before the format check, so a blank field gets the "enter
				// a number" toast. Only input that passes StringUtils.isMobile reaches the server.
				number = p_number_ed.getText().toString();
				if(!StringUtils.isEmpty(number)){
					if(StringUtils.isMobile(number)){
						perfectClientUserInfo();
					}else{
						Toast.makeText(getApplicationContext(), "请输入正确手机号码", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Created while the activity is built, so its messages run on the UI thread, where views and
	 * toasts may be touched. Every message hides the overlay first. A what of 1 carries its toast
	 * text in obj, while 2 and 3 use fixed texts.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			base_loading.setVisibility(LinearLayout.GONE);
			switch (msg.what) {

			case 1:
				String message = (String) msg.obj;
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				break;

			case 2:
				Toast.makeText(getApplicationContext(), "服务器连接异常请检查网络", Toast.LENGTH_SHORT).show();
				break;

			case 3:
				Toast.makeText(getApplicationContext(), "数据提交失败请重试", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * number is assigned by the click handler before this thread starts, and the thread reads it
	 * both for the request and for the local file.
	 */
	private void perfectClientUserInfo(){
		base_loading.setVisibility(LinearLayout.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> reMap;
				try {
					reMap = arServerManager.perfectClientUserInfo(mApplication.uid,number,getApplicationContext());
					if(reMap != null && reMap.size()>0){
						// String.valueOf makes an Integer 1 and a String "1" both count as
						// success. A missing key becomes "null" and counts as failure.
						if(String.valueOf(reMap.get("isSuccess")).equals("1")){
							// The file write sits inside the try, so if it throws after a
							// successful reply, the user sees the what 3 failure toast instead of
							// the success text.
							AssetUtils.addTrackingTxtFile(number,"/uid/number.txt", getApplicationContext());
							Message msg = handler.obtainMessage();
							msg.what = 1;
							msg.obj = "手机号码提交成功";
							handler.sendMessage(msg);
						}else{
							Message msg = handler.obtainMessage();
							msg.what = 1;
							msg.obj = "手机号码提交失败，请重试";
							handler.sendMessage(msg);
						}
					}else{
						// A null or empty reply map and any exception both end in what 3.
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

}
