package com.brinedor.instapage.soloader;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * 解压zip文件到指定目录, 可显示解压进度框
 * replaceAll: 覆盖已存在的文件
 */
public class ZipExtractorTask extends AsyncTask<Void, Long, Long> {

    private static final String TAG = "ZipExtractorTask";

    public interface ZipExtractorTaskFinishedCallBack {
        void unZipTaskFinished(boolean isSuccess);
    }

    private File mInput;
    private File mOutput;
    private Context mContext;
    private boolean mReplaceAll;
    private boolean mShowDialog;
    private MyProgressDialog mDialog;
    private ZipExtractorTaskFinishedCallBack mCallBack;

    /**
     * The output folder is made at construction, on the calling thread, before execute() runs.
     */
    public ZipExtractorTask(String in, String out, Context context, boolean replaceAll, boolean showDialog) {
        mInput = new File(in);
        mOutput = new File(out);
        if (!mOutput.exists()) {
            mOutput.mkdirs();
        }
        mContext = context;
        mReplaceAll = replaceAll;
        mShowDialog = showDialog;
    }

    public void setCallBack(ZipExtractorTaskFinishedCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        if (mShowDialog) {
            mDialog = new MyProgressDialog(mContext);
            mDialog.setMyProgressStyle(MyProgressDialog.MyProgressStyle.STYLE_MYSPINNER);
            mDialog.setCancelable(false);
            mDialog.show();
        }
    }

    @Override
    protected Long doInBackground(Void... params) {
        // Bytes written so far. -1 marks failure, and onPostExecute turns that into isSuccess
        // false.
        long extractedSize = 0L;
        ZipFile zip = null;
        try {
            zip = new ZipFile(mInput);
            // The first pass only sums sizes for the progress maximum. getSize() is -1 when
            // unknown, so max(0, ...) keeps such entries from lowering the total.
            long total = 0L;
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
                total += Math.max(0, entries.nextElement().getSize());
            }
            // The leading 0 is what onProgressUpdate takes as the signal to set the maximum.
            publishProgress(0L, total);
            byte[] buffer = new byte[8192];
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
                ZipEntry entry = entries.nextElement();
                File destination = new File(mOutput, entry.getName());
                // Rejects entries whose names, such as "../x", resolve outside the output folder.
                // The trailing separator also keeps a sibling like "out2" from passing as "out".
                if (!destination.getCanonicalPath().startsWith(mOutput.getCanonicalPath() + File.separator)) {
                    throw new ZipException("Entry outside " + mOutput + ": " + entry.getName());
                }
                if (entry.isDirectory()) {
                    destination.mkdirs();
                    continue;
                }
                // Without replaceAll an existing file is kept and its bytes are not counted, so
                // progress can end below the total.
                if (destination.exists() && !mReplaceAll) {
                    continue;
                }
                // Files may come without their directory entries, so the parent is made for each
                // file.
                destination.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                FileOutputStream out = new FileOutputStream(destination);
                try {
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                        extractedSize += len;
                        publishProgress(extractedSize, total);
                    }
                } finally {
                    in.close();
                    out.close();
                }
            }
        } catch (Exception e) {
            Log.v(TAG, "ZipExtractorTask failed: " + e.getMessage());
            // Any failure, including a rejected entry, yields -1. Files already extracted stay
            // where they are.
            extractedSize = -1L;
        } finally {
            try {
                if (zip != null) zip.close();
            } catch (Exception e) {
            }
        }
        return extractedSize;
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        if (mDialog != null) {
            // Only the first update carries 0 as the count, because later ones follow a read of at
            // least one byte. That first update sets the maximum from values[1].
            if (values[0] == 0) {
                mDialog.setDMax(values[1]);
            }
            mDialog.setDProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Long result) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (mCallBack != null) {
            // Zero bytes still counts as success, for example an empty zip or one whose files all
            // existed already.
            mCallBack.unZipTaskFinished(result >= 0);
        }
    }
}
