package com.brinedor.instapage.Utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;

public class UriUtil {

	/**
	 * Whether there is data behind uri (e.g. the camera wrote its file).
	 */
	public static boolean UriIsExist(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			File file = new File(uri.getPath());
			return file.exists() && file.length() > 0;
		}
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return false;
			}
			in.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
