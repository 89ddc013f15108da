/*
 * Wraps an EncryptedFile as a file operation. The key, path and id are read from the wrapped file
 * on each call, so changes to it show through. The photo URI, date taken and bitmap are not
 * derived from it.
 */
package com.brinedor.photoselector.uicomp;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.util.Date;

public class EncryptedFileOperation extends BasicFileOperation {
	protected EncryptedFile mEncryptFIle;
	
	public EncryptedFileOperation(EncryptedFile encryptFile) {
		mEncryptFIle = encryptFile;
	}
	
	public EncryptedFile getEncryptedFileItem(){return mEncryptFIle;}
	
	/**
	 * 文件加密之后的Key
	 */
	public String getKey(){
		return mEncryptFIle.getmFileNameKey();
	}
	
	/**
	 * 文件加密之后保存的路径
	 */
	public String  getFilePath(){
		return mEncryptFIle.getmEncryptPath();
	}
	
	/***
	 * 图片的uri
	 */
	@Override
	public Uri getPhotoUri() {
		return null;
	}

	/**
	 * 加密文件的名称
	 */
	@Override
	public String getId() {
		// Returns the same value as getKey(), so the id is the file name key.
		return mEncryptFIle.getmFileNameKey();
	}

	@Override
	public Date getDateTaken() {
		return null;
	}

	@Override
	public Bitmap getRepresentingBitmap(Context ctx, int width, int height) {
		return null;
	}
}
