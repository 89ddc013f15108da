// Stand-in for Trinea android-common's cn.trinea.android.common.util.FileUtils: plain file helpers
// (exists, read into a StringBuilder, write creating the folders, extension).
package cn.trinea.android.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

public class FileUtils {

	private FileUtils() {
	}

	public static boolean isFileExist(String filePath) {
		if (filePath == null || filePath.length() == 0) {
			return false;
		}
		File file = new File(filePath);
		return file.exists() && file.isFile();
	}

	/** The whole content of the file in the charset, or null when it is not a readable file. */
	public static StringBuilder readFile(String filePath, String charsetName) {
		if (!isFileExist(filePath)) {
			return null;
		}
		StringBuilder content = new StringBuilder();
		Reader reader = null;
		try {
			reader = new InputStreamReader(new FileInputStream(filePath), charsetName);
			char[] buffer = new char[4096];
			int count;
			while ((count = reader.read(buffer)) != -1) {
				content.append(buffer, 0, count);
			}
			return content;
		} catch (IOException e) {
			return null;
		} finally {
			close(reader);
		}
	}

	/** Writes the content (UTF-8) over the file, making its folders; false when it cannot. */
	public static boolean writeFile(String filePath, String content) {
		if (filePath == null || filePath.length() == 0 || content == null) {
			return false;
		}
		File parent = new File(filePath).getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(filePath, false), "UTF-8");
			writer.write(content);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			close(writer);
		}
	}

	/** The part of the file name after its last dot, "" when it has none. */
	public static String getFileExtension(String filePath) {
		if (filePath == null || filePath.length() == 0) {
			return filePath;
		}
		int dot = filePath.lastIndexOf('.');
		int separator = filePath.lastIndexOf(File.separatorChar);
		if (dot == -1 || dot < separator) {
			return "";
		}
		return filePath.substring(dot + 1);
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}
}
