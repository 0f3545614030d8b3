/*
 * Home screen with four buttons. Three open the AR screen, the QR code screen and the options
 * screen; the fourth prints an image fingerprint to standard output. On creation it also starts
 * AssetsExtracter, which extracts all app assets in the background.
 */
package com.valvilio.kxmfxp.yrzs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.valvilio.kxmfxp.R;
import com.velrora.sdk.VelroraDebug;
import com.velrora.tools.io.AssetsManager;
import com.evreno.util.AssetUtils;
import com.evreno.util.Image2HashUtil;

import java.io.IOException;

public class MainActivity extends Activity implements View.OnClickListener {

	private Button btnOpenArRich;
	private Button btnQRCode;
	private Button btnShare;
	private Button btnSystem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
	}

	private void initView() {

		btnOpenArRich = (Button)findViewById(R.id.btnOpenArRich);
		btnOpenArRich.setOnClickListener(this);

		btnQRCode = (Button)findViewById(R.id.btnQRCode);
		btnQRCode.setOnClickListener(this);

		btnShare = (Button)findViewById(R.id.btnShare);
		btnShare.setOnClickListener(this);

		btnSystem = (Button)findViewById(R.id.btnSystem);
		btnSystem.setOnClickListener(this);


		mTask = new AssetsExtracter();
		mTask.execute(0);
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by identity against the stored fields, and a view that matches none
		// of them does nothing.
		if(v == btnOpenArRich){
			openArRichActivity();
		}else if(v == btnQRCode){
			doQRCodeActivity();
		}else if(v == btnShare){
			btnShareActivity();
		}else if(v == btnSystem){
			btnSystemActivity();
		}
	}


	private void openArRichActivity(){
		Intent intent = new Intent(getApplicationContext(), RichActivity.class);
		startActivity(intent);
	}

	private void doQRCodeActivity(){
		Intent intent = new Intent(getApplicationContext(), QRCodeActivity.class);
		startActivity(intent);
	}

	private void btnShareActivity(){
		// Fingerprints 111.jpg in the directory AssetUtils.getFilePath returns, and prints the
		// result after a "====>" prefix.
		System.out.println("====>"+Image2HashUtil.produceFingerPrint(AssetUtils.getFilePath(getApplicationContext())+"/111.jpg"));
	}

	private void btnSystemActivity(){
		Intent intent = new Intent(getApplicationContext(),OptionActivity.class);
		startActivity(intent);
	}

	private class AssetsExtracter extends AsyncTask<Integer, Integer, Boolean>
	{
		@Override
		protected void onPreExecute() {

		}

		/**
		 * Runs off the UI thread. An IOException is logged at error level and reported as false;
		 * otherwise the result is true.
		 */
		@Override
		protected Boolean doInBackground(Integer... params)
		{
			try
			{
				AssetsManager.extractAllAssets(getApplicationContext(), true);
			}
			catch (IOException e)
			{
				VelroraDebug.printStackTrace(Log.ERROR, e);
				return false;
			}
			return true;
		}

		/**
		 * Empty, so the extraction result is not acted on, and the buttons work whether or not
		 * extraction has finished.
		 */
		@Override
		protected void onPostExecute(Boolean result)
		{
		}
	}

	/**
	 * Holds the task started in initView.
	 */
	AssetsExtracter mTask;

}
