/*
 * Presents a share screen for a page link passed in by Intent and sends that link to social apps.
 * onCreate reads the URL, title, icon and share type from the Intent, registers the WeChat API,
 * and starts ShareSDK and the Facebook SDK; initView then wires the platform buttons to one click
 * listener. That listener checks that the target app is installed and calls showShare. showShare
 * either fills a ShareSDK ShareParams, sends a WeChat timeline request directly, or hands off to
 * the QQ and Facebook helpers. ShareSDK outcomes return as SHARE_* codes posted through UIHandler
 * to handleMessage, and onActivityResult forwards Facebook and QQ results to their SDKs.
 */
package com.brinedor.instapage;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.line.Line;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.brinedor.ablum.albumpage.FaceBookShareHelpr;
import com.brinedor.instapage.Utils.TBitmapUtility;
import com.brinedor.instapage.login.InstaPageFacebook;
import com.brinedor.instapage.login.TencentQQ;
import com.brinedor.instapage.profile.UserManager;
import com.brinedor.instapage.view.SAutoBgButton;
import com.mob.tools.utils.UIHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements Handler.Callback so that UIHandler.sendEmptyMessage(code, s_instance) can deliver
 * share outcomes to handleMessage.
 */
public class ShareActivity extends FullscreenActivity implements Handler.Callback{
    //define const
    private static final int SHARE_SUCCESS = 1;
    /**
     * With SHARE_SUCCESS above, these are the what values handleMessage switches on, so they only
     * need to differ from one another.
     */
    private static final int SHARE_CANCEL = 2;
    private static final int SHARE_ERROR = 3;
    private static final String WECHAT = "WECHAT";
    /**
     * Keys that showShare matches for targets with no ShareSDK NAME constant. Moments, QQ and
     * Facebook go through direct WeChat, TencentQQ and InstaPageFacebook paths.
     */
    private static final String WECHATMOMENTS = "WECHATMOMENTS";
    private static final String QQ_NAME = "QQ";
    private static final String FACEBOOK_NAME = "FACEBOOK";
    private static final String TAG = "ShareActivity";

    private Bundle curBundle;

    /**
     * Thumbnail for shares, taken from the defaultBitmap extra or else loaded from iconUrl. It can
     * stay null if both fail, in which case createTransformedBitmap returns null.
     */
    private  Bitmap iconBitmap;
    private String iconUrl;
    /**
     * The page link that every platform shares and that the copy button puts on the clipboard;
     * when it is null, copying only shows a toast.
     */
    private String previewUrl;
    /**
     * Stored as lower-case "web" or "upload" by onCreate; initView shows the status hint only for
     * "upload".
     */
    private String shareType;
    /**
     * Read only for uploads; it picks the update wording over the publish wording in initView.
     */
    private boolean isEditAgain;
    /**
     * Page title appended to the check_out_mypage text for most platforms. shareToQQ and
     * sharetoFacebook shadow it with a local variable and reach the field through this.
     */
    private String shareTitle;
    private String albumInfo;


    //微信分享
    private IWXAPI api ;
    TencentQQ tencentQQ;
    protected Bitmap bitmap;
    /**
     * A new instance is built on each Facebook button press; onActivityResult forwards Facebook
     * results only while this is non-null.
     */
    private InstaPageFacebook instaPageFacebook;


    /**
     * Set to this in onCreate and used as the Context for toasts and as the UIHandler callback
     * target.
     */
    private ShareActivity s_instance;
    private TextView statusLabel;
    private ImageView  statusImage;

    private SAutoBgButton btnWeixin;
    private SAutoBgButton btnFriend;
    private SAutoBgButton btnFaceBook;
    private SAutoBgButton btnQQ;
    private SAutoBgButton btnXinLang;
    private SAutoBgButton btnTW;
    private SAutoBgButton btnLine;
    private SAutoBgButton btnMore;
    private SAutoBgButton btnQQone;

    private SAutoBgButton backBtn;

    private FrameLayout copyBtn;
    private FaceBookShareHelpr faceBookShareHelpr;

    private FragmentManager fragmentManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        s_instance = this;

        curBundle = savedInstanceState;

        fragmentManager = getSupportFragmentManager();


