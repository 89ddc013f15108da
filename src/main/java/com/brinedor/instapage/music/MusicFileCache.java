/*
 * a FileCache rooted in the app's private "musicRes" directory, with cachePath appended as a
 * subfolder created on demand; getRootDir returns the inherited rootDir.
 */
package com.brinedor.instapage.music;

import android.content.Context;

import com.brinedor.instapage.Utils.file.FileCache;

import java.io.File;

public class MusicFileCache extends FileCache {

	public MusicFileCache(Context context, String cachePath) {
		super(context, cachePath);

	}

	@Override
	protected String createRootDir(Context context, String cachePath) {
		File dir = context.getApplicationContext().getDir("musicRes", Context.MODE_PRIVATE);
	
		String  rootDir = dir.getAbsolutePath();
		rootDir = rootDir+"/"+cachePath;
		File  newFile = new File(rootDir);
		newFile.mkdirs();
		return rootDir;
	}
	
	public String getRootDir(){
		
		return this.rootDir;
	}

}
