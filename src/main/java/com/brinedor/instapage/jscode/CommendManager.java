/*
 * Wraps HTTP posts to endpoints held in Constants through the shared ReadNetClient client, turning
 * each JSON response into a callback result. A single process-wide instance from getInstance keeps
 * the paging state (total, cursor, limit, mixid) that requestCommendData reads and updates across
 * calls, plus the handle of the latest request. onDestroy resets that state, cancels every request
 * on the shared client and drops the instance so the next getInstance starts fresh. Callbacks run
 * from the response handler's methods, with null or false standing for a failed, finished or
 * unparsable request.
 */
package com.brinedor.instapage.jscode;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.brinedor.instapage.Constants;
import com.brinedor.instapage.InstaPageApplication;
import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.ReadNetClient;
import com.brinedor.instapage.commend.CommendAblumInfoList;
import com.brinedor.instapage.commend.CommendParseJson;
import com.brinedor.instapage.common.AsyncHttpRequestCallBack;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommendManager {

	private static final String TAG = "CommendManager";

	/**
	 * Created lazily in getInstance and set back to null by onDestroy.
	 */
	private static CommendManager instance = null;

	public static CommendManager getInstance() {

		if (instance == null) {
			synchronized (CommendManager.class) {
				if (null == instance) {
					instance = new CommendManager();
				}
			}
		}

		return instance;
	}

	private Context mContext;

	/**
	 * Overwritten by each request method, so it always refers to the most recently started
	 * request.
	 */
	private RequestHandle requestHandle;
	
	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * Receives a list of parsed entries, possibly empty, or null when paging has passed the total
	 * or the request or parsing failed.
	 */
	public interface requestOnlineDataCallback {
		void requestOnlineDataCallback(ArrayList<CommendAblumInfoList> infoList);
	}
	
	
	/**
	 * Cancels only the latest request, since earlier handles are not kept.
	 */
	public void cancelRequest(){
		if(requestHandle != null){
			requestHandle.cancel(true);
		}
	}
	
	/**
	 * Cancels all requests on the shared client, including ones started elsewhere, and clears
	 * instance so stale paging state is not reused.
	 */
	public void onDestroy() {
		total = 0;
		cursor = 0;
		mixid = 0;
		ReadNetClient.getClient().cancelAllRequests(true);
		instance = null;
	}

	public int total = 0;
	public int cursor = 0;
	/**
	 * Page size sent as "limit" and the step by which cursor advances per request.
	 */
	public int limit = 30;
	/**
	 * Taken from the previous page's "meta" and sent back with the next page request.
	 */
	public int mixid = 0;

	/**
	 * isLiked of 1 posts to LIKES_ADD; any other value, such as 0 or 2, posts to LIKES_DEL.
	 */
	public void sendLikeRequest(int isLiked, String cId,
			final AsyncHttpRequestCallBack.BooleanCallBack callBack) {

		RequestParams rsParams = new RequestParams();
		rsParams.put("contentid", cId);
		String requestURL = "";
		if (isLiked == 1) {
			requestURL = Constants.LIKES_ADD;
		} else {
			requestURL = Constants.LIKES_DEL;

		}
		// The secret header is applied to the shared client before each post in this class.
		ReadNetClient.addSecretHeader(ReadNetClient.getClient());
		requestHandle = ReadNetClient.getClient().post(requestURL, rsParams,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// Success here needs only HTTP 200 and a JSON body; the response's "code"
						// field is not checked, unlike sendCommendMessage and deleteCommend.
						if (statusCode == 200 && response != null) {
							if (callBack != null) {
								// Passes the shared requestHandle as it is at callback time, which
								// is the latest request started by this manager and may be a later
								// one than this.
								callBack.requestCompleted(true, requestHandle);
							}

						} else {

							if (callBack != null) {
								callBack.requestCompleted(false, requestHandle);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Log.v(TAG, "CommendManager requestOnlineData error code:"
								+ statusCode);
						if (callBack != null) {

							callBack.requestCompleted(false, requestHandle);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						if (callBack != null) {
							callBack.requestCompleted(false, requestHandle);
						}
					}
				});
	}

	public void requestJSWebAblumInfo(String cId,
			final AsyncHttpRequestCallBack.JSWebAblumInfoCall callback) {
		RequestParams rsParams = new RequestParams();
		rsParams.put("contentid", cId);
		String requestURL = Constants.POSTS_INFO;
		ReadNetClient.addSecretHeader(ReadNetClient.getClient());
		requestHandle = ReadNetClient.getClient().post(requestURL, rsParams,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						if (statusCode == 200 && null != response) {
							JSWebAblumInfo infoList = null;
							try {
								// A missing "data" object leaves infoList null, so the callback
								// gets null just as on a parse error.
								JSONObject jsonObjectJson = JSONUtils
										.getJSONObject(response, "data", null);
								if (jsonObjectJson != null) {
									infoList = JSWebParseJson
											.parseDiscoverInfoList(jsonObjectJson);
								}
								if (callback != null) {
									callback.jsWebAblumInfoCall(infoList);
								}
							} catch (Exception e) {
								if (callback != null) {
									callback.jsWebAblumInfoCall(null);
								}
								e.printStackTrace();
							}

						} else {
							if (callback != null) {
								callback.jsWebAblumInfoCall(null);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Log.v(TAG, "CommendManager requestOnlineData error code:"
								+ statusCode);
						if (callback != null) {
							callback.jsWebAblumInfoCall(null);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Log.v(TAG, "CommendManager requestOnlineData error code:"
								+ statusCode);
						if (callback != null) {
							callback.jsWebAblumInfoCall(null);
						}
					}
				});
	}

	/**
	 * With total 0 and cursor 0 the first call still goes out (0 > 0 is false) with skip 0 and
	 * cursor becomes 30; if meta then says total 45, the next call sends skip 30 and cursor
	 * becomes 60, and the one after that sees 60 > 45 and returns null without a request; a total
	 * of exactly 30 still allows a request with skip 30.
	 */
	public void requestCommendData(String cId,
			final requestOnlineDataCallback callBack) {
		final ArrayList<CommendAblumInfoList> rtnValue = new ArrayList<CommendAblumInfoList>();
		if (cursor > total) {
			// Returns synchronously on this path, before any network call.
			callBack.requestOnlineDataCallback(null);
		} else {
			RequestParams rsParams = new RequestParams();
			rsParams.put("contentid", cId);
			rsParams.put("skip", cursor);
			rsParams.put("limit", limit);
			rsParams.put("mixid", mixid);
			// Cursor moves forward before the response arrives, so a second call made while this
			// one is pending asks for the following page.
			cursor += limit;
			String requestURL = Constants.COMMENTS_LISTS;
			ReadNetClient.addSecretHeader(ReadNetClient.getClient());
			requestHandle = ReadNetClient.getClient().post(requestURL, rsParams,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							if (statusCode == 200 && null != response) {
								try {
									Log.v(TAG,
											"CommendManager requestOnlineData String:"
													+ response.toString());
									JSONObject jsonDataObject = JSONUtils
											.getJSONObject(response, "meta",
													null);

									if (jsonDataObject != null) {
										// Both fall back to 0 when absent, and they replace the
										// values from the previous page.
										total = JSONUtils.getInt(
												jsonDataObject, "total", 0);
										mixid = JSONUtils.getInt(
												jsonDataObject, "mixid", 0);
									}

									JSONArray jsonDataArray = JSONUtils
											.getJSONArray(response, "data", null);
									// An empty or missing "data" array delivers an empty list, not
									// null; entries that are not objects or fail to parse are
									// skipped.
									if (jsonDataArray != null
											&& jsonDataArray.length() > 0) {
										for (int i = 0; i < jsonDataArray
												.length(); i++) {

											JSONObject jsonObject = JSONUtils
													.getJsonArrayItem(
															jsonDataArray, i);
											if (jsonObject != null) {
												CommendAblumInfoList infoList = CommendParseJson
														.parseCommendAblumInfoList(jsonObject);
												if (infoList != null) {
													rtnValue.add(infoList);
												}
											}
										}
									}
									if (callBack != null) {
										callBack.requestOnlineDataCallback(rtnValue);
									}
								} catch (Exception e) {
									if (callBack != null) {
										callBack.requestOnlineDataCallback(null);
									}
								}
							} else {
								if (callBack != null) {
									callBack.requestOnlineDataCallback(null);
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							Log.v(TAG,
									"CommendManager requestOnlineData error code:"
											+ statusCode);
							// Steps the cursor back so the same page is requested again on the
							// next call.
							cursor -= limit;
							Toast.makeText(InstaPageApplication.getContext(),
									R.string.network_error, Toast.LENGTH_SHORT).show();
							if (callBack != null) {
								callBack.requestOnlineDataCallback(null);
							}
						}
					});
		}
	}

	public void sendCommendMessage(String contentid, String cbody,
			String recid, String city, String longitude, String latitude,
			final AsyncHttpRequestCallBack.BooleanCallBack callBack) {
		RequestParams requestParams = new RequestParams();
		// String.format with "%s" yields the URL's plain string form.
		String requestUrl = String.format("%s", Constants.COMMENTS_ADD);
		requestParams.put("contentid", contentid);
		requestParams.put("cbody", cbody);
		requestParams.put("recid", recid);
		requestParams.put("city", city);
		requestParams.put("longitude", longitude);
		requestParams.put("latitude", latitude);
		ReadNetClient.addSecretHeader(ReadNetClient.getClient());
		// Cancels every pending request on the shared client first, including any page, like or
		// info request still in flight.
		ReadNetClient.getClient().cancelAllRequests(true);
		requestHandle = ReadNetClient.getClient().post(requestUrl, requestParams,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (statusCode == 200 && null != response) {
							if (callBack != null) {
								// Success needs both HTTP 200 and a body "code" of 200; a missing
								// code defaults to 0 and counts as failure.
								callBack.requestCompleted(JSONUtils.getInt(response, "code", 0) == 200, null);
							}
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Log.v(TAG, "CommendManager requestOnlineData error code:"
								+ statusCode);
						if (callBack != null) {
							callBack.requestCompleted(false, null);
						}
					}
				});
	}

	/**
	 * Posts the comment id as "cid"; the callback gets true only for a body "code" of 200, and
	 * false for any other code, a parse exception or an error response.
	 */
	public void deleteCommend(String cid, final AsyncHttpRequestCallBack.DeleteItemCall callBack) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("cid", cid);
		ReadNetClient.addSecretHeader(ReadNetClient.getClient());
		String requeUrl = String.format("%s", Constants.COMMENTS_DEL);
		requestHandle = ReadNetClient.getClient().post(requeUrl, requestParams,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (statusCode == 200 && null != response) {
							try {
								final int code = JSONUtils.getInt(response,
										"code", 0);
								if (code == 200) {
									if (callBack != null) {

										callBack.deleteItemCall(true);
									}
								} else if (callBack != null) {
									callBack.deleteItemCall(false);
								}
							} catch (Exception e) {
								e.printStackTrace();
								if (callBack != null) {

									callBack.deleteItemCall(false);
								}

							}
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Log.v(TAG, "CommendManager requestOnlineData error code:"
								+ statusCode);
						if (callBack != null) {
							callBack.deleteItemCall(false);
						}
					}
				});
	}

	/**
	 * Posts the content id to PUBLICS_REPORT and reports true only when the body "code" is 200.
	 */
	public void reportCommend(String contentid, final AsyncHttpRequestCallBack.ReportItemCall callBack) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("contentid", contentid);
		ReadNetClient.addSecretHeader(ReadNetClient.getClient());
		String requeUrl = String.format("%s", Constants.PUBLICS_REPORT);
		requestHandle = ReadNetClient.getClient().post(requeUrl, requestParams,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (statusCode == 200 && null != response) {
							try {
								final int code = JSONUtils.getInt(response,
										"code", 0);
								if (code == 200) {
									if (callBack != null) {
										callBack.reportItemCall(true);
									}
								} else if (callBack != null) {
									callBack.reportItemCall(false);
								}

							} catch (Exception e) {
								e.printStackTrace();
								if (callBack != null) {
									callBack.reportItemCall(false);
								}

							}

						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Log.v(TAG, "CommendManager requestOnlineData error code:"
								+ statusCode);
						if (callBack != null) {
							callBack.reportItemCall(false);
						}
					}
				});
	}

}
