package com.brinedor.photoselector.uicomp;

/**
 * A file kept in encrypted form: its storage path, extension and name key. All three start as
 * null.
 */
public class EncryptedFile extends BasieFileData {
	/**文件加密保存的路径*/
	private String mEncryptPath;
	/**文件的后缀名*/
	private String mExtension;
	/**加密文件名称key*/
	private String mFileNameKey;
	/**
	 * @return the mEncryptPath
	 */
	public String getmEncryptPath() {
		return mEncryptPath;
	}
	/**
	 * @param mEncryptPath the mEncryptPath to set
	 */
	public void setmEncryptPath(String mEncryptPath) {
		this.mEncryptPath = mEncryptPath;
	}
	/**
	 * @return the mExtension
	 */
	public String getmExtension() {
		return mExtension;
	}
	/**
	 * @param mExtension the mExtension to set
	 */
	public void setmExtension(String mExtension) {
		this.mExtension = mExtension;
	}
	/**
	 * @return the mFileNameKey
	 */
	public String getmFileNameKey() {
		return mFileNameKey;
	}
	/**
	 * @param mFileNameKey the mFileNameKey to set
	 */
	public void setmFileNameKey(String mFileNameKey) {
		// This key also serves as the item id in EncryptedFileOperation.
		this.mFileNameKey = mFileNameKey;
	}
	
	
}
