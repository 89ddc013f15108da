package com.brinedor.comlib.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Null data returns false before the file is opened, so an existing file at filePath is left as it
 * is. Otherwise FileOutputStream truncates that file first.
 */
public class ZipUtil {

	/**
	 * Writes the downloaded zip data to filePath.
	 */
	public static boolean zipDatatoFile(byte[] data, String filePath) {
		if (data == null) {
			return false;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(filePath);
			out.write(data);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Extracts every entry of zipFile under folderPath, creating the folders; an entry whose path leads outside
	 * folderPath fails the extraction.
	 */
	public static void upZipFile(File zipFile, String folderPath) throws ZipException, IOException {
		File folder = new File(folderPath);
		folder.mkdirs();
		ZipFile zf = new ZipFile(zipFile);
		try {
			byte[] buffer = new byte[8192];
			for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				File target = new File(folder, entry.getName());
				// Canonical paths resolve ".." and links, so a name such as "../x" is rejected
				// before anything is written. The added separator stops a sibling folder such as
				// "out2" from matching "out".
				if (!target.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
					throw new ZipException("Entry outside " + folderPath + ": " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// A file entry may appear without its own directory entry, so its parent folders
				// are created here.
				target.getParentFile().mkdirs();
				InputStream in = zf.getInputStream(entry);
				OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
				try {
					int len;
					while ((len = in.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
					out.close();
				}
			}
		} finally {
			zf.close();
		}
	}
}
