/*
 * Deletes the target at path through fileUtility.deleteTarget.
 */
package com.brinedor.instapage.Utils.file;

import com.brinedor.photoselector.utility.fileUtility;

public class FileUtil {

	public static void DeleteFolder(String path) {
		fileUtility.deleteTarget(path);
	}
}
