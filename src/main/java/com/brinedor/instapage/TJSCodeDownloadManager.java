/*
 * Downloads a zipped script bundle over HTTP and unpacks it into a target directory, reporting
 * each stage through a listener. downloadJSZipFile gets the URL from JsCodeManager, cancels
 * whatever the shared client is still running, and issues a GET. On success the response bytes go
 * to a background AsyncTask, which calls downloadZipData. That writes the bytes to a zip file
 * named after the server engine version, extracts it into the root directory, and deletes the zip
 * once extraction succeeds. The outcome returns on the main thread as downloadFinished or
 * downloadFailed, and destory cancels requests and drops the shared instance.
 */
package com.brinedor.instapage;

import android.os.AsyncTask;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.brinedor.comlib.util.ZipUtil;
import com.brinedor.instapage.jscode.JsCodeManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;

public class TJSCodeDownloadManager {
    
    
    private static final String  TAG = "TJSCodeDownloadManager";
    private AsyncHttpClient client ;
    /**
     * Shared instance, null until the first instance() call and again after destory().
     */
    private static TJSCodeDownloadManager instance = null;
    
    
    /**
     * Callbacks for one download; downloadProgress carries no value, so a listener learns only
     * that bytes arrived, not how many.
     */
    public interface TJSCodeDownloadManagerLisener{
        
        void downloadStart();
        void downloadFinished();
        void downloadFailed();
        void downloadProgress();
        
    }
    
    
    /**
     * Private so managers come only from instance(); each manager owns one AsyncHttpClient for its
     * whole life.
     */
    private TJSCodeDownloadManager() {
        super();
        client = new AsyncHttpClient();
        
    }
    
    public static TJSCodeDownloadManager instance(){
        
        // The unlocked check skips the lock once the instance exists, and the second check inside
        // the lock keeps two threads racing on the first call from building two managers.
        if (instance == null) {
            synchronized (TJSCodeDownloadManager.class ) {
                if (instance == null) {
                    instance = new TJSCodeDownloadManager();
                }
            }
            
        }
        return instance;
    }
    
    
    
    public void cancelAllDownlaod(){
        
        if(client != null){
            // Passing true lets requests already in progress be interrupted, not just queued ones.
            client.cancelAllRequests(true);
            
        }
        
    }
    
