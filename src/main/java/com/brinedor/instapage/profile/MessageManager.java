/*
 * Lists, answers and deletes the user's notification messages over HTTP through the shared
 * ReadNetClient, and reports each outcome through a callback interface. One process-wide instance
 * holds the paging state. cursor is sent as the skip offset and moves forward by limit on each
 * list request, while total is refreshed from each response's meta block, so a request past the
 * end returns null at once. Each list item becomes a MessageInfo through createMessageInfo, which
 * picks a localized tip from the item's action and turns its timestamp into "time ago" text with
 * revertTime. Every request stores its handle in one shared field, so cancelRequest reaches only
 * the newest request.
 */
package com.brinedor.instapage.profile;

import android.content.Context;
import android.util.Log;

import cn.trinea.android.common.util.JSONUtils;

import com.brinedor.instapage.Constants;
import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.ReadNetClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageManager {

	/**
	 * Flat holder for one notification row, filled by createMessageInfo; the album-derived fields
	 * hold "" when the item had no postinfo block.
	 */
	public class MessageInfo
	{

		public String getTime() 
		{
			return time;
		}
		public void setTime(String time) 
		{
			this.time = time;
		}
		public String getUserName() 
		{
			return userName;
		}
		public void setUserName(String userName) 
		{
			this.userName = userName;
		}
		public String getUserId() 
		{
			return userId;
		}
		public void setUserId(String userId) 
		{
			this.userId = userId;
		}
		public String getTip() 
		{
			return tip;
		}
		public void setTip(String tip) 
		{
			this.tip = tip;
		}
		public String getContent() 
		{
			return content;
		}
		public void setContent(String content) 
		{
			this.content = content;
		}
		public String getUserIcon() 
		{
			return userIcon;
		}
		public void setUserIcon(String userIcon) 
		{
			this.userIcon = userIcon;
		}
		public String getAlbumIcon() 
		{
			return albumIcon;
		}
		public void setAlbumIcon(String albumIcon) 
		{
			this.albumIcon = albumIcon;
		}
		public String getMessageId() 
		{
			return messageId;
		}
		public void setMessageId(String messageId) 
		{
			this.messageId = messageId;
		}
		public String getAction() 
		{
			return action;
		}
		public void setAction(String action) 
		{
			this.action = action;
		}

		public String getAlbumTitle() 
		{
			return albumTitle;
		}
		public void setAlbumTitle(String albumTitle) 
		{
			this.albumTitle = albumTitle;
		}
		
		public String getAlbumUrl() 
		{
			return albumUrl;
		}
		public void setAlbumUrl(String albumUrl) 
		{
			this.albumUrl = albumUrl;
		}
		
		public String getContentId() 
		{
			return contentId;
		}
		public void setContentId(String contentid) 
		{
			this.contentId = contentid;
		}
		public String getRecId() 
		{
			return recId;
		}
		public void setRecId(String recId) 
		{
			this.recId = recId;
		}
		public String getAlbumTime() 
		{
			return albumTime;
		}
		public void setAlbumTime(String albumTime) 
		{
			this.albumTime = albumTime;
		}
		public void setLandscape(String isLandscape)
		{
			this.isLandscape = isLandscape;
		}
		public String getLandscape()
		{
			return this.isLandscape;
		}
		public BTUserInfo getUserInfo() 
		{
			return userInfo;
		}
		public void setUserInfo(BTUserInfo userInfo) 
		{
			this.userInfo = userInfo;
		}

		private String isLandscape;
		private String time;
		private String action;
		private String messageId;
		private String tip;
		private String userIcon;
		private String userId;
		private String userName;
		private String content;
		private String albumIcon;
		private String albumTitle;
		private String albumUrl;
		private String contentId;
		private String recId;
		private String albumTime;
		/**
		 * The full sender record, kept alongside the icon, name and id copied out of it.
		 */
		private BTUserInfo userInfo;
	}
	
	/**
	 * Receives true only when the server answers with HTTP 200, a body, and a body code field of
	 * 200.
	 */
	public interface IPostMyMessageCallback{
		public void postMessageCompleted(boolean isSucess);
	}

	/**
	 * Receives a list, possibly empty, when a response is handled, or null when paging has passed
	 * total or the request failed.
	 */
	public interface IRequestMyMessagesCallback{
		public void requestCompleted(List<MessageInfo> messages);
	}
	
	public interface IDeleteMyMessagesCallback{
		public void deleteMessageCompleted(boolean isSucess);
	}
	
	private static final String TAG = "MessageManager";
	/**
	 * Overwritten by every request that any method here starts, so it always refers to the most
	 * recent one.
	 */
	private RequestHandle mRequestHandle = null;
	/**
	 * Created on the first getInstance call; later calls return it and ignore the context they
	 * pass.
	 */
	private static MessageManager mInstance = null;
	private Context mContext = null;
	
	/**
	 * Sent as skip and advanced by limit as soon as a list request is sent, not when its answer
	 * arrives.
	 */
	private int cursor = 0;
	/**
	 * Stays 0 until a response with meta arrives, so the first list request always goes out.
	 */
	private int total = 0;;
	private int limit = 30;
	
	
	private MessageManager(Context context) {
		mContext = context;
	}

	public static MessageManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new MessageManager(context);
		}
		return mInstance;
	}
	
	public int getCursor()
	{
		return cursor;
	}
	
	/**
	 * Lets callers restart paging; setCursor(0) makes the next request fetch from the first
	 * message again.
	 */
	public void setCursor(int curosr)
	{
		this.cursor = curosr;
	}
	
	/** 请求后台返回我的消息内容本身并以此解析返回JSon数据 */
	public void requsetMyMessages(final IRequestMyMessagesCallback callback) {

		// A new list for each call, so the results of different pages never mix; the response
		// handler fills it.
		final List<MessageInfo> rtnValue = new ArrayList<MessageInfo>();
		// Example with limit 30 and a server total of 45: requests go out with skip 0 and then
		// skip 30, cursor reaches 60, and the third call reports null without sending anything.
		if (cursor > total) {
			callback.requestCompleted(null);
			cancelRequest();
			return;
		}

		RequestParams params = new RequestParams();
		params.put("skip", cursor);
		params.put("limit", limit);

		String requestURL = Constants.NOTIFICATIONS_LIST;
		// The secret header is set on the shared client just before each post, so the request
		// carries it.
		ReadNetClient.addSecretHeader(ReadNetClient.getClient());
		mRequestHandle = ReadNetClient.getClient().post(requestURL, params,
				new RequestMyMessageHttpResponseHandler(rtnValue, callback));

		// Because the cursor moves here, two quick calls ask for consecutive pages without waiting
		// for the first answer.
		cursor += limit;
	}
	
	public void postMyMessages(final IPostMyMessageCallback callback, MessageInfo messageInfo, String postMsg)
	{
		RequestParams params = new RequestParams();
		// contentid comes from the message's album, and recid is the attachment cid; recid stays
		// null when the message had no attachment.
		params.put("contentid", messageInfo.getContentId());
		params.put("cbody", postMsg);
		params.put("recid", messageInfo.getRecId());

		String requestURL = Constants.COMMENTS_ADD;
		ReadNetClient.addSecretHeader(ReadNetClient.getClient());
		mRequestHandle = ReadNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// The callback runs only for status 200 with a body; any other success case ends
				// without notifying it.
				if (statusCode == 200) {
					if (response != null) {
						try {
							Log.v(TAG, "MessageManagerrequestOnlineData String:" + response.toString());
							// A missing code field reads as 0 and is treated as failure.
							int code = JSONUtils.getInt(response, "code", 0);
							if(code == 200)
							{
								callback.postMessageCompleted(true);
							}
							else
							{
								callback.postMessageCompleted(false);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Both failure overloads report false, one for a JSON error body and one for a
			// plain-text error body.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Log.v(TAG, "MessageManager requestOnlineData error code: "
						+ statusCode);
				if (callback != null) {
					callback.postMessageCompleted(false);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.v(TAG, "MessageManager requestOnlineData error code: "
						+ statusCode);
				if (callback != null) {
					callback.postMessageCompleted(false);
				}
			}
		});
	}
	
	public void deletetMyMessage(String messageid,final IDeleteMyMessagesCallback callback)
	{
		RequestParams params = new RequestParams();
		// nid is the messageId that createMessageInfo read from the list item's nid field.
		params.put("nid", messageid);

		String requestURL = Constants.NOTIFICATIONS_DELETE;
		ReadNetClient.addSecretHeader(ReadNetClient.getClient());
		mRequestHandle = ReadNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (statusCode == 200) {
						Log.v(TAG, "MessageManagerrequestOnlineData String:" + response);
						// As in postMyMessages, a missing code field defaults to 0 and is reported
						// as false.
						int code = JSONUtils.getInt(response, "code", 0);
						if(code == 200)
						{
							if(callback != null)
                                callback.deleteMessageCompleted(true);
						}
						else
						{
							if(callback != null)
                                callback.deleteMessageCompleted(false);
						}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Log.v(TAG, "MessageManager requestOnlineData error code: "
						+ statusCode);
				if (callback != null) {
					callback.deleteMessageCompleted(false);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.v(TAG, "MessageManager requestOnlineData error code: "
						+ statusCode);
				if (callback != null) {
					callback.deleteMessageCompleted(false);
				}
			}
		});
	}

	public void cancelRequest()
	{
		// Cancels with interruption allowed, but only through the stored handle, so earlier
		// requests keep running.
		if(mRequestHandle != null)
			mRequestHandle.cancel(true);
	}

	/**
	 * Parses one page into the list supplied by requsetMyMessages and, as a side effect, updates
	 * the manager's total.
	 */
	private class RequestMyMessageHttpResponseHandler extends JsonHttpResponseHandler
	{
		private List<MessageInfo> rtnValue;
		private IRequestMyMessagesCallback callback;

		public RequestMyMessageHttpResponseHandler(List<MessageInfo> rtnValue, final IRequestMyMessagesCallback callback)
		{
			this.rtnValue = rtnValue;
			this.callback = callback;
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			if (statusCode == 200) {
				if (response != null) {
					try {
						Log.v(TAG, "MessageManagerrequestOnlineData String: " + response.toString());
						// Without a meta block, total keeps its previous value.
						JSONObject metaObject = JSONUtils.getJSONObject(response, "meta", null);
						if(metaObject != null)
							total = JSONUtils.getInt(metaObject, "total", 0);

						JSONArray result = JSONUtils.getJSONArray(response, "data", null);
						if (result != null && result.length() > 0) {
							for (int i = 0; i < result.length(); i++) {
								JSONObject itemDict = JSONUtils.getJsonArrayItem(result, i);
								// Each item provides its sender, and optionally an album read from
								// postinfo.data.
								TUserInfoList userInfoList = TProfileInfoParseJsonUtil.parseUserInfoListWithData(itemDict);
								JSONObject postInfo = JSONUtils.getJSONObject(itemDict, "postinfo", null);
								ProfileAblumInfoList albumInfo = null;
								if(postInfo != null)
									albumInfo = TProfileInfoParseJsonUtil.parseUserAblumInfoList(JSONUtils.getJSONObject(postInfo, "data", null));
								MessageInfo messageInfo = createMessageInfo(itemDict, userInfoList, albumInfo);
								// Items without an action make createMessageInfo return null and
								// are left out.
								if(messageInfo != null)
									rtnValue.add(messageInfo);
							}
						}
							
					} catch (Exception e) {
						// A parse error ends the loop; items already added are still delivered
						// below.
						e.printStackTrace();
					}

				}
			}
			// Reached for every success status, so a non-200 status or an empty body produces an
			// empty list, not null.
			if(callback != null)
			callback.requestCompleted(rtnValue);
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			Log.v(TAG, "MessageManager requestOnlineData error code: "
					+ statusCode);
			if (callback != null) {
				callback.requestCompleted(null);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			Log.v(TAG, "MessageManager requestOnlineData error code: "
					+ statusCode);
			if (callback != null) {
				callback.requestCompleted(null);
			}
		}
	    
	}
	
	/**
	 * Returns null only when the item has no action. The action selects the tip. reply, comment
	 * and fromWechat take body as content, and like and addfans leave it empty. An unrecognized
	 * action still produces a MessageInfo, with an empty tip, icon and content.
	 */
	private MessageInfo createMessageInfo(JSONObject root, TUserInfoList userInfoList, ProfileAblumInfoList albumInfo) {
		MessageInfo messageInfo = null;
		String action = JSONUtils.getString(root, "action", null);
		if(action == null) return messageInfo;

		String tip = "";
		String albumIcon = "";
		String content = "";
		if(action.equals("reply"))
		{
			tip = mContext.getString(R.string.msg_reply);
			// The album thumbnail falls back to "" when the item had no postinfo.
			albumIcon = (albumInfo != null) ? albumInfo.thumbImg : "";
			content = JSONUtils.getString(root, "body", "");
		}
		else if(action.equals("addfans"))
		{
			tip = mContext.getString(R.string.msg_addfans);
		}
		else if(action.equals("like"))
		{
			tip = mContext.getString(R.string.msg_like);
			albumIcon = (albumInfo != null) ? albumInfo.thumbImg : "";
			String isLandscape = (albumInfo != null) ? albumInfo.isLandscape : "";
		}
		else if(action.equals("comment"))
		{
			tip = mContext.getString(R.string.msg_comment);
			albumIcon = (albumInfo != null) ? albumInfo.thumbImg : "";
			content = JSONUtils.getString(root, "body", "");
		}
		else if (action.equals("fromWechat")) {
			tip = mContext.getString(R.string.msg_fromWechat);
			if (albumInfo != null) {
				albumIcon = albumInfo.thumbImg;
			} else {
				albumIcon = "";
			}
			content = JSONUtils.getString(root, "body", "");
		}

		// Fields shared by every action are filled below whatever branch ran above.
		messageInfo = new MessageInfo();
		messageInfo.setAction(action);
		messageInfo.setAlbumTitle((albumInfo != null) ? albumInfo.title : "");
		messageInfo.setAlbumUrl((albumInfo != null) ? albumInfo.url : "");
		messageInfo.setContentId((albumInfo != null) ? albumInfo.contentid : "");
		messageInfo.setAlbumTime((albumInfo != null) ? albumInfo.createdAt : "");
		messageInfo.setLandscape((albumInfo != null) ? albumInfo.isLandscape : "");
		messageInfo.setUserIcon(userInfoList.userInfo.icon);
		messageInfo.setUserName(userInfoList.userInfo.uname);
		messageInfo.setUserId(userInfoList.userInfo.uid);
		messageInfo.setUserInfo(userInfoList.userInfo);
		messageInfo.setMessageId(JSONUtils.getString(root, "nid", ""));
		// createdAt is read as Unix seconds and converted to relative text by revertTime.
		messageInfo.setTime(revertTime(JSONUtils.getString(root, "createdAt", "")));
		JSONObject attachment = JSONUtils.getJSONObject(root, "attachment", null);
		// recId is set only when an attachment exists; postMyMessages sends it as recid.
		if(attachment != null)
			messageInfo.setRecId(JSONUtils.getString(attachment, "cid", ""));
		messageInfo.setTip(tip);
		messageInfo.setAlbumIcon(albumIcon);
		messageInfo.setContent(content);
		return messageInfo;
	}

	/**
	 * Spans in seconds: a month is counted as 30 days (30 × 86400) and a year as 12 such months,
	 * which is 360 days.
	 */
	public static final long ONE_MINUTE = 60;
	public static final long ONE_HOUR = 3600;
	public static final long ONE_DAY = 86400;
	public static final long ONE_MONTH = 2592000;
	public static final long ONE_YEAR = 31104000;
	/**
	 * 将以秒为单位的Unix时间戳字符串转换为“多久之前”的描述文字
	 * 
	 * @param time
	 * @return
	 */
	public String revertTime(String time) {
		
		// Example: a record 7200 s old is not under ONE_HOUR but is under ONE_DAY, so 7200 / 3600
		// = 2 and "2" plus the hours string fills updated_time_ago. Integer division truncates, so
		// a record 119 s old shows 1 minute.
		long recordTime = Long.parseLong(time);
		long unixTime = (long) Math.ceil(System.currentTimeMillis() / 1000);
		long timePassed = unixTime - recordTime;
		String updateAtValue = null;

		// Any difference under 60 s, including a negative one for a timestamp ahead of the clock,
		// gives the just-now text.
		if (timePassed < ONE_MINUTE) {
			updateAtValue = mContext.getResources().getString(R.string.updated_just_now_message);
		} else if (timePassed < ONE_HOUR) {
			long timeIntoFormat = timePassed / ONE_MINUTE;
			String value = timeIntoFormat + mContext.getResources().getString(R.string.minutes);
			updateAtValue = String.format(mContext.getResources().getString(R.string.updated_time_ago), value);
		} else if (timePassed < ONE_DAY) {
			long timeIntoFormat = timePassed / ONE_HOUR;
			String value = timeIntoFormat + mContext.getResources().getString(R.string.hours);
			updateAtValue = String.format(mContext.getResources().getString(R.string.updated_time_ago), value);
		} else if (timePassed < ONE_MONTH) {
			long timeIntoFormat = timePassed / ONE_DAY;
			String value = timeIntoFormat + mContext.getResources().getString(R.string.days);
			updateAtValue = String.format(mContext.getResources().getString(R.string.updated_time_ago), value);
		} else if (timePassed < ONE_YEAR) {
			long timeIntoFormat = timePassed / ONE_MONTH;
			String value = timeIntoFormat + mContext.getResources().getString(R.string.months);
			updateAtValue = String.format(mContext.getResources().getString(R.string.updated_time_ago), value);
		} else {
			long timeIntoFormat = timePassed / ONE_YEAR;
			String value = timeIntoFormat + mContext.getResources().getString(R.string.years);
			updateAtValue = String.format(mContext.getResources().getString(R.string.updated_time_ago), value);
		}
		
		return updateAtValue;
	}	

}
