/*
 * On creation it fills the name view with the application label and the version view with a format
 * string holding versionName. It then makes the back button finish the activity.
 */
package com.valvilio.kxmfxp.yrzs.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvilio.kxmfxp.R;

/**
 * 关于页面：显示应用名称和版本号，返回键关闭页面。
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		PackageManager pm = getPackageManager();
		((TextView) findViewById(R.id.about_name)).setText(getApplicationInfo().loadLabel(pm));
		// Starts as empty so that when the NameNotFoundException below is ignored, the format
		// string still gets a value.
		String version = "";
		try {
			version = pm.getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));
		((Button) findViewById(R.id.about_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
