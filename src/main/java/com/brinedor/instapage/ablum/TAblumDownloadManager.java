/*
 * Downloads an album's zip archive over HTTP, unpacks it to local storage and reports each stage
 * to a listener. A lazily created singleton starts one AsyncHttpClient per album and keeps it in
 * taskList, so downloads can be cancelled together. On success the response bytes go to an
 * AsyncTask on the thread pool, which writes them as a zip in the album cache dir and unzips them
 * under files/JS/picStory/res/Album/<albumId>. It then calls downloadFinished or downloadFailed
 * from onPostExecute.
 */
package com.brinedor.instapage.ablum;

import android.os.AsyncTask;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.brinedor.comlib.util.ZipUtil;
import com.brinedor.instapage.InstaPageApplication;
import com.brinedor.instapage.Utils.file.FileUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;

public class TAblumDownloadManager {

	private static final String TAG = "TAblumDownloadManager";
	/**
	 * Holds one client per started download so that cancelAllDownlaod can abort them. The list is
	 * created on the first download, and a client is removed when its request fails or succeeds.
	 */
	private ArrayList<AsyncHttpClient>		taskList;
	private static TAblumDownloadManager instance = null;

	public static TAblumDownloadManager instance() {

		if (instance == null) {
			synchronized (TAblumDownloadManager.class) {
				if (instance == null) {
					instance = new TAblumDownloadManager();
				}
			}
		}
		return instance;
	}
	private TAblumDownloadManager() {

	}




	public void cancelAllDownlaod()
	{
		if(taskList != null){
			for(int i =0 ; i < taskList.size() ; i++ )
			{
				AsyncHttpClient task = taskList.get(i);
				task.cancelAllRequests(true);
			}
			taskList.clear();
		}

	}
	/**
	 * Cancels all downloads and then drops the singleton, so the next instance() call builds a
	 * fresh manager with no tracked clients.
	 */
	public static void destory() {
		if (instance != null) {
			instance.cancelAllDownlaod();

			instance = null;
		}
	}



	private void removeHttpClient(AsyncHttpClient client)
	{
		if(client != null && taskList != null && taskList.size() >0)
		{
			if(taskList.contains(client))
				taskList.remove(client);
		}
	}


	//下载模板 文件 , 调用则立即下载： 所需要的参数： 1. 需要下载的 ablumInfo 信息, 2. 监听

