package com.valvilio.kxmfxp.application;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application singleton which can be used to hold variables that must be
 * accessible from any activity/service
 * 
 */
public class MainApplication extends Application {

	/**
	 * Null until assigned; DetailActivity puts it into the detail URL and DetailActivityJd sends
	 * it to the server as is.
	 */
	public String uid = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set up once for the app; RichActivity hands ImageLoader.getInstance() to its list adapter.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

	}

}
