/*
 * Manages the app's folder on external storage: it checks that the storage is mounted, creates a
 * "peng" root with template, camera, incoming and audio subfolders, and builds the matching path
 * strings. It also picks file names that do not collide with files already present, and returns
 * the app cache directory.
 */
package com.elnetro.peng.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class SdcardManager {
	
	/**
	 * Only MEDIA_MOUNTED counts as ready; a read-only mount returns false.
	 */
	public static boolean isSDCARDReadyReadWrite() {

		String status = Environment.getExternalStorageState();

		return Environment.MEDIA_MOUNTED.equals(status);
	}
	
	/**
	 * mkdirs creates missing parents and ignores existing folders, so repeated calls do nothing
	 * harmful; failures are not reported.
	 */
	public static void prepare(){
		File rootfile = new File(Environment.getExternalStorageDirectory()+"/peng");
		rootfile.mkdirs();
		
		File templateFile =  new File(rootfile,"template");
		templateFile.mkdirs();
		
		File cameraFile = new File(rootfile,"camera");
		cameraFile.mkdirs();
		
		File incoming = new File(rootfile,"incoming");
		incoming.mkdirs();
		
		File audioFile = new File(rootfile,"audio");
		audioFile.mkdirs();
		
		
	}
	
	
	

	/**
	 * These only build strings and do not create anything, so call prepare before relying on the
	 * folders existing.
	 */
	public static String getRootFilePath(){
		return Environment.getExternalStorageDirectory()+"/peng";
	}
	public static String getTemplateFilePath(){
		return getRootFilePath()+"/template";
	}
	
	public static String getCameraFilePath(){
		return getRootFilePath()+"/camera";
	}
	
	public static String getIncomingFilePath(){
		return getRootFilePath()+"/incoming";
	}
	
	public static String getAudioFilePath(){
		return getRootFilePath()+"/audio";
	}
	
	
	/**
	 * 传入一个名称返回一个唯一的名称
	 * @param fileName
	 */
	public static String getUniqueFileName(String rootDir,String fileName){
		if(!TextUtils.isEmpty(fileName)){
			String originalName = fileName;
			int i = 1;
			while(true){
				File file = new File(rootDir+"/"+fileName);
				if(!file.exists()){
					return fileName;
				}else{
					// The counter goes before the first dot and is always applied to the original
					// name. For example, "a.tar.gz" becomes "a(1).tar.gz", then "a(2).tar.gz", and
					// "notes" becomes "notes(1)".
					int dotIndex = originalName.indexOf(".");
					if(dotIndex==-1){
						fileName=originalName+"("+String.valueOf(i)+")";
					}else{
						fileName=originalName.substring(0,dotIndex)+"("+String.valueOf(i)+")"+originalName.substring(dotIndex);
					}
					i++;
				}
			}
		}else{
			// A null or empty name yields the current time in milliseconds, without any existence
			// check.
			return String.valueOf(System.currentTimeMillis());
		}
	}
	
	public static String getCacheDir(Context context){
		File file = context.getCacheDir();
		return file.getAbsolutePath();
	}
}
