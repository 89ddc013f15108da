package com.brinedor.instapage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.brinedor.instapage.profile.MessageFragment;
import com.brinedor.instapage.profile.ProfileFragment;
import com.brinedor.instapage.profile.UserManager;

public class MessageActivity extends FullscreenActivity implements View.OnClickListener {
	private View mReturn = null;
	private View mActionBar = null;
	private FragmentManager mManager = null;
	private MessageFragment mMessageFragment = null;
	private ProfileFragment mProfileFragment = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        init();
        if (checkIsLogin()) {
        	initView();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
    	overridePendingTransition(R.anim.hold, R.anim.push_bottom_out);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// QQ, Facebook登录的结果交给登录的fragment
    	if (mProfileFragment != null && (requestCode == 11101 || requestCode == 64206)) {
    		mProfileFragment.onActivityResult(requestCode, resultCode, data);
    	}
    }
    
    private void init() {
    	mManager = getSupportFragmentManager();
    	mActionBar = findViewById(R.id.action_bar);
    }
    
    private void initView() {
    	mActionBar.setVisibility(View.VISIBLE);
    	
    	mReturn = findViewById(R.id.return_to_profile);
    	mReturn.setOnClickListener(this);
    	
    	if (null != mManager) {
    		mMessageFragment = MessageFragment.getInstance("", null);
    	    mManager.beginTransaction()
    	    .add(R.id.content, mMessageFragment)
    	    .commit();
    	}
    }
    
    private boolean checkIsLogin() {
    	boolean isLogin = false;
    	if (UserManager.getInstance().isLoginSuccess()) {
    		 isLogin = true;
    	} else {
    		mActionBar.setVisibility(View.GONE);
    		FragmentTransaction transaction = mManager.beginTransaction();
    		transaction.setCustomAnimations(R.anim.push_bottom_in, R.anim.hold);
    		
    		Bundle bundle = new Bundle();
    		bundle.putString("LOGIN_TYPE", "LOGINTYPE_MESSAGE");
    		mProfileFragment = ProfileFragment.getInstance(bundle);
    		mProfileFragment.setLoginCallListener(new ProfileFragment.LoginSuccessListener() {
				
				@Override
				public void loginSuccessCall() {
					initView();
				}

				@Override
				public void backCallListener() {
					finish();
					overridePendingTransition(R.anim.hold, R.anim.push_bottom_out);
				}
			});
    		
    		transaction.add(R.id.content, mProfileFragment);
    		transaction.show(mProfileFragment);
    		transaction.commit();
    	}
       return isLogin;
    }
}
