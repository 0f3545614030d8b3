/*
 * AR screen that tracks QR codes and downloads the tracking data a scanned code points to. The
 * additional values of each tracked pose are split on "::", and the second piece goes to
 * doLoadGroup. That method takes the text after the first "=" as a group id, skips a repeat of the
 * previous id, and checks the local database. If nothing is stored, a worker thread fetches the
 * group's markers from the server with the application's uid, saves them, and reports the outcome
 * in one reused dialog. While isDownGeomety is true, which the progress bar shows, new codes are
 * ignored.
 */
package com.valvilio.kxmfxp.yrzs.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.valvilio.kxmfxp.R;
import com.valvilio.kxmfxp.application.MainApplication;
import com.velrora.sdk.ARViewActivity;
import com.velrora.sdk.jni.IGeometry;
import com.velrora.sdk.jni.IVelroraSDKCallback;
import com.velrora.sdk.jni.TrackingValues;
import com.velrora.sdk.jni.TrackingValuesVector;
import com.evreno.manager.ArServerManager;
import com.evreno.util.JSonConvertUtil;
import com.evreno.util.SQLDBUtils;

import java.util.List;
import java.util.Map;

public class QRCodeActivity extends ARViewActivity
{
	/**
	 * 当前界面
	 */
	private QRCodeActivity mThis;
	
	/**
	 * 回调函数
	 */
	private VelroraSDKCallbackHandler mCallbackHandler;
	
	/**
	 * 提示框
	 */
	private AlertDialog mAlert;
	
	/**
	 * Changed only through setVisibilityPro on the UI thread; true while a download runs.
	 */
	private boolean isDownGeomety;
	private ProgressBar progressBar;
	
	private ArServerManager arServerManager;//服务器请求类
	
