/*
 * Full-screen player that plays the addresses passed in the "url" string-array extra one after
 * another. Each completion calls initVideo with the next index. initVideo sets and starts a video
 * only when the index is in range and the entry is non-empty, so the sequence ends after the last
 * entry or at the first null or empty one.
 */
package com.valvilio.kxmfxp.yrzs.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.valvilio.kxmfxp.R;
import com.valvilio.kxmfxp.yrzs.activity.view.FullScreenVideoView;

public class VideoActivity extends Activity{
	private Button backButton;
	private FullScreenVideoView mVideoView;
	private MediaPlayer mp = null;
	private String[] currentPlayVideo;
	MediaMetadataRetriever retriever = null;
	
	private int currentIndex = 0;
	
	MediaPlayer.OnCompletionListener  mOnCompletionListener  = new MediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			// With three entries, finishing index 2 calls initVideo(3); 3 > 3 is false, so nothing
			// plays and currentIndex stays at 3.
			initVideo(currentIndex+1);
		}
	};
	
    private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {  
        public void onPrepared(MediaPlayer mp) {  
        	mVideoView.start();
        }  
    };  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features and flags are set before setContentView, which requestWindowFeature
		// requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		currentIndex = 0;
		currentPlayVideo = getIntent().getStringArrayExtra("url");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		mVideoView = (FullScreenVideoView)findViewById(R.id.videoView1);
		mVideoView.setOnPreparedListener(mOnPreparedListener); 
		mVideoView.setOnCompletionListener(mOnCompletionListener);  
		initVideo(currentIndex);
		
		backButton = (Button)findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, 0));
				finish();
			}
		});
	}
	
	@SuppressLint("NewApi")
	public void initVideo(int index){
		currentIndex = index;
		try {
			if((currentPlayVideo!=null)&&(currentPlayVideo.length>index)){
				String urlPath = currentPlayVideo[index];
				if(urlPath!=null&&!"".equals(urlPath)){
					mVideoView.setVideoURI(Uri.parse(currentPlayVideo[index]));
					mVideoView.start();
				}
			}
		} catch (Exception e) {
			//视频加载失败时忽略
		}
	}
}
