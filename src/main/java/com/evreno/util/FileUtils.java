package com.evreno.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

public class FileUtils {
	
	/**
	 * Concatenates the input files into outFile in the given order. Only the last RandomAccessFile
	 * is closed, and nothing is closed after an exception.
	 */
	public static void mergeFiles(String outFile,String[] files) { 
		FileOutputStream fos = null; 
		RandomAccessFile ra = null; 
		byte[] buffer = new byte[1024*8]; 
		try{
			File realFile = new File(outFile); 
			fos = new FileOutputStream(realFile); 
			for(int i=0;i<files.length;i++) { 
				ra = new RandomAccessFile(new File(files[i]),"r"); 
				int len = 0; 
				while((len = ra.read(buffer))!=-1) { 
					fos.write(buffer,0,len); 
				} 
			} 
			ra.close(); 
			fos.close(); 
		}catch (Exception e) {
		    e.printStackTrace();
		}
	} 
	
	/**
	 * 判断SD卡是否可用
	 */
    public static boolean sdCardIsAvailable(){ 
            String status = Environment.getExternalStorageState(); 
            if(status.equals(Environment.MEDIA_MOUNTED)) 
                    return true; 
            return false; 
    } 

}
