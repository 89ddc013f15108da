package com.brinedor.instapage.Utils.file;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One file per key under rootDir, written and read by a Serializer.
 */
public class FileCache {

	protected String rootDir;

	public FileCache(Context context, String subdirectory) {
		rootDir = createRootDir(context, subdirectory);
	}

	protected String createRootDir(Context context, String subdirectory) {
		// The directory sits under the app's files directory. An existing directory is kept as it
		// is.
		File dir = new File(context.getApplicationContext().getFilesDir(), subdirectory);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public String getFileCacheAbsoutePath() {
		return rootDir;
	}

	public void put(String key, Object value, Serializer serializer) {
		BufferedOutputStream out = null;
		try {
			// The key is the file name under rootDir. A put replaces any earlier file for that
			// key.
			out = new BufferedOutputStream(new FileOutputStream(new File(rootDir, key)));
			serializer.serialize(value, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// A failed write removes the partial file, so a later get does not read a truncated
			// entry.
			new File(rootDir, key).delete();
		} finally {
			close(out);
		}
	}

	public Object get(String key, Serializer serializer) {
		File file = new File(rootDir, key);
		// A missing file and a read error both give null.
		if (!file.exists()) {
			return null;
		}
		BufferedInputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(file));
			return serializer.deserialize(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