	/**
	 * Id of the group last passed to the lookup, whatever its outcome, so scanning the same code
	 * again returns early; cleared in onDestroy.
	 */
	private String lastGroupId;
	SQLDBUtils sqlDBUtils ;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initView();
	}

	/**
	 * 初始化视图
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		//二维码跟踪 
		velroraSDK.setTrackingConfiguration("QRCODE");
		
		mThis = this;
		mAlert = null;

		// The GUI layer stays black until onSDKReady makes it transparent.
		mGUIView.setBackgroundColor(Color.BLACK);
		
		mCallbackHandler = new VelroraSDKCallbackHandler();
		
		progressBar = (ProgressBar) mGUIView.findViewById(R.id.progressBar1);
		
		arServerManager = new ArServerManager();
		sqlDBUtils = new SQLDBUtils(getApplicationContext());
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		mCallbackHandler.delete();
		mCallbackHandler = null;
		arServerManager = null;
		sqlDBUtils = null;
		lastGroupId = null;
	}
	
	@Override
	protected int getGUILayout()
	{
		return R.layout.activity_qrcode;
	}

	@Override
	protected IVelroraSDKCallback getVelroraSDKCallbackHandler() {
		return mCallbackHandler;
	}
	
	@Override
	protected void loadContents() {
		
	}

	@Override
	protected void onGeometryTouched(final IGeometry geometry) {
		
	}
	
	final class VelroraSDKCallbackHandler extends IVelroraSDKCallback
	{
		@Override
		public void onSDKReady()
		{
			mThis.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Posted to the UI thread since views may only be changed there; clearing the
					// black background lets what is drawn below the GUI layer show through.
					mGUIView.setBackgroundColor(Color.TRANSPARENT);
					mGUIView.setVisibility(View.VISIBLE);
				}
			});
		}

		@Override
		public void onTrackingEvent(TrackingValuesVector poses)
		{
			// Every tracked pose in the vector is checked, so several codes in one frame each
			// reach doLoadGroup; lastGroupId stops consecutive duplicates.
			for(int i = 0; i < poses.size(); i++)
			{
				TrackingValues v = poses.get(i);
				if(v.isTrackingState()){
					// For example "a::b?id=7" splits into "a" and "b?id=7", and "b?id=7" is passed
					// on; a value without "::" gives one token and is skipped.
					String[] tokens = v.getAdditionalValues().split("::");
					if(tokens.length>1){
						// isDownGeomety is set only when the runnable posted by setVisibilityPro
						// runs, so in that gap lastGroupId is what blocks a repeat of the same
						// group.
						if(!isDownGeomety){
							doLoadGroup(tokens[1]);//加载二维码资源
						}
					}
				}
			}
		}
	}
	
	/**
	 * 弹出框
	 * @param message
	 */
	public void doMessage(final String message){
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// The dialog is built once with the first message and reused; later calls only
				// change its text.
				if( mAlert == null ) {
					mAlert = new AlertDialog.Builder(mThis)
					.setTitle("提示：")
					.setMessage(message)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					})
					.create();
				}

				// While the dialog is showing, a new message is dropped rather than queued.
				if( ! mAlert.isShowing() )
				{
					mAlert.setMessage(message);
					mAlert.show();
				}
			}
		});
	}
	
	/**
	 * 设置是否加载资源
	 * @param flag
	 */
	public void setVisibilityPro(final boolean flag){
		this.runOnUiThread(new Runnable() {
			public void run() {
				isDownGeomety = flag;
				if(isDownGeomety){
					progressBar.setVisibility(View.VISIBLE);
				} else {
					progressBar.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * 根据二维码地址中“=”后面的分组ID加载资源
	 * @param url
	 */
	public void doLoadGroup(String url){
		int startIndex = url.indexOf("=");
		startIndex = startIndex+1;
		String groupId = url.substring(startIndex);
		
		// equals against a null lastGroupId is false, so the first scan always proceeds.
		if(groupId.equals(lastGroupId)){
			//重复加载
			return ;
		}
		lastGroupId = groupId;
		// A non-null result is treated as the group already being stored; only null starts a
		// download.
		List<Map<String,Object>> listMap = sqlDBUtils.get(null, null, groupId);//获取到数据
		if(listMap!=null){
			//资源已存在
			doMessage("资源已存在");
		} else {
			//如果数据为空，则加载跟踪数据
			doLoadTrackingData(groupId);
		}
	}
	
	private void doLoadTrackingData(final String groupId){
		// Queues the raising of isDownGeomety and the showing of the progress bar before the
		// network call starts.
		setVisibilityPro(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread; the uid is the one WelcomeActivity stored on
				// MainApplication.
				Map<String,Object> map = arServerManager.getTrackMarkerByGroupId(groupId, ((MainApplication) getApplication()).uid, null, getApplicationContext());
				// A null server map gives a null list and the failure message; otherwise the
				// "data" entry is converted through its string form.
				List<Map<String,Object>> list = map == null ? null : JSonConvertUtil.getList(String.valueOf(map.get("data")));
				if(list != null){
					sqlDBUtils.doAddDB(list);//存入本地库
				}
				// Both calls post to the UI thread in order, so the progress bar hides and loading
				// is re-enabled before the result dialog appears.
				setVisibilityPro(false);
				doMessage(list != null ? "资源获取完成" : "资源获取失败");
			}
		}).start();
	}
	
	private void doAddDB(List<Map<String,Object>> list){
		String id;String title;String naturalName;String naturalImageCut;String type;String groupId;String geometId;String widthMM; 
		String heightMM;String similarity;String translationOffsetX;String translationOffsetY;String translationOffsetZ;String rotationOffsetX; 
		String rotationOffsetY;String rotationOffsetZ;String cosTranslationOffsetX;String cosTranslationOffsetY;String cosTranslationOffsetZ;
		String cosRotationOffsetX;String cosRotationOffsetY;String cosRotationOffsetZ;String geometryId;String geometryTitle;
		String geometryName;String geometrySdPath;String geometryHdPath;String geometyType;String fileSize;String fileSdSize;String fileHdSize;
		String movieScale;String picScale;String callNum;
		for (Map<String, Object> map : list) {
			id = String.valueOf(map.get("id"));
			title = String.valueOf(map.get("title"));
			naturalName = String.valueOf(map.get("naturalName"));
			naturalImageCut = String.valueOf(map.get("naturalImageCut"));
			type = String.valueOf(map.get("type"));
			groupId = String.valueOf(map.get("groupId"));
			geometId = String.valueOf(map.get("geometId"));
			widthMM = String.valueOf(map.get("widthMM"));
			heightMM = String.valueOf(map.get("heightMM"));
			similarity = String.valueOf(map.get("similarity"));
			translationOffsetX = String.valueOf(map.get("translationOffsetX"));
			translationOffsetY = String.valueOf(map.get("translationOffsetY"));
			translationOffsetZ = String.valueOf(map.get("translationOffsetZ"));
			rotationOffsetX = String.valueOf(map.get("rotationOffsetX"));
			rotationOffsetY = String.valueOf(map.get("rotationOffsetY"));
			rotationOffsetZ= String.valueOf(map.get("rotationOffsetZ"));
			cosTranslationOffsetX = String.valueOf(map.get("cosTranslationOffsetX"));
			cosTranslationOffsetY = String.valueOf(map.get("cosTranslationOffsetY"));
			cosTranslationOffsetZ = String.valueOf(map.get("cosTranslationOffsetZ"));
			cosRotationOffsetX = String.valueOf(map.get("cosRotationOffsetX"));
			cosRotationOffsetY = String.valueOf(map.get("cosRotationOffsetY"));
			cosRotationOffsetZ = String.valueOf(map.get("cosRotationOffsetZ"));
			geometryId = String.valueOf(map.get("geometryId"));
			geometryTitle = String.valueOf(map.get("geometryTitle"));
			geometryName = String.valueOf(map.get("geometryName"));
			geometrySdPath = String.valueOf(map.get("geometrySdPath"));
			geometryHdPath = String.valueOf(map.get("geometryHdPath"));
			geometyType = String.valueOf(map.get("geometyType"));
			fileSize = String.valueOf(map.get("fileSize"));
			fileSdSize = String.valueOf(map.get("fileSdSize"));
			fileHdSize = String.valueOf(map.get("fileHdSize"));
			movieScale = String.valueOf(map.get("movieScale"));
			picScale = String.valueOf(map.get("picScale"));
			callNum = String.valueOf(map.get("callNum"));
			//判断资源是否存在
			sqlDBUtils.get(id, null, null);
		}
	}
}
