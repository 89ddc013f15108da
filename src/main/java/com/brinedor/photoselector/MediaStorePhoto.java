/*
 * Holds the metadata of one system media-library image as a plain bean: its id, its parent folder,
 * its full and thumbnail locations as both Uri and path, its orientation and when it was taken.
 * Only getTakenDate derives a value; every other accessor returns or stores its field directly.
 * The creation date accessors override those of BasieFileData.
 */
package com.brinedor.photoselector;

import android.net.Uri;

import com.brinedor.photoselector.uicomp.BasieFileData;

import java.util.Date;

/**
 * 系统媒体库图片
 */
public class MediaStorePhoto extends BasieFileData {

    /**
     * Defaults to the moment the object is built, until a setter replaces it.
     */
    private Date mCreateDate = new Date();//创建日期
    //父文件夹
    private String collectionId;//父文件夹ID
    private String collectionName;//父文件夹名称

    //自己的
    private String mediaStoreId = "-1";//系统id
    private Uri dataUri;//数据uri
    private String dataPath;//真实数据路径
    private Uri thumbnailUri;//缩略图uri
    private String thumbnailPath;//缩略图路径
    /**
     * 小图
     */
    private Uri thumbnailUriMini;
    private String thumbnailPathMini;
    /**
     * Stored exactly as given; no unit or range is checked here.
     */
    private int Orientation;//图片角度
    /**
     * Kept as text, but getTakenDate parses it as epoch milliseconds, so it must hold a decimal
     * long before that call.
     */
    private String dateTaken;
    private String filePath;

    @Override
    public Date getmCreateDate() {
        return mCreateDate;
    }

    @Override
    public void setmCreateDate(Date mCreateDate) {
        this.mCreateDate = mCreateDate;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public String getMediaStoreId() {
        return mediaStoreId;
    }

    public void setMediaStoreId(String mediaStoreId) {
        this.mediaStoreId = mediaStoreId;
    }

    public Uri getDataUri() {
        return dataUri;
    }

    public void setDataUri(Uri dataUri) {
        this.dataUri = dataUri;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public Uri getThumbnailUri() {
        return thumbnailUri;
    }

    public void setThumbnailUri(Uri thumbnailUri) {
        this.thumbnailUri = thumbnailUri;
    }

    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public int getOrientation() {
        return Orientation;
    }

    public void setOrientation(int orientin) {
        Orientation = orientin;
    }

    public String getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(String dateTaken) {
        this.dateTaken = dateTaken;
    }

    public Date getTakenDate() {
        // Throws NumberFormatException when dateTaken is null or not a whole number; for example
        // "1000" yields one second after the epoch.
        Long take = Long.parseLong(dateTaken);
        return new Date(take);
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Uri getThumbnailUriMini() {

        return thumbnailUriMini;
    }

    public void setThumbnailUriMini(Uri thumbnailUriMini) {
        this.thumbnailUriMini = thumbnailUriMini;
    }

    public String getThumbnailPathMini() {
        return thumbnailPathMini;
    }

    public void setThumbnailPathMini(String thumbnailPathMini) {
        this.thumbnailPathMini = thumbnailPathMini;
    }
}
