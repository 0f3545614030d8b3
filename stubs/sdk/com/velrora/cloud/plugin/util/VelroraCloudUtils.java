// Stand-in for the AR SDK's cloud plugin VelroraCloudUtils: saves a screenshot as a JPEG file.
package com.velrora.cloud.plugin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VelroraCloudUtils {

	/** Writes the bitmap to the app's pictures folder; its path, or null on failure. */
	public static String saveScreenshot(Bitmap bitmap, Context context) {
		if (bitmap == null) {
			return null;
		}
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
		}
		File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".jpg");
		try {
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
					return null;
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return null;
		}
		return file.getAbsolutePath();
	}
}
