/*
 * Each public method except getVerCode calls one server endpoint and returns the parsed reply. The
 * URL is the "http.url" property followed by an endpoint-specific property, the request goes
 * through AjaxCon, and the JSON reply is read back with JSonConvertUtil. Most calls turn their
 * parameters into JSON, pass that string through Des.encrypt and send it as the single form field
 * "req"; searchTaskList and reportClientError post plain fields, and getdMarketHtml uses a GET
 * with a plain marketId. Several calls attach device details from android.os.Build, SIMCardInfo
 * and the "channelid" property. The class keeps no fields, and every network method catches any
 * Exception, logs it and returns its starting value.
 */
package com.evreno.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.evreno.util.AssetUtils;
import com.evreno.util.Des;
import com.evreno.util.JSonConvertUtil;
import com.evreno.util.MyProperties;
import com.evreno.util.SIMCardInfo;
import com.evreno.util.http.AjaxCon;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArServerManager {
	/**
	 * 执行一个任务 返回任务树结构数据
	 */
	public  Map<String,Object> getTrackMarkerByGroupId(String groupId,String uid,String taskId,Context context){
		// Stays null if building, posting or parsing throws, so callers must check for null before
		// reading the map.
		Map<String,Object> reMap = null;
		try {
			String url = MyProperties.getValue("http.url")+MyProperties.getValue("http.sevirce.url.httpsevirceurlgetTrackByGroupId");
			Map<String,String> publicParams = new HashMap<String, String>();
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("uid", uid);
			map.put("groupId", groupId);
			// Only uid and groupId go into the JSON that is passed through Des.encrypt and posted
			// as "req".
			String jsonStr = JSonConvertUtil.convertTString(map);
			String rstStr = Des.encrypt(jsonStr);
			publicParams.put("req", rstStr);
			String jsonString = AjaxCon.post(url, publicParams,context);
			reMap = JSonConvertUtil.getMap(jsonString);
		} catch (Exception e) {
			Log.e("ArServerManager", "获取track标记异常", e);
		}
		return reMap;
	}
	
	/**
	 * Posts device identity details to the getUID endpoint and returns the reply parsed as a map,
	 * or null if any step throws.
	 */
	public  Map<String,Object> getUID(Context context){
		Map<String,Object> reMap = null;
		try {
			String url = MyProperties.getValue("http.url")+MyProperties.getValue("http.sevirce.url.httpsevirceurlgetUID");
			Map<String,String> publicParams = new HashMap<String, String>();
			SIMCardInfo simcardInfo = new SIMCardInfo(context);
			String mobileSoftVersion = MyProperties.getValue("channelid");
			String deviceName = android.os.Build.MODEL;
			String sysOption = android.os.Build.VERSION.RELEASE;
			String deviceModel = android.os.Build.BRAND;
			// Read through the application context from "/uid/uid.txt" and sent under the "uid"
			// key along with the device details.
			String uid=AssetUtils.readTxtFile("/uid/uid.txt", context.getApplicationContext());
			Map<String,String> map = new HashMap<String, String>();
			map.put("phone", simcardInfo.getPhoneNumber());
			map.put("sysOption", sysOption);
			map.put("deviceName", deviceName);
			map.put("deviceModel", deviceModel);
			// These keys are lowercase "imei" and "imsi", while getAllMarket sends uppercase
			// "IMEI" and "IMSI", so each must stay as its endpoint expects.
			map.put("imei", simcardInfo.getIMEI());
			map.put("imsi", simcardInfo.getIMSI());
			map.put("mobileSoftVersion", mobileSoftVersion);
			map.put("uid", uid);
			String jsonStr = JSonConvertUtil.convertTString(map);
			String rstStr = Des.encrypt(jsonStr);
			publicParams.put("req", rstStr);
			String jsonString = AjaxCon.post(url, publicParams,context);
			reMap = JSonConvertUtil.getMap(jsonString);
		} catch (Exception e) {
			Log.e("ArServerManager", "获取UID异常", e);
		}
		return reMap;
	}
	/**
	 * 获得市场信息
	 */
	public  List<Map<String,Object>> getAllMarket(Context context){
		// Stays null on failure; unlike the other calls the reply is read with getList, so the
		// endpoint must answer with a JSON array.
		List<Map<String,Object>> list = null;
		try {
			String url = MyProperties.getValue("http.url")+MyProperties.getValue("http.sevirce.url.getAllMarket");
			Map<String,String> publicParams = new HashMap<String, String>();
			SIMCardInfo simcardInfo = new SIMCardInfo(context);
			String mobileSoftVersion = MyProperties.getValue("channelid");
			String deviceName = android.os.Build.MODEL;
			String sysOption = android.os.Build.VERSION.RELEASE;
			String deviceModel = android.os.Build.BRAND;
			Map<String,String> map = new HashMap<String, String>();
			map.put("phone", simcardInfo.getPhoneNumber());
			map.put("sysOption", sysOption);
			map.put("deviceName", deviceName);
			map.put("deviceModel", deviceModel);
			map.put("IMEI", simcardInfo.getIMEI());
			map.put("IMSI", simcardInfo.getIMSI());
			map.put("mobileSoftVersion", mobileSoftVersion);
			String jsonStr = JSonConvertUtil.convertTString(map);
			String rstStr = Des.encrypt(jsonStr);
			publicParams.put("req", rstStr);
			String jsonString = AjaxCon.post(url, publicParams,context);
			list = JSonConvertUtil.getList(jsonString);
		} catch (Exception e) {
			Log.e("ArServerManager", "获取市场信息异常", e);
		}
		return list;
	}
	
	/**
	 * 获得软件版本
	 */
	public int getVerCode(Context context) {
		// Zero is only a starting value: it is replaced either by the package's versionCode or by
		// the value from the catch block.
		int verCode =0;
		try {
			String packName = context.getPackageName();
			verCode = context.getPackageManager().getPackageInfo(packName, 0).versionCode;
		} catch (Exception e) {
			Log.e("UpdateManager", "版本号获取异常");
			// Falls back to the "version.vervode" property; if that value is not a number,
			// parseInt throws NumberFormatException out of this method.
			verCode=Integer.parseInt(MyProperties.getValue("version.vervode"));
		}
		return verCode;
	}
	
	/**
	 * 对市场浏览记录进行记录
	 */
	public String recordMarket(String marketId,String uid,String taskId,String groupId,Context context){
		// The raw reply string is returned unparsed, and it stays "" if anything throws.
		String returnStr = "";
		try {
			String url = MyProperties.getValue("http.url")+MyProperties.getValue("http.sevirce.url.httpsevirceurlrecordMarket");
			SIMCardInfo simcardInfo = new SIMCardInfo(context);
			String mobileSoftVersion = MyProperties.getValue("channelid");
			String deviceName = android.os.Build.MODEL;
			String sysOption = android.os.Build.VERSION.RELEASE;
			String deviceModel = android.os.Build.BRAND;
			// Stays "" when there is no active network; otherwise it holds the lowercased type
			// name, e.g. "WIFI" becomes "wifi".
			String lanType = "";
			ConnectivityManager connManager=(ConnectivityManager)	context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo=connManager.getActiveNetworkInfo();
			if(activeNetInfo!=null)
				lanType=activeNetInfo.getTypeName().toLowerCase();
			Map<String,String> publicParams = new HashMap<String, String>();
			Map<String,String> map = new HashMap<String, String>();
			map.put("phone", simcardInfo.getPhoneNumber());
			map.put("sysOption", sysOption);
			map.put("uid", uid);
			// The market id travels under the key "workId", not "marketId".
			map.put("workId", marketId);
			map.put("mobileSoftVersion", mobileSoftVersion);
			map.put("lanType", lanType);
			map.put("imsi", simcardInfo.getIMSI());
			map.put("groupId", groupId);
			map.put("taskId", taskId);
			String jsonStr = JSonConvertUtil.convertTString(map);
			String rstStr = Des.encrypt(jsonStr);
			publicParams.put("req", rstStr);
			returnStr = AjaxCon.post(url, publicParams,context);
		} catch (Exception e) {
			Log.e("ArServerManager", "记录市场浏览异常", e);
		}
		return returnStr;
	}
	
	/** 返回市场HTML
	 */
	public Map<String,Object> getdMarketHtml(String marketId,Context context){
		// Remains null when the request throws or the body is null or empty; the length check
		// keeps an empty body away from the parser.
		Map<String,Object> map=null;
		try {
			String url = MyProperties.getValue("http.url")+MyProperties.getValue("http.sevirce.url.getMarketHtml");
			Map<String,String> publicParams = new HashMap<String, String>();
			// Sent as a plain GET parameter with no "req" wrapper or encryption.
			publicParams.put("marketId", marketId);
			String jsonStr=AjaxCon.get(url, publicParams,context);
			if(jsonStr!=null&&jsonStr.length()>0){
				map=JSonConvertUtil.getMap(jsonStr);
			}
		} catch (Exception e) {
			Log.e("ArServerManager", "获取市场HTML异常", e);
		}
		return map;
	}
	
	
	/**
	 * 根据类别和状态搜搜名称
	 */
	 public Map<String,Object> searchTaskList(String type,String uid,String keyword,String page,String pageSize,Context context){
		 Map<String,Object> reMap = null;
			try {
				String url = MyProperties.getValue("http.url")+MyProperties.getValue("http.sevirce.url.searchTaskList");
				// These fields are posted as plain form parameters, not wrapped in an encrypted
				// "req"; page and pageSize are passed through as strings.
				Map<String,String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("type", type);
				map.put("keyword", keyword);
				map.put("page", page);
				map.put("pageSize", pageSize);
				String jsonStr =  AjaxCon.post(url, map,context);
				reMap = JSonConvertUtil.getMap(jsonStr);
			} catch (Exception e) {
				Log.e("ArServerManager", "搜索列表异常", e);
			}
			return reMap;
	 }
	 /**
	  * 完善客户个人信息
	  */
	  public Map<String,Object> perfectClientUserInfo(String uid,String phone,Context context){
		 Map<String,Object> reMap = null;
			try {
				String url = MyProperties.getValue("http.url")+MyProperties.getValue("http.sevirce.url.perfectClientUserInfo");
				Map<String,String> publicParams = new HashMap<String, String>();
				publicParams.put("uid", uid);
				publicParams.put("phone", phone);
				Map<String,String> map = new HashMap<String, String>();
				// The uid and phone map is turned into JSON and passed through Des.encrypt, and
				// the result becomes the only posted field.
				String rstStr = Des.encrypt(JSonConvertUtil.convertTString(publicParams));
				map.put("req", rstStr);
				String jsonStr =  AjaxCon.post(url, map,context);
				reMap = JSonConvertUtil.getMap(jsonStr);
			} catch (Exception e) {
				Log.e("ArServerManager", "完善客户信息异常", e);
			}
			return reMap;
		}
		
		/**
		 * 客户端异常反馈
		 */
		 public Map<String,Object> reportClientError(String uid,String errorDesc,Context context){
			 Map<String,Object> reMap = null;
				try {
					String url = MyProperties.getValue("http.url")+MyProperties.getValue("http.sevirce.url.reportClientError");
					// uid and errorDesc are posted as plain fields without the "req" wrapper.
					Map<String,String> publicParams = new HashMap<String, String>();
					publicParams.put("uid", uid);
					publicParams.put("errorDesc", errorDesc);
					String jsonStr =  AjaxCon.post(url, publicParams,context);
					reMap = JSonConvertUtil.getMap(jsonStr);
				} catch (Exception e) {
					Log.e("ArServerManager", "客户端异常反馈失败", e);
				}
				return reMap;
			}
		 
		 
		 
			/**
			 * 获得track
			 */
			public Map<String,Object> httpsevirceurlgetTracks(String type,String uid,String name,String pageNo,Context context){
				Map<String,Object> reMap = null;
				try {
					String url = MyProperties.getValue("http.url")+MyProperties.getValue("http.sevirce.url.httpsevirceurlgetTracks");
					Map<String,String> map = new HashMap<String, String>();
					map.put("uid", uid);
					map.put("type", type);
					map.put("name", name);
					map.put("pageNo", pageNo);
					String jsonStr = JSonConvertUtil.convertTString(map);
					String rstStr = Des.encrypt(jsonStr);
					Map<String,String> publicParams = new HashMap<String, String>();
					publicParams.put("req", rstStr);
					// jsonStr is reused, so after this line it holds the server reply rather than
					// the request JSON.
					jsonStr =  AjaxCon.post(url, publicParams,context);
					reMap = JSonConvertUtil.getMap(jsonStr);
				} catch (Exception e) {
					Log.e("ArServerManager", "获取track列表异常", e);
				}
				return reMap;
			}
			
			/**
			 * 根据回评post过来的groupid返回评论里面的信息。
			 */
			public Map<String,Object> getMoreByGroupId(String uid,String groupId,Context context){
				Map<String,Object> reMap = null;
				try {
					// Same encrypted "req" pattern as the track calls: uid and groupId are turned
					// into JSON, passed through Des.encrypt and posted.
					String url = MyProperties.getValue("http.url")+MyProperties.getValue("http.sevirce.url.httpsevirceurlgetMoreByGroupId");
					Map<String,String> map = new HashMap<String, String>();
					map.put("uid", uid);
					map.put("groupId", groupId);
					String jsonStr = JSonConvertUtil.convertTString(map);
					String rstStr = Des.encrypt(jsonStr);
					Map<String,String> publicParams = new HashMap<String, String>();
					publicParams.put("req", rstStr);
					jsonStr =  AjaxCon.post(url, publicParams,context);
					reMap = JSonConvertUtil.getMap(jsonStr);
				}  catch (Exception e) {
					Log.e("ArServerManager", "获取评论信息异常", e);
				}
				return reMap;
			}
		
}
