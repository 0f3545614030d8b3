/*
 * Settings screen whose four buttons open the about page, clear cached data, check for a newer
 * version, and open help. Clearing deletes the local group directory and every database row, then
 * flips isFalg. After that, a back press from the hardware key or the on-screen button posts to
 * exitSystemHandler, which stops the package's processes and then kills this one. The version
 * check runs on a new thread that is given its own Looper, and UpdateManager receives the loading
 * dialog.
 */
package com.valvilio.kxmfxp.yrzs.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.valvilio.kxmfxp.R;
import com.evreno.util.AssetUtils;
import com.evreno.util.SQLDBUtils;
import com.evreno.util.UpdateManager;

public class OptionActivity extends Activity implements View.OnClickListener{
	/**
	 * Set true in onCreate and made false only by a clear; from then on onKeyDown turns a back
	 * press into a full process exit.
	 */
	private boolean isFalg;
	
	private Button btnUS;
	private Button btnClear;
	private Button btnUpdate;
	private Button btnHelp;
	private Button backButton;
	
	/**
	 * Built while the activity is constructed on the main thread, so exit messages are handled
	 * there; the message's what value is ignored.
	 */
	private Handler exitSystemHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Must come before killProcess, since nothing in this process runs after it.
			invalidateAllPackets(OptionActivity.this);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
			
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_option);
		
		btnUS = (Button) findViewById(R.id.btnUs);
		btnUS.setOnClickListener(this);
		
		btnClear = (Button) findViewById(R.id.btnClear);
		btnClear.setOnClickListener(this);
		
		btnUpdate = (Button) findViewById(R.id.btnUpdate);
		btnUpdate.setOnClickListener(this);
		
		btnHelp = (Button) findViewById(R.id.btnHelp);
		btnHelp.setOnClickListener(this);
		
		isFalg = true;
		backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routes the on-screen button through onKeyDown so it obeys the same isFalg rule
				// as the hardware key; a queued exit message is handled only once this click
				// handler has returned.
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, 0));
				finish();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Views are matched by reference against the buttons stored in onCreate; any other view
		// does nothing.
		if(v==btnUS){
			doUSActivity();
		} else if(v == btnClear){
			doClearActivity();
		} else if(v == btnUpdate){
			doUpdateActivity();
		} else if(v == btnHelp){
			doHelpActivity();
		}
	}
	private void doUSActivity(){
		Intent intent = new Intent(getApplicationContext(),AboutActivity.class);
		startActivity(intent);
	}
	
	private void doHelpActivity(){
		Intent intent = new Intent(getApplicationContext(),HelpActivity.class);
		startActivity(intent);
	}
	
	@SuppressLint("ShowToast")
	private void doClearActivity(){
		//先清理本地缓存
		AssetUtils.delGroupDIR(getApplicationContext());
		//清理数据库
		SQLDBUtils sql = new SQLDBUtils(getApplicationContext());
		sql.delAll();
		// Duration 0 is Toast.LENGTH_SHORT.
		Toast.makeText(getApplicationContext(), "清理完成！",0).show();
		isFalg = false;
	}
	
	private void doUpdateActivity(){
		checkNewVersion();
	}
	public void checkNewVersion(){  
        // UpdateManager dismisses the dialog once the server has answered.
        final ProgressDialog loadingDialog = ProgressDialog.show(OptionActivity.this, null, "正在为你检查新版本");  
        new Thread(){  
            @Override  
            public void run() {  
                // Looper.prepare gives the worker thread a message queue, which Handlers created
                // on it require; loop() then blocks here processing messages until the looper
                // quits.
                Looper.prepare();  
                // 手动检测：没有新版本时也提示已是最新版本
                new UpdateManager(OptionActivity.this, false, loadingDialog).checkUpdate();
                Looper.loop();  
                Looper.myLooper().quit();  
            }  
        }.start();  
    }  
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result;
		// Returning true without calling super keeps the default back handling from also running.
		if (keyCode == KeyEvent.KEYCODE_BACK && isFalg == false)
		{
			exitSystemHandler.sendEmptyMessage(0);
			result = true;
		} else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	public void exitSystemDialog(Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("确定要退出程序？");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						exitSystemHandler.sendEmptyMessage(0);
					}
				});
		
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});
		builder.show();
		
	}
	
	@SuppressLint("NewApi")
	private void invalidateAllPackets(Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		am.restartPackage(context.getPackageName());
		am.killBackgroundProcesses(context.getPackageName());
	}
}
