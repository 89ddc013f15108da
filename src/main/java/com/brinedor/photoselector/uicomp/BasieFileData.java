package com.brinedor.photoselector.uicomp;

import java.util.Date;

public class BasieFileData {
	/**
	 * Defaults to the construction time, so a new item has a date unless null is set.
	 */
	private Date mCreateDate = new Date();
	private String mMimeType;
	
	/**
	 * @return the mCreateDate
	 */
	public Date getmCreateDate() {
		return mCreateDate;
	}
	/**
	 * @param mCreateDate the mCreateDate to set
	 */
	public void setmCreateDate(Date mCreateDate) {
		this.mCreateDate = mCreateDate;
	}
	/**
	 * @return the mMimeType
	 */
	public String getmMimeType() {
		return mMimeType;
	}
	/**
	 * @param mMimeType the mMimeType to set
	 */
	public void setmMimeType(String mMimeType) {
		this.mMimeType = mMimeType;
	}
}
