package com.evreno.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

public class FileUtils {
	
	/**
	 * Concatenates the input files into outFile in the given order, closing each file once read.
	 * Returns false when reading or writing fails; the files are closed then too.
	 */
	public static boolean mergeFiles(String outFile,String[] files) { 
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
				ra.close(); 
			} 
			fos.close(); 
			return true;
		}catch (Exception e) {
		    e.printStackTrace();
		    return false;
		}finally{
			try {
				if(ra!=null) ra.close();
				if(fos!=null) fos.close();
			} catch (Exception e) {
			}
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
