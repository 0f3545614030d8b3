/*
 * Runs the home screen. onCreate builds the layout, wires the buttons, shows the home fragment,
 * turns on push and starts an update check. The update check runs on a worker thread that has its
 * own Looper. Back presses go from dispatchKeyEvent to closeApp, which needs two presses within
 * two seconds to exit. The first press sets the static isExit flag, and a Timer clears it later.
 * onResume and onPause report to MobclickAgent.
 */
package com.valvilio.kxmfxp.yrzs.activity;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.valvilio.kxmfxp.R;
import com.valvilio.kxmfxp.yrzs.activity.fragment.HomeFragment;
import com.evreno.util.UpdateManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.Timer;
import java.util.TimerTask;

public class DesktopActivity extends FragmentActivity {
	/**
	 * This is the only index that changeFragment handles; any other value just hides the home
	 * fragment.
	 */
	public static final int HOME_YRZS_INDEX = 0;
	private FragmentManager mFragmentManager;
	private HomeFragment mHomeFragment;
	private int mIndex = HOME_YRZS_INDEX;
	private Button open = null;
	private Button code = null;
	private Button search = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_desktop);
		// initView must run before setView and changeFragment, because they use the buttons and
		// the mFragmentManager that it looks up.
		initView();
		setView();
		changeFragment(HOME_YRZS_INDEX);

		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();

		checkUpdate();

	}

	/**
	 * 检查更新版本
	 */
	private void checkUpdate() {
		// The dialog is created here on the UI thread before the worker starts, and it is handed
		// to UpdateManager.
		final ProgressDialog loadingDialog = ProgressDialog.show(
				DesktopActivity.this, null, "正在为你检查新版本");
		new Thread() {
			public void run() {
				// prepare gives this worker thread a message queue, so Looper-bound objects such
				// as a Handler or Toast can be built on it. loop then blocks the thread until that
				// looper is quit.
				Looper.prepare();
				new UpdateManager(DesktopActivity.this, true, loadingDialog)
						.checkUpdate();
				Looper.loop();// 进入loop中的消息循环
				Looper.myLooper().quit();
			}
		}.start();
	}

	public void initView() {
		mFragmentManager = getSupportFragmentManager();
		open = (Button) this.findViewById(R.id.open);
		code = (Button) this.findViewById(R.id.code);
		search = (Button) this.findViewById(R.id.search);
	}

	public void setView() {
		open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getApplication(), HelpActivity.class);
				startActivity(intent);
			}
		});

		code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getApplication(), RichActivity.class);
				startActivity(intent);
			}
		});

		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});

	}

	/**
	 * The first call creates the fragment and adds it to content_frame. A later call hides it and
	 * shows it again in the same transaction, so it ends up visible. commitAllowingStateLoss
	 * commits even after the activity's state is saved, where a plain commit would throw.
	 */
	public void changeFragment(int index) {
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		hideFragments(transaction);

		switch (index) {
		case HOME_YRZS_INDEX:
			if (mHomeFragment == null) {
				mHomeFragment = new HomeFragment();
				transaction.add(R.id.content_frame, mHomeFragment);
			} else {
				transaction.show(mHomeFragment);
			}
			break;
		}
		mIndex = index;
		transaction.commitAllowingStateLoss();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (mHomeFragment != null) {
			transaction.hide(mHomeFragment);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean bol = true;
		// Back's first down event triggers closeApp, so one press calls it once; the repeats of a
		// held key and the key-up are consumed without it.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() != KeyEvent.ACTION_UP)) {
			if (event.getRepeatCount() == 0)
				closeApp();
		} else {
			bol = super.dispatchKeyEvent(event);
		}

		return bol;
	}

	/**
	 * The flag is static, so every instance shares it, and the Timer thread can reset it.
	 */
	private static Boolean isExit = false;

	/**
	 * Suppose Back is pressed at 0 ms. isExit becomes true and the toast appears. A second press
	 * before 2000 ms cancels this app's notifications, finishes the activity and kills the
	 * process. Once 2000 ms have passed, the Timer has reset the flag, so the next press only
	 * shows the toast again.
	 */
	private void closeApp() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(DesktopActivity.this,
					getResources().getString(R.string.close_app),
					Toast.LENGTH_SHORT).show();
			// 利用Timer延迟重置退出状态
			new Timer().schedule(new TimerTask() {

				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);

		} else {
			NotificationManager notificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent.onResume is paired with onPause below, so each visit to this screen is
		// reported as a start and an end.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
