package com.brinedor.instapage;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.brinedor.instapage.Utils.TCommUtil;
import com.brinedor.instapage.XMPush.XMMessageReceiver;
import com.brinedor.instapage.ablum.TAblumDownloadManager;
import com.brinedor.instapage.ablum.TAblumManager;
import com.brinedor.instapage.common.AsyncHttpRequestCallBack;
import com.brinedor.instapage.common.SharedPreferencesUitl;
import com.brinedor.instapage.discover.DiscoverFragment;
import com.brinedor.instapage.discover.FollwoFragment;
import com.brinedor.instapage.jscode.CommendManager;
import com.brinedor.instapage.jscode.JsCodeManager;
import com.brinedor.instapage.profile.BTUserInfo;
import com.brinedor.instapage.profile.ProfileFragment;
import com.brinedor.instapage.profile.UserManager;
import com.brinedor.instapage.view.SAutoBgButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.TabPageIndicator;
import com.viewpagerindicator.UnderlinePageIndicator;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends FullscreenActivity implements View.OnClickListener {
	private static final String TAG = "MainActivity";
	public static final int KPageCount = 3;
	private static final int DEFAULT_SHOW_PAGE = 1;

	private long mExitTime = 0;
	private MainActivity s_instance = null;

	private LibraryTabPageIndicatorAdapter mAdapter;
	private ViewPager viewPager;

	private View mMessage = null;
	private View mSetting = null;
	private SAutoBgButton mSettingButton = null;
	private SAutoBgButton mMessageButton = null;
	private Button mCreateButton = null;
	private FragmentManager fragmentManager = null;

	private FollwoFragment followFragment = null;
	private DiscoverFragment discoverFragment = null;
	private ProfileFragment profileFragment = null;

	private TabPageIndicator indicator;

	private boolean isEditAgain;
	private boolean homeFlag;
	private Bitmap defaultBitmap;

	private String iconUrl;
	private String url;
	private String shareTitle;
	private String contentid;
	private BroadcastReceiver mRegistrationBroadcastReceiver;

	private String JSCodeRoot;
	// base
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		fragmentManager = getSupportFragmentManager();
		s_instance = this;
		loadUIListData();
		initCreateButton();
		initTitleButton();
		doAppDidActivieAction();
		registBroadcastReceiver();
		JSCodeRoot =createJSCodeDir();
		
//		初始home键点击监听
		 this.registerReceiver(mHomeKeyEventReceiver,new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		 this.registerReceiver(mHomeBackReceiver,new IntentFilter("NOTICE_HOME_EXIT"), Manifest.permission.MIPUSH_RECEIVE, null);
		 initXMPush();
	}
	
	 private void initXMPush() {
	        if (shouldInit()) {
	            MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
	        }
	        LoggerInterface newLogger = new LoggerInterface() {
	            @Override
	            public void setTag(String tag) {
	                // ignore
	            }

	            @Override
	            public void log(String content, Throwable t) {
	                Log.d(TAG, content, t);
	            }

	            @Override
	            public void log(String content) {
	                Log.d(TAG, content);
	            }
	        };
	        Logger.setLogger(this, newLogger);
	        if (handler == null) {
	            handler = new XMMessageReceiver.DemoHandler(this);
	        }
//	        关闭push日志文件写入
	        Logger.disablePushFileLog(this);
	    }
	    
	 private static XMMessageReceiver.DemoHandler handler = null;
	 public static XMMessageReceiver.DemoHandler getHandler() {
	        return handler;
	    }
	    private boolean shouldInit() {
	        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
	        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
	        String mainProcessName = getPackageName();
	        int myPid = android.os.Process.myPid();
	        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
	            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
	                return true;
	            }
	        }
	        return false;
	    }
	    

	//	处理Home键按下事件
	public BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_HOME_KEY_LONG = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					if (context instanceof MainActivity) {
					}
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
				}
			}
		}
	};
	public BroadcastReceiver mHomeBackReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("NOTICE_HOME_EXIT")) {
				homeFlag = true;
				if (viewPager.getCurrentItem() != 2) {
					indicator.setCurrentItem(2);
				} else if (UserManager.getInstance().isLoginSuccess()) {
					profileFragment.requestAllUserInfo();
				}
				iconUrl = intent.getStringExtra("iconUrl");
				url = intent.getStringExtra("url");
				shareTitle = intent.getStringExtra("title");
				contentid = intent.getStringExtra("contentid");
				isEditAgain = intent.getBooleanExtra("isEditAgain", false);
				defaultBitmap = intent.getParcelableExtra("defaultBitmap");
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.message || v.getId() == R.id.message_icon) {
			
			redPoint.setVisibility(View.GONE);
			
			Intent messageIntent = new Intent(this, MessageActivity.class);
			startActivity(messageIntent);
			overridePendingTransition(R.anim.push_bottom_in, R.anim.hold);
		} else if (v.getId() == R.id.setting || v.getId() == R.id.setting_icon) {
			Intent settingIntent = new Intent(this, SettingActivity.class);
			startActivity(settingIntent);
			overridePendingTransition(R.anim.push_left_in, R.anim.hold);
		} else if (v.getId() == R.id.create_button) {
			Intent createIntent = new Intent(this, AlbumActivity.class);
			startActivity(createIntent);
			overridePendingTransition(R.anim.push_bottom_in, R.anim.hold);
		}
	}

	//	初始化Tab页面
	private void loadUIListData() {
		mAdapter = new LibraryTabPageIndicatorAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(mAdapter);
		UnderlinePageIndicator underIndicator = (UnderlinePageIndicator) findViewById(R.id.underline);

		// 切换下标模式
		underIndicator.setViewPager(viewPager);
		underIndicator.setFades(false);

		// tab模式
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);
		indicator.setCurrentItem(DEFAULT_SHOW_PAGE);

		indicator.setOnPageChangeListener(underIndicator);
	}

	class LibraryTabPageIndicatorAdapter extends FragmentPagerAdapter {

		public LibraryTabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			if (position % KPageCount == 0) {
				if (followFragment == null)
					followFragment = new FollwoFragment();
				fragment = followFragment;
			} else if (position % KPageCount == 1) {
				if (discoverFragment == null)
					discoverFragment = new DiscoverFragment();
				fragment = discoverFragment;
			} else if (position % KPageCount == 2) {
				if (profileFragment == null)
					profileFragment = new ProfileFragment();
				fragment = profileFragment;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String title = "";
			if (position % KPageCount == 0) {
				title = getString(R.string.follow);
			} else if (position % KPageCount == 1) {
				title = getString(R.string.hot);
			} else if (position % KPageCount == 2) {
				title = getString(R.string.my);
			}
			return title;
		}

		@Override
		public int getCount() {
			return KPageCount;
		}
	}

	private void initCreateButton() {
		mCreateButton = (Button) findViewById(R.id.create_button);
		mCreateButton.setOnClickListener(this);
	}

	private void initTitleButton() {
		mSetting = findViewById(R.id.setting);
		mSettingButton = (SAutoBgButton) findViewById(R.id.setting_icon);

		mSetting.setOnClickListener(this);
		mSettingButton.setOnClickListener(this);
		mMessage = findViewById(R.id.message);
		mMessageButton = (SAutoBgButton) findViewById(R.id.message_icon);
		mMessage.setOnClickListener(this);
		mMessageButton.setOnClickListener(this);

		redPoint = findViewById(R.id.redPoint);
	}
	
	private String createJSCodeDir()
	{
		File root =InstaPageApplication.getContext().getFilesDir();
        String rootDir =root.getAbsolutePath();
        rootDir += "/JS/picStory";
        File file = new File(rootDir);
        if (!file.exists()) {
            file.mkdir();
        }
		return rootDir;
	}
