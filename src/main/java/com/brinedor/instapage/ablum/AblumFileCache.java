/*
 * Provides a FileCache rooted at a named subdirectory of the app's private "ablumRes" directory,
 * and exposes that root path.
 */
package com.brinedor.instapage.ablum;

import android.content.Context;

import com.brinedor.instapage.Utils.file.FileCache;

import java.io.File;

public class AblumFileCache extends FileCache {

	public AblumFileCache(Context context, String subdirectory) {
		super(context,subdirectory);	
	}
	@Override
	protected String createRootDir(Context context, String subdirectory) {
		File dir = context.getApplicationContext().getDir("ablumRes", Context.MODE_PRIVATE);		
		String root = dir.getAbsolutePath();
		root += "/" + subdirectory;
		File file = new File(root);
		// mkdirs also creates any missing parent directories; if the directory already exists,
		// nothing changes.
		file.mkdirs();
		return root;
	}
	
	public String getRootDir(){
		return rootDir;
	}

}
