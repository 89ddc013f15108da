/*
 * Settings screen that shows the app version and a row that logs in or out. initView binds the
 * views and listeners before initData fills them in, because initData writes into currentVersion
 * and txtLogin. When a user is logged in, tapping the row asks for confirmation. Confirming logs
 * an analytics event, signs out through exitAccredit, resets the label and broadcasts
 * NOTICE_USER_LOGOUT with the previous user id. When nobody is logged in, the row just goes back,
 * and leaving always plays a slide-out-right animation.
 */
package com.brinedor.instapage;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brinedor.instapage.Utils.TCommUtil;
import com.brinedor.instapage.login.CustomPlaform;
import com.brinedor.instapage.profile.BTUserInfo;
import com.brinedor.instapage.profile.UserManager;
import com.brinedor.instapage.view.CustomStyleDialog;
import com.brinedor.instapage.view.SAutoBgButton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingActivity extends FullscreenActivity {


    /**
     * Holds this activity so that anonymous listeners can pass it as the dialog's Context, where
     * this would mean the listener.
     */
    private SettingActivity s_instance;

    private static final String TAG = "SettingActivity";
    private SAutoBgButton btnBack;
    private LinearLayout lyLogin;
    private TextView currentVersion;
    private TextView txtLogin;
    protected FrameLayout cancelLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        s_instance=this;
        initView();
        // Must follow initView; otherwise currentVersion and txtLogin are still null.
        initData();
    }

    public void initData()
    {
        String version= TCommUtil.getAppVersion();
        // The version string is appended directly after the localized label, with no separator
        // added here.
        currentVersion.setText(getResources().getString(R.string.current_version)+version);

        // The label shows the login state only at creation; after that only the logout
        // confirmation changes it.
        if (UserManager.getInstance().isLoginSuccess())
        {
            txtLogin.setText(getResources().getString(R.string.login_out));
        }
        else
        {
            txtLogin.setText(getResources().getString(R.string.login));
        }
    }

    public void initView()
    {
        btnBack=(SAutoBgButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        lyLogin=(LinearLayout) findViewById(R.id.ly_login);
        lyLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoginSuccess())
                {
                    CustomStyleDialog.Builder builder = new CustomStyleDialog.Builder(s_instance);
                    builder.setTitle(R.string.tips);
                    builder.setMessage(R.string.login_out);
                    // The confirming OK action is attached as the negative button and cancel as
                    // the positive one.
                    builder.setNegativeButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FlurryAgent.logEvent("logout");
                            // The id is captured before exitAccredit runs, so the broadcast
                            // carries the id of the user who was current when OK was pressed.
                            String uid= UserManager.getInstance().getUserId();
                            SettingActivity.this.exitAccredit();
                            txtLogin.setText(getResources().getString(R.string.login));
                            Intent intent=new Intent("NOTICE_USER_LOGOUT");
                            intent.putExtra("uid",uid);
                            sendBroadcast(intent);
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                    CustomStyleDialog mDialog = builder.create();
                    // The user must pick a button; tapping outside leaves the dialog open.
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.show();
                }
                else
                {
                    // With no logged-in user, the row only closes this screen.
                    onBackPressed();
                }
            }
        });

        currentVersion=(TextView) findViewById(R.id.txt_current_version);

        txtLogin=(TextView) findViewById(R.id.txt_login);
    }

    public void exitAccredit()
    {
        // Signs out only when a current user exists and userfrom is all digits. That value is
        // parsed as the platform code, for example "2" gives sourceint 2, then passed to
        // logoutPlaform, followed by loginoutUser. In every other case nothing is signed out.
        BTUserInfo btUser=UserManager.getInstance().getCurrentUser();
        int sourceint=0;
        Log.e(TAG, "SettingActivityexitAccredit btUser:" + btUser);
        CustomPlaform platform=null;
        if (btUser!=null)
        {
            // The pattern is anchored at both ends, so find succeeds only when the whole userfrom
            // string is digits.
            String rex = "^[0-9]*$";
            Pattern pattern = Pattern.compile(rex);
            Matcher matcher = pattern.matcher(btUser.userfrom);
            if (matcher.find())
            {
                sourceint=Integer.valueOf(btUser.userfrom);
                platform = new CustomPlaform(SettingActivity.this);

            }
        }
        if (platform!=null)
        {
            platform.logoutPlaform(sourceint);

            UserManager.getInstance().loginoutUser();
        }
    }

    /**
     * Cancels all of this app's notifications and broadcasts notification_message_logout so that
     * listeners can react.
     */
    private void cleanNotification()
    {
        NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        nm.cancelAll();
        Intent intent = new Intent();
        intent.setAction("notification_message_logout");
        sendBroadcast(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {

        super.onResume();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so that the closing transition keeps the incoming screen still and
        // slides this one out to the right.
        overridePendingTransition(R.anim.hold,R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }
}
