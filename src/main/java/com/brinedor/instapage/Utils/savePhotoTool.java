/*
 * Storage helpers: check external storage, choose a save directory and write bitmaps there as JPEG
 * files.
 */
package com.brinedor.instapage.Utils;

import android.graphics.Bitmap;
import android.os.Environment;

import com.brinedor.instapage.InstaPageApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class savePhotoTool {

	public static boolean hasSDCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getDefaultPath(boolean hasSDCard) {
		if (hasSDCard) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/InstaPage";
		}
		// Without mounted external storage, the app's internal files directory is used instead.
		return InstaPageApplication.getContext().getFilesDir().getAbsolutePath();
	}

	/**
	 * Saves each bitmap as a jpg in rootDir; returns the paths in the same order.
	 */
	public static List<String> getPathsBySavePhotos(ArrayList<Bitmap> bitmaps, String rootDir) {
		List<String> paths = new ArrayList<String>();
		new File(rootDir).mkdirs();
		// One timestamp is shared by the whole batch, and the index makes names unique within it,
		// for example photo<time>_0.jpg and photo<time>_1.jpg.
		String time = String.valueOf(System.currentTimeMillis());
		for (int i = 0; i < bitmaps.size(); i++) {
			String path = TBitmapUtility.saveBitmapToFile(bitmaps.get(i),
					rootDir + "/photo" + time + "_" + i + ".jpg", Bitmap.CompressFormat.JPEG, 90);
			// Failed saves are skipped, so the list can be shorter than bitmaps and the later
			// paths shift position.
			if (path != null) {
				paths.add(path);
			}
		}
		return paths;
	}
}