	public void  downloadAblumZipFileByInfo( final BTAlbumModel downinfo , final TAblumDownloadManagerLisener lisener)
	{
		// Returns silently, with no listener callback, when zipUrl is null or empty, and downinfo
		// must not be null. Each call creates its own client, so downloads of different albums can
		// run side by side.
		String url_download = downinfo.zipUrl;

		if(url_download == null || url_download.length() == 0)
			return;

		FlurryAgent.logEvent("start download Album res");


		final AsyncHttpClient client = new AsyncHttpClient() ;

		if(taskList == null){
			taskList = new ArrayList<AsyncHttpClient>(3);
		}
		taskList.add(client);
		client.get(url_download , new AsyncHttpResponseHandler() {
				// 开始下载
				@Override
				public void onStart() {
					// Initiated the request
					Log.v(TAG, "TAblumDownloadManageronStart");
					if(lisener != null)
					{
						lisener.downloadStart(downinfo);
					}
				}

				// 下载的byte数， 和总共的大小
				@Override
				public void onProgress(int bytesWritten, int totalSize) {

					// Progress is reported as a fraction from 0 to 1 and is skipped when the
					// server gives no size. For example, 512 of 2048 bytes reports 0.25.
					if(lisener != null && totalSize > 0)
					{

						float percent = (float) bytesWritten / totalSize;

						if(lisener!= null)
						{
							Log.v(TAG, "TAblumDownloadManageronProgress:" + percent);
							lisener.downloadProgress(downinfo, percent);
						}

					}

				}

				// 失败
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {

					Log.v(TAG, "TAblumDownloadManageronFailure");
					if(lisener != null)
					{
						lisener.downloadFailed(downinfo);
					}
					removeHttpClient(client);
				}

				// 成功
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {

					// 下载完成以后处理 zip包问题 − 只能先切到后台处理
					Log.v(TAG, "TAblumDownloadManageronSuccess");
					// The client leaves taskList before extraction starts, so a later
					// cancelAllDownlaod no longer affects the background unzip.
					removeHttpClient(client);
					// Runs on the shared thread pool rather than the serial default executor, so
					// several archives can unpack in parallel.
					downloadAlbumAsyncTask downtask = new downloadAlbumAsyncTask(lisener, downinfo);
					downtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, responseBody);
				}

			});

	}

	/**
	 * Writes and unpacks the bytes off the main thread, then reports the outcome on the main
	 * thread. A result of 1 means success and 0 means failure, which includes any exception thrown
	 * while writing or unzipping.
	 */
	class downloadAlbumAsyncTask extends AsyncTask<byte [], Integer , Integer>
	{
		private static final String TAG = "Download_ASYNC_TASK";
		private TAblumDownloadManagerLisener lisener;
		BTAlbumModel albuminfo;
		public downloadAlbumAsyncTask(TAblumDownloadManagerLisener lisener , BTAlbumModel info) {
			this.lisener = lisener;
			albuminfo = info;
		}
		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute() called");
		}
		@Override
		protected Integer doInBackground(byte[]... byteData) {

			Log.i(TAG, "doInBackground(Params... params) called");


			Integer result = 0;
			try
			{
				// albumId, not folderName, names both the zip file and the extraction folder.
				boolean isSucess = downloadZipData(byteData[0], albuminfo.albumId);
				if(isSucess)
					result =1;
				else
					result = - 0;

			}catch(Exception e)
			{
				e.printStackTrace();
				result = 0;
			}
			return result;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {

			super.onProgressUpdate(values);
		}
		@Override
		protected void onPostExecute(Integer result) {

			super.onPostExecute(result);

			if(lisener != null)
			{
				if(result ==1){

					lisener.downloadFinished(albuminfo);
				}
				else if(result == 0)
				{
					lisener.downloadFailed(albuminfo);
				}
			}
		}


	}


	//写到zip的文件里面
	public static  boolean  downloadZipData(byte[]  data , String ablumRootName)
	{
		// Returns false without touching the disk when the data or the album name is null.
		boolean isSuccess = false;
        if(data != null && ablumRootName != null)
        {
            isSuccess = writeZipDatatoFile(data, ablumRootName);
            Log.v(TAG, "TAblumDownloadManagerdownloadZipData isSuccess:" + isSuccess);
        }

		return  isSuccess;
	}
	//写zipfile 到本地。。
	private static boolean writeZipDatatoFile(byte[] zipData , String folderName)
	{
		// The zip is placed in the cache dir as <name>.zip and unpacked under
		// files/JS/picStory/res/Album/<name>. The zip is deleted only after a successful unzip, so
		// it stays behind when extraction fails.
		boolean isSuceessed = false;

		if((folderName ==null) || (folderName.length() == 0) )
			return  false;

		File root = InstaPageApplication.getContext().getFilesDir();

		final String rootPath = root.getAbsolutePath();
		String fileDir = TAblumManager.instance().getAblumCacheDir();
		final String zipFilePath = fileDir + "/" + folderName + ".zip";
		final String folderFilePath = rootPath + "/"+"JS/picStory/res/Album/" + folderName; //模板解压目录
        Log.v(TAG, "TAblumDownloadManager zipFilePath:" + zipFilePath + " folderFilePath" + folderFilePath);

		// Rejects names whose resolved paths fall outside the album root or the cache dir, such as
		// ones containing .. segments, before anything is created or deleted.
		if(!isInsideDir(new File(rootPath + "/" + "JS/picStory/res/Album/"), new File(folderFilePath))
				|| !isInsideDir(new File(fileDir + "/"), new File(zipFilePath)))
			return false;

		File file = new File(zipFilePath);

		// 创建 zip文件
		if(!file.exists())
		{
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return isSuceessed;
			}
		}

		isSuceessed = ZipUtil.zipDatatoFile(zipData, zipFilePath);
        Log.v(TAG, "TAblumDownloadManager zipDatatoFile:" + isSuceessed);
		if(isSuceessed)
		{

			try
			{
				// Clearing the old folder first keeps files from an earlier copy of the album from
				// mixing with the new contents.
				FileUtil.DeleteFolder(folderFilePath);
				ZipUtil.upZipFile(file, folderFilePath);

			}catch(Exception e)
			{
				isSuceessed = false;
				Log.v(TAG, "TAblumDownloadManager upZipFile fail! message:" + e.getMessage());
			}


			if(isSuceessed && file.exists())
				file.delete();
		}


		return isSuceessed;
	}

	private static boolean isInsideDir(File dir, File target)
	{
		try {
			// Canonical paths resolve .. segments and links before the comparison, and any
			// IOException counts as outside. The trailing separator makes a sibling such as
			// .../AlbumX fail the prefix test against .../Album/.
			String dirPath = dir.getCanonicalPath();
			if(!dirPath.endsWith(File.separator))
				dirPath += File.separator;
			return target.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}




	/**
	 * downloadFailed can come either from an HTTP failure or from a failed write or unzip.
	 * downloadFinished arrives only after the unzip has succeeded.
	 */
	public interface TAblumDownloadManagerLisener
	{
		public   void downloadStart(BTAlbumModel ablumInfo);
		public   void downloadProgress(BTAlbumModel ablumInfo , float precent);
		public   void downloadFinished(BTAlbumModel ablumInfo );//下载完成 并且解压 完成
		public   void downloadFailed(BTAlbumModel ablumInfo);


	}

}
