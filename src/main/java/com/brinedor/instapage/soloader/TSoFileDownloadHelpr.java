/*
 * Downloads a zipped native library into the app-private onlineRes/solibs folder, unpacks it there
 * and reports the resulting .so path to one listener. downloadSoFile starts DownLoadFileTask, and
 * that task's callback starts ZipExtractorTask on success. The extractor's callback deletes the
 * zip and checks the .so before calling downloadFinifshed or downloadFailed. Both callbacks
 * rebuild their paths from mCurFileName and mShowDialog when they fire, so one download should run
 * at a time. A single shared instance is kept, and each getInstance call replaces its context.
 */
package com.brinedor.instapage.soloader;

import android.content.Context;

import com.brinedor.instapage.InstaPageApplication;

import java.io.File;

public class TSoFileDownloadHelpr {

    private TSoFileZipDownloadLisener mlisener;

    public static String SOFILE_FOLDER 		       = "solibs";
    public static String SOFILE_LIGHTPEN               = "libcocos2dcpp";
    public static String SOFILE_LIGHTPEN_URL           = "https://cdn.dl.app.example/fonts/libcocos2dcpp.so.zip";

    private boolean mShowDialog 			   		= true;
    private String  mCurFileName;

    private Context mContext;

    private static TSoFileDownloadHelpr mInstance;

    public interface TSoFileZipDownloadLisener {
        void downloadFinifshed(String soFilePath);
        void downloadFailed();
    }

    /**
     * The context passed last is the one later tasks receive; the root folder comes from the
     * application instance instead.
     */
    public static TSoFileDownloadHelpr getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new TSoFileDownloadHelpr();
        }
        mInstance.setContext(context);
        return mInstance;
    }

    public void setSoFileZipDownloadLisener(TSoFileZipDownloadLisener lisener) {
        mlisener = lisener;
    }

    private void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * A zero-length file counts as not downloaded, and any exception while resolving the path
     * yields false.
     */
    public boolean isSoFileDownload(String fileName) {
        try {
            String savePathString = getRootDic() + "/" + SOFILE_FOLDER + "/" + fileName + ".so";
            File file = new File(savePathString);
            if (file.exists() && file.length() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Same test as isSoFileDownload, returning the path where that returns true and null where it
     * returns false.
     */
    public String getFilePath(String fileName) {
        try {
            String filePath = getRootDic() + "/" + SOFILE_FOLDER + "/" + fileName + ".so";
            File file = new File(filePath);
            if (file.exists() && file.length() > 0) {
                return filePath;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 文件都放在应用私有目录 onlineRes 中
     * @return 该目录的绝对路径
     */
    public String getRootDic(){
        // getDir creates the folder if it is missing, so the returned directory exists; the solibs
        // subfolder below it is not created here.
        File dir = InstaPageApplication.getInstance().getContext().getApplicationContext().getDir("onlineRes", Context.MODE_PRIVATE);
        return dir.getAbsolutePath();
    }

    // @param
    // soFileUrl ： so文件的下载url
    // isShowDialog : 下载的过程中是否显示dialog
    public void downloadSoFile(String soFileName,
                               String soFileUrl,
                               boolean isShowDialog) {

        mShowDialog = isShowDialog;
        mCurFileName = soFileName;
        // A null or empty URL fails at once through the listener without starting a task; the
        // archive is saved as <name>.zip in the folder where the .so will land.
        if (soFileUrl != null && soFileUrl.length() > 0) {
            DownLoadFileTask task = new DownLoadFileTask(soFileUrl, getRootDic() + "/" + SOFILE_FOLDER + "/", soFileName + ".zip", mContext, isShowDialog);
            task.setLisener(mDownloadCallBack);
            task.execute();
        } else {
            if (mlisener != null) {
                mlisener.downloadFailed();
            }
        }
    }


    public void downloadLightPenSoFile(boolean isShowDialog) {
        downloadSoFile(SOFILE_LIGHTPEN,SOFILE_LIGHTPEN_URL,isShowDialog);
    }


    private DownLoadFileTask.DownLoadFileTaskFinishedCallBack mDownloadCallBack = new DownLoadFileTask.DownLoadFileTaskFinishedCallBack() {

        @Override
        public void DownLoadFinished(int result) {
            String zipFilePath = getRootDic() + "/" + SOFILE_FOLDER + "/"  + mCurFileName + ".zip";
            File zipfile = new File(zipFilePath);
            switch (result) {

                // 1 moves on to extraction, reusing the dialog choice from downloadSoFile; the
                // listener is not called here but from the unzip callback.
                case 1:
                    if (zipfile.exists()) {
                        ZipExtractorTask task = new ZipExtractorTask(zipFilePath, getRootDic() + "/" + SOFILE_FOLDER + "/", mContext, true, mShowDialog);
                        task.setCallBack(mZipCallBack);
                        task.execute();
                    }
                    break;
                // -1 discards the partial archive and reports failure.
                case -1:
                    if (zipfile.exists()) {
                        zipfile.delete();
                    }
                    if (mlisener != null) {
                        mlisener.downloadFailed();
                    }
                    break;
                // 0 only removes the archive and tells the listener nothing.
                case 0:
                    if (zipfile.exists()) {
                        zipfile.delete();
                    }
                    break;
            }
        }
    };

    private ZipExtractorTask.ZipExtractorTaskFinishedCallBack mZipCallBack = new ZipExtractorTask.ZipExtractorTaskFinishedCallBack() {
        @Override
        public void unZipTaskFinished(boolean isSuccess) {

            String zipFilePath = getRootDic() + "/" + SOFILE_FOLDER + "/" + mCurFileName + ".zip";
            File zipfile = new File(zipFilePath);
            if (zipfile.exists()) {
                zipfile.delete();
            }

            String soFilePath = getRootDic() + "/" + SOFILE_FOLDER + "/" + mCurFileName + ".so";
            File fontFile = new File(soFilePath);
            // Success needs the extractor's flag and a non-empty <name>.so; otherwise whatever was
            // written is removed before failure is reported.
            if (isSuccess && fontFile.exists()&&fontFile.length()>0) {
                if (mlisener != null) {
                    mlisener.downloadFinifshed(soFilePath);
                }
            } else {
                fontFile.delete();
                if (mlisener != null) {
                    mlisener.downloadFailed();
                }
            }
        }
    };
}
