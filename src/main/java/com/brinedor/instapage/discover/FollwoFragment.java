/*
 * A fragment built on AblumListFragment that starts loading only when the user is logged in, and
 * otherwise keeps its loading bar hidden. It also handles third-party login for the loginView
 * inherited from the parent. onAttach sets up ShareSDK and the Facebook SDK. onActivityResult
 * passes QQ and Facebook login results to the handlers held by the login view's platform object. A
 * local broadcast receiver is registered in onCreateView and unregistered in onDestroy; it takes
 * user_info JSON from GET_WX_USERINFO broadcasts and passes it to loginBythirdInfo. Every path
 * only acts while the login view reports fragment type 2.
 */
package com.brinedor.instapage.discover;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.sharesdk.framework.ShareSDK;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.brinedor.instapage.R;
import com.brinedor.instapage.login.CustomPlaform;
import com.brinedor.instapage.login.InstaPageFacebook;
import com.brinedor.instapage.login.TencentQQ;
import com.brinedor.instapage.profile.UserManager;
import com.brinedor.instapage.view.LoginView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class FollwoFragment extends AblumListFragment implements AbsListView.OnScrollListener {


    private static final String TAG = "FollwoFragment";
    /**
     * Set in onAttach. It is the Context for SDK setup and for the LocalBroadcastManager used to
     * register and unregister the receiver, so those calls depend on onAttach having run first.
     */
    private Activity mActivity;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "FollwoFragmentonCreate");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The bar starts hidden and is shown only when a logged-in user triggers a request, so a
        // logged-out user sees no loading bar.
        loadingBar.setVisibility(View.GONE);
        UserManager userManager = UserManager.getInstance();
        if (userManager.isLoginSuccess()) {
            loadingBar.setVisibility(View.VISIBLE);
            requesetOnlineData();
        }
        refreshUI();
        // Registration uses mActivity, which is already set because onAttach runs before
        // onCreateView in the fragment lifecycle.
        registBroadcastReceiver();
        return view;
    }

    /**
     * Fixes the inherited request to its true variant; this class never issues the false one.
     */
    public void requesetOnlineData() {
        super.requesetOnlineData(true);
    }


    public void clearData() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // ShareSDK is initialized on every attach. The Facebook SDK is set up only if
        // isInitialized reports false, and its application id, taken from the face_app_id string
        // resource, is set before sdkInitialize.
        ShareSDK.initSDK(mActivity);
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId(mActivity.getResources().getString(R.string.face_app_id));
            FacebookSdk.sdkInitialize(mActivity);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11101) {  // QQ login result
            // A result is forwarded only while loginView exists and reports fragment type 2; in
            // every other case it is dropped.
            if (loginView != null) {
                int fragmentType = loginView.getCurrentFragment();
                if (fragmentType == 2) {
                    // Any exception while walking the platform objects is caught and ignored, and
                    // the result is then left unprocessed.
                    try {
                        CustomPlaform customPlaform = loginView.getPlaform();
                        TencentQQ tencentQQ = customPlaform.geTencentQQ();
                        // The Tencent instance comes from the static TencentQQ.mTencent, while the
                        // listener comes from the platform's TencentQQ object. Both must be
                        // non-null before the result goes to Tencent.onActivityResultData.
                        Tencent tencent = TencentQQ.mTencent;
                        IUiListener iUiListener = tencentQQ.getAuthorListener();
                        if (tencent != null && iUiListener != null) {
                            Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
                        }
                    } catch (Exception e) {

                    }
                }
            }
        } else if (requestCode == 64206) {  // Facebook login result
            if (loginView != null) {
                int fragmentType = loginView.getCurrentFragment();
                if (fragmentType == 2) {
                    try {
                        CustomPlaform customPlaform = loginView.getPlaform();
                        InstaPageFacebook instaPageFacebook = customPlaform.getFacebook();
                        CallbackManager callbackManager = instaPageFacebook.getCallManager();
                        // Forwarded only when the Facebook wrapper holds a CallbackManager.
                        if (null != callbackManager) {
                            callbackManager.onActivityResult(requestCode, resultCode, data);
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Removes the receiver that registBroadcastReceiver added, through the same mActivity
        // context.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(broadReceiver);
        super.onDestroy();
    }

    private void registBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Only this action is filtered, so for this registration the action check inside onReceive
        // always matches.
        intentFilter.addAction("GET_WX_USERINFO");
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(broadReceiver, intentFilter);
    }

    BroadcastReceiver broadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // fragmentType stays 0 when loginView is null, which skips all handling. The value is
            // read from the static LoginView.currentLoginFragment, not from the instance as in
            // onActivityResult.
            int fragmentType = 0;
            if (loginView != null) {
                fragmentType = LoginView.currentLoginFragment;
            }

            if (fragmentType == 2) {
                String flag = intent.getAction();
                String userInfoStr = intent.getStringExtra("user_info");

                // A missing user_info extra only hides the loading view. Otherwise the string is
                // parsed as JSON and handed to loginBythirdInfo; a malformed string only has its
                // stack trace printed.
                if (userInfoStr == null) {
                    hideLoadingView();

                } else {
                    try {
                        JSONObject userInfoJsonObject = new JSONObject(userInfoStr);
                        if ("GET_WX_USERINFO".equals(flag)) {
                            loginBythirdInfo(userInfoJsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    };

}
