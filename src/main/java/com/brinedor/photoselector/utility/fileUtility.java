package com.brinedor.photoselector.utility;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Utility methods for dealing with files.
 * 
 */
public class fileUtility {
	private static final int BUFFER = 2048;
	
	
    /**
     *
     * Copies a file or folder to the specified directory.
     */	
	public static int copyToDirectory(String old, String newS) {
		File old_file = new File(old);
		File temp_dir = new File(newS);
		BufferedInputStream i_stream = null;
		BufferedOutputStream o_stream = null;
		byte data[] = new byte[BUFFER];
		
		try {

			if(old_file.isFile() && temp_dir.isDirectory() && temp_dir.canWrite()) { 
				// The name keeps its leading "/", so "/a/b.jpg" copied into "/x" becomes
				// "/x/b.jpg".
				String file_name = old.substring(old.lastIndexOf("/"), old.length());
				File cp_file= new File(newS+file_name);

				o_stream = new BufferedOutputStream( new FileOutputStream(cp_file) );
				i_stream = new BufferedInputStream( new FileInputStream(old_file) );
				int read = 0;
				while ( (read = i_stream.read(data, 0, BUFFER)) != -1 ) { 
					o_stream.write(data, 0, read); 
				}
				o_stream.flush();
				i_stream.close();
				o_stream.close();
			} else if(old_file.isDirectory() && temp_dir.isDirectory() && temp_dir.canWrite()) { 
				String files[] 	= old_file.list();
				String temp 	= newS + old.substring(old.lastIndexOf("/"), old.length());
				int size 		= files.length;
				File   dir 		= new File(temp)	;
				// mkdir returns false when the folder already exists, so copying into a folder
				// that already holds a copy returns -1.
				if( !dir.mkdir() )	return -1;

				for (int i = 0; i < size; i++) { 
					copyToDirectory(old + "/" + files[i] , temp ); 
				}
			} else if (!temp_dir.canWrite())
				return -1;

		} catch (FileNotFoundException ex) { 
			return -1;
		} catch (IOException e)	{ 
			return -1;
		} finally {
			try {
				if (i_stream != null) i_stream.close();
				if (o_stream != null) o_stream.close();
			} catch (IOException e) {
			}
		}
		return 0;
	}

	
	/**
	 * Rename the target file or folder.
	 * 
	 * @param old file path
	 * @param newS new file name
	 * @return int 0:success -1:fail
	 */
	public static int renameTarget(String old, String newS){
		// newS replaces the whole name, extension included. The target stays in the same folder.
		int ret = -1;
		File   old_file = new File(old);
		String ext = "";

		if( old_file.isFile() && old.lastIndexOf(".") > old.lastIndexOf("/") )
			ext = old.substring(old.lastIndexOf("."), old.length());

		// if string length < 1 return -1;
		if( newS.length() < 1 ) return ret;

		// old must contain "/"; otherwise substring(0, -1) throws.
		String tmpS = old.substring(0, old.lastIndexOf("/") );
		File	dest = new File( tmpS + "/" + newS) ;
		if( old_file.renameTo(dest) ) ret = 0;
		return ret;
	}
	
	
	/**
	 * Get the file name referenced by the uri.
	 * 
	 * @param c context
	 * @param filePathUri uri of the file
	 * @return String file name
	 */
	public static String getFileNameByUri(Context c, Uri filePathUri){

		// Content URIs are resolved through the DATA column to a file name. File URIs use their
		// last segment. Other schemes give "unknown_" plus the last segment. An empty cursor
		// leaves "unknown".
		String fileName = "unknown";
		
		if(filePathUri.getScheme().toString().compareTo("content") == 0) {
			Cursor cursor = c.getContentResolver().query(filePathUri, null, null, null, null); 
			if (cursor.moveToFirst()) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
				// The DATA path is parsed as a Uri so that getLastPathSegment yields the file
				// name, e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg".
				filePathUri = Uri.parse(cursor.getString(column_index)); 
				
				fileName = filePathUri.getLastPathSegment().toString();
			}
			cursor.close();

		}
		else if(filePathUri.getScheme().compareTo("file") == 0) {
			
			fileName = filePathUri.getLastPathSegment().toString();
		}
		else {
			fileName += "_" + filePathUri.getLastPathSegment().toString();
		}
		
