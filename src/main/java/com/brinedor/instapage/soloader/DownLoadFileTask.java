/*
 * Downloads one URL into a file on a background thread, optionally behind a progress dialog whose
 * cancel stops the task. doInBackground streams the body in 8 KB chunks and publishes pairs of
 * bytes-so-far and content length. onProgressUpdate sets the dialog maximum from the first pair
 * and the progress from each pair. The listener gets the result code from onPostExecute, or 0 from
 * onCancelled once the task has been cancelled.
 */
package com.brinedor.instapage.soloader;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件到指定目录, 可显示下载进度框
 * 结果: 1 成功, -1 失败, 0 取消
 */
public class DownLoadFileTask extends AsyncTask<Void, Integer, Integer> {

    private static final String TAG = "DownLoadFileTask";

    public interface DownLoadFileTaskFinishedCallBack {
        void DownLoadFinished(int result);
    }

    private String mUrl;
    private File mFile;
    private Context mContext;
    private boolean mShowDialog;
    private MyProgressDialog mDialog;
    private DownLoadFileTaskFinishedCallBack mLisener;

    public DownLoadFileTask(String url, String destDir, String fileName, Context context, boolean showDialog) {
        mUrl = url;
        mContext = context;
        mShowDialog = showDialog;
        // Creates the target directory on the constructing thread. If that fails, opening the file
        // later throws, which yields a -1 result.
        File dir = new File(destDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        mFile = new File(dir, fileName);
    }

    public void setLisener(DownLoadFileTaskFinishedCallBack lisener) {
        mLisener = lisener;
    }

    @Override
    protected void onPreExecute() {
        if (mShowDialog) {
            mDialog = new MyProgressDialog(mContext);
            mDialog.setMyProgressStyle(MyProgressDialog.MyProgressStyle.STYLE_MYPROGRESS);
            mDialog.setCanceledOnTouchOutside(false);
            // Backing out of the dialog cancels the task, while touches outside it are ignored.
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
            mDialog.show();
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        HttpURLConnection connection = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            // Any status other than 200 counts as failure before anything is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return -1;
            }
            // Can be -1 when the server sends no length; it is still passed to the dialog as the
            // maximum.
            int length = connection.getContentLength();
            publishProgress(0, length);
            in = connection.getInputStream();
            out = new FileOutputStream(mFile);
            byte[] buffer = new byte[8192];
            int count = 0;
            int len;
            while ((len = in.read(buffer)) > 0) {
                // Checked between chunks, so cancelling stops after the current chunk and leaves
                // the bytes written so far in the file.
                if (isCancelled()) {
                    return 0;
                }
                out.write(buffer, 0, len);
                count += len;
                publishProgress(count, length);
            }
            return 1;
        } catch (Exception e) {
            Log.v(TAG, "DownLoadFileTask failed: " + e.getMessage());
            return -1;
        } finally {
            // Close errors are swallowed so they cannot replace the result already being returned.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (mDialog != null) {
            // Only the first update has a count of 0, because every later one adds a chunk of at
            // least one byte, so the maximum is set once.
            if (values[0] == 0) {
                mDialog.setDMax(values[1]);
            }
            mDialog.setDProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (mLisener != null) {
            mLisener.DownLoadFinished(result);
        }
    }

    @Override
    protected void onCancelled() {
        // Reports 0 to the listener, since AsyncTask calls onCancelled instead of onPostExecute
        // for a cancelled task.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (mLisener != null) {
            mLisener.DownLoadFinished(0);
        }
    }
}
