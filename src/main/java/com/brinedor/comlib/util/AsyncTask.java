package com.brinedor.comlib.util;

/**
 * The library's AsyncTask: execute(Params...), onPreExecute, doInBackground and onPostExecute
 * as android.os.AsyncTask has them.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