		return fileName;
		
	}
	
	/**
	 * Rename the target and keep its extension.
	 * 
	 * @param old file path
	 * @param newS file name
	 * @return int 0:success -1:fail
	 */
	public static int renameTargetWithoutExt(String old, String newS){
		// Keeps the old extension. For example, "/sd/p.jpg" with "q" becomes "/sd/q.jpg". The
		// extension is taken only when old is an existing file and its last dot comes after its
		// last slash.
		int ret = -1;
		File   old_file = new File(old);
		String ext = "";

		if( old_file.isFile() && old.lastIndexOf(".") > old.lastIndexOf("/") )
			ext = old.substring(old.lastIndexOf("."), old.length());

		// if string length < 1 return -1;
		if( newS.length() < 1 ) return ret;

		String tmpS = old.substring(0, old.lastIndexOf("/") );
		File	dest = new File( tmpS + "/" + newS + ext) ;
		if( old_file.renameTo(dest) ) ret = 0;
		return ret;
	}
	
	/**
	 * Get file extension
	 * 
	 * @param file path
	 * @return ext name of file
	 */
	public static String getExt(String filePath){
		// Returns the extension with its dot, e.g. ".jpg". Folders, missing files and names
		// without a dot after the last slash give "unknown".
		File   src = new File(filePath);
		String ext = "unknown";

		if( src.isFile() && filePath.lastIndexOf(".") > filePath.lastIndexOf("/") )
			ext = filePath.substring(filePath.lastIndexOf("."), filePath.length());

		return ext;
	}
	
	/**
	 * Get file from URL the extension.
	 * 
	 * @param file path
	 * @return ext name of file
	 */
	public static String getFileExtensionFromUrl(String url) {
	    if (url != null && url.length() > 0) {
	        int query = url.lastIndexOf('?');
	        if (query > 0) {
	            url = url.substring(0, query);
	        }

	        int filenamePos = url.lastIndexOf('/');
	        String filename =
	            0 <= filenamePos ? url.substring(filenamePos + 1) : url;

	        // if the filename contains special characters, we don't
	        // consider it valid for our matching purposes:
	        if (filename.length() > 0 && Pattern.matches("[a-zA-Z_0-9\\.\\-\\(\\)]+", filename)) {
	            int dotPos = filename.lastIndexOf('.');
	            if (0 <= dotPos) {
	                return filename.substring(dotPos + 1);
	            }
	        }
	    }

	    return "";
	}

	/**
	 * Add folder name behind the end of full path of the directory, 
	 * if the last character is / , then directly add the folder.
	 * 
	 * @param path - (String ex."/sdcard/DIY")
	 * @param name - (String ex."Folder")
	 * @return int - (0: true/success, -1: false/fail)
	 */
	public static int createDir(String path, String name) {
		// mkdirs also creates missing parents. It returns false when the folder already exists, so
		// that case gives -1.
		int ret = -1;
		int len = path.length();
		if( len < 1 )	return ret;

		String root_path = "";
		File	newDir = null;
		// A slash is added only when missing, e.g. "/sdcard/DIY" + "Folder" gives
		// "/sdcard/DIY/Folder".
		if( path.charAt(len-1) != '/' )
			root_path = path + "/";
		else 
			root_path = path;

		newDir = new File( root_path + name );
		Boolean res = newDir.mkdirs();
		if( res ) ret = 0;
		else	  ret = -1;

		return ret;
	}
	
	/**
	 * create a directory for the full path of the folder, 
	 * 
	 * @param path - (String ex."/sdcard/DIY/Folder")
	 * @return int - (0: true/success, -1: false/fail)
	 */
	public static int createDir(String path) {
		// As above, an already existing folder gives -1 because mkdirs returns false.
		int ret = -1;
		int len = path.length();
		if( len < 1 || len < 1 )	return ret;

		String root_path = "";
		File	newDir = null;
		if( path.charAt(len-1) != '/' )
			root_path = path + "/";
		else 
			root_path = path;

		newDir = new File( root_path );
		Boolean res = newDir.mkdirs();
		if( res ) ret = 0;
		else	  ret = -1;

		return ret;
	}
	
	/**
	 * Delete the target file or folder.
	 * 
	 * @param path
	 * @return int 0:success -1:fail
	 */
	public static int deleteTarget(String path){
		// Deletes recursively. Child deletions are not checked one by one, but any leftover child
		// makes the final delete of the folder fail, which gives -1.
		int ret = 0;
		File target = new File(path);

		if( target.exists() && target.isFile() && target.canWrite() ){
			target.delete();

		} else if( target.exists() && target.isDirectory() && target.canRead() ){
			String[] file_list = target.list();

			if(file_list != null && file_list.length == 0) {
				target.delete();
				return ret;
			} else if (file_list != null && file_list.length > 0) {   
				File temp_f;
				for(int i = 0; i < file_list.length; i++) {
	        	   temp_f = new File(target.getAbsolutePath() + "/" +  file_list[i]);
	        	   if(temp_f.isDirectory())
	        		   deleteTarget(temp_f.getAbsolutePath());
	        	   else if(temp_f.isFile())
	        		   temp_f.delete();
				}
			}
			if( target.exists() && target.delete() ) {
				ret = 0;
			} else { ret = -1; }
		} else {
			ret = -1;
		}
		return ret;
	}

	/**
	 * Check if the last character of the dir path is "/", modeify if it is.
	 * 
	 * @param dir path - (String ex."/sdcard/DIY/")
	 * @return String - (ex."/sdcard/DIY")
	 */
	public static String CorrectDirPath(String dirPath) {
		// The return value corrdct dir path.
		String value = dirPath;
		// If the last character is '/' than delete it,
		// ex. "/temp/something/" -> "/temp/something"
		if( dirPath != null && dirPath.length() >= 2 && 
				dirPath.charAt( dirPath.length() -1 ) == '/'  )
			value = dirPath.substring(0, dirPath.length() -1 );
		
		return value;
	}
	
	/**
	 * Join the dir path and the name with a single "/".
	 * 
	 * @param dir path - (String ex."/sdcard/DIY")
	 * @param name - (String ex."DIY")
	 * @return String - (ex."/sdcard/DIY/DIY")
	 */
	public static String addDirAndName(String dirPath, String name) {
		// The return value corrdct dir path.
		String value = "";
		
		// The trailing slash has already been stripped, so only a leading "/" on name stops one
		// from being added. Both dirPath and name must be non-empty, or charAt throws.
		value = CorrectDirPath(dirPath);
		// If neither side has '/' then add one between them,
		// ex. "/temp/something" + "test" -> "/temp/something/test"
		if( ( value.charAt( value.length() -1 ) != '/' ) && ( name.charAt(0) != '/' ) )
			value = value + '/';
		value = value + name;
		
		return value;
	}
	
	/**
	 * Check if the target exists on the device.    
	 * 
	 * @param path
	 * @return boolean (T:have/exist F:no/file/not exist)
	 */
	public static boolean targetExist(String path){
		File target = new File(path);

		return target.exists();
	}
	
	/**
	 * Returns -1 when the file cannot be opened; otherwise it returns the count reported by
	 * available().
	 */
	public static long getFilesize(String path){
	
		 FileInputStream fis = null;
		 long file_size = -1;
		 try {
		     fis = new FileInputStream(path);
		     // number of bytes that can be read without blocking
		     file_size = fis.available();;
		 } catch (Exception e) {
		 } finally {
		     if (fis != null) {
		         try {
		             fis.close();
		         } catch (IOException e) {

		         }
		     }
		 }
		 
		 return file_size;
	}
	/**
	 * Get the path of Device Camera Picture 
	 * 
	 * @return dir
	 */
	public static String getDeviceCameraPath(){
		// Prefers DCIM/100MEDIA, then DCIM/100ANDRO, then DCIM/Camera, creating Camera if it is
		// missing. The path is returned even if mkdirs fails.
		File dir = android.os.Environment.getExternalStoragePublicDirectory(
				android.os.Environment.DIRECTORY_DCIM);
		
        if (dir.exists()){
            // Camera
            File f100media = new File(dir, "100MEDIA/");
            if (f100media.exists()){
            	dir = f100media;
            } else{
                File f100andro = new File(dir, "100ANDRO/");
                if (f100andro.exists()){
                	dir = f100andro;
				} else{
					File fCamera = new File(dir, "Camera/");
					if (!fCamera.exists()) fCamera.mkdirs();
					dir = fCamera;
				}
            }
        }
        else{
            File fCamera = new File(dir, "Camera/");
            fCamera.mkdirs();
            dir = fCamera;
        }
        
        return dir.getPath();
        
	}
}
