/*
 * Observable selection and mask state for a photo item or collection, built on BasicModel's
 * observer list. Subclasses supply the id and the date taken. The show, hide, display and
 * enable-box methods change a field and then notify observers with one of the status codes below
 * and a payload. The plain setters for the check mask and checkbox selection change state without
 * notifying anyone.
 */
package com.brinedor.photoselector.uicomp;

import java.util.Date;

public abstract class AbstractFileOperation extends BasicModel 	{
	/* setting these properties will send notification to listeners */
	public static final int itemStatusEnableCheck = 1;
	/**
	 * The payload is the new number, boxed as an Integer, and it is 0 after the mask is hidden.
	 */
	public static final int itemStatusNumberMaskChanged = 2; // object(Number)
	public static final int itemStatusCheckMaskChanged = 3; // object(Boolean)

	
	private boolean mItemSelected = false;
	private boolean mEnableSelecteBox = false;
	private boolean mMaskDisplayed = false;
	private int mNumberMaskValue = 0;
	private boolean mItemCheckMaskShowed = false;
	
	public abstract Date getDateTaken();
	public abstract String getId();
	
	public boolean getItemStatusCheckMaskValue() { return mItemCheckMaskShowed; }
	public void setItemStatusCheckMaskValue(boolean value) { mItemCheckMaskShowed = value; }
	
	public void ShowCheckMask(){
		mItemCheckMaskShowed = true;
		notifyListner(itemStatusCheckMaskChanged, mItemCheckMaskShowed);
	}
	
	public void HideCheckMask(){
		mItemCheckMaskShowed = false;
		notifyListner(itemStatusCheckMaskChanged, mItemCheckMaskShowed);
	}
	
	public boolean getItemStatusNumberMaskValue() { return mMaskDisplayed; }
	public int getItemStatusNumberMaskNumber() { return mNumberMaskValue; }
	
	public void DisplayNumberMask(int number){
		mMaskDisplayed = true;
		mNumberMaskValue = number;
		notifyListner(itemStatusNumberMaskChanged, mNumberMaskValue);
	}
	
	/**
	 * Resets the number to 0, so the notification carries 0 and getItemStatusNumberMaskNumber
	 * reads 0 afterwards.
	 */
	public void HideDisplayMask(){
		mMaskDisplayed = false;
		mNumberMaskValue = 0;
		notifyListner(itemStatusNumberMaskChanged, mNumberMaskValue);
	} 
	
	public boolean mEnableSelecteBox() {
		return mEnableSelecteBox;
	}

	public void setmEnableSelectBoxUi(boolean mEnableSelectedBox) {
		this.mEnableSelecteBox = mEnableSelectedBox;
		// There is no payload, so observers must call mEnableSelecteBox() to read the new value.
		notifyListner(itemStatusEnableCheck, null);
	}

	public boolean mCheckBoxSelected() {
		return mItemSelected;
	}

	/**
	 * Unlike the mask methods, this sends no notification.
	 */
	public void setmCheckBoxSelected(boolean mSelected) {
		this.mItemSelected = mSelected;
	}

}
