/*
 * Performs an HTTP GET for a URL in doInBackground, parses the response body as JSON and reports
 * the outcome to a listener in onPostExecute. The two steps share state through fields: a non-HTTP
 * error sets connectionFailed, an HTTP error status or an unparsable body sets errorStatus, and
 * otherwise the parsed object is passed on with the caller's user-info string.
 */
package com.brinedor.weather;

import android.util.Log;

import com.brinedor.comlib.util.AsyncTask;

import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherManagerRequestTask extends  AsyncTask<String, Void, JSONObject>  {
	
	private static final String TAG = "WeatherManagerRequestTask";
	
	public  interface  WeatherManagerRequestTaskListener{
		
		void onConnectionFailed();
		void onRequestDidFailedStatus(String error,String userInfo);
		void onRequestDidFinishLoad(JSONObject data,String userInfo);
	}
	
	private WeatherManagerRequestTaskListener mListener;
	
	 /**
	  * Connection and socket read timeouts in milliseconds, applied to the client's parameters on
	  * each request.
	  */
	 int 		mConnectionTimeout = 5000;
	 int 		mSocketTimeout     = 5000;
	 
	private String 			   	requestURL = "";
	private String              userInfo   = "";
	/**
	 * Set by doInBackground and read by onPostExecute to pick the listener callback;
	 * connectionFailed is checked before errorStatus.
	 */
	private String              errorStatus = null;
	private boolean             connectionFailed = false;
	public WeatherManagerRequestTaskListener getListener() {
		return mListener;
	}

	public void setRequestTaskListene(WeatherManagerRequestTaskListener listener) {
		this.mListener = listener;
	}
	
	@Override
	protected JSONObject doInBackground(String... parameters) {
		 // A URL and a user-info string are both required; with fewer, null is returned and no
		 // failure is recorded, so the listener gets onRequestDidFinishLoad with null and an empty
		 // user info.
		 if(parameters.length<2){
			 	Log.v(TAG, "WeatherManagerRequestTask"+"parameters error");
			 	return null;
		 }
		 JSONObject jsonResult = null; 
		 requestURL = parameters[0];
		 userInfo   = parameters[1];
		 DefaultHttpClient httpClient = new DefaultHttpClient();
		 try {
			
	            HttpGet httpGet = new HttpGet(requestURL);
	            
	            HttpParams httpParameters = httpClient.getParams();
	            
	            // Set the timeout in milliseconds until a connection is established.
		        HttpConnectionParams.setConnectionTimeout(httpParameters, mConnectionTimeout);

		        // Set the default socket timeout (SO_TIMEOUT) 
		        // in milliseconds which is the timeout for waiting for data.
		        HttpConnectionParams.setSoTimeout(httpParameters, mSocketTimeout);

	            ResponseHandler<String> responseHandler = new BasicResponseHandler();
	            // BasicResponseHandler returns the body for success statuses and throws
	            // HttpResponseException for status 300 and above, which sets errorStatus below.
	            String response = httpClient.execute(httpGet, responseHandler);
	            Log.d("response", response);
            	try {
					jsonResult = new JSONObject(response);
            	} catch (JSONException e) {
					e.printStackTrace();
					errorStatus = e.getMessage();
				}
	        } catch (HttpResponseException e) {
	            e.printStackTrace();
	            errorStatus = String.valueOf(e.getStatusCode());
	        } catch (Throwable e) {
	            e.printStackTrace();
	            connectionFailed = true;
		} finally {
			// Shuts down the connection manager whether or not the request succeeded.
			httpClient.getConnectionManager().shutdown();
		}
		return jsonResult;
	}
	

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(JSONObject jsonObject) {
		super.onPostExecute(jsonObject);
		if(mListener!=null){
			if (connectionFailed) {
				mListener.onConnectionFailed();
			} else if (errorStatus != null) {
				mListener.onRequestDidFailedStatus(errorStatus, userInfo);
			} else {
				mListener.onRequestDidFinishLoad(jsonObject,userInfo);
			}
		}
	}
	

}
