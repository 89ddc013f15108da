/*
 * Hosts AlbumFragment in R.id.content behind a back button, and finishes when a NOTICE_HOME_EXIT
 * broadcast arrives. The receiver is registered in onCreate and unregistered in onDestroy, so the
 * two calls pair up for each instance.
 */
package com.brinedor.instapage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.brinedor.instapage.ablum.AlbumFragment;

/**
 * 相册样式库: 选择样式开始创建相册
 */
public class AlbumActivity extends FullscreenActivity implements View.OnClickListener {
	private AlbumFragment mAlbumFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		findViewById(R.id.btn_back).setOnClickListener(this);

		// The fragment is created here, so onUserLeaveHint can use it any time after onCreate.
		mAlbumFragment = new AlbumFragment();
		getSupportFragmentManager().beginTransaction()
				.add(R.id.content, mAlbumFragment)
				.commit();

		// 发布完成后回到首页
		registerReceiver(mHomeBackReceiver, new IntentFilter("NOTICE_HOME_EXIT"), Manifest.permission.MIPUSH_RECEIVE, null);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Flags on the fragment that the user is leaving on their own, as with the Home key,
		// rather than by a back press.
		mAlbumFragment.isHomePress = true;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mHomeBackReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the default back handling has finished the activity, replacing the default
		// exit animation.
		overridePendingTransition(R.anim.hold, R.anim.push_bottom_out);
	}

	private BroadcastReceiver mHomeBackReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Receiving is already limited to senders holding MIPUSH_RECEIVE. Only this action
			// closes the screen.
			if ("NOTICE_HOME_EXIT".equals(intent.getAction())) {
				finish();
			}
		}
	};
}
