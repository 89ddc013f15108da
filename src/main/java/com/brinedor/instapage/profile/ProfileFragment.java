/*
 * Shows a user profile as a header (avatar, name, gender, signature, follower counts and an
 * edit-or-follow button) above a paged album list, and shows a login view instead when nobody is
 * logged in or the network is down. Profile loading runs requestUserInfo, whose result first calls
 * requestMyAlbums and then fills the header through updateItem; scrolling to the list's end posts
 * a handler message that calls loadMoreData while the UserManager cursor is non-zero. Editing an
 * album shows a progress dialog, downloads the album package if it is not stored locally, fetches
 * its body, lists its images in recordCount and downloads them while a Timer polls the shared
 * counters, then opens the editor activity. Third-party login arrives as JSON through the
 * LoginView listener or a local broadcast and is sent to loginBythirdInfo, whose follow-up depends
 * on the LOGIN_TYPE argument. Sign-in results from other activities are forwarded to the Tencent
 * and Facebook SDK handlers in onActivityResult.
 */
package com.brinedor.instapage.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.authorize.AuthorizeListener;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.brinedor.instapage.Constants;
import com.brinedor.instapage.InstaPageApplication;
import com.brinedor.instapage.R;
import com.brinedor.instapage.SettingActivity;
import com.brinedor.instapage.UserInfoActivity;
import com.brinedor.instapage.Utils.ReadNetClient;
import com.brinedor.instapage.Utils.ReadOptions;
import com.brinedor.instapage.Utils.TCommUtil;
import com.brinedor.instapage.Utils.file.FileUtil;
import com.brinedor.instapage.ablum.BTAlbumModel;
import com.brinedor.instapage.ablum.TAblumDownloadManager;
import com.brinedor.instapage.ablum.TAblumManager;
import com.brinedor.instapage.common.AsyncHttpRequestCallBack;
import com.brinedor.instapage.jscode.JSEnvActivity;
import com.brinedor.instapage.jscode.JsWebActivity;
import com.brinedor.instapage.login.CustomPlaform;
import com.brinedor.instapage.login.InstaPageFacebook;
import com.brinedor.instapage.login.TencentQQ;
import com.brinedor.instapage.view.CircleImageView;
import com.brinedor.instapage.view.CircleStyleDialog;
import com.brinedor.instapage.view.LoginView;
import com.brinedor.instapage.view.PopWindowDialog;
import com.brinedor.instapage.view.ProgressHUD;
import com.brinedor.instapage.view.RefreshableView;
import com.brinedor.instapage.view.SAutoBgButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment implements AbsListView.OnScrollListener{
	
	/**
	 * Argument keys read in onCreateView: a UID selects whose profile is shown and hides the top
	 * bar, and LOGIN_TYPE picks the login title and what happens after a successful login.
	 */
	public static  final String UID = "UID";
	public static  final String LOGIN_TYPE = "LOGIN_TYPE";
	public static  final String FOLLOW = "FOLLOW";
	/**
	 * Request code for UserInfoActivity; it is started through the host activity, so the result
	 * reaches the activity rather than this fragment.
	 */
	public static  final int UPDATE_PROFILE_CODE = 1001;
	/**
	 * Compared against isMe from the user info response; IS_STAR below is compared against isStar,
	 * and both use the value 1.
	 */
	public static final int IS_SELF =1;
	public static final int IS_STAR =1;
	public static final int STATUS_START_PULL = 4;
	private static final String TAG = "ProfileFragment";
	private AsyncHttpClient client;
	private RequestParams postParams ;
	private LoginView.LoginListener loginListener;
	private LoginSuccessListener loginSuccessListener;
	private PopWindowDialog.ButtonListener dialogListener;
	private BTUserInfo userinfo;
	private BTUserInfo otherUserInfo;
	/**
	 * Set to this in onCreate; the anonymous callbacks and the timer task read and write the
	 * shared edit state through it.
	 */
	private ProfileFragment s_instance;
	private Activity mActivity;
	private RefreshableView refreshableView;
	private LoginView loginView;
	private FrameLayout topBar;
	private SAutoBgButton btnBack;
	private RelativeLayout followers ;
	private RelativeLayout following;
	private ListView listView;
	private FrameLayout hintimgLayout;
	private TextView followersText ;
	private TextView followingText;
    //子视图
	private View moreView;
	private ProgressBar loading;
 	private TextView loadText;
 	private ImageView hintImg;
    private CircleImageView imgUser; 
    private TextView usernameText;
    private ImageView userGender;
    private RelativeLayout signatureLayout;
    private TextView signature;
    private String imgUrl;
    private FrameLayout editBtnBackground;
    private FrameLayout editBtn;
	private ImageView editBtnImag;
    private TextView editBtnText;
    
	/**
	 * Number of image downloads expected for the album being edited; reset to 0 by the edit
	 * listener and incremented by recordCount.
	 */
	private int totalCount;
	private View listHeadView;
	private ProgressHUD hud;
	private RequestHandle requestHandle;
	private String swapPath;
	private CircleStyleDialog dialog;
    private CircleStyleDialog.Builder builder;
    /**
     * Set when parsing fails, when any image download fails or when the progress dialog is
     * cancelled; the polling timer task stops as soon as it sees it.
     */
    private boolean isFailed;
    private String shareTitle;
    private String isPublic;
    /**
     * Count of finished image downloads; the polling task treats the edit as ready when it equals
     * totalCount.
     */
    private int processCount;
    private Timer timer;
    private TimerTask checktask;
    private String contentid;
    private ProfileAblumInfoList currentInfo;
    private AlbumListAdapter listAdapter;
    /**
     * Index of the last visible album row, computed in onScroll and compared with count in
     * onScrollStateChanged.
     */
    private int lastItem;
    private String uid;
    private int count;
    /**
     * Default login type; it matches none of the types handled after login, so a login in this
     * mode only sends the success broadcast.
     */
    private String type = "LOGINTYPE_MAIN";
    private String albumInfo = null;
    private List<JSONObject> imageInfo;
    private JSONObject infos ;
    /**
     * Makes the post-login branch in loginBythirdInfo run at most once for this fragment instance.
     */
    private boolean onlyOne = false;
    /**
     * Set at the end of onCreateView so setUserVisibleHint does not request data before the views
     * exist.
     */
    private boolean isCompleteInit;
    private  int isMe;
    private  int isStar;
    /**
     * Message 0, posted from onScrollStateChanged, loads the next album page; other codes are
     * ignored.
     */
    private Handler mHandler = new Handler(){
  	 @Override
  	 public void handleMessage(Message msg) {
  		 switch (msg.what) {
			case 0:
				loadMoreData();
				break;
			default:
				break;
		}
  	 }
    };
    
   /**
    * The bundle is stored as the fragment arguments and read back in onCreateView for the UID and
    * LOGIN_TYPE keys.
    */
   public static ProfileFragment getInstance(Bundle bundle){
	  ProfileFragment pf = new ProfileFragment();
	  pf.setArguments(bundle);
	  return pf;
   }
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
   	 super.onCreate(savedInstanceState);
   	 Log.v(TAG, "ProfileFragmentonCreate");
   	 s_instance= this;
   	 client = new AsyncHttpClient();
   	 postParams = new RequestParams();
   	 // mActivity is already set here because onAttach runs before onCreate; the matching
   	 // unregister happens in onDestroy.
   	 registBroadcastReceiver();
   	 
     }
	
   
   /**
    * Builds one listener lazily and reuses it for every album popup: the top button toggles
    * public/private, the center button deletes, and the dialog is dismissed after either.
    */
   private PopWindowDialog.ButtonListener initDialogListener(){
   	if (dialogListener ==null) {
   		dialogListener  = new PopWindowDialog.ButtonListener() {
				@Override
				public void listenrCall(int buttonType,Dialog dialog) {
					if (buttonType == PopWindowDialog.BUTTON_TOP) {
						OnClickMarkAttr();
					}else if (buttonType == PopWindowDialog.BUTTON_CENTER) {
						OnClickDeleteItem();
					}
					if(dialog != null){
						dialog.dismiss();
					}
				}
			};
		}
		return dialogListener;
    }
   
   /**
    * Only cancellation reacts; it posts to the UI thread before touching views, then closes the
    * HUD, clears the login account and shows a failure toast.
    */
   public  AuthorizeListener initShareSDKAuthorListener(){
   	return new AuthorizeListener(){
			@Override
			public void onComplete(Bundle values) {
			}

			@Override
			public void onError(Throwable throwable) {}

			@Override
			public void onCancel() {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideLoadingView();
						loginView.removeAccount();
						Toast.makeText(mActivity, R.string.login_failed, Toast.LENGTH_SHORT).show();
					}
				});
			}
	 };
 }
   
   
    
    
   /**
    * Created once and handed to the adapter; a payload that is not a ProfileAblumInfoList becomes
    * null, which popupDialog ignores.
    */
   public AlbumListAdapter.OnMenuMoreListener initOnMenuMoreListener(){
	   if (moreListener == null) {
		   moreListener = new AlbumListAdapter.OnMenuMoreListener() {
			@Override
            public void onMenuMoreListener(Object object) {
     	    	ProfileAblumInfoList info = null;
     	    	if (object != null &&object instanceof ProfileAblumInfoList) {
     	    		info = (ProfileAblumInfoList)object;
     	    	}
     	    	popupDialog(info);
            }
		 };
	   }
	  return moreListener;
   }
    
    /**
     * Starting an edit copies the album's content id, visibility and title into the shared fields,
     * cancels any earlier poll timer and resets the failure flag and both counters before a new
     * run begins.
     */
    public AlbumListAdapter.OnEditListener initOnEditListener(){
 	   if (editListener == null) {
			editListener = new AlbumListAdapter.OnEditListener() {
				@Override
				public void onEditListener(Object object) {
					if (object != null && object instanceof ProfileAblumInfoList) {
						ProfileAblumInfoList info =(ProfileAblumInfoList) object;
					
						s_instance.contentid = info.contentid;
						s_instance.isPublic = info.isPublic;
						s_instance.shareTitle = info.title;
						if (s_instance.timer != null) {
							s_instance.timer.cancel();
						}
						s_instance.isFailed = false;
						s_instance.totalCount = 0;
						s_instance.processCount = 0;
						
						// This reads the field just assigned from info; an empty content id skips
						// the dialog and all requests, leaving only the reset counters.
						if (!TextUtils.isEmpty(contentid)) {
							builder = new CircleStyleDialog.Builder(mActivity);
							builder.setText(getResources().getString(R.string.loading));
						    dialog = builder.create();
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
							
							// Cancelling the dialog stops the poll timer and sets isFailed, so
							// downloads still in flight no longer lead to the editor.
							dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
								
								@Override
								public void onCancel(DialogInterface dialog) {
									if (s_instance.checktask != null) {
										s_instance.checktask.cancel();
										s_instance.timer.cancel();
									}
									s_instance.isFailed = true;
								}
							});
							
							String albumid = info.albumid;
							boolean isExist = TAblumManager.instance().isExistAblumById(albumid);
							// An album that is not stored locally is downloaded first, and
							// requestEditAlbum runs from the download-finished callback; a stored
							// one goes straight to requestEditAlbum.
							if (!isExist) {
								downloadInfo(info.albumInfo);
							}else{
								requestEditAlbum(contentid);
							}
						}
					}
				}
			};
		}
 	 return editListener;
    }
    
    /**
     * Fetches the editable album body; data.body becomes albumInfo and data.contentid replaces the
     * stored content id. A null response or a missing key closes the progress dialog and stops
     * there.
     */
    private void requestEditAlbum(String contentid) {
    	UserManager.getInstance().editMyAlbum(contentid,
		  new  AsyncHttpRequestCallBack.JsonCallback() {
			
			   public void requestCompleted(final  JSONObject jsonObject) {  
   				  if (jsonObject != null) {
	   					try {
	   						JSONObject data = jsonObject.getJSONObject("data");
	   						String body = data.getString("body");
	   						s_instance.albumInfo = body;
	   						s_instance.contentid = data.getString("contentid");
	   						/*******编辑功能-------start*******/
	   						s_instance.recordCount();
	   						s_instance.downloadImageData();
	   						/*******编辑功能-------end*******/
	   					} catch (JSONException e) {
	   						e.printStackTrace();
	   						if (dialog != null && dialog.isShowing()) {
	   							dialog.dismiss();
	   						}
	   					}
		            }else{
		            	if (dialog != null && dialog.isShowing()) {
		                   dialog.dismiss();
		               }
		            }
    				
   			    }
   			});
    }
    
    /**
     * Walks page[].image[] in albumInfo and adds one download entry per fileUrl, plus a second
     * entry for filterFileUrl when filterType is non-empty. Example: two pages with 3 and 1
     * images, one of them filtered, give 5 entries and add 5 to totalCount.
     */
    private void recordCount() {
    	imageInfo = new ArrayList<>();
		try {
			infos = new JSONObject(s_instance.albumInfo);
			JSONArray pageArray = infos.getJSONArray("page");
			for (int i = 0; i < pageArray.length(); i++) {
				JSONObject pageJSON = pageArray.getJSONObject(i);
				JSONArray imageArray =  pageJSON.getJSONArray("image");
				for (int j = 0; j < imageArray.length(); j++) {
						JSONObject params = null;
						JSONObject imageJSON = imageArray.getJSONObject(j);
						String filterType = imageJSON.getString("filterType");
						String url = imageJSON.getString("fileUrl");
						// Both entries of a filtered image share the same imageJSON object, which
						// records fileName and filterFileName as the URLs.
						imageJSON.put("fileName", url);	
						params = new JSONObject();
						params.put("url", url);
						params.put("object", imageJSON);
						imageInfo.add(params);
						s_instance.totalCount++;
						
						if (!filterType.equalsIgnoreCase("")) {
							url = imageJSON.getString("filterFileUrl");
							imageJSON.put("filterFileName", url);
							JSONObject filterParams = new JSONObject();
							filterParams.put("url", url);
							filterParams.put("object", imageJSON);
							imageInfo.add(filterParams);
							s_instance.totalCount++;
						}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			s_instance.isFailed = true;
		}
	}
    
   /**
    * A null info shows nothing. isPublic is parsed as an integer: 0 makes the top button read
    * mark-as-public, any other number mark-as-private.
    */
   private void  popupDialog(ProfileAblumInfoList info){
     	if (info != null) {
     		currentInfo = info;
     		String isPublic = "";
     		if(Integer.parseInt(info.isPublic) == 0){
     			isPublic = getResources().getText(R.string.mark_as_public).toString();    		
     		}else{
     			isPublic = getResources().getText(R.string.mark_as_private).toString();   
     		}
     		
     		// Button order matches initDialogListener: the top text is the visibility toggle and
     		// the center text is delete.
     		PopWindowDialog.Builder builder = new PopWindowDialog.Builder(mActivity);
     		builder.setButtonAtrr(isPublic, 
     				getResources().getText(R.string.delete_album).toString());
     		builder.setListener(initDialogListener());
     		PopWindowDialog dialog = builder.create();
     		dialog.setCanceledOnTouchOutside(true);
  		    dialog.show();
     	 }
     }
   
    /**
     * Flips the album's visibility locally and redraws the list before the request is sent; the
     * response handlers are empty, so the local value stays flipped whatever the server answers.
     */
    public void OnClickMarkAttr(){
    	// 先更新本地状态，再发送请求
    	if ("1".equals(currentInfo.isPublic)) {
    		currentInfo.isPublic = "0";	
		}else{
			currentInfo.isPublic = "1";	
		}
    	listAdapter.notifyDataSetChanged();
		// Cancels every request still running on this fragment's client, so an earlier toggle that
		// has not finished is interrupted.
		client.cancelAllRequests(true);
		int requestPrivate = Integer.valueOf(currentInfo.isPublic);
		String url = Constants.POSTS_PUBLICS;
		
		String contentid = currentInfo.contentid;
		// postParams is a field reused across calls; put replaces the previous contentid and
		// public values.
		postParams.put("contentid", contentid);
		postParams.put("public", requestPrivate);
		
		if (UserManager.getInstance().isLoginSuccess()) {
			String token = UserManager.getInstance().getCurrentUser().userAccesstoken;
			// An empty access token is sent as the fixed placeholder text shown here instead of an
			// empty header.
			if (token.equalsIgnoreCase("")) {
				token = "TOKEN_IS_EMPTY";
			}
			// Headers added to the client stay on it for later requests made through it.
			client.addHeader("auth", token);
			client.addHeader("deviceid",UserManager.getUUID());
		}
		
		client.post(url, postParams, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
			}
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				
			}
		});
    	
    }
  
    /**
     * Removes the album from the adapter before asking the server; a successful reply only redraws
     * the list, and a failed one does not restore the item.
     */
    public void OnClickDeleteItem(){
    	if (currentInfo != null) {
    		 String contentid = currentInfo.contentid;
    	     listAdapter.delteLocalItemId(contentid);
    		 UserManager.getInstance().requestDeleteItem(contentid,new AsyncHttpRequestCallBack.DeleteItemCall() {
				
				@Override
				public void deleteItemCall(Boolean isSuccess) {
					if (isSuccess) {
						listAdapter.notifyDataSetChanged();
					}
				}
			});
    	}
    }
    
    /**
     * Keeps the activity for later use and initialises ShareSDK; the Facebook SDK is set up only
     * if it is not yet initialised in the process.
     */
    @Override
    public void onAttach(Activity activity) {
   	 super.onAttach(activity);
	 mActivity = activity;
	 ShareSDK.initSDK(mActivity);
	  // 初始化facebook
	 if (!FacebookSdk.isInitialized()) {
			FacebookSdk.setApplicationId(mActivity.getResources().getString(R.string.face_app_id));
			FacebookSdk.sdkInitialize(mActivity);
	}
    }
    
    @Override
    public void onDetach() {
       super.onDetach();
       // reset the support library's child fragment manager via reflection
       try {  
               Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");  
               childFragmentManager.setAccessible(true);  
               childFragmentManager.set(this, null);  
       } catch (NoSuchFieldException e) {  
       } catch (IllegalAccessException e) {  

       } catch (Exception e) {
	   }
    }
    
    
   /**
    * The footer (load-more row) and the header (profile block) are inflated separately and
    * attached to the list, so position 0 is the header and the last position is the footer.
    */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
  
	    moreView = getLayoutInflater(savedInstanceState).inflate(R.layout.load,null);
  	    loadText = (TextView)moreView.findViewById(R.id.loadmore_text);
  	    loading =  (ProgressBar)moreView.findViewById(R.id.progressBar2);
  	    
    	listHeadView = getLayoutInflater(savedInstanceState).inflate(R.layout.profile_head_view, null);
    	userGender =(ImageView)listHeadView.findViewById(R.id.gender);
    	signatureLayout=(RelativeLayout)listHeadView.findViewById(R.id.signature_layout);
    	signature =(TextView)listHeadView.findViewById(R.id.signature_text);
    	imgUser = (CircleImageView)listHeadView.findViewById(R.id.img_user);
    	hintimgLayout =(FrameLayout)listHeadView.findViewById(R.id.hintimg_layout);
    	hintImg = (ImageView)listHeadView.findViewById(R.id.no_album_data_img); 
    	
    	editBtnBackground = (FrameLayout)listHeadView.findViewById(R.id.user_edit_background);
    	editBtn = (FrameLayout)listHeadView.findViewById(R.id.user_edit_btn); 
    	editBtnImag =(ImageView)listHeadView.findViewById(R.id.edit_btn_imag); 
    	editBtnText = (TextView)listHeadView.findViewById(R.id.edit_btn_text); 
    	editBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The same button edits your own profile or toggles following another user; a
				// successful follow request reloads the user info, which redraws the button
				// through updateItem.
				if (isMe == IS_SELF) {
					Intent intent = new Intent(mActivity,UserInfoActivity.class);		
					mActivity.startActivityForResult(intent,UPDATE_PROFILE_CODE);
		            mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.hold);
				}else {
					
					UserManager.getInstance().requestFollow(isStar,uid, new AsyncHttpRequestCallBack.BooleanCallBack() {
						
						@Override
						public void requestCompleted(boolean isSucess, RequestHandle handle) {
							if (isSucess) {
								requestUserInfo();
							}
							
						}
					});
				}
			}
		});
    	
    	followers = (RelativeLayout) listHeadView.findViewById(R.id.followers_layout);
    	followers.setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
				// The fans list and the star list below open the same FollowActivity, told apart
				// by the isFans extra and the title, for the profile uid.
				Intent fansIntent = new Intent(mActivity,FollowActivity.class);
				fansIntent.putExtra("isFans", true);
				fansIntent.putExtra("uid", uid);
				fansIntent.putExtra("followTitle", getString(R.string.fans));
				startActivity(fansIntent);
				mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.hold);
		   } 
          });

    	 following = (RelativeLayout) listHeadView.findViewById(R.id.following_layout);
     	 following.setOnClickListener(new View.OnClickListener() {
        @Override
	    public void onClick(View v) {
			Intent starIntent = new Intent(mActivity,FollowActivity.class);
			starIntent.putExtra("isFans", false);
			starIntent.putExtra("uid", uid);
			starIntent.putExtra("followTitle", getString(R.string.star));
			startActivity(starIntent);
			mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.hold);
        }
      });
     
      followersText = (TextView)listHeadView.findViewById(R.id.followers_num);
      followingText = (TextView)listHeadView.findViewById(R.id.following_num);
      usernameText = (TextView)listHeadView.findViewById(R.id.txt_username);
        
       
      View containView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_profile, container,false);
      topBar  = (FrameLayout)containView.findViewById(R.id.top_bar);
      loginView =  (LoginView)containView.findViewById(R.id.login_view);
      loginView.setLoginListener(initLoginListener());
      loginView.onAttach(this);
      listView = (ListView)containView.findViewById(R.id.listview);
      // Header and footer are added before any adapter is set in requestMyAlbums.
      listView.addFooterView(moreView);
      listView.addHeaderView(listHeadView);
      listView.setOnScrollListener(this);
      refreshableView = (RefreshableView) containView.findViewById(R.id.refreshable_view);
      btnBack = ((SAutoBgButton) containView.findViewById(R.id.btn_back));
      
      btnBack.setOnClickListener(new View.OnClickListener() {
   	   @Override
	   public void onClick(View v) {
		  backPreviousUi();
	    }
      });
      
     // With arguments the top bar is shown unless a UID is given; without arguments it is hidden.
     Bundle bundle = getArguments();
	 if (bundle != null) {
		 topBar.setVisibility(View.VISIBLE); 
		 if (bundle.containsKey(LOGIN_TYPE)) {
			  type = bundle.getString(LOGIN_TYPE);
			if ("LOGINTYPE_MUSIC".equals(type)) {
				loginView.setTitle(mActivity.getResources().getString(R.string.login_upload_music));
			}else{
				loginView.setTitle(mActivity.getResources().getString(R.string.login_save));
			}
		}
		
		if (bundle.containsKey(UID)) {
			uid = bundle.getString(UID);
			topBar.setVisibility(View.GONE);
		}
	 }else {
		 topBar.setVisibility(View.GONE); 
	}
	// When logged in, resetUid keeps a UID passed in the arguments and otherwise falls back to the
	// current user's id before loading.
	if (UserManager.getInstance().isLoginSuccess()) {
			resetUid();
			requestAllUserInfo();
	}
	isCompleteInit =true;
	return containView;
  }
   

   /**
    * Updates gender, avatar, name and signature from a BTUserInfo; counts and the edit button are
    * set only by updateItem.
    */
   public void updateUserInfo(BTUserInfo userinfo){
	if (userinfo != null) {
			String icon = userinfo.icon;
			String gender = userinfo.gender;
			String uname = userinfo.uname;
			String desc = userinfo.desc;
			//show sex
		    if ("1".equalsIgnoreCase(gender)) {
			    userGender.setImageResource(R.drawable.gr_male);
			}else{
				userGender.setImageResource(R.drawable.gr_female);
			}
		    //loading img
		   if ("".equals(icon)) {
			   icon = "http://";
		   }
		   if (!icon.equals(imgUrl)) {
			   imgUrl = icon;
			   ImageLoader.getInstance().displayImage(icon,imgUser ,ReadOptions.getListOptions( R.drawable.gr_default_profile), null, null);
		   } 
		   usernameText.setText(TextUtils.isEmpty(uname) ? "" : uname);
		   signature.setText(TextUtils.isEmpty(desc) ? "" : desc);
		   // The signature row is hidden when the text set above ends up empty.
		   if("".equals(signature.getText().toString())){
			   signatureLayout.setVisibility(View.GONE);
		   }else{
			   signatureLayout.setVisibility(View.VISIBLE);
		   }
		}	
	}   
   
    /**
     * A null result is ignored; otherwise the album list is requested first, and then the stored
     * user info and header are updated.
     */
    private void requestUserInfo(){
    	UserManager.getInstance().requestUserInfoCall(uid,new UserManager.requestUserInfoCallBack() {
    		
			@Override
			public void requestCompleted(TUserInfoList userInfoList) {
				if (userInfoList != null) {
					requestMyAlbums();
					userinfo = userInfoList.userInfo;
					updateItem(userInfoList);
				}
			}
		});
    }
    
    /**
     * Fills the header from a full user info response and keeps isMe and isStar, which the edit
     * button click reads later.
     */
    private void updateItem(TUserInfoList userInfoList){
         String fansNum = userInfoList.fansNum;
         String starNum = userInfoList.starNum;
         String isFans = userInfoList.isFans;
         String icon = userInfoList.userInfo.icon;
		 String gender = userInfoList.userInfo.gender;
		 String uname = userInfoList.userInfo.uname;
		 String desc = userInfoList.userInfo.desc;
    	 if ("1".equalsIgnoreCase(gender)) {
			 userGender.setImageResource(R.drawable.gr_male);
		 }else{
			 userGender.setImageResource(R.drawable.gr_female);
		}
		 if ("".equals(icon)) {
			   icon = "http://";
		 }
		 if (!icon.equals(imgUrl)) {
			   imgUrl = icon;
			   ImageLoader.getInstance().displayImage(icon,imgUser ,ReadOptions.getListOptions( R.drawable.gr_default_profile), null, null);
		 } 
		 usernameText.setText(TextUtils.isEmpty(uname) ? "" : uname);
		 signature.setText(TextUtils.isEmpty(desc) ? "" : desc);
		 if("".equals(signature.getText().toString())){
			 signatureLayout.setVisibility(View.GONE);
		 }else{
			 signatureLayout.setVisibility(View.VISIBLE);
		 }
		 followersText.setText(TextUtils.isEmpty(fansNum) ? "" : fansNum);
		 followingText.setText(TextUtils.isEmpty(starNum) ? "" : starNum);
		 
		 isMe =  userInfoList.isMe;
		 isStar = userInfoList.isStar;
		
		// Three button states: own profile shows a gray Edit Profile; another user already
		// followed shows an orange border with a check mark; otherwise a white button with a plus
		// and Follow.
		if (isMe == IS_SELF) {
			editBtnBackground.setBackgroundResource(R.drawable.btn_gray_border_radius);
			editBtn.setBackgroundColor(mActivity.getResources().getColor(R.color.transparent));
			editBtnImag.setVisibility(View.GONE);
			editBtnText.setText(mActivity.getResources().getText(R.string.edit_profile));
			
		}else{
			editBtnBackground.setBackgroundResource(R.drawable.btn_orange_border_radius);
			editBtnImag.setVisibility(View.VISIBLE);
			if (isStar == IS_STAR) {
				editBtn.setBackgroundColor(mActivity.getResources().getColor(R.color.transparent));
				editBtnImag.setImageResource(R.drawable.dui);
				editBtnText.setText(mActivity.getResources().getText(R.string.following).toString());
			}else{
				editBtn.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
				editBtnImag.setImageResource(R.drawable.jia);
				editBtnText.setText(mActivity.getResources().getText(R.string.follow).toString());	
			}
		}
   }
    
    /**
     * Resets the shared paging state on UserManager so the request fetches the first page. The
     * first reply creates the adapter and its listeners; later non-null replies replace the items.
     */
    private void requestMyAlbums(){
    	UserManager.getInstance().cursor = 0;
    	UserManager.getInstance().mixid = 0;
    	UserManager.getInstance().requsetMyAlbumls(uid,new UserManager.requestUserAlbumsCallback() {
			@Override
			public void requestCompleted(ArrayList<ProfileAblumInfoList> items,int isMe) {
				moreView.setVisibility(android.view.View.GONE);
				if (listAdapter == null) {
				    listAdapter = new AlbumListAdapter(mActivity,items,isMe);
				    listAdapter.setOnMenuMoreListener(initOnMenuMoreListener());
				    listAdapter.setOnEditListener(initOnEditListener());
					listView.setAdapter(listAdapter);						
					count = listAdapter.getCount();
					noDataHint(count);
					// Called only when the adapter is first created, so the refresh and item click
					// listeners are set once.
					initAdapterLiserner();
				}else{
					if (items !=null) {
						listAdapter.clearItems();
						listAdapter.setDataItems(items);
						listAdapter.setIsMe(isMe);
						count = listAdapter.getCount();
						noDataHint(count);
					}
				}
				// Runs in both branches so a pull-to-refresh started earlier is closed even when
				// the reply has no items.
				refreshableView.finishRefreshing();
			}
		});
    }
  
   private void initAdapterLiserner(){
	   // A pull resets the paging state for this uid, hides the empty hint and reloads the user
	   // info, which chains into requestMyAlbums.
	   refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
	        public void onRefresh() {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UserManager.getInstance().restCursorTotal(uid);
				        hintimgLayout.setVisibility(View.GONE);
					    requestUserInfo();
					}
				});
	        }
		  }, 0);
	   
	  listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		  @Override
		  public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			   List<ProfileAblumInfoList> data = listAdapter.getDataList();
			   // Position 0 is the header, so positions 1 to size map to index position-1 and the
			   // footer is skipped. Example: with 3 albums, position 3 opens index 2, while
			   // position 4 (footer) does nothing.
			   if (data != null && (position > 0 && position <=data.size())) {
				   ProfileAblumInfoList infoList = data.get(position -1);
				   onItemClickLiener(infoList);
			   }
		   }
	  });
  }
  
  /**
   * Opens the album page in JsWebActivity, passing its URL, title, ids, thumbnail, creation time,
   * orientation and the loaded owner info as extras.
   */
  public void onItemClickLiener(ProfileAblumInfoList info){
	   if (info != null) {
		   
		    String isLandscape = info.isLandscape;
			String ablumTitle = info.title;
			String iconUrl = info.thumbImg;
			String url = info.url;
			String time = info.createdAt;
			String albumid = info.albumid;
			String contentid = info.contentid;
			Intent intent = new Intent(mActivity,JsWebActivity.class);
			intent.putExtra("IS_LANDSCAPE",isLandscape);
			intent.putExtra("URL", url);
			intent.putExtra("TITLE", ablumTitle);
			intent.putExtra("COMMTENT_ID", contentid);
			intent.putExtra("iconUrl", iconUrl);
			intent.putExtra("ALBUM_ID", albumid);
			intent.putExtra("TIME",time);
			intent.putExtra("USER_INFO",s_instance.userinfo);
		    
			startActivity(intent);
			mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
	   }
   }
    
	/**
	 * Clearing uid makes the next resetUid fall back to whichever user logs in next.
	 */
	public void refreshUIByUserLogout() {
		loginView.setVisibility(View.VISIBLE);
		loginView.removeAccount();
		
		listHeadView.setVisibility(View.GONE);
		uid = null;
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver registered in onCreate, cancels requests on the ReadNetClient
		// client and stops any edit poll timer.
		LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(broadReceiver);
		ReadNetClient.getClient().cancelAllRequests(true);
		
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}	
    
	
	/**
	 * Created once; only JSONObject payloads from the login view are passed on to
	 * loginBythirdInfo.
	 */
	public LoginView.LoginListener initLoginListener(){
		if (loginListener == null) {
			loginListener = new LoginView.LoginListener() {

				@Override
				public void loginCallListener(Object object) {   
				    if (object instanceof JSONObject) {
						JSONObject jsonObject = (JSONObject) object;
						loginBythirdInfo(jsonObject);
						Log.e("ProfileFragment", "ProfileFragment:::::jsonObject received"); 
					}
				}
			};
		}
		
		return loginListener;
	}
	
	
	public void loginBythirdInfo(JSONObject jsonObject) {	
		UserManager.getInstance().loginBySnsInfo(jsonObject, new AsyncHttpRequestCallBack.BooleanCallBack() {
			
			@Override
			public void requestCompleted(boolean isSucess, RequestHandle handle) {
				// The handle is kept so cancelling the loading HUD in showLoadingView can abort
				// this login request.
				requestHandle = handle;
				if (isSucess) {
					hideLoadingView();
					// 发重新获取用户信息通知
					Intent intent = new Intent("NOTICE_LOGIN_SUCCESS");
					// Sent through the activity as a normal broadcast, not through
					// LocalBroadcastManager.
					mActivity.sendBroadcast(intent);
					// For the music, share, like and message types the fragment hides itself and
					// notifies the listener; the check-user type stays and loads the profile.
					// Because onlyOne is set, a later login in this instance only broadcasts.
					if (!onlyOne && ("LOGINTYPE_MUSIC".equals(type)
							|| "LOGINTYPE_SHARE".equals(type)
							|| "LOGINTYPE_LIKE".equals(type)
							|| "LOGINTYPE_MESSAGE".equals(type))) {
						onlyOne = true;
						FragmentTransaction ft = getActivity()
								.getSupportFragmentManager().beginTransaction();
						ft.hide(ProfileFragment.this);
						ft.commit();
						if (loginSuccessListener != null) {
							loginSuccessListener.loginSuccessCall();
						}
					}else if (!onlyOne && "LOGINTYPE_CHECK_USER".equals(type)) {
						onlyOne  =true;
						resetUid();
						requestAllUserInfo();
						refreshUI();
					}
				}else {
					loginView.removeAccount();
					hideLoadingView();
					Toast.makeText(InstaPageApplication.context, R.string.login_failed, Toast.LENGTH_SHORT).show();
				}
			}
		});
	 }
	
	 //关闭登录动画.
	 public void hideLoadingView() {
	        // Clearing hud lets this be called repeatedly, and showLoadingView does not dismiss
	        // the same HUD twice.
	        if (hud != null && hud.isShowing()) {
    	       hud.dismiss();
	           hud = null;
            }
	 }

	 @Override
	 public void onResume() {
	    super.onResume();
	    // Reloads the profile whenever the fragment resumes while logged in, then switches between
	    // the login view and the header.
	    if (UserManager.getInstance().isLoginSuccess()) {
	    	requestUserInfo();
		}
	    refreshUI();
	    // A login-cancelled flag set elsewhere is consumed here and closes any HUD still showing.
	    if (UserManager.getInstance().isCanclLogin) {
			UserManager.getInstance().isCanclLogin  =false;
			hideLoadingView();
		}
  }
  
  @Override
  public void onPause() {
	super.onPause();
  }
  
	 /**
	  * Replaces any HUD already showing; the new one can be cancelled, which aborts the pending
	  * login request and clears the login account.
	  */
	 public void showLoadingView(String str) {
		if (hud != null) {
			hud.dismiss();
		}
		hud = ProgressHUD.show(mActivity, str, true, true,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (requestHandle != null) {
							requestHandle.cancel(true);
						}
						loginView.removeAccount();
						hideLoadingView();
					}
				});
	  }
	
	 /**
	  * The listener is told before the fragment hides itself with a slide-out animation.
	  */
	 public void backPreviousUi() {
		 if (loginSuccessListener != null) {
			 loginSuccessListener.backCallListener();
		 }
		    FragmentTransaction ft = getActivity()
					.getSupportFragmentManager().beginTransaction();
		    ft.setCustomAnimations(R.anim.hold, R.anim.slide_out_right);
			ft.hide(ProfileFragment.this);
			ft.commit();
	  }

	 private void enterSettingUI() {
	    	Intent mIntent = new Intent(mActivity, SettingActivity.class);
			startActivityForResult(mIntent, 0);
			mActivity.overridePendingTransition(R.anim.push_right_in,R.anim.hold);
	  }
		
	 public void setLoginCallListener(LoginSuccessListener listener) {
		loginSuccessListener = listener;
	}
	 
	 public void resetUid(){
		 // Keeps an existing uid and only falls back to the logged-in user's id when uid is null.
		 uid = uid !=null? uid: UserManager.getInstance().getUserId();
	 }

     public void requestAllUserInfo(){
		requestUserInfo();
    }
   
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {	
		super.onActivityResult(requestCode, resultCode, data);
		
		 // Results with code 11101 go to the Tencent listener and code 64206 to the Facebook
		 // callback manager, but only while the login view's current fragment is 1; any exception
		 // is swallowed.
		 if(requestCode == 11101){
			   if (loginView != null) {
               	 int fragment = loginView.getCurrentFragment();
				 if (fragment == 1) {
					 try {
						 CustomPlaform customPlaform = loginView.getPlaform();
						 TencentQQ tencent = customPlaform.geTencentQQ();
						 Tencent mTencent = TencentQQ.mTencent;
						 IUiListener uiListener = tencent.getAuthorListener();
						 if ( mTencent !=null && uiListener != null) {
						        Tencent.onActivityResultData(requestCode,resultCode,data,uiListener);
						  }
					 } catch (Exception e) {
					  }
				  }
			 }
		}else if (requestCode == 64206){
			if (loginView != null) {
			   int fragment = loginView.getCurrentFragment();
			   if (fragment == 1) {
				    try {
						CustomPlaform customPlaform = loginView.getPlaform();
						InstaPageFacebook facebook = customPlaform.getFacebook();
						CallbackManager callM = facebook.getCallManager();
                	if (callM != null) {
                		callM.onActivityResult(requestCode, resultCode,data);
					  }
				   } catch (Exception e) {
				   }
			   }
			}
		}
	}

	public interface LoginSuccessListener {
		void loginSuccessCall();

		void backCallListener();
	}
	
	/**
	 * The login view is shown when offline or not logged in, and the profile header otherwise; the
	 * connectivity result is returned to the caller.
	 */
	public boolean refreshUI() {
		boolean isNetWorkConnect = TCommUtil.checkNetWorkConnection(mActivity);
		
		if (isNetWorkConnect) {
			if (UserManager.getInstance().isLoginSuccess()) {
				loginView.setVisibility(View.GONE);
				listHeadView.setVisibility(View.VISIBLE);
			} else {
				loginView.setVisibility(View.VISIBLE);
				listHeadView.setVisibility(View.GONE);
			}
		} else {
			loginView.setVisibility(View.VISIBLE);
			listHeadView.setVisibility(View.GONE);
		}
		return isNetWorkConnect;
	}
    @Override  
    public void setUserVisibleHint(boolean isVisibleToUser) {  
        super.setUserVisibleHint(isVisibleToUser);  
        // The visibility hint can arrive before onCreateView, so isCompleteInit keeps this from
        // reloading until the views are built.
        if (isCompleteInit && getUserVisibleHint() ) { 
          if (UserManager.getInstance().isLoginSuccess()) {
        	requestAllUserInfo();
          } 
        }
   }

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When scrolling stops on the last album row, a non-zero cursor shows the loading footer
		// and posts message 0; a zero cursor shows the no-data text in the footer instead.
		if ((lastItem == count) && scrollState == SCROLL_STATE_IDLE) {
			if(UserManager.getInstance().cursor != 0){
				moreView.setVisibility(View.VISIBLE);//使加载更多视图显示出来
			  	loading.setVisibility(View.VISIBLE);
				hintimgLayout.setVisibility(View.GONE);
			  	loadText.setText(R.string.loading_data);
				mHandler.sendEmptyMessage(0);
			  }else{
			    moreView.setVisibility(View.VISIBLE);//使加载更多视图显示出来
				loading.setVisibility(View.GONE);
				hintimgLayout.setVisibility(View.GONE);
				loadText.setText(R.string.nodata);
			}
		 }
	 }
	   
    /**
     * Cancels the previous UserManager request so page loads do not overlap, then fetches the next
     * page using the cursor kept in UserManager.
     */
    private void loadMoreData(){
    	UserManager.getInstance().cancelRequest();
    	UserManager.getInstance().requsetMyAlbumls(uid,new UserManager.requestUserAlbumsCallback() {
    		@Override
    		public void requestCompleted(ArrayList<ProfileAblumInfoList> items,int isMe) {
    			if (items != null) {
    				listAdapter.notifyDataSetChanged();
    				listAdapter.setDataItems(items);
    				listAdapter.setIsMe(isMe);
    			}
    			moreView.setVisibility(android.view.View.GONE);
    			count = listAdapter.getCount();
    			// Shown first and hidden again when the adapter has items, so the empty hint stays
    			// only when the list is empty.
    			hintimgLayout.setVisibility(View.VISIBLE);
    			if (count>0) {
    				hintimgLayout.setVisibility(View.GONE);
				 }
    		}
    	});
   }
	
    @Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	    // Subtracting 2 removes the header and footer rows so lastItem is comparable with the
	    // album count. Example: 10 albums fill rows 1 to 10 with the footer at 11; with first=0
	    // and 12 rows visible, lastItem is 10, equal to count.
	    lastItem = firstVisibleItem + visibleItemCount-2;
     }
    
	    /**
	     * An empty list shows the Chinese hint image for simplified or traditional Chinese locales
	     * and the English one otherwise; any other count hides the hint.
	     */
	    private void noDataHint(int count) {
	    	if (count == 0) {
	    		if (TCommUtil.WTIsSimpleChinese()) {
	    			hintimgLayout.setVisibility(View.VISIBLE);
					hintImg.setImageResource(R.drawable.nocontents_friendslistcn);
	    		} else if (TCommUtil.WTIsTraditionalChinese()) {
	    			hintimgLayout.setVisibility(View.VISIBLE);
					hintImg.setImageResource(R.drawable.nocontents_friendslistcn);
	    		}else {
	    			hintimgLayout.setVisibility(View.VISIBLE);
					hintImg.setImageResource(R.drawable.nocontents_friendslisten);
				}
	    		hintImg.setVisibility(View.VISIBLE);
				hintimgLayout.setVisibility(View.VISIBLE);			
			}else {
				hintImg.setVisibility(View.GONE);
				hintimgLayout.setVisibility(View.GONE);
			}
		 }
	    
	    private void registBroadcastReceiver(){
	    	IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("GET_WX_USERINFO");
			// Listens only through LocalBroadcastManager, for the GET_WX_USERINFO action.
			LocalBroadcastManager.getInstance(mActivity).registerReceiver(broadReceiver, intentFilter);
	    }
	    
	    /**
	     * Acts only when the static login fragment index is 1. A missing user_info extra closes
	     * the HUD; otherwise the JSON is parsed and used to log in. A JSON error is only printed,
	     * and the HUD stays open.
	     */
	    BroadcastReceiver broadReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int currentLoginFragment = 0;
			    if (loginView != null) {
			    	currentLoginFragment = LoginView.currentLoginFragment;
				}
				if (currentLoginFragment == 1) {
					String flag = intent.getAction();
					String userInfo =intent.getStringExtra("user_info");
					if (userInfo == null) {
						hideLoadingView();
					}else {
						try {
							JSONObject jsonObject = new JSONObject(userInfo);
							if ("GET_WX_USERINFO".equals(flag)) {
									loginBythirdInfo(jsonObject);
							 }
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		
		/**
		 * Needs onCreateView to have run, since topBar is assigned there.
		 */
		public void setHideTopBar(){
			topBar.setVisibility(View.GONE);
		}
		
		/**
		 * Downloads the album package; when it finishes, the old local record is deleted, the new
		 * one registered and saved, and the edit request then runs with the stored content id. A
		 * failure closes the dialog, while a null model does nothing.
		 */
		private void downloadInfo(BTAlbumModel resInfo){
			if (resInfo != null) {
				TAblumDownloadManager.instance().downloadAblumZipFileByInfo(resInfo,	new TAblumDownloadManager.TAblumDownloadManagerLisener() {
									@Override
									public void downloadProgress(BTAlbumModel downinfo,float progress) {
										 Log.v(TAG, "ProfileFragmentdownloadProgress progress:"+ progress);
									}
									@Override
									public void downloadFinished(BTAlbumModel downinfo) {
										Log.v(TAG, "ProfileFragmentdownloadFinished");
										TAblumManager.instance().deleteAlbumById(downinfo.albumId);
										TAblumManager.instance().didAlbumInfoDownloadFinished(downinfo);
										TAblumManager.instance().saveAblumStylesToDataFile();
										requestEditAlbum(s_instance.contentid);
									}	
									@Override
									public void downloadFailed(BTAlbumModel downinfo) {
										Log.v(TAG, "ProfileFragmentdownloadFailed");
										 if (dialog != null && dialog.isShowing()) {
											 dialog.dismiss();
										 }
									}
									@Override
									public void downloadStart(BTAlbumModel downinfo) {
									}
							});
			}
		}
		

		/**
		 * Starts every image download into a fresh swap folder with one listener shared by all of
		 * them, then starts a timer that decides when the edit can open.
		 */
		private void downloadImageData() {
			swapPath = createSwapPath();
			s_instance.downloadListener = new TRecoverDataDownloadManager.TRecoverDataDownloadManagerLisener() {
				
				@Override
				public void downloadStart() {
				}
				
				@Override
				public void downloadFinished() {
					// Every finished download adds one here, whatever its order; the poll task
					// compares this with totalCount.
					s_instance.processCount++;
				}
				
				@Override
				public void downloadProgress() {
					// Percentage of finished downloads. Example: 3 of 5 done gives 0.6 * 100 = 60.
					int progress = (int)((s_instance.processCount*1.0/s_instance.totalCount )*100);
					if (builder != null) {
						builder.setProgress(progress);
					}
				}
				
				@Override
				public void downloadFailed() {
					s_instance.isFailed = true;
				}
			};
			
			for (int i = 0; i < s_instance.imageInfo.size(); i++) {
				JSONObject params =imageInfo.get(i);
				try {
					TRecoverDataDownloadManager.instance().downloadImageFile(params.getString("url"), 
							                      params.getJSONObject("object"),
							                      swapPath, s_instance.downloadListener);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
	                // Replaces the timer field; the edit listener cancels the previous timer
	                // before a new run starts.
	                timer = new Timer();
					// polls until every image is downloaded or a download failed
					checktask = new TimerTask() {
				    @Override
				    public void run() {
					if (s_instance.isFailed) {
						 if (dialog != null && dialog.isShowing()) {
							 dialog.dismiss();
						 }
						 s_instance.checktask.cancel();
						 s_instance.timer.cancel();
					 } else if (s_instance.totalCount == s_instance.processCount) {
						 if (dialog != null && dialog.isShowing()) {
							 dialog.dismiss();
						 }
						 s_instance.checktask.cancel();
						 s_instance.timer.cancel();
						 // Opening the editor is posted to the UI thread because this task runs on
						 // the Timer thread.
						 s_instance.mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								s_instance.openJSEnvActivity();
							}
						 });
				      }
				   }
				};
			      // First check after 500 ms, then every 500 ms until the task cancels itself.
			      timer.schedule(checktask, 500, 500);
              }
		
    /*******编辑功能-------start*******/
		private void openJSEnvActivity() {
		 // Needs albumName, albumId, layerType and a music object with its four fields; a missing
		 // key throws, the exception is only printed and the editor does not open.
		 try {
			 JSONObject musicInfo = infos.getJSONObject("music");
			 Intent intent = new Intent(mActivity, JSEnvActivity.class);
			 intent.putExtra("albumName", infos.getString("albumName"));
			 intent.putExtra("albumId", infos.getString("albumId"));
			 intent.putExtra("albumType", infos.getString("layerType"));
			 intent.putExtra("musicId", musicInfo.getString("musicId"));
			 intent.putExtra("musicName", musicInfo.getString("fileName"));
			 intent.putExtra("isMusicNative", musicInfo.getString("isNative"));
			 intent.putExtra("musicUrl",	musicInfo.getString("musicUrl"));
			 intent.putExtra("contentid", s_instance.contentid);
			 intent.putExtra("shareTitle",s_instance.shareTitle);
			 intent.putExtra("isPublic", s_instance.isPublic);
			 intent.putExtra("configs", infos.toString());
			 intent.putExtra("isRecoverData", true);
			 intent.putExtra("isEditAgain", true);
			
			 startActivity(intent);
			 mActivity.overridePendingTransition(R.anim.slide_in_right,
					R.anim.hold);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		  }
		
		/**
		 * Any existing swap folder is deleted before being recreated, so images from an earlier
		 * edit run are removed.
		 */
		private String createSwapPath() {
			String swapPath = s_instance.mActivity.getFilesDir() + "/swap";
			File swapDir = new File(swapPath);
			if (swapDir.exists()) {
				FileUtil.DeleteFolder(swapPath);
			}
			swapDir.mkdirs();
			return swapPath;
		} 
		
		/**
		 * Holds the listener from downloadImageData so it stays referenced while downloads are
		 * running.
		 */
		private TRecoverDataDownloadManager.TRecoverDataDownloadManagerLisener downloadListener;
		private AlbumListAdapter.ItemClickListener itemListener;
		private AlbumListAdapter.OnMenuMoreListener moreListener;
		private AlbumListAdapter.OnEditListener editListener;
		/*******编辑功能-------end*******/
}
