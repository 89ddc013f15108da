/*
 * Shows a login panel whose third-party sign-in buttons depend on the locale checks in TCommUtil.
 * A tap checks the network, logs out any earlier platform through removeAccount, records which
 * host fragment started the login in the static currentLoginFragment, then creates a CustomPlaform
 * for the chosen service and shows the host's loading view. The host fragment comes from onAttach
 * and is used only through instanceof checks against ProfileFragment and AblumListFragment.
 * Results come back through loginBythirdInfo, which hands the JSON to the LoginListener on the UI
 * thread, and hideDialog clears the host's loading view.
 */
package com.brinedor.instapage.view;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.authorize.AuthorizeListener;

import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.TCommUtil;
import com.brinedor.instapage.discover.AblumListFragment;
import com.brinedor.instapage.login.CustomPlaform;
import com.brinedor.instapage.profile.BTUserInfo;
import com.brinedor.instapage.profile.ProfileFragment;
import com.brinedor.instapage.profile.UserManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoginView extends RelativeLayout {
	public static final String TAG = LoginView.class.getSimpleName();
	private Context mContext;
	private LayoutInflater layoutInflater;
	private LoginListener loginListener;
	/**
	 * Static, so all LoginView instances share it: 1 means ProfileFragment started the login, 2
	 * means AblumListFragment, 0 is the starting value.
	 */
	public static  int currentLoginFragment=0;
	/**
	 * Codes passed from the button handlers into authorize's switch.
	 */
	public static final int QQ_AUTHOR = 0;
	public static final int WEI_XIN_AUTHOR = 1;
	public static final int FACE_BOOK_AUTHOR = 2;
	private SAutoBgButton imgQQ;
	private SAutoBgButton imgWeixin;
	private SAutoBgButton imgFacebook;
	private Fragment fragment;
	AuthorizeListener authorizeListener;
	private TextView hintTitle;
	private CustomPlaform mPlaform;

	public LoginView(Context context) {
		super(context);
		this.mContext = context;
		this.layoutInflater = LayoutInflater.from(this.mContext);
		initView();
	}

	public LoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.layoutInflater = LayoutInflater.from(this.mContext);
		initView();
	}

	public void setLoginListener(LoginListener loginListener) {
		this.loginListener = loginListener;
	}

	public void onAttach(Fragment fragment) {
		this.fragment = fragment;
	}

	public CustomPlaform getPlaform() {
		return mPlaform;
	}

	public void initView() {
		View view = this.layoutInflater.inflate(R.layout.login_view, this, true);
		this.hintTitle = (TextView) view.findViewById(R.id.txt_title);
		imgFacebook = (SAutoBgButton) view.findViewById(R.id.img_facebook);
		imgFacebook.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				authorize(FACE_BOOK_AUTHOR);
			}
		});
		imgWeixin = (SAutoBgButton) view.findViewById(R.id.img_weixin);
		imgWeixin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the other buttons, WeChat needs a listener set and the WeChat package
				// installed; otherwise the tap returns without feedback.
				if (loginListener != null) {
					if (!TCommUtil.isAppInstalled(mContext, "com.tencent.mm")) {
						// 未安装微信
						return;
					}
					authorize(WEI_XIN_AUTHOR);
				}
			}
		});
		imgQQ = (SAutoBgButton) view.findViewById(R.id.img_qq);
		imgQQ.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				authorize(QQ_AUTHOR);
			}
		});
		// Both Chinese-locale branches give the same result: Facebook hidden, QQ and WeChat shown,
		// WeChat's left margin zeroed. Other locales show Facebook and WeChat.
		if (TCommUtil.WTIsSimpleChinese()) {
			imgFacebook.setVisibility(View.GONE);
			imgQQ.setVisibility(View.VISIBLE);
			imgWeixin.setVisibility(View.VISIBLE);
			setWeiXinLeftMargin();
		} else if (TCommUtil.WTIsTraditionalChinese()) {
			imgFacebook.setVisibility(View.GONE);
			imgQQ.setVisibility(View.VISIBLE);
			imgWeixin.setVisibility(View.VISIBLE);
			setWeiXinLeftMargin();

		} else {
			imgFacebook.setVisibility(View.VISIBLE);
			imgQQ.setVisibility(View.GONE);
			imgWeixin.setVisibility(View.VISIBLE);
		}
	}

	private void authorize(int author) {
		
		// Checked first, so an offline tap leaves the current platform and the host's loading
		// state untouched.
		boolean isNetWorkConnect = TCommUtil.checkNetWorkConnection(mContext);
		if (!isNetWorkConnect) {
			Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The earlier platform is logged out before mPlaform is replaced below.
		if (mPlaform != null) {
			
			removeAccount();
			
		}
		getCurrentFragment();// 记下发起登录的页面, 由它接收登录结果
		switch (author) {
		case QQ_AUTHOR:

			mPlaform = new CustomPlaform(mContext);
			mPlaform.onAttachLoginView(LoginView.this);
			mPlaform.createPlaform(CustomPlaform.PLAFORM_QQ);
			showParentLoadingView();
			break;

		case WEI_XIN_AUTHOR:

			mPlaform = new CustomPlaform(mContext);
			mPlaform.onAttachLoginView(LoginView.this);
			mPlaform.createPlaform(CustomPlaform.PLAFORM_WEIXIN);
			showParentLoadingView();
			 // Only the WeChat path sets this flag on UserManager.
			 UserManager.getInstance().isCanclLogin=true;
			break;
		case FACE_BOOK_AUTHOR:
			mPlaform = new CustomPlaform(mContext);
			mPlaform.onAttachLoginView(LoginView.this);
			mPlaform.createPlaform(CustomPlaform.PLAFORM_FACE_BOOK);
			// The loading view is shown only when the Facebook app is installed; otherwise the
			// platform is created without it.
			if (TCommUtil.isAppInstalled(mContext, "com.facebook.katana")) {
				showParentLoadingView();
			}
			break;
		}
	}

	/**
	 * 获取当前fragment页面
	 * 
	 * @return
	 */
	public int getCurrentFragment() {
		// Any other fragment, including null, leaves the previous value unchanged, so an unknown
		// host keeps the last recorded page.
		if (fragment instanceof ProfileFragment) {
			currentLoginFragment = 1;
		} else if (fragment instanceof AblumListFragment) {
			currentLoginFragment = 2;
		}
		return currentLoginFragment;
	}

	/**
	 * 显示与页面
	 */
	public void showParentLoadingView() {
		if (fragment instanceof ProfileFragment) {
			((ProfileFragment) fragment).showLoadingView(mContext.getResources().getString(R.string.loading));
		} else if (fragment instanceof AblumListFragment) {
			((AblumListFragment) fragment).showLoadingView(mContext.getResources().getString(R.string.loading));
		}
	}

	public void showDialog() {
		showParentLoadingView();
	}
	

	/**
	 * 第三方登录
	 *
	 */
	public void loginBythirdInfo(final JSONObject jsonObject) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				// The outer call casts mContext to Activity, so this view must be built with an
				// Activity context; with no listener the result is dropped.
				if (loginListener != null) {
					loginListener.loginCallListener(jsonObject);
					return;
					
				}
			}
		});
	}

	public void setTitle(String title) {
		this.hintTitle.setText(title);
	}
	

	/**
	 * Logs out only when userfrom is all digits: "1" calls logoutPlaform(1), "qq" does nothing,
	 * and a digit string beyond int range makes Integer.valueOf throw NumberFormatException.
	 */
	public void removeAccount(){
		BTUserInfo btUser = UserManager.getInstance().getCurrentUser();
		if (mPlaform != null && btUser !=null) {
			
			 String rex="^[0-9]+$";
			 Pattern pattern=Pattern.compile(rex);
			 Matcher matcher=pattern.matcher(btUser.userfrom);
			if (matcher.find()) {
				int number = Integer.valueOf(btUser.userfrom);
				mPlaform.logoutPlaform(number);
			}
			
		}
	}
	
	/**
	 * Mirrors showParentLoadingView, reaching the same two fragment types.
	 */
	public void hideDialog() {
		if (fragment instanceof ProfileFragment) {
			((ProfileFragment) fragment).hideLoadingView();
		} else if (fragment instanceof AblumListFragment) {
			((AblumListFragment) fragment).hideLoadingView();
		}
	}

	/**
	 * 设置微信登录按钮的左边距
	 */
	public void setWeiXinLeftMargin() {
		// The cast requires the WeChat button's parent in login_view to be a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgWeixin.getLayoutParams();
		params.leftMargin = 0;
		imgWeixin.setLayoutParams(params);
	}

	/**
	 * 登录数据回调接口
	 */
	public static interface LoginDataListener {
		public void loginDataCall(Message msg);
	}

	/**
	 * Receives the JSONObject passed through loginBythirdInfo, typed as Object.
	 */
	public static interface LoginListener {
		public void loginCallListener(Object object);
	}
}
