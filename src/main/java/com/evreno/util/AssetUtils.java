/*
 * Manages a per-app directory tree of group assets. getFilePath resolves the root (external
 * storage when it is mounted, otherwise the app's internal files directory, plus kxmf/group) and
 * creates it if absent; every other method builds its paths from that root. Writers create missing
 * parent folders and overwrite the target file with the given string, lookups return an absolute
 * path or null depending on whether the file exists, and download helpers join a config property
 * with a relative address and hand the URL to AjaxCon.downFile. Writers and downloaders that take
 * caller-supplied path pieces first call isInsideBase and return silently when the target resolves
 * outside the root. Most failures are caught and printed rather than thrown.
 */
package com.evreno.util;

import android.content.Context;
import android.os.Environment;

import com.evreno.util.http.AjaxCon;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AssetUtils {
	/**
	 * Relative subfolder appended to whichever storage root getFilePath picks; all other paths in
	 * this class hang below it.
	 */
	private static String BASE_DIR="kxmf/group";
	/**
	 * 获取文件路径
	 * @return
	 */
	public static String getFilePath(Context context){
		String basePath="";
		// The external-storage check runs on every call, so the root can switch between external
		// and internal storage if the card is mounted or unmounted between calls.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			basePath = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + BASE_DIR;
		}else{
			basePath = context.getFilesDir().getAbsolutePath()
					+ File.separator + BASE_DIR;
		}
		File dir=new File(basePath);
		if(!dir.exists()){
			// Runs before any caller uses the path, so the later mkdir calls on the root usually
			// find it already there.
			dir.mkdirs();
		}
		return basePath;
	}
	/**
	 * 判断文件是否位于指定目录内
	 */
	private static boolean isInsideBase(String base, File file) throws IOException {
		// Canonical paths resolve ".." and symbolic links, so "a/../../x" is compared by where it
		// really lands, not by its spelling.
		String basePath = new File(base).getCanonicalPath();
		String targetPath = file.getCanonicalPath();
		// The separator is appended before the prefix test so that a sibling such as
		// /sd/kxmf/groupX/f does not pass as inside /sd/kxmf/group.
		return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
	}
	/**
	 * 获取当前所有分组名称
	 * @return
	 */
	public static List<String> getGroupName(Context context){
		List<String> fileNameList=new ArrayList<String>();
		File sdpFile=new File(getFilePath(context));
		if(sdpFile.isDirectory()){
			File[] sdfiles=sdpFile.listFiles();
			// Only subdirectories count as groups; plain files in the root, such as the tracking
			// XML, are skipped.
			for(File sdfile:sdfiles){
				if(sdfile.isDirectory()){
					fileNameList.add(sdfile.getName());
				}
			}
		}
		return fileNameList;
	}
	/**
	 * 递归删除文件及文件夹
	 * @param file
	 */
	public static void delete(File file){
		try{
			if(file.isFile()){
				// Files with these two names survive every delete, at any depth.
				if(file.getName().equals("uid.txt") || file.getName().equals("number.txt")){
					//这两个文件不删除
				}else{
					file.delete();
				}
			}else if(file.isDirectory()){
				File[] childrenFiles=file.listFiles();
				// A directory is removed only when it is already empty here; a non-empty one has
				// its children deleted but is itself kept, so delGroupDIR leaves the root and its
				// folders in place.
				if(childrenFiles==null||childrenFiles.length==0){
					file.delete();
					return;
				}
				for(int i=0;i<childrenFiles.length;i++){
					delete(childrenFiles[i]);
				}
			}
		}catch(Exception exception){
			// Any failure ends the walk for this branch without reporting it.
			;
		}
	}
	/**
	 * 删除分组data目录
	 */
	public static void delGroupDIR(Context context){
		String fPath=getFilePath(context);
		File sdpFile=new File(fPath);
		if(sdpFile.exists()){
			delete(sdpFile);
		}
	}
	/**
	 * 获取相应分组文件_path
	 * @return
	 */
	public static String getFilePathByGroup(String movieName,Context context){
		String sFilePath=null;
		// Looks in the shared geometry folder under the root, not in a group folder; returns null
		// when nothing exists there.
		File groupGeofolder=new File(getFilePath(context)+"/"+"geometry/"+movieName);
				if(groupGeofolder.exists()){
					sFilePath=groupGeofolder.getAbsolutePath();
				}
		return sFilePath;
	}
	public static String getFilePathByGroup02(String fileName,Context context){
		String sFilePath=null;
		// fileName may contain subfolders, e.g. "default/geometry/a.png" gives
		// <root>/default/geometry/a.png.
		File groupGeofolder=new File(getFilePath(context)+"/"+fileName);
		if(groupGeofolder.exists()){
			sFilePath=groupGeofolder.getAbsolutePath();
		}
		return sFilePath;
	}
	/**
	 * 添加分组文件夹
	 */
	public static void addGroupByFile(Context context){
		File groupfolder=new File(getFilePath(context));
		if(!groupfolder.exists()){
			groupfolder.mkdir();
		}
	}
	
	/**
	 * 往指定分组(根目录)下添加TrackingData_MarkerlessFast.xml文件
	 * @param strFile 文件内容
	 */
	public static void addTrackingData_markerlessFastFile(String strFile,Context context){
		FileOutputStream fos = null;
		try {
			String sFilePath=AssetUtils.getFilePath(context);
			File groupfolder=new File(sFilePath);
			if(!groupfolder.exists()){
				groupfolder.mkdir();
			}
			
			// Always writes the root-level XML; the Bypath variant writes the same file name
			// inside a group folder.
			String sXmlPath=sFilePath+"/TrackingData_MarkerlessFast.xml";
			File fXmlFile=new File(sXmlPath);
			if(!fXmlFile.exists()){
				if(!fXmlFile.getParentFile().exists()){
					fXmlFile.getParentFile().mkdirs();
				}
				fXmlFile.createNewFile();
			}
			
			fos = new FileOutputStream(fXmlFile);
			// getBytes() encodes with the platform default charset, and the stream truncates any
			// earlier content.
			fos.write(strFile.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(fos!=null){
				try{
					fos.close();
				}catch(Exception exception){
					
				}
			}
		}
	}
	
	/**
	 * 往指定分组下添加TrackingData_MarkerlessFast.xml文件
	 * @param strFile 文件内容
	 * @param path 分组目录
	 */
	public static void addTrackingData_markerlessFastFileBypath(String strFile,String path,Context context){
		FileOutputStream fos = null;
		try {
			String sFilePath=AssetUtils.getFilePath(context);
			File groupfolder=new File(sFilePath);
			if(!groupfolder.exists()){
				groupfolder.mkdir();
			}
			
			// For path "g1" the file is <root>/g1/TrackingData_MarkerlessFast.xml.
			String sXmlPath=sFilePath+"/"+path+"/TrackingData_MarkerlessFast.xml";
			File fXmlFile=new File(sXmlPath);
			// A path like "../../x" resolves outside the root, so nothing is created or written.
			if(!isInsideBase(sFilePath, fXmlFile)){
				return;
			}
			if(!fXmlFile.exists()){
				if(!fXmlFile.getParentFile().exists()){
					fXmlFile.getParentFile().mkdirs();
				}
				fXmlFile.createNewFile();
			}
			
			fos = new FileOutputStream(fXmlFile);
			fos.write(strFile.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(fos!=null){
				try{
					fos.close();
				}catch(Exception exception){
					
				}
			}
		}
	}
	
	/**
	 * 添加Tracking文本文件
	 */
	public static void addTrackingTxtFile(String strFile,String strPath,Context context){
		FileOutputStream fos = null;
		try {
			String sFilePath=AssetUtils.getFilePath(context);
			File groupfolder=new File(sFilePath);
			if(!groupfolder.exists()){
				groupfolder.mkdir();
			}
			
			// strPath is joined with no separator: "/g1/a.txt" gives <root>/g1/a.txt, while
			// "g1/a.txt" gives <root>g1/a.txt, which fails the containment check below and writes
			// nothing.
			String sXmlPath=sFilePath+strPath;
			File fXmlFile=new File(sXmlPath);
			if(!isInsideBase(sFilePath, fXmlFile)){
				return;
			}
			if(!fXmlFile.exists()){
				if(!fXmlFile.getParentFile().exists()){
					fXmlFile.getParentFile().mkdirs();
				}
				fXmlFile.createNewFile();
			}
			
			fos = new FileOutputStream(fXmlFile);
			fos.write(strFile.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(fos!=null){
				try{
					fos.close();
				}catch(Exception exception){
					
				}
			}
		}
	}
	
	/**
	 * 读取指定txt文件的内容
	 * @param filePath	txt文件名
	 * @return 文件内内容
	 */
	public static String readTxtFile(String filePath,Context context) {
		// Returns an empty string when the file is missing and null when reading throws, so
		// callers can tell the two apart.
		String content = new String();
		try {
			String encoding="GBK";
			// filePath is relative to the root, e.g. "g1/a.txt".
			String sResultFilePath=AssetUtils.getFilePath(context)+File.separator+filePath;
			File file = new File(sResultFilePath);
			//判断文件是否存在
			if(file.isFile() && file.exists()){ 
				InputStreamReader read = new InputStreamReader(new FileInputStream(file),encoding);//考虑到编码格式
				BufferedReader bufferedReader = new BufferedReader(read);
				String lineTxt = null;
				while((lineTxt = bufferedReader.readLine()) != null){
					// Lines are joined with no separator, so "a\nb" comes back as "ab".
					content += lineTxt;
				}
				read.close();
			}else{
				System.out.println("找不到指定的文件");
			}
		} catch (Exception e) {
			content = null;
			e.printStackTrace();
		}
		return content;
	}
	
	/**
	 * 获取TrackingData_MarkerlessFast.xml文件路径
	 * @return
	 */
	public static String getTrackingData_MarkerlessFastXmlPath(Context context){
		String sFilePath=AssetUtils.getFilePath(context);
		File groupfolder=new File(sFilePath);
		if(!groupfolder.exists()){
			groupfolder.mkdir();
		}
		// Only reports the path; unlike the add methods it never creates the file, and returns
		// null when it is absent.
		String sXmlPath=sFilePath+"/TrackingData_MarkerlessFast.xml";
		File fXmlFile=new File(sXmlPath);
		if(!fXmlFile.exists()){
			return null;
		}
		return sXmlPath;
	}
	
	/**
	 * 获取获取指定XML文件路径
	 * @return
	 */
	public static String getXmlByPath(Context context,String path){
		String sFilePath=AssetUtils.getFilePath(context);
		File groupfolder=new File(sFilePath);
		if(!groupfolder.exists()){
			groupfolder.mkdir();
		}
		// Same lookup as above but inside the group folder named by path.
		String sXmlPath=sFilePath+"/"+path+"/TrackingData_MarkerlessFast.xml";
		File fXmlFile=new File(sXmlPath);
		if(!fXmlFile.exists()){
			return null;
		}
		return sXmlPath;
	}
	
	/**
	 * 往指定分组下添加图片文件
	 * @param imageUrl 图片相对地址
	 * @param imageName 添加到相应目录中的文件名称
	 */
	public static void addTrackingData_Image(String imageUrl,String imageName,Context context){
		try{
			String filePath = getFilePath(context);
			File folder=new File(filePath);
			if(!folder.exists()){
				folder.mkdir();
			}
			String fileName = imageName;
			String fileType = "jpg";
			// The local file name is taken as given; the download is skipped if a file of that
			// name already exists.
			String sFilePath=filePath +"/" +fileName;
			File imageFilePath = new File(sFilePath);
			if(!isInsideBase(filePath, imageFilePath)){
				return;
			}
			if(!imageFilePath.exists()){
				// Image addresses are resolved against the "http.url.upload" property; an unset
				// key yields "" and the URL is just imageUrl.
				String url = MyProperties.getValue("http.url.upload") + imageUrl;
				AjaxCon.downFile(url, fileName, fileType, filePath,context);
			}
		} catch (Exception e) {
		  e.printStackTrace();
		}
	}
	
	/**
	 * 往指定分组下添加geometry文件
	 * @param geometryUrl geometry文件相对地址
	 * @param geometryName 添加到相应目录中的文件名称
	 */
	public static void addGeometryFile(String geometryUrl,String geometryName,Context context){
		try{
			String filePath = getFilePath(context)+"/"+"geometry"+"/";
			// The check runs before the folder is created, so a name that escapes the root leaves
			// no new folder behind.
			if(!isInsideBase(getFilePath(context), new File(filePath, geometryName))){
				return;
			}
			File folder=new File(filePath);
			if(!folder.exists()){
				folder.mkdir();
			}
			String fileName = geometryName;
			String fileType = "3g2";
			// Unlike the group variants below, this one uses the "http.url" property and the
			// shared geometry folder.
			String url = MyProperties.getValue("http.url") + geometryUrl;
			AjaxCon.downFile(url, fileName, fileType, filePath,context);
		} catch (Exception e) {
		  e.printStackTrace();
		}
	}
	
	/**分组添加模型资源文件
	 * @param geometryUrl 模型相对地址
	 * @param geometryName 添加到相应目录中的文件名称
	 * @param groupId 分组目录
	 */
	public static void addGeometryFile02(String geometryUrl,String geometryName,String groupId,Context context){
		try{
			String filePath = getFilePath(context)+"/"+groupId+"/geometry/";
			if(!isInsideBase(getFilePath(context), new File(filePath, geometryName))){
				return;
			}
			File folder=new File(filePath);
			if(!folder.exists()){
				folder.mkdir();
			}
			String fileName = geometryName;
			String fileType = "3g2";
			String url = MyProperties.getValue("http.url.upload") + geometryUrl;
			AjaxCon.downFile(url, fileName, fileType, filePath,context);
		} catch (Exception e) {
		  e.printStackTrace();
		}
	}
	
	/**分组添加模型资源文件
	 * @param geometryUrl 模型相对地址
	 * @param geometryName 添加到相应目录中的文件名称
	 * @param groupId 分组目录
	 */
	public static void addGeometryFile03(String geometryUrl,String geometryName,String groupId,Context context){
		try{
			String filePath = getFilePath(context)+"/"+groupId+"/geometry/";
			if(!isInsideBase(getFilePath(context), new File(filePath, geometryName))){
				return;
			}
			File folder=new File(filePath);
			if(!folder.exists()){
				folder.mkdir();
			}
			String fileName = geometryName;
			// The type is the text after the last dot: "car.obj" gives "obj", and a name with no
			// dot is passed whole.
			String[] strs=geometryName.split("\\.");
			String fileType =strs[strs.length-1];
			String url = MyProperties.getValue("http.url.upload") + geometryUrl;
			AjaxCon.downFile(url, fileName, fileType, filePath,context);
		} catch (Exception e) {
		  e.printStackTrace();
		}
	}
}
