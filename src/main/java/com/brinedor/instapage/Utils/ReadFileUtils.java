/*
 * Stores and loads strings, serialized objects and bitmaps under one app cache directory named
 * "instapage". Paths are built as root + "/" + name, existence checks go through FileUtils, and
 * object and bitmap I/O goes through the shared FileCache with a serializer chosen for each call.
 * Empty names and failures become no-ops or null results.
 */
package com.brinedor.instapage.Utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import cn.trinea.android.common.util.FileUtils;

import com.brinedor.instapage.InstaPageApplication;
import com.brinedor.instapage.Utils.file.BitmapSerializer;
import com.brinedor.instapage.Utils.file.FileCache;
import com.brinedor.instapage.Utils.file.JPGBitmapSerializer;
import com.brinedor.instapage.Utils.file.ObjectSerializer;

public class ReadFileUtils {
	private final static String TAG = "ReadFileUtils";

	/**
	 * Created when the class loads, so the application context must be available before any of
	 * these methods is first used.
	 */
	private static FileCache readCache = new FileCache(InstaPageApplication.getContext(), "instapage");
	
	public static String getRootPath() {
		return readCache.getFileCacheAbsoutePath();
	}

	/**
	 * 获取 文件全路径,不判断文件是否存在
	 */
	public static String getFileFullPath(String fileName) {
		String fullPath = null;
		if (TextUtils.isEmpty(fileName) == false) {
			String rootPath = getRootPath();

			// String.valueOf turns a null root into the text "null" instead of throwing.
			fullPath = new StringBuilder(String.valueOf(rootPath)).append("/")
					.append(fileName).toString();
		}

		return fullPath;
	}

	/**
	 * 给文件路径，判断文件是否存在
	 */
	public static boolean fileExist(String filePath) {
		boolean result = false;

		if (!TextUtils.isEmpty(filePath))
			result = FileUtils.isFileExist(filePath);

		return result;
	}

	/**
	 * 给文件名，判断文件是否存在
	 */
	public static boolean fileExistByName(String fileName) {
		boolean result = false;

		if (!TextUtils.isEmpty(fileName)) {
			String fullPath = getFileFullPath(fileName);

			result = fileExist(fullPath);
		}

		return result;
	}
	
	/**
	 * 把序列化数据保存到文件
	 */
	public static void saveSerializableDataToFile(Object obj, String fileName) {
		// Null objects and empty names are ignored, and any exception from the cache is swallowed,
		// so callers get no sign of failure.
		try
		{
			if (obj == null || TextUtils.isEmpty(fileName)) {
				return;
			}
			readCache.put(fileName, obj, new ObjectSerializer());
		}catch (Exception e) {}
	}

	/**
	 * 从file 读取序列化数据
	 */
	public static Object readSerializableDataFromFile(String fileName) {
		
		try
		{
			if (!TextUtils.isEmpty(fileName)) {
				// Returns whatever the ObjectSerializer yields. An empty name or an exception
				// gives null.
				return readCache.get(fileName, new ObjectSerializer());
			}
		}catch (Exception e) {}
		
		return null;

		
	}
	
	public static String getStringFromFile(String fileName) {
		String data = null;

		if (fileExistByName(fileName)) {
			// Reads the file as UTF-8. A missing file or a null builder gives null.
			StringBuilder builder = FileUtils.readFile(getFileFullPath(fileName), "UTF-8");
			if (builder != null) {
				data = builder.toString();
			}
		}
			
		return data;

	}
	
	public static void saveStringData(String content, String fileName) {

		if (!TextUtils.isEmpty(fileName)) {

			// An empty name writes nothing. Otherwise the content goes to the same root-based path
			// that getStringFromFile reads.
			String filePath = getFileFullPath(fileName);
            FileUtils.writeFile(filePath, content);
		}
	}
	
	
	@SuppressLint("DefaultLocale")
	public void saveBitmap(String fileName, Bitmap soureBitmap) {
		if(!TextUtils.isEmpty(fileName))
		{
			String fileExtension = FileUtils.getFileExtension(fileName);
			// Only a png extension, in any letter case, uses BitmapSerializer. Anything else,
			// including a name with no extension, uses JPGBitmapSerializer. getBitmap applies the
			// same rule, so reading a name back picks the serializer it was saved with.
			if (fileExtension != null && fileExtension.toLowerCase().equalsIgnoreCase("png")) {
				readCache.put(fileName, soureBitmap, new BitmapSerializer());
			}
			else {
				readCache.put(fileName, soureBitmap, new JPGBitmapSerializer());
			}

		}
	}
	
	@SuppressLint("DefaultLocale")
	public Bitmap getBitmap(String fileName) {
		Log.v(TAG, "ReadFileUtilsfilename : " + fileName);
		if (!TextUtils.isEmpty(fileName))
		{
			// Existence is checked first, so a missing file returns null without calling the
			// cache.
			if (fileExistByName(fileName)) {
				String fileExtension = FileUtils.getFileExtension(fileName);
				if (fileExtension != null && fileExtension.toLowerCase().equalsIgnoreCase("png")) {
					return (Bitmap) readCache.get(fileName, new BitmapSerializer());
				}
				else {
					return (Bitmap) readCache.get(fileName, new JPGBitmapSerializer());
				}
			}
		}

		return null;
	}
}
