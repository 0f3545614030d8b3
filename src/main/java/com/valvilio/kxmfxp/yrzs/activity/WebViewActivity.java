/*
 * Shows a merchant's web page for the marketId passed in the intent. A worker thread asks
 * ArServerManager for the page, and openUrl loads its "htmlurl" on the UI thread. When no data
 * comes back, it loads the "nofind.html" page under the configured "http.url" base instead. Links
 * clicked in the page open in the same WebView.
 */
package com.valvilio.kxmfxp.yrzs.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.valvilio.kxmfxp.R;
import com.evreno.manager.ArServerManager;
import com.evreno.util.MyProperties;

import java.util.Map;

public class WebViewActivity extends Activity{
	private Button backButton;
	private WebView web_content ;
	private ArServerManager arServerManager;//数据服务接口
	private String marketId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		initView();
	}
	public void initView(){
		arServerManager = new ArServerManager();
		web_content = (WebView)findViewById(R.id.webView1);
		//得到设置属性
		WebSettings set = web_content.getSettings();
		set.setSupportZoom(true);//用户可放大
		set.setJavaScriptEnabled(true);//设置可执行js 脚本
		// Cached copies are used even when expired, and the network only when nothing is cached.
		set.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//优先使用缓存
		
		backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, 0));
				finish();
			}
		});
		
		marketId = getIntent().getStringExtra("marketId");//商家ID原值
		
		web_content.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//获取焦点
				web_content.requestFocus();
				// Returning false leaves the touch for the WebView itself; requesting focus lets
				// input fields in the page receive typing.
				return false;
			}
			
		});
		web_content.setWebViewClient(new WebViewClient(){
			@Override  
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{  
			    // Returning true after loading the address here keeps navigation inside this
			    // WebView.
			    view.loadUrl(url);  
			    return true;  
			}  
		});
		getdMarketHtml(marketId);
	}
	
	private void getdMarketHtml(final String marketId){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String,Object> map = arServerManager.getdMarketHtml(marketId,getApplicationContext());
				if(map!=null){
					String htmlurl = map.get("htmlurl").toString();
					openUrl(htmlurl);
				} else {
					//没有得到数据
					String urlbase = MyProperties.getValue("http.url");
					String url = urlbase+"nofind.html";
					openUrl(url);
				}
			}
		}).start();
	}
	public void openUrl(final String url){
		this.runOnUiThread(new Runnable() {
			public void run() {
				// WebView methods must be called on the UI thread, hence the hop from the worker
				// thread.
				web_content.loadUrl(url);
			}
		});
	}
}
