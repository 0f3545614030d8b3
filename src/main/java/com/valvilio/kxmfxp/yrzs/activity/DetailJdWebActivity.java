/*
 * Shows a web page in a progress-bar web view under a title, on a screen whose button just closes
 * it. onCreate reads the "htmlUrl" and "groupName" extras, initView binds the views and enables
 * JavaScript, and setWebView then loads the page, so the extras must be read before either step
 * runs. With no network the web view is swapped for a placeholder image. An empty or non-web URL
 * leaves the screen as laid out, with nothing loaded.
 */
package com.valvilio.kxmfxp.yrzs.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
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
import com.evreno.util.StringUtils;
import com.evreno.util.http.utils.APNManager;

@SuppressLint("SetJavaScriptEnabled")
public class DetailJdWebActivity extends BaseActivity {
	private MainApplication mApplication;
	private TextView detail_act_name;

	private ProgressWebView webView1 = null;
	private ImageView webView1_image = null;

	private String htmlUrl = null;
	private String groupName = null;

	private Button detail_open;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_jd_web);
		mApplication = (MainApplication) getApplication();
		htmlUrl = getIntent().getStringExtra("htmlUrl");
		groupName = getIntent().getStringExtra("groupName");
		initView();
		setWebView();
	}

	private void initView() {
		detail_open = (Button) findViewById(R.id.detail_open);
		detail_act_name = (TextView) findViewById(R.id.detail_act_name);
		detail_act_name.setText(groupName);
		webView1_image = (ImageView) findViewById(R.id.webView1_image);
		webView1 = (ProgressWebView) findViewById(R.id.webView1);
		webView1.getSettings().setJavaScriptEnabled(true);
		
		detail_open.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	private void setWebView() {
		if (!StringUtils.isEmpty(htmlUrl) && isWebUrl(htmlUrl)) {
			boolean flag = APNManager.isNetworkConnected(getApplicationContext());
			if (flag) {
				webView1.loadUrl(htmlUrl);

				/**
				 * 设置客户端
				 */
				webView1.setWebViewClient(new WebViewClient() {
					@Override

					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// The prefix test also admits "https" links, so both web schemes are
						// loaded inside this same view.
						if (url.startsWith("http")) {
							view.loadUrl(url);
							return true;

						} else {
							// Other schemes are handed to the system as a browsable VIEW intent,
							// and the web view doesn't load them; if no app takes it, the exception
							// is printed and the page stays put.
							try {
								Intent intent = new Intent();
								intent.setAction("android.intent.action.VIEW");
								intent.addCategory(Intent.CATEGORY_BROWSABLE);
								Uri content_url = Uri.parse(url);
								intent.setData(content_url);
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
							return true;
						}
					}
				});
			} else {
				webView1.setVisibility(View.GONE);
				webView1_image.setVisibility(View.VISIBLE);
			}
		}
	}

	private static boolean isWebUrl(String url) {
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

}
