/*
 * Plays an album web page in a WebView, with a header and a bottom bar for like, comment, share
 * and report. onCreate reads every field from intent extras, fixes the orientation before
 * inflating, wires the views and loads the URL. Each onResume asks CommendManager for the album's
 * info when contentid is set, and refreshUI then updates the title, counts, like state and author.
 * ablumInfo, which sendLike needs, stays null until the first successful reply. All clicks go
 * through one shared listener.
 */
package com.brinedor.instapage.jscode;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinedor.instapage.CommendActivity;
import com.brinedor.instapage.FullscreenActivity;
import com.brinedor.instapage.ProfileActivity;
import com.brinedor.instapage.R;
import com.brinedor.instapage.ShareActivity;
import com.brinedor.instapage.Utils.ReadOptions;
import com.brinedor.instapage.Utils.TimeUtil;
import com.brinedor.instapage.common.AsyncHttpRequestCallBack;
import com.brinedor.instapage.profile.BTUserInfo;
import com.brinedor.instapage.view.CircleImageView;
import com.brinedor.instapage.view.JsWebGestureDetector;
import com.brinedor.instapage.view.JsWebIntercept;
import com.brinedor.instapage.view.SAutoBgButton;
import com.loopj.android.http.RequestHandle;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 播放相册网页的界面：点赞、评论、分享、举报
 */
public class JsWebActivity extends FullscreenActivity {

	private static final String TAG = "JsWebActivity";

	/**
	 * Holds this activity for use as the Context inside anonymous listeners and callbacks, where
	 * this names the anonymous object.
	 */
	private JsWebActivity s_instance;

	/**
	 * All filled from intent extras in onCreate. An empty contentid, read from the COMMTENT_ID
	 * extra, hides the bottom bar and skips every info request.
	 */
	private String url, title, time, albumId, isLandscape, contentid, iconUrl;
	private BTUserInfo userInfo;
	/**
	 * Null until requestAblumInfo gets a non-null reply; replaced by each later reply.
	 */
	private JSWebAblumInfo ablumInfo;

	private JsWebIntercept webIntercept;
	private WebView webView;
	private RelativeLayout headLayout, bottomLayout;
	private SAutoBgButton backBtn, likeBtn, commendBtn, shareBtn, reportBtn;
	private TextView titleText, timeText, userNameText, likeNum, commendNum, viewNum;
	private CircleImageView userIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		s_instance = this;

		Intent it = getIntent();
		url = it.getStringExtra("URL");
		title = it.getStringExtra("TITLE");
		time = it.getStringExtra("TIME");
		albumId = it.getStringExtra("ALBUM_ID");
		isLandscape = it.getStringExtra("IS_LANDSCAPE");
		contentid = it.getStringExtra("COMMTENT_ID");
		iconUrl = it.getStringExtra("iconUrl");
		userInfo = (BTUserInfo) it.getSerializableExtra("USER_INFO");

		// "1" selects landscape; any other value, including a missing extra, selects portrait. It
		// is set before setContentView is called.
		if ("1".equals(isLandscape)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.activity_js_web);
		// CommendManager gets this activity as its context before initView or onResume can send
		// requests.
		CommendManager.getInstance().setContext(this);
		initView();

