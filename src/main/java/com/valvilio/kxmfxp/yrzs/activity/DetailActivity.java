/*
 * Shows the details of one ad. The "ad_info" map from the intent's "bundle" extra supplies the
 * title, the label and icon of the action button, and the address of the embedded page. go_act
 * opens RichActivity with the group, task and title from that map and then closes this screen.
 * code opens RichActivity with no extras. With no network, the page is swapped for a placeholder
 * image. Each step that reads adInfo is skipped when no bundle was passed.
 */
package com.valvilio.kxmfxp.yrzs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvilio.kxmfxp.R;
import com.valvilio.kxmfxp.application.MainApplication;
import com.valvilio.kxmfxp.yrzs.activity.view.ProgressWebView;
import com.evreno.util.MyProperties;
import com.evreno.util.http.utils.APNManager;

import java.util.Map;

public class DetailActivity extends Activity {
	private Button code = null;
	private Button open = null;
	private TextView act_name = null;
	private Button go_act = null;
	private TextView go_act_text = null;
	private ImageView go_act_ioc = null;
	private ProgressWebView webView1 = null;
	private ImageView webView1_image = null;
	private Map<String, Object> adInfo = null;
	private MainApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);

		// uid from the application object goes into the page address; if it is null, string
		// concatenation writes the text null.
		mApplication = (MainApplication) getApplication();

		Bundle bundle = getIntent().getBundleExtra("bundle");
		// adInfo stays null when the bundle is missing, and setInfo, setWebView and go_act then do
		// nothing.
		if (bundle != null)
			adInfo = (Map<String, Object>) bundle.getSerializable("ad_info");

		// initView runs first because setInfo and setWebView write to the views it finds.
		initView();
		setInfo();
		setWebView();
	}

	private void initView() {
		act_name = (TextView) this.findViewById(R.id.act_name);
		go_act_text = (TextView) this.findViewById(R.id.go_act_text);
		go_act = (Button) this.findViewById(R.id.go_act);
		go_act_ioc = (ImageView) this.findViewById(R.id.go_act_ioc);
		webView1_image = (ImageView) this.findViewById(R.id.webView1_image);
		webView1 = (ProgressWebView) this.findViewById(R.id.webView1);

		go_act.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (adInfo != null) {
					Intent intent = new Intent();
					// String.valueOf turns a missing key into the text "null", so these extras are
					// never Java null.
					intent.putExtra("groupId", String.valueOf(adInfo
							.get("work_group_id")));
					intent.putExtra("taskId", String.valueOf(adInfo.get("id")));
					intent.putExtra("title", String.valueOf(adInfo.get("name")));
					intent.setClass(getApplication(), RichActivity.class);
					startActivity(intent);
					// finish removes this screen, so Back from RichActivity does not return here.
					finish();
				}
			}
		});

		open = (Button) this.findViewById(R.id.open);
		open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		code = (Button) this.findViewById(R.id.code);
		code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getApplication(), RichActivity.class);
				startActivity(intent);
			}
		});

	}

	private void setInfo() {
		if (adInfo != null) {
			act_name.setText(String.valueOf(adInfo.get("name")));
			String tvState = "";
			// is_end may be held as a number or as text; it goes through String.valueOf and
			// parseInt either way. 1 picks the first label and the weiguan icon, and any other
			// number picks the second. Non-numeric text throws NumberFormatException.
			if (Integer.parseInt(String.valueOf(adInfo.get("is_end"))) == 1) {
				tvState = "围观活动";
				go_act_ioc.setImageResource(R.drawable.weiguan);
			} else {
				tvState = "进入活动";
				go_act_ioc.setImageResource(R.drawable.canjiahuodong);
			}
			go_act_text.setText(tvState);
		}
	}

	private void setWebView() {
		if (adInfo != null) {
			boolean flag = APNManager
					.isNetworkConnected(getApplicationContext());
			if (flag) {
				// With base B, detail_url D, uid U and id T, the address is BD?uid=U&taskId=T.
				String url = MyProperties.getValue("http.url.web")
						+ String.valueOf(adInfo.get("detail_url")) + "?uid="
						+ mApplication.uid + "&taskId="
						+ String.valueOf(adInfo.get("id"));
				webView1.loadUrl(url);
				// 使用WebViewClient
				webView1.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						view.loadUrl(url);
						return true;
					}
				});
			} else {
				// When offline, the web view is removed from the layout and the placeholder image
				// takes its place.
				webView1.setVisibility(View.GONE);
				webView1_image.setVisibility(View.VISIBLE);
			}
		}
	}
}