        //微信分享
        api = WXAPIFactory.createWXAPI(s_instance, "YOUR_WECHAT_APP_ID");
// 将该app注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");

        // shareType is matched case-insensitively and stored in lower case; web shares force
        // isEditAgain to false, while uploads read it from the Intent with false as the default.
        Intent it = getIntent();
        if (it!=null)
        {
            previewUrl = it.getStringExtra("url");
            iconUrl = it.getStringExtra("iconUrl");
            shareTitle = it.getStringExtra("shareTitle");
            if (it.getStringExtra("shareType").equalsIgnoreCase("web")==true)
            {
                shareType = "web";
                isEditAgain = false;
            }
            if (it.getStringExtra("shareType").equalsIgnoreCase("upload")==true)
            {
                shareType = "upload";
                isEditAgain = it.getBooleanExtra("isEditAgain",false);
            }

            // A bitmap passed in the Intent wins. Otherwise loadImageSync runs on the thread
            // running onCreate and blocks until the image loads or fails.
            if (it.hasExtra("defaultBitmap")) {
                iconBitmap = it.getParcelableExtra("defaultBitmap");
            }

            if (iconBitmap==null)
            {
                iconBitmap = ImageLoader.getInstance().loadImageSync(iconUrl);
            }
        }

        setContentView(R.layout.activity_share);

        // ShareSDK is started here and stopped in onDestroy, which brackets every
        // ShareSDK.getPlatform call that showShare makes.
        ShareSDK.initSDK(this);

        // The Facebook SDK is set up once per process, with the application id set before
        // sdkInitialize.
        if(!FacebookSdk.isInitialized())
        {
            FacebookSdk.setApplicationId(getResources().getString(R.string.face_app_id));
            FacebookSdk.sdkInitialize(this);
        }