		// Comes after initView because webView is only assigned there.
		webView.loadUrl(url);
	}

	public void initView() {
		headLayout = (RelativeLayout) findViewById(R.id.head_layout);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
		webIntercept = (JsWebIntercept) findViewById(R.id.web_intercept);
		webIntercept.createGesture(new JsWebGestureDetector.InterceptListener() {

			/// 单击网页：显示或隐藏上下栏
			@Override
			public void singleTapCall() {
				int visibility = headLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
				headLayout.setVisibility(visibility);
				// The bottom bar follows the header only when contentid is set; otherwise it stays
				// hidden.
				if (!TextUtils.isEmpty(contentid)) {
					bottomLayout.setVisibility(visibility);
				}
			}
		});
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		titleText = (TextView) findViewById(R.id.txt_title);
		timeText = (TextView) findViewById(R.id.txt_time);
		userNameText = (TextView) findViewById(R.id.txt_user_name);
		likeNum = (TextView) findViewById(R.id.like_num);
		commendNum = (TextView) findViewById(R.id.commend_num);
		viewNum = (TextView) findViewById(R.id.view_num);
		userIcon = (CircleImageView) findViewById(R.id.img_user);

		backBtn = (SAutoBgButton) findViewById(R.id.btn_back);
		likeBtn = (SAutoBgButton) findViewById(R.id.btn_like);
		commendBtn = (SAutoBgButton) findViewById(R.id.btn_commend);
		shareBtn = (SAutoBgButton) findViewById(R.id.btn_share);
		reportBtn = (SAutoBgButton) findViewById(R.id.btn_report);

		backBtn.setOnClickListener(listener);
		likeBtn.setOnClickListener(listener);
		commendBtn.setOnClickListener(listener);
		shareBtn.setOnClickListener(listener);
		reportBtn.setOnClickListener(listener);
		userIcon.setOnClickListener(listener);
		userNameText.setOnClickListener(listener);

		titleText.setText(TextUtils.isEmpty(title) ? "" : title);
		// The time is shown only when the extra is all digits. Otherwise the layout's own text
		// stays.
		if (!TextUtils.isEmpty(time) && TextUtils.isDigitsOnly(time)) {
			timeText.setText(TimeUtil.revertTime(s_instance, time));
		}
		// The author from the intent shows at once. A null is ignored, and refreshUI may replace
		// it later.
		setUserInfo(userInfo);

		// 没有contentid（自己未发布的相册）时不显示点赞、评论等
		if (TextUtils.isEmpty(contentid)) {
			bottomLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen comes back to the front, so counts change after returning from
		// the comment screen.
		requestAblumInfo();
	}

	/// 获取相册的点赞状态、计数和作者
	public void requestAblumInfo() {
		if (TextUtils.isEmpty(contentid)) {
			return;
		}
		CommendManager.getInstance().requestJSWebAblumInfo(contentid, new AsyncHttpRequestCallBack.JSWebAblumInfoCall() {

			@Override
			public void jsWebAblumInfoCall(JSWebAblumInfo jsWebAblumInfo) {
				// A null reply changes nothing, so the last good info and UI stay.
				if (jsWebAblumInfo != null) {
					ablumInfo = jsWebAblumInfo;
					refreshUI();
				}
			}
		});
	}

	public void refreshUI() {
		if (!TextUtils.isEmpty(ablumInfo.title)) {
			titleText.setText(ablumInfo.title);
		}
		if (ablumInfo.dataInfo != null) {
			likeNum.setText(ablumInfo.dataInfo.postLikes);
			commendNum.setText(ablumInfo.dataInfo.postComments);
			viewNum.setText(ablumInfo.dataInfo.postViews);
		}
		// The like button shows as selected only for isLiked "1".
		likeBtn.setSelected("1".equals(ablumInfo.isLiked));
		// The author is replaced only when the reply carries a uid, so the author from the intent
		// is not overwritten with an empty one.
		if (ablumInfo.userInfo != null && !TextUtils.isEmpty(ablumInfo.userInfo.uid)) {
			setUserInfo(ablumInfo.userInfo);
		}
	}

	public void setUserInfo(BTUserInfo info) {
		if (info == null) {
			return;
		}
		// The field changes too, so tapping the avatar or name opens the latest author's profile.
		userInfo = info;
		userNameText.setText(TextUtils.isEmpty(info.uname) ? "" : info.uname);
		// An empty icon leaves the current image in place.
		if (!TextUtils.isEmpty(info.icon)) {
			ImageLoader.getInstance().displayImage(info.icon, userIcon,
					ReadOptions.getListOptions(R.drawable.gr_default_profile), null, null);
		}
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				onBackPressed();
				break;
			case R.id.btn_like:
				sendLike();
				break;
			case R.id.btn_commend: {
				Intent intent = new Intent(s_instance, CommendActivity.class);
				// The comment screen gets the same contentid under the same COMMTENT_ID key.
				intent.putExtra("COMMTENT_ID", contentid);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.hold);
			}
				break;
			case R.id.btn_share: {
				Intent intent = new Intent(s_instance, ShareActivity.class);
				// Shares the URL, icon and title from the intent extras, not the title refreshUI
				// may have shown.
				intent.putExtra("url", url);
				intent.putExtra("iconUrl", iconUrl);
				intent.putExtra("shareTitle", title);
				intent.putExtra("shareType", "web");
				startActivity(intent);
				overridePendingTransition(R.anim.push_bottom_in, R.anim.hold);
			}
				break;
			case R.id.btn_report:
				reportAblum();
				break;
			case R.id.img_user:
			case R.id.txt_user_name:
				// Without a uid the tap does nothing. The extras match what ProfileActivity reads:
				// the bundle and nickName.
				if (userInfo != null && !TextUtils.isEmpty(userInfo.uid)) {
					Intent intent = new Intent(s_instance, ProfileActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("UID", userInfo.uid);
					bundle.putString("LOGIN_TYPE", "LOGINTYPE_CHECK_USER");
					intent.putExtra("bundle", bundle);
					intent.putExtra("nickName", userInfo.uname);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.hold);
				}
				break;
			default:
				break;
			}
		}
	};

	/// 点赞或取消点赞，成功后重新获取计数
	public void sendLike() {
		if (ablumInfo == null) {
			return;
		}
		// Sends the opposite of the current state: isLiked "1" sends 0, anything else sends 1.
		int isLiked = "1".equals(ablumInfo.isLiked) ? 0 : 1;
		CommendManager.getInstance().sendLikeRequest(isLiked, contentid, new AsyncHttpRequestCallBack.BooleanCallBack() {

			@Override
			public void requestCompleted(boolean isSuccess, RequestHandle requestHandle) {
				if (isSuccess) {
					// On success the state is fetched again rather than toggled locally, so the
					// button and counts follow the server.
					requestAblumInfo();
				} else {
					Toast.makeText(s_instance, R.string.failure, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void reportAblum() {
		// The report is sent for contentid, and the callback only shows a success or failure
		// toast.
		CommendManager.getInstance().reportCommend(contentid, new AsyncHttpRequestCallBack.ReportItemCall() {

			@Override
			public void reportItemCall(Boolean isReport) {
				Toast.makeText(s_instance, isReport ? R.string.report_success : R.string.failure,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Finishes directly instead of calling super, then replaces the exit animation.
		finish();
		overridePendingTransition(R.anim.hold, R.anim.push_right_out);
	}

	@Override
	protected void onDestroy() {
		// Destroys the WebView before super.onDestroy tears down the activity.
		webView.destroy();
		super.onDestroy();
	}
}
