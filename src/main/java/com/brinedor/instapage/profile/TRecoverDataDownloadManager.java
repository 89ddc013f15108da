/*
 * A lazily created singleton around one AsyncHttpClient that downloads album images into a swap
 * folder and rewrites each image's JSON entry to point at the local file. Results go to the
 * caller's listener: finished on a successful write, failed on an HTTP error, write error or JSON
 * error. destory cancels all requests and drops the instance, so the next instance() call builds a
 * new client.
 */
package com.brinedor.instapage.profile;

import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TRecoverDataDownloadManager
{
	private static TRecoverDataDownloadManager instance = null;
	private static final String TAG = "TRecoverDataDownloadManager";
	private AsyncHttpClient client;

	private TRecoverDataDownloadManager()
	{
		client = new AsyncHttpClient();
	}

	/**
	 * The second check inside the lock stops two threads that both saw null from each creating an
	 * instance.
	 */
	public static TRecoverDataDownloadManager instance()
	{
		if (instance == null)
		{
			synchronized (TRecoverDataDownloadManager.class)
			{
				if (instance == null)
				{
					instance = new TRecoverDataDownloadManager();
				}
			}
		}

		return instance;
	}

	public void cancelAllDownlaod()
	{
		if (client != null)
		{
			client.cancelAllRequests(true);
		}
	}

	public static void destory()
	{
		if (instance != null)
		{
			instance.cancelAllDownlaod();
			instance = null;
		}
	}

	/**
	 * Returns false when the data or name is null, the file cannot be opened, or the write or
	 * close fails; a failed write still reaches close.
	 */
	private boolean writeImageDatatoFile(byte[] imageData, String fileName)
	{

		boolean isSuceessed = true;
		if (imageData != null && fileName != null)
		{

			try {

				
				FileOutputStream fos = new FileOutputStream(fileName);

				try {
					fos.write(imageData);
				} catch (IOException e) {
					isSuceessed = false;
					e.printStackTrace();
				}

				fos.close();
				
			} catch (FileNotFoundException e) {
				isSuceessed = false;
				e.printStackTrace();
			} catch (IOException e) {
				isSuceessed = false;
				e.printStackTrace();
			}
		}
		else 
		{
			isSuceessed = false;
		}

		
		return isSuceessed;

	}

	public void downloadImageFile(String fileUrl, final JSONObject imageJSON, final String swapPath, final TRecoverDataDownloadManagerLisener lisener)
	{
		// A null or empty URL starts nothing and calls no listener method.
		if (fileUrl != null && fileUrl.length() != 0)
		{
			FlurryAgent.logEvent("start download image data");
			client.cancelAllRequests(true);
			AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler()
			{
				@Override
				public void onStart()
				{
					Log.v(TAG, TAG + "onStart");
					if (lisener != null)
						lisener.downloadStart();
				}

				@Override
				public void onProgress(int bytesWritten, int totalSize)
				{
					// Progress is reported only when the total size is known; the listener gets no
					// value, and the ratio appears only in the log.
					if (lisener != null && totalSize > 0)
					{
						float progress = (float) bytesWritten / totalSize;
						if (lisener != null)
						{
							Log.v(TAG, TAG + "onProgress:" + progress);
							lisener.downloadProgress();
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
				{
					Log.v(TAG, TAG + "onFailure");

					if (lisener != null)
						lisener.downloadFailed();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
				{
					Log.v(TAG, TAG + "onSuccess");

					// The nanosecond timestamp gives each saved file its own name, such as
					// swapPath + "/image" + timestamp + ".jpg".
					Long tsLong = System.nanoTime();
					String ts = tsLong.toString();

					String fileName = swapPath + "/image" + ts + ".jpg";

					// The request URL is matched first against "fileName" and then against
					// "filterFileName", which the caller preset to the remote URLs; if neither
					// matches, no key changes but the download still counts as finished.
					String url = this.getRequestURI().toString();
					boolean isWritten = writeImageDatatoFile(responseBody, fileName);

					try {

						if (isWritten) {
							
							// If "fileName" does not match and the entry has no "filterFileName",
							// getString throws and the download is reported as failed.
							if (url.equalsIgnoreCase(imageJSON.getString("fileName"))) {
								imageJSON.put("fileName", fileName);
							} else if (url.equalsIgnoreCase(imageJSON.getString("filterFileName"))) {
								imageJSON.put("filterFileName", fileName);
							}
							if (lisener != null)
								lisener.downloadFinished();

						} else if (lisener != null) {
							lisener.downloadFailed();
						}
						

					} catch (JSONException e) {
						e.printStackTrace();
						if (lisener != null)
							lisener.downloadFailed();
					}

				}
			};

			client.get(fileUrl, handler);
		}

	}

	/**
	 * The callbacks carry no data, so a listener tracks its own progress, such as a count of
	 * outstanding downloads.
	 */
	public interface TRecoverDataDownloadManagerLisener
	{
		public void downloadStart();

		public void downloadProgress();

		public void downloadFinished();

		public void downloadFailed();
	}
}