        // initView needs both the inflated layout and shareType, so it runs after both are in
        // place.
        initView();
    }

    /**
     * Fits iconBitmap into a w by h bitmap; showShare asks for 114 by 114 thumbnails for both
     * WeChat targets.
     */
    public Bitmap scaleDefaultImage(int w,int h) {

        return  createTransformedBitmap(w,h,iconBitmap);
    }

    /**
     * Returns a new targetWidth by targetHeight bitmap in the source's config, with the source
     * drawn into the rectangle from TBitmapUtility.maxRectForRect. Returns null when sourceBitmap
     * is null.
     */
    public  android.graphics.Bitmap  createTransformedBitmap( int targetWidth,int targetHeight, android.graphics.Bitmap sourceBitmap)
    {
        Bitmap resultBitmap = null;
        if (sourceBitmap!=null) {

            //吧原来的图片变成指定大小的 整图
            resultBitmap = Bitmap.createBitmap(targetWidth, targetHeight, sourceBitmap.getConfig());

            Canvas canvas = new Canvas(resultBitmap);

            Rect r1 = new Rect(0,0,targetWidth,targetHeight);
            Rect r2 = new Rect(0,0,sourceBitmap.getWidth(),sourceBitmap.getHeight());

            Rect newRect = TBitmapUtility.maxRectForRect(r1,r2);
            // A null source rectangle draws the whole source bitmap, scaled into newRect.
            canvas.drawBitmap(sourceBitmap, null, newRect, null);
        }
        return  resultBitmap;
    }



    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }



    //初始化界面
    public void initView()
    {

        // The status hint shows only after an upload. Its text depends on login state and, when
        // the user is logged in, on isEditAgain.
        statusImage = (ImageView)findViewById(R.id.hint_ico);
        statusLabel = (TextView)findViewById(R.id.hint_label);
        if (shareType.equalsIgnoreCase("upload") == true)
        {
            statusImage.setVisibility(View.VISIBLE);
            statusLabel.setVisibility(View.VISIBLE);

            if (UserManager.getInstance().isLoginSuccess())
            {
                if (isEditAgain==true)
                {
                    statusLabel.setText(getResources().getString(R.string.update_success));
                }
                else
                {
                    statusLabel.setText(getResources().getString(R.string.publish_success));
                }


            }
            else
            {
                // Without a login, the upload is reported as not saved whatever isEditAgain holds.
                statusLabel.setText(getResources().getString(R.string.not_login_not_be_saved));
            }
        }
        else
        {
            statusImage.setVisibility(View.GONE);
            statusLabel.setVisibility(View.GONE);
        }

        // The nine platform buttons share one listener, which dispatches on view id.
        btnWeixin = (SAutoBgButton)findViewById(R.id.btn_weixin);
        btnFriend = (SAutoBgButton)findViewById(R.id.btn_friend);
        btnFaceBook = (SAutoBgButton)findViewById(R.id.btn_facebook);
        btnQQ = (SAutoBgButton)findViewById(R.id.btn_qq);
        btnQQone = (SAutoBgButton)findViewById(R.id.btn_qqone);
        btnXinLang = (SAutoBgButton)findViewById(R.id.btn_xinlang);
        btnTW = (SAutoBgButton)findViewById(R.id.btn_tw);
        btnLine = (SAutoBgButton)findViewById(R.id.btn_line);
        btnMore = (SAutoBgButton)findViewById(R.id.btn_more);

        btnWeixin.setOnClickListener(listener);
        btnFriend.setOnClickListener(listener);
        btnFaceBook.setOnClickListener(listener);
        btnQQ.setOnClickListener(listener);
        btnQQone.setOnClickListener(listener);
        btnXinLang.setOnClickListener(listener);
        btnTW.setOnClickListener(listener);
        btnLine.setOnClickListener(listener);
        btnMore.setOnClickListener(listener);

        backBtn = (SAutoBgButton) findViewById(R.id.btn_back);
        // Closes with the same exit animation as the back-key path in onKeyDown;
        // overridePendingTransition follows finish so the transition applies to this exit.
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareActivity.this.finish();
                overridePendingTransition(R.anim.hold, R.anim.push_up_outbottom);
            }
        });

        copyBtn = (FrameLayout) findViewById(R.id.btn_copy);
        copyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Copy puts previewUrl on the clipboard and logs a Flurry event.
                ClipboardManager cmb = (ClipboardManager) s_instance.getSystemService(Context.CLIPBOARD_SERVICE);

                if (previewUrl==null)
                {
                    Toast.makeText(s_instance, R.string.cannot_copy_to_the_pasteboard,Toast.LENGTH_SHORT).show();
                }
                else
                {
                    cmb.setText(previewUrl);
                    Toast.makeText(s_instance, R.string.already_copy_to_the_pasteboard,Toast.LENGTH_SHORT).show();
                    FlurryAgent.logEvent("Copy link to ClipBoard");
                }
            }
        });
    }



    /**
     * Each platform case runs only if isAppInstalled finds the package, and that method shows its
     * own toast on a miss. The Share Type entry is added only when the share starts, but the
     * Flurry "Share to" event is logged on every click, with an empty map for a missing app or the
     * More button.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<String,String> sharechannel = new HashMap<String,String>();
            switch (v.getId()) {
                case R.id.btn_weixin:
                    if (isAppInstalled(s_instance, "com.tencent.mm"))
                    {
                        showShare(Wechat.NAME);
                        sharechannel.put("Share Type", "WECHAT");
                    }

                    break;
                case R.id.btn_friend:
                    if (isAppInstalled(s_instance, "com.tencent.mm")) {
                        showShare(WECHATMOMENTS);
                        sharechannel.put("Share Type", "WECHATMOMENTS");
                    }
                    break;
                case R.id.btn_qq:
                    if (isAppInstalled(s_instance, "com.tencent.mobileqq")) {
                        showShare(QQ_NAME);
                        sharechannel.put("Share Type", QQ_NAME);
                    }

                    break;
                case R.id.btn_qqone:
                    if (isAppInstalled(s_instance, "com.qzone"))
                    {
                        showShare(QZone.NAME);
                        sharechannel.put("Share Type", QZone.NAME);
                    }

                    break;
                case R.id.btn_xinlang:
                    if (isAppInstalled(s_instance, "com.sina.weibo")) {
                        showShare(SinaWeibo.NAME);
                        sharechannel.put("Share Type", SinaWeibo.NAME);
                    }
                    break;
                case R.id.btn_facebook:
                    if (isAppInstalled(s_instance, "com.facebook.katana")) {
                        // The Facebook helper and its share listener are built before showShare,
                        // because sharetoFacebook calls into it and onActivityResult needs it.
                        instaPageFacebook = new InstaPageFacebook(ShareActivity.this);
                        instaPageFacebook.initShareListener();
                        showShare(FACEBOOK_NAME);
                        sharechannel.put("Share Type", FACEBOOK_NAME);
                    }
                    break;
                case R.id.btn_tw:
                    if (isAppInstalled(s_instance, "com.twitter.android")) {
                        showShare(Twitter.NAME);
                        sharechannel.put("Share Type", Twitter.NAME);
                    }
                    break;
                case R.id.btn_line:
                    if (isAppInstalled(s_instance, "jp.naver.line.android")) {
                        showShare(Line.NAME);
                        sharechannel.put("Share Type", Line.NAME);
                    }
                    break;

                case R.id.btn_more: {
                    // More uses the system chooser with a plain-text send: the check_out_mypage
                    // string, the title, " :" and the URL, with the title also sent as the
                    // subject.
                    String shareContent = getResources().getString(R.string.check_out_mypage) +  shareTitle +" :" + s_instance.previewUrl;
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_SUBJECT, s_instance.shareTitle);
                    intent.putExtra(Intent.EXTRA_TEXT, shareContent);
                    intent.setType("text/*");
                    startActivity(Intent.createChooser(intent, "Share"));
                }
                break;
                default:
                    break;
            }
            FlurryAgent.logEvent("Share to", sharechannel);
        }
    };


    /**
     * Dispatches on platName; a name that matches no branch does nothing. Wechat, QZone,
     * SinaWeibo, Twitter and Line go through ShareSDK with a listener from initPlatLoginLisener.
     * Moments, QQ and Facebook use their own SDK calls and do not use that listener.
     */
    private void  showShare(String platName)
    {
        final Platform.ShareParams sp = new Platform.ShareParams();

        //微信好友
        if (platName.equals(Wechat.NAME))
        {

            Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setUrl(previewUrl);
            sp.setText(getResources().getString(R.string.check_out_mypage) +  shareTitle);
            sp.setTitle(getResources().getString(R.string.my_app_name)+"-"+getResources().getString(R.string.mypage_let_moments_become_alive));
            // WeChat friends receive the thumbnail as bitmap data scaled to 114 by 114. The other
            // ShareSDK targets pass iconUrl instead.
            sp.setImageData(scaleDefaultImage(114,114));

            wechat.setPlatformActionListener(initPlatLoginLisener()); // 设置分享事件回调
            // 执行分享
            wechat.share(sp);
        }
        //QQ
        else if (platName.equals(QQ_NAME))
        {
            shareToQQ(previewUrl);
        }
        //微信朋友圈
        else if (platName.equals(WECHATMOMENTS))
        {
            // Moments bypasses ShareSDK: the link is wrapped in a WXWebpageObject, the thumbnail
            // becomes PNG bytes from bmpToByteArray, and the request targets the timeline scene
            // through the api registered in onCreate.
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = previewUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = getResources().getString(R.string.check_out_mypage) +  shareTitle;
            msg.description = getResources().getString(R.string.my_app_name) + "-" + getResources().getString(R.string.mypage_let_moments_become_alive);

            msg.thumbData = bmpToByteArray(scaleDefaultImage(114,114), false);


            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Gives a per-request id such as "webpage123456" when the current millis are 123456.
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene =  SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        }
        else if(platName.equals(FACEBOOK_NAME))
        {
            sharetoFacebook(previewUrl);
        }
        else if (platName.equals(QZone.NAME))
        {
            Platform qzone = ShareSDK.getPlatform (QZone.NAME);
            // QZone links the title rather than the text to the page, and its text carries
            // shareTitle rather than the URL.
            sp.setTitleUrl(previewUrl); // 标题的超链接
            sp.setText(getResources().getString(R.string.check_out_mypage) +  shareTitle);
            sp.setTitle(getResources().getString(R.string.my_app_name)+"-"+getResources().getString(R.string.mypage_let_moments_become_alive));

            sp.setImageUrl(iconUrl);
            qzone.setPlatformActionListener(initPlatLoginLisener());
            qzone.share(sp);
        }
        else if (platName.equals(SinaWeibo.NAME))
        {
            Platform sinaWeibo = ShareSDK.getPlatform (SinaWeibo.NAME);

            // Weibo, Twitter and Line put previewUrl in the text itself, after the
            // check_out_mypage string.
            sp.setText(getResources().getString(R.string.check_out_mypage) +  previewUrl);
            sp.setTitle(getResources().getString(R.string.my_app_name)+"-"+getResources().getString(R.string.mypage_let_moments_become_alive));
            sp.setImageUrl(iconUrl);

            sinaWeibo.setPlatformActionListener(initPlatLoginLisener()); // 设置分享事件回调
            sinaWeibo.share(sp);
        }
        else if (platName.equals(Twitter.NAME))
        {
            Platform platform = ShareSDK.getPlatform(Twitter.NAME);
            platform.SSOSetting(true);
            sp.setText(getResources().getString(R.string.check_out_mypage) +  previewUrl);
            sp.setTitle(getResources().getString(R.string.my_app_name)+"-"+getResources().getString(R.string.mypage_let_moments_become_alive));
            sp.setImageUrl(iconUrl);

            platform.setPlatformActionListener(initPlatLoginLisener()); // 设置分享事件回调
            platform.share(sp);


        }
        else if (platName.equals(Line.NAME))
        {
            Platform platform = ShareSDK.getPlatform(Line.NAME);
            platform.SSOSetting(true);
            sp.setText(getResources().getString(R.string.check_out_mypage) +  previewUrl);
            sp.setTitle(getResources().getString(R.string.my_app_name)+"-"+getResources().getString(R.string.mypage_let_moments_become_alive));
            sp.setImageUrl(iconUrl);

            platform.setPlatformActionListener(initPlatLoginLisener()); // 设置分享事件回调
            platform.share(sp);
        }



    }



    @Override
    protected void onStart() {
        super.onStart();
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
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        ShareSDK.stopSDK(this);

        super.onDestroy();
    }






    /**
     * For the back key, finish and the exit animation run 150 ms later through a posted Runnable.
     * The method returns false without calling super; every other key goes to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bln = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ShareActivity.this.finish();
                    overridePendingTransition(R.anim.hold, R.anim.push_up_outbottom);
                }
            }, 150);

            bln = false;
        } else
            bln = super.onKeyDown(keyCode, event);

        return bln;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


    /**
     * Builds a fresh listener per share that turns ShareSDK callbacks into SHARE_* messages for
     * handleMessage. Error and cancel are forwarded only for ACTION_SHARE, while onComplete
     * reports success for any action.
     */
    private PlatformActionListener initPlatLoginLisener() {

        return new PlatformActionListener() {
            public void onError(Platform platform, int action, Throwable t) {
                Log.i("", "onError");

                if (action == Platform.ACTION_SHARE)
                {
                    UIHandler.sendEmptyMessage(SHARE_ERROR, s_instance);
                }

            }

            public void onComplete(Platform platform, int action,
                                   HashMap<String, Object> res) {
                Log.i("", "onComplete");


                UIHandler.sendEmptyMessage(SHARE_SUCCESS, s_instance);

            }

            public void onCancel(Platform platform, int action) {
                Log.i("", "onCancel");


                if (action == Platform.ACTION_SHARE)
                {
                    UIHandler.sendEmptyMessage(SHARE_CANCEL, s_instance);
                }

            }
        };
    }


    /**
     * Facebook results reach the CallbackManager only after the Facebook button has created
     * instaPageFacebook. QQ results go to Tencent with a null listener, and any other request code
     * is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("ShareActivity", "ShareActivity:::::requestCode:::::"+requestCode);
        if(requestCode==64207){//facebook

            if(instaPageFacebook!=null) {
                CallbackManager mCallbackManager = instaPageFacebook.getCallManager();
                mCallbackManager.onActivityResult(requestCode,resultCode,data);
            }

        } else if(requestCode==10103){//qq
            Tencent.onActivityResultData(requestCode, resultCode, data, null);
        }

    }

    /**
     * Maps each SHARE_* code to a toast and ignores any other code. Returns false in every case.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Log.i("", "what = "+msg.what);
        switch(msg.what) {
            case SHARE_ERROR: {
                // 失败的提示
                Log.i("", "arg1 = 分享失败");
                Toast.makeText(ShareActivity.this, R.string.failure, Toast.LENGTH_SHORT).show();

            }
            break;
            case SHARE_CANCEL: {


                Log.i("", "arg1 = 取消分享");
                Toast.makeText(ShareActivity.this, R.string.cancel_share, Toast.LENGTH_SHORT).show();

            }
            break;
            case SHARE_SUCCESS: {
                Toast.makeText(s_instance, R.string.share_completed,Toast.LENGTH_SHORT).show();
            }
            break;

        }
        return false;
    }

    //analyze App is or  install
    public boolean isAppInstalled(Context context, String packagename) {
        // Looks for an exact match among all installed package names. On a miss it shows the
        // app_no_have_install toast itself, so callers need no message of their own.
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        if (pName.contains(packagename)) {
            return true;
        } else {
            Toast.makeText(s_instance, R.string.app_no_have_install, Toast.LENGTH_LONG).show();
            return false;
        }
    }


    //生成微信请求的唯一标识
    private String buildTransaction(final String type) {
        // A null type gives only the millis, e.g. "123"; otherwise it gives the prefix plus the
        // millis, e.g. "webpage123".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    //吧bitmap change to byte[] of weixin
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {

        byte[] result = null;
        // A null bitmap yields a 1024-byte zero-filled array instead of null, so msg.thumbData
        // always receives an array.
        if (bmp == null) {
            return new byte[1024];
        } else {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // PNG is lossless, so the quality of 100 has no effect. Recycling comes after compress
            // so the pixels are read before they are freed.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
            if (needRecycle) {
                bmp.recycle();
            }

            result = output.toByteArray();
            try {
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (result == null) {
                result = new byte[1024];
            }

            return result;
        }

    }



    /*
    *分享到QQ
     */
    private void shareToQQ(String shareContent) {

        // Logs a Flurry event, then builds a new TencentQQ for each call and keeps it in
        // tencentQQ.
        Map<String,String> sharechannel = new HashMap<String,String>();
        sharechannel.put("share", "QQ");
        FlurryAgent.logEvent("musicbook_shareEvent", sharechannel);
        Log.v(TAG, "ShareActivity sharetoFacebook:" + shareContent);

        String shareURL = shareContent;

        // This local shareTitle (app name plus slogan) shadows the field. share receives
        // this.shareTitle as its second argument, the local as its fourth, and shareDesc fixed to
        // "myPage".
        String shareTitle = getResources().getString(R.string.my_app_name)+"-"+getResources().getString(R.string.mypage_let_moments_become_alive);
        String shareDesc = "myPage";
        String shareText = getResources().getString(R.string.check_out_mypage) +  this.shareTitle;

        String shareThumbURL =  iconUrl;
        tencentQQ = new TencentQQ(s_instance);
        tencentQQ.share(shareURL, this.shareTitle, shareThumbURL, shareTitle, shareDesc);
    }

    /*
    *分享到facebook
     */
    private void sharetoFacebook(String shareContent) {

        // Depends on instaPageFacebook having been created by the Facebook case in the click
        // listener before showShare runs.
        Map<String,String> sharechannel = new HashMap<String,String>();
        sharechannel.put("share", "facebook");
        FlurryAgent.logEvent("musicbook_shareEvent", sharechannel);
        Log.v(TAG, "ShareActivity sharetoFacebook:" + shareContent);

        String shareURL = shareContent;

        // shareContent receives the field this.shareTitle, the icon URL, a description built from
        // check_out_mypage plus that field, and the page URL, in that order.
        String shareTitle = getResources().getString(R.string.my_app_name)+"-"+getResources().getString(R.string.mypage_let_moments_become_alive);
        String shareDesc = getResources().getString(R.string.check_out_mypage) +  this.shareTitle;
        String shareThumbURL =  iconUrl;

        instaPageFacebook.shareContent(this.shareTitle, shareThumbURL, shareDesc, shareURL);
    }


}