    public static void destory(){
        
        
        // Cancels the old client's requests before dropping the reference; the next instance()
        // call then builds a new manager with a fresh client.
        if (instance != null) {
            instance.cancelAllDownlaod();
            instance = null;
        }
        
    }
    
    
    /**
     * Returns false without touching the disk when the bytes or the root directory is null;
     * zipFilePath is passed on unchecked. Called from the worker thread of the task below.
     */
    public static boolean downloadZipData(byte[] zipData,String rooDir,String zipFilePath) {
        
        boolean isSuccess = false;
       
        
        if ( zipData != null && rooDir != null) {
           
             isSuccess = writeZipDatatoFile(zipData, rooDir,zipFilePath);
            Log.v(TAG, "TJSCodeDownloadManagerdownloadZipData isSuccess:"+isSuccess);
        }
        
        
        
        return isSuccess;
    }
    
    
    /**
     * Builds the archive path from zipFilePath and the server engine version, e.g. "/data/js" and
     * version "3" give "/data/js/3.zip", then writes and extracts it into folderName. Returns
     * false for an empty folder name, a failed file creation, a failed write or a failed
     * extraction.
     */
    private static boolean writeZipDatatoFile(byte[] zipData,String folderName,String zipFilePath) {
        
       
        boolean isSuceessed = false;
        
        if (folderName == null || folderName.length() == 0) {
            return isSuceessed;
        }
        
        String JSVerison = JsCodeManager.getInstance().getServerJsEngineVersion();
        
        String zipFile = zipFilePath + "/" + JSVerison + ".zip";
        
        
        
        String folderFilePath = folderName;
        
        Log.v(TAG, "TJSCodeDownloadManager zipFilePath:"+zipFilePath+" folderFilePath"+folderFilePath);
        
        File file = new File(zipFile);
        // Creates an empty file first; an IOException here, such as a missing parent directory,
        // ends the call with false before any bytes are written.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
               
                e.printStackTrace();
                return isSuceessed;
            }
        }
        isSuceessed = ZipUtil.zipDatatoFile(zipData, zipFile);
        
        Log.v(TAG, "TJSCodeDownloadManager zipDatatoFile:"+isSuceessed);
        
        // Extraction runs only after the write succeeded, and any exception from upZipFile turns
        // the result back to false.
        if (isSuceessed) {
            
            
            try {
                ZipUtil.upZipFile(file, folderFilePath);
            } catch (Exception e) {
                
                isSuceessed = false;
                Log.v(TAG, "TJSCodeDownloadManager upZipFile fail! message:"+e.getMessage());
            }
            
            
            // The archive is removed only after a successful extraction, so after a failed unpack
            // the zip stays on disk.
            if (isSuceessed) {
                if (file.exists()) {
                    file.delete();
                }
            }
            
            
           
        }
        
        
        
       return isSuceessed; 
        
    }
    
    /**
     * When no URL is known this returns without calling the listener, so a caller waiting on it
     * hears nothing. Otherwise every request already on the shared client is cancelled before the
     * new GET starts.
     */
    public void downloadJSZipFile(final String rootDir, final String zipFilePath, final TJSCodeDownloadManagerLisener lisener){
        
        
        String zipUrl = JsCodeManager.getInstance().getOnlineJsEngineZipUrl();
        
        
        if (zipUrl == null || zipUrl.length() == 0) {
            //没有获取到下载地址
            return ;
        }
        
        FlurryAgent.logEvent("start download JS code");
        
        client.cancelAllRequests(true);
        
        client.get(zipUrl, new AsyncHttpResponseHandler() {
            
            @Override
            public void onStart() {
                
                Log.v(TAG, "TJSCodeDownloadManageronStart");
                if (lisener != null) {
                    lisener.downloadStart();
                }
                
            }

           

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                if (lisener != null) {
                    // Skipped when the server gives no positive total size. The ratio, e.g. 512 of
                    // 2048 bytes giving 0.25, is only logged and never passed to the listener.
                    if (totalSize > 0) {
                        float process =  bytesWritten/(float)totalSize;
                        
                        if (lisener != null) {
                            Log.v(TAG, "TJSCodeDownloadManageronProgress:"+process);
                            lisener.downloadProgress();
                        }
                        
                    }
                    
                }
            }



            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] responseBody, Throwable error) {
                Log.v(TAG, "TJSCodeDownloadManageronFailure");
                if (lisener != null) {
                    lisener.downloadFailed();
                }
                
            }



            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] responseBody) {
                Log.v(TAG, "TJSCodeDownloadManageronSuccess");
                
                // Writing and unzipping are handed to a thread-pool AsyncTask so the file work
                // stays off the response callback; executeOnExecutor lets it run alongside other
                // tasks instead of waiting on the serial default executor.
                downloadJSCodeAsyncTask asyTask=new downloadJSCodeAsyncTask( lisener,rootDir,zipFilePath);
                asyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,responseBody);
                
                
            }
        });
        
        
    }
    
    //从"APP线上"更新jscode(jscode压缩包ZIP文件下载和解压,更新到app所指定的目录中)
    class downloadJSCodeAsyncTask extends AsyncTask< byte[], Integer , Integer> {
        
        
        private static final String TAG = "Download_ASYNC_TASK";
        /**
         * Copied from downloadJSZipFile so the task can report to the same listener and write to
         * the same directories after the HTTP handler returns.
         */
        private TJSCodeDownloadManagerLisener lisener;
        String rootDir;
        String zipPath;
        
        public downloadJSCodeAsyncTask(TJSCodeDownloadManagerLisener lisener,String rootDir,String zipPath) {
            super();
            
            this.lisener = lisener;
            this.rootDir = rootDir;
            this.zipPath = zipPath;
           
        }

        @Override
        protected void onPreExecute() {
            
            Log.i(TAG, "onPreExecute() called");
        }


        @Override
        protected Integer doInBackground(byte[]... params) {
            
            Log.i(TAG, "doInBackground(Params... params) called");
            // Result code: 1 means written and extracted, 0 means any failure, including an
            // exception thrown during the work, which is caught and logged here.
            Integer result = Integer.valueOf(0);
            try {
                
 
                
                // params[0] is the response body that onSuccess passed to executeOnExecutor.
                boolean isSucess = downloadZipData(params[0], rootDir, zipPath);
                
                if (isSucess) {
                    result = Integer.valueOf(1);
                }else{
                    
                    result = Integer.valueOf(0);
                }
                
                
            } catch (Exception e) {
                e.printStackTrace();
            }
           
            return result;
            
 
       }
        
        @Override
        protected void onProgressUpdate(Integer... progress) {
            
            super.onProgressUpdate(progress);
        }
        
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Runs on the main thread and turns code 1 into downloadFinished and 0 into
            // downloadFailed.
            if (lisener != null) {
                if (result.intValue() == 1) {
                    lisener.downloadFinished();
                }else if (result.intValue() == 0) {
                    
                    lisener.downloadFailed();
                }
                
            }
        }
        
        
    }

}