//	JS代码更新
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	private void updateJScode()
	{
//		创建缓存文件
		 JSCodeFileCache fileCache =new JSCodeFileCache(InstaPageApplication.getContext(), "JSCodeTemp");
		String zipFilePath = fileCache.getRootDir();
//		下载文件
		TJSCodeDownloadManager.instance().downloadJSZipFile(JSCodeRoot, zipFilePath, new TJSCodeDownloadManager.TJSCodeDownloadManagerLisener() {
			
			@Override
			public void downloadStart() {

			}
			
			@Override
			public void downloadProgress() {

			}
			
			@Override
			public void downloadFinished() {
				Log.v(TAG, "MainActivitydownloadFinished");
//				保存当前最新代码的版本
				String removeJSCodeVersion =JsCodeManager.getInstance().getServerJsEngineVersion();
				SharedPreferencesUitl.setUserDefaultString("appLocalJSCodeVersionKey",removeJSCodeVersion);
				
			}
			
			@Override
			public void downloadFailed() {
				Log.v(TAG, "MainActivitydownloadFailed");
			}
		});

		
		
	}
	//	判断是否下载JS
	public void isUpdateJSCode()
	{
//		请求线上最新的JS代码的版本
		JsCodeManager.getInstance().requestOnlineJsEngineConfig(new JsCodeManager.uploadJSCodeListener() {
			
			@Override
			public void initQuestFinished() {
//				读取本地版本
				String localJSCodeVersion =SharedPreferencesUitl.getUserDefaultString("appLocalJSCodeVersionKey", "1.17");
//				获取服务器最新版本
				String removeJSCodeVersion =JsCodeManager.getInstance().getServerJsEngineVersion();

				if ((Float.parseFloat(localJSCodeVersion)<Float.parseFloat(removeJSCodeVersion))) {
//					下载线上JS代码
					
					Map<String, String> map = new HashMap<String, String>();  
	                map.put("version:", removeJSCodeVersion);  
	                FlurryAgent.logEvent("update JS version:", map);  		
					
					updateJScode();
				}
				
			}
		});
			
			
			
		
	}
	
	// 统计应用启动次数
	private void doAppDidActivieAction() {
		// App open actions

		int openTimes = SharedPreferencesUitl.getUserDefaultInteger("appOpenedTimesKey", 0);
		openTimes++;
		SharedPreferencesUitl.setUserDefaultInteger("appOpenedTimesKey", openTimes);

		String keyVersion = String.format("%s_%s", "appOpenedTimesVersionKey", TCommUtil.getVersion(this));
		int keyVersionOpenTimes = SharedPreferencesUitl.getUserDefaultInteger(keyVersion, 0);
		keyVersionOpenTimes++;
		SharedPreferencesUitl.setUserDefaultInteger(keyVersion, keyVersionOpenTimes);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 更新用户信息
		if (requestCode == ProfileFragment.UPDATE_PROFILE_CODE && data != null && profileFragment != null) {
			BTUserInfo userInfo = (BTUserInfo) data.getSerializableExtra("userInfo");
			profileFragment.updateUserInfo(userInfo);
		}

		// 将结果分发给各个fragment
		if (fragmentManager.getFragments() == null || fragmentManager.getFragments().size() == 0) {
			Log.w(TAG, "Activity result fragment index out of range: 0x" + Integer.toHexString(requestCode));
			return;
		}

		for (int i = 0; i < fragmentManager.getFragments().size(); i++) {
			Fragment frag = fragmentManager.getFragments().get(i);
			if (frag == null) {
				Log.d(TAG, "Activity result no fragment exists for index: 0x" + Integer.toHexString(requestCode));
			} else
				handleResult(frag, requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Recursively call
	 * {@link Fragment#onActivityResult(int, int, Intent)} on the fragment and
	 * all its descendants.
	 */
	private void handleResult(Fragment frag, int requestCode, int resultCode, Intent data) {
		frag.onActivityResult(requestCode & 0xffff, resultCode, data);
		List<Fragment> frags = frag.getChildFragmentManager().getFragments();
		if (frags != null) {
			for (Fragment f : frags) {
				if (f != null)
					handleResult(f, requestCode, resultCode, data);
			}
		}
	}// end handleResult

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isRet = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, R.string.press_back_again_to_exit, Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				exitApplication();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {

		} else {
			isRet = super.onKeyDown(keyCode, event);
		}
		return isRet;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onStart() {
		super.onStart();
		// 判断是否更新JS代码版本
		isUpdateJSCode();
		if (UserManager.getInstance().isLoginSuccess()) {
			// 用户已经登陆，请求未读的消息
			requestUnReadMessage();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("registrationComplete"));
		if (homeFlag) {
			homeFlag = false;

			Intent it = new Intent(this, ShareActivity.class);
			it.putExtra("url", url);
			it.putExtra("iconUrl", iconUrl);
			it.putExtra("contentid", contentid);
			it.putExtra("shareTitle", shareTitle);
			it.putExtra("shareType", "upload");
			it.putExtra("isEditAgain", isEditAgain);
			it.putExtra("defaultBitmap", defaultBitmap);
			startActivity(it);
			overridePendingTransition(R.anim.push_bottom_in, R.anim.hold);
		}
	}

	@Override
	protected void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("MainActivity", "MainActivityskldjkladjklasjdksaljdskaljdsakljdsakldsakdsakdasd");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// /////////////////////////

	private void exitApplication() {
		// 注销回调
		unregisterReceiver(broadReceiver);
		unregisterReceiver(mHomeKeyEventReceiver);
		unregisterReceiver(mHomeBackReceiver);
		// 清除内存缓存
		ImageLoader.getInstance().clearMemoryCache();
		// 释放user
		UserManager.getInstance().destory();
		TAblumManager.destory();
		TAblumDownloadManager.destory();
		// 销毁JS下载管理器
		TJSCodeDownloadManager.destory();
		CommendManager.getInstance().onDestroy();

		finish();

	}

	private boolean checkPlayServices() {
		return false;
	}

	// //////////////////////////

	private void registerXgPush() {
		getApplicationContext();
	}

	private void postToken(String data) {

		UserManager.getInstance().postPusToken(new UserManager.postPushTokenCallback() {

			@Override
			public void postPushTokenCompleted(boolean isSuccess) {

			}
		}, data);
	}

	// 未读消息
	//----------------------------------------------------------------//
	private void requestUnReadMessage() {
		UserManager.getInstance().requestUnReadMessage(new AsyncHttpRequestCallBack.GetUnReadMessageNum() {

			@Override
			public void getUnReadMessageNum(Boolean isSuccess, int num) {
				if (isSuccess) {
					if (num > 0) {
						// 显示门带圈的小红点
						redPoint.setVisibility(View.VISIBLE);
					} else {
						// 隐藏门带圈的小红点
						redPoint.setVisibility(View.GONE);
					}

				}

			}
		});
	}

	public View redPoint;

	// 用户注销/已登陆广播
	//-------------------------------------------//
	private void registBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("NOTICE_USER_LOGOUT");
		intentFilter.addAction("NOTICE_LOGIN_SUCCESS");
		intentFilter.addAction("NOTICE_HOME_EXIT");
		registerReceiver(broadReceiver, intentFilter, Manifest.permission.MIPUSH_RECEIVE, null);
	}

	BroadcastReceiver broadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String flag = intent.getAction();
			String uid = intent.getStringExtra("uid");
			Log.v(TAG, "MainActivity BroadcastReceiver onReceive flag:" + flag);
			if (flag.equals("NOTICE_USER_LOGOUT")) {
				// 退出登录
				// unsetAccount
				MiPushClient.unsetUserAccount(s_instance, uid, null);
				if (followFragment != null) {
					followFragment.refreshUIByUserLogout();
				}
				if (profileFragment != null) {
					profileFragment.refreshUIByUserLogout();
				}
			} else if (flag.equals("NOTICE_LOGIN_SUCCESS")) {
				// 登陆成功，请求未读消息
				requestUnReadMessage();
				
				uid = UserManager.getInstance().getUserId();
				MiPushClient.setUserAccount(s_instance, uid, null);
				loginDeblocking();
			}
		}
	};

	public void loginDeblocking() {
		if (profileFragment != null) {
			profileFragment.resetUid();
			profileFragment.requestAllUserInfo();
			profileFragment.refreshUI();
		}
		if (followFragment != null) {
			followFragment.resetUid();
			followFragment.requesetOnlineData();
			followFragment.refreshUI();
		}
	}

}
