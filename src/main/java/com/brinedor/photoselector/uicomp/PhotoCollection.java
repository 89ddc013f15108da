package com.brinedor.photoselector.uicomp;

import java.util.ArrayList;
import java.util.Date;

/***
 * 文件夹(IOS:Collection 集合)
 */
public class PhotoCollection {
	/**Discussion:集合(文件夹)名称*/
	private String mCollectionName;
	/**Discussion:集合(文件夹)中的所有子成员*/
	private ArrayList<BasieFileData> mChilderen = new ArrayList<BasieFileData>(20);
	/**Discussion:collection的时间*/
	private Date dateTaken;
	
	public PhotoCollection() {
		
	}
	/***
	 * 添加文件夹中的子成员
	 */
	public void addChild(BasieFileData item){
		mChilderen.add(item);
	}
	/**
	 * 移除文件夹中的那个子成员
	 */
	public void removeChild(BasieFileData item){
		// Removes only the first element equal to item and does nothing if it is absent.
		mChilderen.remove(item);
	}
	
	/***
	 * 返回文件夹中的子成员总个数
	 */
	protected int getChildrenCount() {
		return mChilderen.size();
	}
	
	/***
	 * 返回第index个位置的子成员
	 */
	protected BasieFileData getChildren(int index){
		// Throws IndexOutOfBoundsException outside 0 to getChildrenCount() minus one.
		return mChilderen.get(index);
	}
	
	/**
	 * 返回mChilderen
	 * @return the mChilderen
	 */
	public final ArrayList<BasieFileData> getChildren() {
		// Returns the live list, so changes made by callers alter this collection.
		return mChilderen;
	}
	/**
	 * 返回mCollectionNmae
	 * @return the mCollectionName
	 */
	public String getCollectionName() {
		return mCollectionName;
	}
	/**
	 * @param mCollectionName the mCollectionName to set
	 */
	public void setCollectionName(String mCollectionName) {
		this.mCollectionName = mCollectionName;
	}

}
