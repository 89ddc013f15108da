/*
 * Decides whether caching should be used from two device checks, the app's memory class in
 * megabytes and the free space on the data partition, and turns caching off if either falls below
 * its threshold.
 */
package com.brinedor.photoselector.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

public class CacheDetmineUtility
{
	public static boolean isUseCache(Context context) {
		ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		boolean isLowMemoryDevice = false;
		boolean isLowDisk = false;
		
		int memoryGrade = am.getMemoryClass();
		if (memoryGrade <= 32) {
			isLowMemoryDevice = true;
		}
		
		try {
			String path = Environment.getDataDirectory().getPath();
			long avaSpace = 0;
			StatFs sFs = new StatFs(path);
			// The long cast keeps the multiply from overflowing int, and the division yields whole
			// megabytes, so 60,000,000 free bytes gives 57 MB and passes the 50 MB check; if
			// StatFs throws, the disk check counts as passed.
			avaSpace = (long) sFs.getBlockSize() * sFs.getAvailableBlocks();
			avaSpace = avaSpace/(1024*1024);
			if (avaSpace < 50) {
				isLowDisk = true;
			}
		} catch (Exception e) {
			
		}
				
		if (isLowMemoryDevice || isLowDisk) {
			return false;
		}
		else {
			return true;
		}
	}
}
