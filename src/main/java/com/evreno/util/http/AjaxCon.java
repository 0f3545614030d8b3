package com.evreno.util.http;

import android.content.Context;

import com.evreno.util.http.utils.APNManager;
import com.evreno.util.http.utils.SendRequestHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 工具类封装class
 * 返回结果为错误：ERROR
 */
public class AjaxCon {
	/**
	 * Read nowhere; the handler's own timeout field sets the connect timeout.
	 * Changing this value does not change request behaviour.
	 */
	public static int socketTimeout=10000;//10s
	/** 字符编码 */
	public static String charset="utf-8";
	public static final String ENCODING_GZIP = "gzip";//是否压缩
	/** 下载文件路径 */
	private static final String DOWN_FILE_PATH="sdcard/aotata";
	/**
	 * Every URL passed to a download stays here for the life of the process unless its download
	 * failed, so a second download of the same URL returns an empty string.
	 */
	private static List<String> downListUrl=new ArrayList<String>();//保存下载请求集合  防止相同请求多次请求
	private static final String NETERROR = "网络连接错误";
	public AjaxCon() {
		super();
	}
	
	/**
	 * get方法发送url，返回对应string
	 * @param url 请求的链接
	 * @param params 参数
	 * @return 返回string结果
	 */
	public static String get(String url,Map params,Context context){
		// GET and POST share the "ERROR" conventions and the one retry in sendRequest; charset is
		// passed but not forwarded to the handler.
		return sendRequest(url, params, true,charset,context);
	}
	/** post方法发送请求 返回结果解析
	 * @param url
	 * @param publicParams
	 * @param context
	 * @return
	 */
	public static String post(String url,Map publicParams,Context context){
		// POST runs the same network check as get.
		return sendRequest(url,publicParams,false,charset,context);
	}
	/**
	 * 下载的文件 默认路径 sdcard/aotata
	 * 
	 * @param url
	 *            请求的链接地址
	 * @param fileType
	 *            注意起始点不包括.(例如jpg格式，fileType为"jpg")
	 * @return 文件的完整路径，失败则返回ERROR开头的字符串，重复请求返回空字符串
	 */
	public static String downFile(String url,String fileType,String filePath,Context context) {
		return downFile(url, null, fileType,filePath,context);
	}
	

	/**
	 * 下载文件
	 * 
	 * @param url
	 *            请求的链接地址
	 * @param filePath
	 *            保存的文件路径，为空则用默认路径sdcard/aotata
	 * @param fileType
	 *            注意起始点不包括.(例如jpg格式，fileType为"jpg")
	 * @return 文件的完整路径，失败则返回ERROR开头的字符串，重复请求返回空字符串
	 */
	public static String downFile(String url,String fileName,String fileType,String filePath,Context context) {
		// A null or empty filePath falls back to the default folder; fileName is passed as given,
		// and null lets writeFile generate one.
		return sendRequestDownFile(url, null, fileName, fileType, 
				((filePath==null||"".equals(filePath))?DOWN_FILE_PATH:filePath),context);
	}
	
	
	public static String uploadFile(String url,String filePath,Context context){
		return sendRequestUploadFile(url, null, filePath,context);
	}
	
	
	
	/**
	 * 请求返回结果
	 * 
	 * @param url
	 *            请求的链接地址
	 * @param params
	 *            参数
	 * @param isGet
	 *            是否是GET请求
	 * @return 结果 错误 以字符串 ERROR:XXX 失败则返回字符串ERROR:错误信息
	 */
	private static String sendRequest(String url, Map<String, Object> params,boolean isGet,String charset,Context context) {
		//判断网络信息
		if(context!=null){
			boolean flag=APNManager.isNetworkConnected(context);
			if(!flag){
				// Returns the bare string "ERROR" with no detail, unlike handler failures, which
				// use "ERROR:" plus a reason.
				return "ERROR";
			}
		}
		
		String rst ="";
		if (isGet) {
			rst=SendRequestHandler.getInstance().get(url, params);//get请求
			// The check is a substring match, so a successful body that happens to contain "ERROR"
			// also triggers a second request. At most two attempts are made, and the second result
			// is returned whatever it is.
			if(rst.contains("ERROR")){//错误  再请求1次
				rst =SendRequestHandler.getInstance().get(url, params);
			}
		}else{
			rst = SendRequestHandler.getInstance().post(url, params);
			// Only a failed POST ("ERROR:" from the handler) is sent again, so a body that merely
			// contains the word is not posted twice.
			if(rst.startsWith("ERROR")){
				rst =SendRequestHandler.getInstance().post(url, params);
			}
		}
		return rst;
	}
	
	/**
	 * 下载文件
	 * 
	 * @param url
	 *            请求的链接地址
	 * @param filePath
	 *            保存的文件路径，为空则用默认路径sdcard/aotata
	 * @param params
	 *            参数
	 * @param fileType
	 *            注意起始点不包括.(例如jpg格式，fileType为"jpg")
	 * @return 文件的完整路径，失败则返回ERROR开头的字符串，重复请求返回空字符串
	 */
	private static String sendRequestDownFile(String url,Map<String,Object> params,String fileName, String fileType,String filePath,Context context) {
		//判断网络信息
		if(context!=null){
			boolean flag=APNManager.isNetworkConnected(context);
			if(!flag){
				return "ERROR";
			}
		}
		String result="";
		//防止同地址请求多次
		if(!downListUrl.contains(url)){
			// The URL is recorded before the download runs, so concurrent or later calls with it
			// return "" instead of the path; a failed download takes it out again for a retry.
			downListUrl.add(url);
			result=SendRequestHandler.getInstance().down(url, fileName, fileType, filePath, params);
			if(result.startsWith("ERROR")){
				downListUrl.remove(url);
			}
		}
		return result;
	}
	/**
	 * 上传
	 * 
	 */

	private static String sendRequestUploadFile(String url,Map<String,Object> params,String filePath,Context context){
		//判断网络信息
		if(context!=null){
			boolean flag=APNManager.isNetworkConnected(context);
			if(!flag){
				return "ERROR";
			}
		}
		// Upload is not retried, unlike get and post.
		return SendRequestHandler.getInstance().upload(url, filePath, params);
	}

	
}
