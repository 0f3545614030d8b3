/*
 * Plays the help video, taken from the app assets, in a full-screen video view with a close
 * button. onCreate binds the loading overlay first, because initVideoView shows it and the
 * prepared listener hides it. Playback loops: the completion listener calls initVideoView again,
 * which sets the URI, restarts playback and shows the overlay until the next prepare.
 */
package com.valvilio.kxmfxp.yrzs.activity;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvilio.kxmfxp.R;
import com.valvilio.kxmfxp.yrzs.activity.view.FullScreenVideoView;
import com.velrora.tools.io.AssetsManager;

public class HelpActivity extends Activity {
	private FullScreenVideoView mVideoView;
	private String urlPath;

	private Button open = null;

	public ImageView base_loading_image;
	public TextView base_loading_msg;
	public LinearLayout base_loading;
	private AnimationDrawable baseLoadingAnimationDrawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		baseInitViewLoading();
		initView();
		initVideoView();
	}

	private void initView() {
		open = (Button) findViewById(R.id.open);
		open.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 初始化 VideoView
	 */
	private void initVideoView() {
		mVideoView = null;
		mVideoView = (FullScreenVideoView) findViewById(R.id.videoView1);
		mVideoView.setOnPreparedListener(mOnPreparedListener);
		mVideoView.setOnCompletionListener(mOnCompletionListener);
		mVideoView.setOnErrorListener(videoErrorListener);

		// The path points to the copy extracted from assets; the overlay is only made visible if
		// setting the URI and starting raise nothing, else a toast says the video can't play.
		urlPath = AssetsManager.getAssetPath(getApplicationContext(), "help.mp4");
		try {
			mVideoView.setVideoURI(Uri.parse(urlPath));
			mVideoView.start();
			base_loading.setVisibility(LinearLayout.VISIBLE);

		} catch (Exception e) {
			// Only exceptions thrown at once by setVideoURI or start reach here. Playback errors
			// arrive later at videoErrorListener.
			Toast.makeText(getApplicationContext(), "帮助视频无法播放", Toast.LENGTH_SHORT).show();
		}
	}
	
	private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			base_loading.setVisibility(LinearLayout.GONE);
		}
	};
	
	private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			initVideoView();
		}
	};
	
	/**
	 * Returning true marks the error as handled, so MediaPlayer does not call the completion
	 * listener and VideoView shows no error dialog. The loop stops there, and if preparing failed,
	 * the loading overlay stays up.
	 */
	public MediaPlayer.OnErrorListener videoErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			return true;
		}
	};

	
	/**
	 * The animation is started from a posted runnable, so it begins once the image view is
	 * attached and laid out rather than during onCreate.
	 */
	private void baseInitViewLoading() {
		base_loading = (LinearLayout) findViewById(R.id.base_loading);
		base_loading_image = (ImageView) findViewById(R.id.base_loading_image);
		base_loading_msg = (TextView) findViewById(R.id.base_loading_msg);
		baseLoadingAnimationDrawable = (AnimationDrawable) base_loading_image.getDrawable();
		base_loading_image.post(new Runnable() {
			@Override
			public void run() {
				baseLoadingAnimationDrawable.start();
			}
		});
	}
}
