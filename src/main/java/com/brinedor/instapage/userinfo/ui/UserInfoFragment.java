/*
 * Shows one editable profile field (gender, name or description), chosen by which key getInstance
 * stored in the arguments, under a head bar with back and next buttons. onCreateView hides all
 * three field views, reveals the one matching the first key found, fills it from the nested
 * bundle's "userInfo" string and hands each view the update listener. The back button hides the
 * soft keyboard and asks the hosting UserInfoActivity to close. The next button hides the keyboard
 * and asks the visible name or description view to push its data. A keyboard-state callback keeps
 * isHideKeyBoard current, and the touch mask reads it to decide whether to claim touches.
 */
package com.brinedor.instapage.userinfo.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.brinedor.instapage.R;
import com.brinedor.instapage.UserInfoActivity;
import com.brinedor.instapage.view.CommendHeadView;
import com.brinedor.instapage.view.UserInfoDescView;
import com.brinedor.instapage.view.UserInfoGenderView;
import com.brinedor.instapage.view.UserInfoNameView;
import com.brinedor.softkeyboard.KeyboardListenRelativeLayout;

import java.io.InputStream;

public class UserInfoFragment extends Fragment {

    private static final String TAG = UserInfoFragment.class.getSimpleName();

    private Activity mActivity = null;
    /**
     * Set to this in onCreate. The head bar callbacks and onBackPressed use it to reach the
     * fragment's arguments and to remove the fragment.
     */
    private UserInfoFragment s_instance = null;
    private KeyboardListenRelativeLayout keyboard;
    private FrameLayout mask;

    /// 更新用户信息监听
    private NotificationDataUpdate updateListener = null;

    /// 软件盘是否已经隐藏
    private boolean isHideKeyBoard;

    private CommendHeadView fragmentHeadView;
    /**
     * Built lazily by initHeadViewListener and then reused, so repeated calls hand the head bar
     * the same callback object.
     */
    private CommendHeadView.HeadCallListener headCallListener = null;

    /// 性别
    private UserInfoGenderView userInfoGenderView;
    /// 名字
    private UserInfoNameView userInfoNameView;
    /// 简介
    private UserInfoDescView userInfoDescView;


    public interface OnDestroyFragmentListener {
        void onDestroyListener();
    }

    /**
     * Receivers for edited profile values. The fragment never calls these itself; it only passes
     * the listener on to the three field views.
     */
    public interface NotificationDataUpdate {
        void notificationNameUpdate(String name);

        void notificationGenderUpdate(String gender);

        void notificationDescUpdate(String desc);

        void notificationHeadUpdate(InputStream headStream);

    }

    /**
     * The type string becomes the only key of the arguments and maps to userInfo. Example:
     * getInstance("NAME_STRING", b) with b holding "userInfo" = "Ann" makes onCreateView show the
     * name view with "Ann" filled in. A type other than the three known keys leaves every field
     * view hidden.
     */
    public static UserInfoFragment getInstance(String type, Bundle userInfo) {
        UserInfoFragment userInfoFragment = new UserInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putBundle(type, userInfo);
        userInfoFragment.setArguments(bundle);
        return userInfoFragment;
    }

    /**
     * Must be called before onCreateView, because the listener is handed to the field views only
     * there; a later call does not reach them.
     */
    public void setDataUpateListener(NotificationDataUpdate listener) {
        updateListener = listener;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the cast to UserInfoActivity in the back callback, so the host must be that
        // activity.
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        s_instance = this;
    }

