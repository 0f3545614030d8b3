/*
 * Wraps the SDK's geometry factories: each method returns a new IGeometry or null. Image and 3D
 * loaders first resolve the name to a file path via AssetsManager.getAssetPath and return null
 * when that yields no path.
 */
package com.evreno.util;

import android.content.Context;

import com.velrora.sdk.jni.IGeometry;
import com.velrora.sdk.jni.IVelroraSDKAndroid;
import com.velrora.tools.io.AssetsManager;

public class GeometryUtils {
	
	/**
	 * 根据视频地址加载模型
	 * @param movieName
	 * @return
	 */
	public static IGeometry getMovieGeometry(Context context,String movieName,IVelroraSDKAndroid velroraSDK) {
		IGeometry mMovieGeometry = null;
		if(movieName!=null){
			// The movie name goes to the SDK as given, with no asset lookup; a null name gives
			// null.
			mMovieGeometry = velroraSDK.createGeometryFromMovie(movieName);
		}
        return mMovieGeometry;
	}
	
	//加载图片
	public static IGeometry getImageGeometry(Context context,String movieName,IVelroraSDKAndroid velroraSDK){
		IGeometry objectGeomotry=null;
		String mediaPath = AssetsManager.getAssetPath(context, movieName);
		if(mediaPath!=null){
			objectGeomotry = velroraSDK.createGeometryFromImage(mediaPath);
        }
		return objectGeomotry;
	}
	
	/**
	 * 根据模型名称加载3D模型
	 * @param modelName
	 * @return
	 */
	public static IGeometry get3DGeometry(Context context,String modelName,IVelroraSDKAndroid velroraSDK) {
		IGeometry objectGeomotry=null;
		
		String mediaPath = AssetsManager.getAssetPath(context, modelName);
		if(mediaPath!=null){
			objectGeomotry = velroraSDK.createGeometry(mediaPath);
			if (objectGeomotry != null){
				// Applied only when creation succeeded, scaling every loaded 3D model by 3.
				objectGeomotry.setScale(3f);
			}
        }
		return objectGeomotry;
	}
}
