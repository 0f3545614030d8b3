/*
 * Adds a 3dp horizontal ProgressBar as a child of the WebView at its top-left corner. A
 * WebChromeClient set in the constructor feeds it page progress and hides it at 100.
 */
package com.valvilio.kxmfxp.yrzs.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.evreno.util.StringUtils;

/**
 * 页面加载时在顶部显示横向进度条的WebView。
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {
	private ProgressBar progressbar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// WebView extends AbsoluteLayout, so AbsoluteLayout params with x and y of 0 pin the bar
		// to the top edge at full width.
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StringUtils.dip2px(context, 3), 0, 0));
		progressbar.setVisibility(GONE);
		addView(progressbar);
		// Calling setWebChromeClient again later replaces this client, and the bar would no longer
		// update.
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressbar.setProgress(newProgress);
				// For example, progress 40 shows the bar at 40, and 100 hides it.
				progressbar.setVisibility(newProgress < 100 ? VISIBLE : GONE);
				super.onProgressChanged(view, newProgress);
			}
		});
	}
}
