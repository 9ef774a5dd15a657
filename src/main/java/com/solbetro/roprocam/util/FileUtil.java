/*
 * Static file and permission helpers for an Android app: shared path fields, runtime permission
 * requests, reading a bundled settings file, recursive deletion and ZIP extraction. Extraction
 * runs through upZipFile, which checks each entry name with hasParentSegment, maps it to a file
 * under the target folder with getRealFileName, copies the bytes and releases streams through
 * closeQuietly. The path fields are plain mutable statics shared by every caller.
 */
package com.solbetro.roprocam.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.exception.MainApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtil {
	/**
	 * Evaluated once, when the class is first initialized; later changes to the value Utils would
	 * return are not picked up unless this field is reassigned.
	 */
	public static String ROOT_PATH = Utils.getFileRootPath();

	/** 摄像头拍的照片 */
	public static String IMAGE_FILE_PATH = null;
	/** 影片文件夹 */
	public static String VIDEO_FILE_PATH = null;
	/** 本地文件夹 */
	public static String LOCAL_FILE_PATH = null;
	/** APP log */
	public static String APP_LOG_PATH = null;
	/** 缩略图 */
	public static String THUMB_FILE_PATH = null;

	//gps
	public static String GPS_FILE_PATH=null;
	/**
	 * Like the other path fields, this class never assigns it, so it stays null until assigned
	 * from outside.
	 */
	public static String TRADE_GPS_PATH=null;

	// 固件更新
	public static String FW_UPDATE_PATH = null;

	// 动态申请读写权限
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	/**
	 * Checks six permissions and asks only for the ones not yet granted, in one request with
	 * request code 4. When all are granted, nothing is requested. The answer arrives later in the
	 * activity's permission callback, not as a return value.
	 */
	public static void requesyAllPermissions(Activity activity) {

		String[] PERMISSIONS_ALL = {
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.WRITE_SETTINGS,
				Manifest.permission.POST_NOTIFICATIONS,
		};


		List<String> permissionList = new ArrayList<>();
		permissionList.clear();

		for (int i = 0; i < PERMISSIONS_ALL.length; i++) {
			int hasPermission = ActivityCompat.checkSelfPermission(activity,
					PERMISSIONS_ALL[i]);
			if (hasPermission != PackageManager.PERMISSION_GRANTED)
				permissionList.add(PERMISSIONS_ALL[i]);
		}
		if (!permissionList.isEmpty()) {
			String[] permissions = permissionList.toArray(new String[permissionList
					.size()]);
			ActivityCompat.requestPermissions(activity, permissions, 4);
		}

	}
	/**
	 * Asks only for coarse location, with request code 1 taken from REQUEST_EXTERNAL_STORAGE, and
	 * only when it is not granted. Any exception is printed and swallowed.
	 */
	public static void verifyLocationPermissions(Activity activity) {
		try {
			// Check if we have location permission
			int permission = ActivityCompat.checkSelfPermission(activity,
					Manifest.permission.ACCESS_COARSE_LOCATION);

			if (permission != PackageManager.PERMISSION_GRANTED) {
				// We don't have permission so prompt the user
				ActivityCompat.requestPermissions(
						activity,
						new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
						REQUEST_EXTERNAL_STORAGE);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Resolves the path as a classpath entry through the class loader of the application context
	 * object, not through AssetManager. Any exception leaves the result null.
	 */
	public static String readLocalSettingFile() {
		String content = null;
		try {
			ClassLoader loader = MainApplication.getContextObject().getClass().getClassLoader();  
			InputStream in = loader.getResourceAsStream( "assets/DashGo_NT966X_DefaultSetting.xml" );  
			content = StreamUtils.streamToString(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * Works depth-first because File.delete only removes empty directories, so children go before
	 * dir itself. The first failing child stops the walk and returns false, and anything already
	 * deleted stays deleted. A plain file skips the loop.
	 */
	public static boolean deleteDir(File dir) {
		 if (dir.isDirectory()) {   
		        String[] children = dir.list();   
		        //递归删除目录中的子目录下   
		        for (int i=0; i<children.length; i++) {   
		            boolean success = deleteDir(new File(dir, children[i]));   
		            if (!success) {   
		                return false;   
		            }   
		        }   
		    }   
		    // 目录此时为空，可以删除   
		    return dir.delete();   
	}
	
	/**
	 * Returns true only when every entry was written and the archive closed. Any failure returns
	 * false, and files extracted before it remain on disk.
	 */
	public static boolean upZipFile(String zipPath, String destDirPath)
	{
		ZipFile zipFile = null;
		try 
		{
			zipFile = new ZipFile(zipPath);
			
		} catch (IOException e) 
		{
			e.printStackTrace();
			return false;
		}
		
		Enumeration<? extends ZipEntry> emu = zipFile.entries();
        InputStream isZipEntry = null;
        
		int bufSize = 1024;
		while(emu.hasMoreElements())
		{			
			ZipEntry entry = emu.nextElement();
            {
                // The first name with a .. segment aborts the whole extraction before that entry
                // is written, so a name like a/../../b is never joined onto destDirPath.
                if (hasParentSegment(entry.getName()))
                {
                    closeQuietly(zipFile);
                    return false;
                }

                // Directory paths are joined by plain concatenation, so destDirPath must end with
                // a separator: "/data/x/" plus "a/" gives "/data/x/a/". mkdir creates one level
                // only; missing parents of files are created by getRealFileName.
                if (entry.isDirectory()) 
                {
                    //获取部件的文件夹名
                	String dirPath = destDirPath + entry.getName();
                            dirPath.trim();
                    new File(dirPath).mkdir();
                    continue;
                }

                OutputStream outStream = null; 
                FileOutputStream fout = null;               
                
				try
				{
	                //读写文件
	                File destFile = getRealFileName(destDirPath, entry.getName());
					fout = new FileOutputStream(destFile);
	                outStream = new BufferedOutputStream(fout);
	            	
					isZipEntry = new BufferedInputStream(zipFile.getInputStream(entry));
					int readLen = 0;
					byte[] buffer = new byte[bufSize];
					while((readLen = isZipEntry.read(buffer, 0, bufSize)) != -1)
					{
						outStream.write(buffer, 0, readLen);
					}
					
					isZipEntry.close();

					outStream.close();
				} 
				catch (FileNotFoundException e) 
				{
					closeQuietly(zipFile);
					return false;
				} 
				catch (IOException e) 
				{
					closeQuietly(zipFile);
					return false;
				}
				finally
				{
					// Runs on success and failure alike. If the buffered wrapper was never
					// created, the raw FileOutputStream is closed instead, so the file handle is
					// still released.
					closeQuietly(isZipEntry);
					closeQuietly(outStream != null ? outStream : fout);
				}
            }
		}

		try {
			zipFile.close();
		} catch (IOException e) {
			return false;
		}

		return true;
	}
	
	/**
	 * Ignores null and prints an IOException from close instead of throwing it, so cleanup cannot
	 * replace the value being returned.
	 */
	private static void closeQuietly(Closeable closeable)
	{
		if (closeable == null)
		{
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Backslashes count as separators and each segment is trimmed, so "a\ .. /b" is true, while
	 * "a..b" or "..a" is false.
	 */
	private static boolean hasParentSegment(String name)
	{
		for (String part : name.replace("\\", "/").split("/"))
		{
			if ("..".equals(part.trim()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates every leading segment as a folder under baseDir and returns the last segment as a
	 * File, which it does not create. Example: base /x with a\b\c.txt creates /x/a/b and returns
	 * /x/a/b/c.txt; c.txt alone returns /x/c.txt. When the split leaves no segments, as for "/",
	 * the raw name is appended.
	 */
	public static File getRealFileName(String baseDir, String absFileName)
	{
        absFileName = absFileName.replace("\\", "/");
        String[] dirs = absFileName.split("/");
        File ret = new File(baseDir);
        String substr = null;
        if(dirs.length > 1)
        {
        	for(int i = 0; i < dirs.length - 1; i++)
        	{
        		substr = dirs[i];
                ret = new File(ret, substr);
        	}
    		
    		if(!ret.exists()) {
    			ret.mkdirs();}

    		substr = dirs[dirs.length - 1];
    		ret = new File(ret, substr);
    		return ret;
        }
        else
        {
        	if(dirs.length == 1)
        	{
        		substr = dirs[dirs.length - 1];
        		ret = new File(ret, substr);
        		return ret;
            }
        	else
        		return new File(ret, absFileName);
        }
	}
}
