/*
 * Shows an image in an ImageView by way of a local copy under <root>/default/geometry. On a cache
 * hit it decodes immediately; otherwise a background thread looks for the file, downloads it when
 * missing, and posts the local path to a Handler that decodes at half resolution and sets the
 * bitmap.
 */
package com.evreno.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.util.HashMap;

/**
 * 加载图像
 */
public class ImageViewLoadUtil {
	/**
	 * Maps an image address to a local file path; created lazily on first use.
	 */
	private static HashMap<String, String> singleImageCache = null;	//图片地址与本地文件路径的缓存
	
	public static void loadImageView(final String filePath,final ImageView imageView,final Context mContext){
		try {
			if(singleImageCache==null){
				singleImageCache=new HashMap<String, String>();
			}
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// 2 decodes at half width and height, a quarter of the pixels.
			options.inSampleSize = 2;
			if(singleImageCache.containsKey(filePath)){
				String geomertyPath=singleImageCache.get(filePath);
				Bitmap bitmap = BitmapFactory.decodeFile(geomertyPath, options);
				imageView.setImageBitmap(bitmap);
			}else{
				 
				
				// The no-argument Handler binds to the calling thread's Looper, so this must be
				// called from a thread that has one, normally the UI thread.
				final Handler handler=new Handler(){
					@Override
					public void handleMessage(Message msg) {
						 String geomertyPath=(String) msg.obj;
						 Bitmap bitmap = BitmapFactory.decodeFile(geomertyPath, options);
						 imageView.setImageBitmap(bitmap);
					};
				};
				
				new Thread(){
					@Override
					public void run() {
						
						String fileName = getFilePathName(filePath);
						String geomertyPath=AssetUtils.getFilePathByGroup02("default/geometry/"+fileName, mContext.getApplicationContext());
						if(geomertyPath==null || geomertyPath.length()==0){
							//下载文件
							AssetUtils.addGeometryFile02(filePath, fileName, "default", mContext.getApplicationContext());
							// Rechecks after the download; if the file still is not there, no
							// message is sent and the view keeps its old image.
							geomertyPath=AssetUtils.getFilePathByGroup02("default/geometry/"+fileName, mContext.getApplicationContext());
						}
						
						if(geomertyPath!=null){
							Message message=handler.obtainMessage(0,geomertyPath);
							handler.sendMessage(message);
						}
					}
				}.start();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static String getFilePathName(String filePath){
		 String[] fileNames=filePath.split("/");
		 // Keeps the text after the last "/": "a/b/c.png" gives "c.png", and a string with no
		 // slash is returned whole.
		 return fileNames[fileNames.length-1];
	}
}