    public CommendHeadView.HeadCallListener initHeadViewListener() {

        if (headCallListener == null) {

            headCallListener = new CommendHeadView.HeadCallListener() {
                @Override
                public void backCallListener() {

                    // Hiding the keyboard uses the visible edit text's window token. For the
                    // gender view there is none, so hideKeyBoard does nothing.
                    View view = getEditTextView();
                    hideKeyBoard(view);
                    ((UserInfoActivity) mActivity).onDestroyListener();
                }

                @Override
                public void centerCallListener() {

                }

                @Override
                public void nextCallListener() {

                    View view = getEditTextView();
                    hideKeyBoard(view);
                    // The arguments map the type key to its bundle, so requestChildViewData picks
                    // the view by that same key.
                    Bundle bundle = s_instance.getArguments();
                    requestChildViewData(bundle);
                }

            };
        }

        return headCallListener;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup containView = (ViewGroup) inflater.inflate(
                R.layout.user_info_fragment_view, container, false);

        keyboard = (KeyboardListenRelativeLayout) containView.findViewById(R.id.keyboard);
        keyboard.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
            @Override
            public void onKeyboardStateChanged(int state) {

                switch (state) {
                    case -3: // 软键盘隐藏
                        isHideKeyBoard = true;

                        break;
                    case -2: // 软键盘显示
                        isHideKeyBoard = false;
                        break;
                    default:
                        break;
                }
            }
        });

        fragmentHeadView = (CommendHeadView) containView.findViewById(R.id.head_view);
        fragmentHeadView.setListener(initHeadViewListener());

        userInfoGenderView = (UserInfoGenderView) containView.findViewById(R.id.gender_view);
        // All three field views start gone so that only the one picked below is shown.
        userInfoGenderView.setVisibility(View.GONE);
        userInfoGenderView.setListener(updateListener);

        userInfoNameView = (UserInfoNameView) containView.findViewById(R.id.name_view);
        userInfoNameView.setVisibility(View.GONE);
        userInfoNameView.setListener(updateListener);

        userInfoDescView = (UserInfoDescView) containView.findViewById(R.id.desc_view);
        userInfoDescView.setVisibility(View.GONE);
        userInfoDescView.setListener(updateListener);

        Bundle bundle = getArguments();
        if (bundle != null) {

            // Keys are tested in this order and only the first match is used, so arguments holding
            // several keys still show a single view.
            if (bundle.containsKey("GENDER_STRING")) {

                userInfoGenderView.setVisibility(View.VISIBLE);
                // The gender view gets back and title only, with no next button. setShowBtn only
                // turns parts visible and never hides them.
                fragmentHeadView.setShowBtn(CommendHeadView.LEFT, CommendHeadView.CENTER);
                Bundle genderBundle = bundle.getBundle("GENDER_STRING");
                if (genderBundle != null) {

                    String genderText = genderBundle.getString("userInfo");
                    if (genderText != null) {
                        userInfoGenderView.setSelectGender(genderText);
                    }

                }


            } else if (bundle.containsKey("NAME_STRING")) {

                userInfoNameView.setVisibility(View.VISIBLE);
                fragmentHeadView.setShowBtn(CommendHeadView.LEFT, CommendHeadView.CENTER, CommendHeadView.RIGHT);
                Bundle nameBundle = bundle.getBundle("NAME_STRING");
                if (nameBundle != null) {

                    String nameText = nameBundle.getString("userInfo");
                    if (nameText != null) {
                        userInfoNameView.setEditextValue(nameText);
                    }

                }
            } else if (bundle.containsKey("DESC_STRING")) {

                userInfoDescView.setVisibility(View.VISIBLE);
                fragmentHeadView.setShowBtn(CommendHeadView.LEFT, CommendHeadView.CENTER, CommendHeadView.RIGHT);
                Bundle descBundle = bundle.getBundle("DESC_STRING");
                if (descBundle != null) {

                    String descText = descBundle.getString("userInfo");
                    if (descText != null) {
                        userInfoDescView.setEditextValue(descText);
                    }

                }
            }
        }

        // The mask is wired after the field views, so its touch handler can read them through
        // getEditTextView.
        mask = (FrameLayout) containView.findViewById(R.id.mask);
        initMaskListener();

        return containView;

    }

    /**
     * On finger up, hides the keyboard for the visible edit text. The listener returns
     * isHideKeyBoard, so the mask claims a touch only while the keyboard is flagged as hidden.
     */
    public void initMaskListener() {

        mask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_UP:

                        View view = getEditTextView();
                        hideKeyBoard(view);

                        break;
                }
                return isHideKeyBoard;
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Removal waits 200 ms on a Handler bound to the calling thread's looper, so call this from
     * the main thread. If the fragment is detached by then, getActivity() is null and nothing
     * happens. Otherwise the fragment is removed with the hold and slide-out-right animations.
     */
    public void onBackPressed() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.hold, R.anim.slide_out_right);
                ft.remove(s_instance);
                ft.commit();
            }
        }, 200);
    }


    /// 请求加载dataView数据
    public void requestChildViewData(Bundle type) {

        // Only name and description refresh their data; a gender bundle or a null bundle is
        // ignored.
        if (type != null) {
            if (type.containsKey("NAME_STRING")) {
                userInfoNameView.updateViewData();
            } else if (type.containsKey("DESC_STRING")) {
                userInfoDescView.updateViewData();
            }
        }
    }

    /**
     * Needs the fragment attached, since it gets the input method service through getActivity(). A
     * null view is ignored.
     */
    public void hideKeyBoard(View view) {

        if (view != null) {

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        }
    }

    /// 获取当前可见的输入框
    public View getEditTextView() {

        // Returns the name view's edit text when it is shown, else the description's, else null,
        // which is the case for the gender view.
        View view = null;
        if (userInfoNameView.getVisibility() == View.VISIBLE) {
            view = userInfoNameView.getEditText();
        } else if (userInfoDescView.getVisibility() == View.VISIBLE) {
            view = userInfoDescView.getEditText();
        }

        return view;
    }


}
