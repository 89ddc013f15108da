/*
 * Shows another user's profile. The title comes from the nickName extra, and a ProfileFragment
 * built from the bundle extra fills R.id.content. Both the return view and a back press close it
 * with a slide-out. Activity results for two specific request codes are handed on to that
 * fragment.
 */
package com.brinedor.instapage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.brinedor.instapage.profile.ProfileFragment;

/** 其他用户的主页: extra "bundle" (UID [, LOGIN_TYPE]) 和 "nickName" */
public class ProfileActivity extends FullscreenActivity implements View.OnClickListener {
	private View mReturn = null;
	private TextView mTitle = null;
	private FragmentManager mManager = null;
	private ProfileFragment mProfileFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.return_to_profile:
        	onBackPressed();
            break;
        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	// Replaces the default exit animation once super has finished the activity.
    	overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// QQ, Facebook登录的结果交给fragment
    	if (mProfileFragment != null && (requestCode == 11101 || requestCode == 64206)) {
    		// Only results with these two request codes reach the fragment; all others end at
    		// super.
    		mProfileFragment.onActivityResult(requestCode, resultCode, data);
    	}
    }

    private void initView() {
    	mManager = getSupportFragmentManager();
    	mReturn = findViewById(R.id.return_to_profile);
    	mReturn.setOnClickListener(this);
    	mTitle = (TextView) findViewById(R.id.profile_title);
    	mTitle.setText(getIntent().getStringExtra("nickName"));

    	// The bundle extra is passed on unchanged; JsWebActivity, for example, fills it with UID
    	// and LOGIN_TYPE.
    	mProfileFragment = ProfileFragment.getInstance(getIntent().getBundleExtra("bundle"));
    	mManager.beginTransaction()
    	.add(R.id.content, mProfileFragment)
    	.commit();
    }
}
