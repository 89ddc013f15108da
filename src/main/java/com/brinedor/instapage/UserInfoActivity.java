/*
 * Shows the signed-in user's profile and lets the user edit the avatar, name, gender and
 * description, sending each edit to the server through UserManager. onCreate loads the profile
 * with requestUserInfo; the progress overlay goes away when the avatar finishes or fails loading,
 * or when no JSON comes back. Tapping a text field opens a UserInfoFragment whose
 * NotificationDataUpdate callbacks send the edit and close it. Tapping the avatar offers camera or
 * gallery; the picked image goes to CropPhotoActivity, and the cropped bytes come back through
 * onActivityResult to be decoded, re-encoded as PNG and sent as an icon edit. Going back returns
 * the last server reply to the caller.
 */
package com.brinedor.instapage;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.brinedor.instapage.Utils.UriUtil;
import com.brinedor.instapage.Utils.savePhotoTool;
import com.brinedor.instapage.common.AsyncHttpRequestCallBack;
import com.brinedor.instapage.profile.BTUserInfo;
import com.brinedor.instapage.profile.UserManager;
import com.brinedor.instapage.userinfo.ui.UserInfoFragment;
import com.brinedor.instapage.view.CommendHeadView;
import com.brinedor.instapage.view.PopWindowDialog;
import com.brinedor.instapage.view.UserInfoUI;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

import org.json.JSONObject;

/**
 * 个人信息界面
 *
 */
public class UserInfoActivity extends FragmentActivity implements UserInfoFragment.OnDestroyFragmentListener {
	/**
	 * Points to this activity so the anonymous listeners can reach resources and start toasts; set
	 * first thing in onCreate.
	 */
	private UserInfoActivity s_instance;
	private PopWindowDialog.ButtonListener dialogListener;
	private CommendHeadView cHeadView;
	private UserInfoUI userInfoUI;
	private FrameLayout progressbarLayout;
	private Bitmap cameraBitmap;
	/**
	 * Cached profile values; gender holds the display label from resources, not the server code.
	 */
	private String uid="", uname = "", gender = "",icon="";
	private String desc="";
	/**
	 * Last reply from a successful edit request; backIntentData returns it to the caller only when
	 * it is a BTUserInfo.
	 */
	private Object currentUserInfo;
	/**
	 * Set by each update callback just before sending and read when the server reply arrives, so
	 * only replies to avatar edits reload the icon.
	 */
	private boolean isModificationPhoto = false;    //标记接下来修改的状态是修改图片还是其他状态。
	/**
	 * File Uri the camera writes to, set in fromCameraSelectImage and checked when CAMERA_IMAGE
	 * comes back.
	 */
	private Uri mUri;
	FragmentManager fragmentManager;
	UserInfoFragment userInfoFragment;
	/**
	 * SYSTEM_IMAGE, CAMERA_IMAGE and REQUEST_CROP_PHOTO tell apart the three screens started for a
	 * result; RESULT_CROP_PHOTO is the result code the crop screen must return with its bytes.
	 */
	public static final int SYSTEM_IMAGE = 2001;
	public static final int CAMERA_IMAGE = 3001;
	public static final int REQUEST_CROP_PHOTO = 4001;
	public static final int RESULT_CROP_PHOTO = 4002;
	private static final String TAG = UserInfoActivity.class.getSimpleName();
	private ImageLoadingListener imageLoadingListener;
	private CommendHeadView.HeadCallListener headCallListener;
	private UserInfoUI.EditorBtnListener editorBtnListener;
	private UserInfoFragment.NotificationDataUpdate notificationDataUpdateListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        s_instance = this;
        setContentView(R.layout.activity_userinfo);
		fragmentManager = getSupportFragmentManager();
		// initView must run before requestUserInfo, whose callback writes into userInfoUI.
		// Building the update listener here means the crop result in onActivityResult has a
		// listener even though no editor fragment was ever opened.
		initView();
		initNotificationDataUpdate();
		initDialogListener();
        requestUserInfo();
	}



	/**
	 * Shows the progress overlay until the image listener or requestUserInfo hides it.
	 */
	public void initView() {
		cHeadView = (CommendHeadView) findViewById(R.id.head_view);
		cHeadView.setListener(initHeadViewListener());
		cHeadView.setShowBtn(CommendHeadView.LEFT, CommendHeadView.CENTER);
		userInfoUI = (UserInfoUI) findViewById(R.id.user_info_ui);
		progressbarLayout = (FrameLayout) findViewById(R.id.progressbar_layout);
		progressbarLayout.setVisibility(View.VISIBLE);
		userInfoUI.setEditorBtnListener(initEditorBtnListener());
		userInfoUI.setImageLoaderListener(initImageLoadListener());
	}
    
    /**
     * BUTTON_TOP opens the camera and BUTTON_CENTER the gallery, matching the label order in
     * popupDialog; the dialog is dismissed first either way, and any other tag only dismisses it.
     */
    public void initDialogListener() {
        if (dialogListener == null) {
            dialogListener = new PopWindowDialog.ButtonListener() {
                
                @Override
                public void listenrCall(int viewTag, Dialog currentDialog) {
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                    }
                    if (PopWindowDialog.BUTTON_TOP == viewTag) {
                        fromCameraSelectImage();
                    }else if (PopWindowDialog.BUTTON_CENTER == viewTag) {
                         fromPhotoSelectImage();
                    }
                    
                }
            };
            
        }
        
    }
	
	/**
	 * Like the other init methods, this builds its listener once and caches it in a field;
	 * onBackPressed clears these fields.
	 */
	public ImageLoadingListener initImageLoadListener() {
		if (imageLoadingListener == null) {
			imageLoadingListener = new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// Hides the overlay on failure as well as on success, so a broken avatar URL
					// does not leave the screen covered.
					if (progressbarLayout != null) {
						progressbarLayout.setVisibility(View.GONE);
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (progressbarLayout != null) {
						progressbarLayout.setVisibility(View.GONE);
					}

				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			};
		}

		return imageLoadingListener;
	}


	public CommendHeadView.HeadCallListener initHeadViewListener() {
		if (headCallListener == null) {
			headCallListener = new CommendHeadView.HeadCallListener() {
				@Override
				public void backCallListener() {
					onBackPressed();
				}

				@Override
				public void nextCallListener() {

				}

				@Override
				public void centerCallListener() {

				}
			};
		}

		return headCallListener;
	}
    
    /**
     * An avatar tap opens the camera or gallery dialog; each text field tap opens the editor
     * fragment with a type key such as "NAME_STRING" and the Bundle the UI supplies.
     */
    public UserInfoUI.EditorBtnListener initEditorBtnListener() {
        if (editorBtnListener == null) {
            editorBtnListener = new UserInfoUI.EditorBtnListener() {
                
                @Override
                public void headListenerCall(Bundle data) {
                    
                    popupDialog();
                }
                
                @Override
                public void genderListenerCall(Bundle data) {

                    disPlayEditorUI("GENDER_STRING",data);
                    
                }
                
                @Override
                public void nameListenerCall(Bundle data) {

                    disPlayEditorUI("NAME_STRING",data);
                }
                
                @Override
                public void introduceListenerCall(Bundle data) {

                    disPlayEditorUI("DESC_STRING",data);
                }
            };
        }
        
        return editorBtnListener;
    }
    
   
    
  /**
   * Each callback sets isModificationPhoto before sending. The three text callbacks also close the
   * editor fragment; the avatar callback does not, since it is called from onActivityResult with
   * no editor open.
   */
  public  UserInfoFragment.NotificationDataUpdate initNotificationDataUpdate() {
      
      if (notificationDataUpdateListener == null) {
          notificationDataUpdateListener = new UserInfoFragment.NotificationDataUpdate() {

              @Override
              public void notificationHeadUpdate(InputStream bitmap) {
                  isModificationPhoto = true;
                  sendEditorUserInfo("iconFile", bitmap);
              }

              @Override
              public void notificationNameUpdate(String nameStr) {
                  isModificationPhoto = false;
                  sendEditorUserInfo("uname", nameStr);
                  exitFragment();
              }

              @Override
              public void notificationGenderUpdate(String gender) {
                  isModificationPhoto = false;

                  // Sends "1" when the chosen label matches the man_gender string ignoring case
                  // and "2" otherwise, e.g. picking the girl_gender label sends "2";
                  // requestUserInfo maps the codes back to labels.
                  String manGender = s_instance.getResources().getText(R.string.man_gender).toString();
                  String tgender = "1";
                  if (manGender.equalsIgnoreCase(gender)) {
                      tgender = "1";
                  }else{
                      
                      tgender = "2";
                  }
                  
                  sendEditorUserInfo("gender", tgender);
                  exitFragment();
              }

              @Override
              public void notificationDescUpdate(String desc) {
                  isModificationPhoto = false;
                  sendEditorUserInfo("desc", desc);
                  exitFragment();
              }
          };
      }

      return notificationDataUpdateListener;
  }
	
	/**
	 * 获取用户基本信息
	 */
	public void requestUserInfo() {
        
        // Missing keys read as empty strings. Gender "2" becomes the girl_gender label and any
        // other value, including empty, becomes man_gender before all fields go to the UI. With
        // JSON present, hiding the overlay is left to the image listener.
        UserManager.getInstance().requestUserInfo(new AsyncHttpRequestCallBack.JsonCallback() {

            @Override
            public void requestCompleted(JSONObject json) {
                
                if (json != null) {
                    uid = JSONUtils.getString(json, "uid", "");
                    uname = JSONUtils.getString(json, "uname", "");
                    gender = JSONUtils.getString(json, "gender", "");
                    if("2".equals(gender)){
                        gender =  getResources().getText(R.string.girl_gender).toString();
                    }else{
                        gender = getResources().getText(R.string.man_gender).toString();
                    }
                    desc =  JSONUtils.getString(json, "desc", "");

                    icon = JSONUtils.getString(json, "icon", "");
                    userInfoUI.setUserBaseInfo(uid,uname, gender, desc, icon);
                    
                    
                } else {
                    progressbarLayout.setVisibility(View.GONE);
                }
            }
            
            

            
        });

	}
    
    
    /**
     * type is the server field name ("uname", "gender", "desc" or "iconFile") and value is a
     * String or, for the icon, an InputStream. A BTUserInfo reply refreshes the cached fields and
     * the text views, converting gender as in requestUserInfo; a null reply shows the edit_failed
     * toast.
     */
    public void sendEditorUserInfo(String type,Object value) {

        UserManager.getInstance().sendEditorUserInfo(type, value, new AsyncHttpRequestCallBack.ObjectCallBack() {

            @Override
            public void requestCompleted(Object data) {
                if (data != null) {
                    currentUserInfo = data;
                    if (data instanceof BTUserInfo) {
                        
                        BTUserInfo usinfo = (BTUserInfo) data;
                        
                        
                        uid = usinfo.uid;
                        uname = usinfo.uname;
                        gender = usinfo.gender;
                        if("2".equals(gender)){
                            gender =  getResources().getText(R.string.girl_gender).toString();
                        }else{
                            gender = getResources().getText(R.string.man_gender).toString();
                        }
                        desc =  usinfo.desc;
                        icon = usinfo.icon;
                        
                        userInfoUI.setUid(uid);
                        userInfoUI.setNameText(uname);
                        userInfoUI.setGenderText(gender);
                        userInfoUI.setDescText(desc);
                        
                        // The avatar view is reloaded only when this reply answers a photo edit.
                        if (isModificationPhoto) {
                            
                            userInfoUI.setIcon(icon);
                        }
                    }
                    
                }else{
                    
                    Toast.makeText(s_instance, R.string.edit_failed, Toast.LENGTH_SHORT).show();
                }
                
                
            }
        });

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

		super.onDestroy();


	}

	@Override
	public void onBackPressed() {
        
        // Cancels pending UserManager requests so their callbacks do not touch the closing screen,
        // then drops the cached listeners and fragment references before setting the result and
        // finishing with a slide-out animation.
        UserManager.getInstance().cancelRequest();
		fragmentManager = null;
		userInfoFragment = null;
		imageLoadingListener = null;
		headCallListener = null;
		editorBtnListener = null;
        dialogListener=null;
		notificationDataUpdateListener = null;
      
		backIntentData();
		finish();
		overridePendingTransition(R.anim.hold, R.anim.push_right_out);
	}

	public void backIntentData() {
         // The caller gets result code 1001 with a "userInfo" extra only after at least one edit
         // returned a BTUserInfo; otherwise no result is set here.
         if (currentUserInfo!=null&&currentUserInfo instanceof BTUserInfo) {
             BTUserInfo userInfo = (BTUserInfo) currentUserInfo;
             Intent backIntent = new Intent();
             backIntent.putExtra("userInfo", userInfo);
             setResult(1001, backIntent);
             
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The gallery result needs RESULT_OK and data before its Uri goes to the crop screen.
		if (requestCode == SYSTEM_IMAGE && resultCode == RESULT_OK && data != null) {                      //表明：从gallery里选择了一张图片。
			Log.e(TAG, TAG + "::::data.getData()::::" + data.getData());
			cutPhotoUri(data.getData());                                 //调用裁剪功能，裁剪相片。
		} else if (requestCode == CAMERA_IMAGE) {
            
            // The camera branch ignores resultCode and instead crops only when UriUtil.UriIsExist
            // reports the output Uri as present.
            if (mUri != null) {
                if (UriUtil.UriIsExist(s_instance,mUri)) {
                    cutPhotoUri(mUri);
                }
            }
		} else if (requestCode == REQUEST_CROP_PHOTO  && resultCode == RESULT_CROP_PHOTO && data != null) {

			// The crop screen returns the image bytes under "bitmap"; missing or empty arrays are
			// ignored, and if decoding yields null nothing is sent.
			byte[] imageBytes = data.getByteArrayExtra("bitmap");               //表明裁剪页面返回了剪裁好的相片。

			if (imageBytes != null) {

				if (imageBytes.length > 0) {
					Bitmap bitmap = byteToBitmap(imageBytes);
					if (notificationDataUpdateListener != null && bitmap != null) {
						notificationDataUpdateListener.notificationHeadUpdate(BitmapInputStream(bitmap));
					}

				}
			}
		}
	}

	/**
	 * Decodes with inSampleSize 8, so each side shrinks to about an eighth, e.g. 800x600 gives
	 * 100x75. inJustDecodeBounds is false again before decodeStream runs, so a full pixel decode
	 * takes place. Returns null if the bytes cannot be decoded.
	 */
	public Bitmap byteToBitmap(byte[] imgByte) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inSampleSize = 8;
		options.outWidth = 60;
		options.outHeight = 60;
		options.inJustDecodeBounds = false;

		InputStream input = new ByteArrayInputStream(imgByte);
		SoftReference softRef = new SoftReference(BitmapFactory.decodeStream(input, null, options));
		Bitmap bitmap = (Bitmap) softRef.get();
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	public void disPlayEditorUI(String typeString,Bundle data) {

		// Disables the profile buttons while an editor is open so a second one cannot stack on
		// top; exitFragment re-enables them.
		userInfoUI.setEnabledBtn(false);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.hold);
		userInfoFragment = UserInfoFragment.getInstance(typeString,data);
		// Every editor fragment reports to the same cached update listener, which sends the edit
		// and closes the fragment.
		userInfoFragment.setDataUpateListener(initNotificationDataUpdate());
		transaction.add(R.id.content,userInfoFragment);
		transaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With an editor open, back closes only the editor and returns false; otherwise it leaves
		// the screen through onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (userInfoFragment != null) {
				exitFragment();
				return false;
			} else{

				onBackPressed();
				return true;
			}

		}

		return super.onKeyDown(keyCode, event);
	}

	public void exitFragment() {
		// Does nothing when no editor is tracked, so the callbacks and onDestroyListener can call
		// it freely.
		if (userInfoFragment != null) {
			userInfoFragment.onBackPressed();
			userInfoFragment = null;
			userInfoUI.setEnabledBtn(true);
		}
	}
    
    public void popupDialog() {
        PopWindowDialog.Builder builder = new PopWindowDialog.Builder(this);
        // take_photo is the top button and choose_from_photos the centre one, matching the tags
        // checked in dialogListener.
        builder.setButtonAtrr(getResources().getText(R.string.take_photo).toString(), getResources().getText(R.string.choose_from_photos).toString());
        builder.setListener(dialogListener);
        PopWindowDialog popD = builder.create();
        popD.setCanceledOnTouchOutside(true);
        popD.show();

    }
    

	/**
	 * Uses the default path, chosen by whether an SD card is mounted, creates its Images folder if
	 * needed, and names the file "cameraImg<millis>.jpg". With EXTRA_OUTPUT the camera writes the
	 * full-size photo to mUri instead of returning a thumbnail in the result intent.
	 */
	public void fromCameraSelectImage() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		boolean bHaveSdcard = savePhotoTool.hasSDCardMounted();
		String path = savePhotoTool.getDefaultPath(bHaveSdcard);
		File file = new File(path + "/Images");
		if (!file.exists()) {
			file.mkdirs();
		}
		mUri = Uri.fromFile(new File(path + "/Images/", "cameraImg" + String.valueOf(System.currentTimeMillis()) + ".jpg"));

		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
		startActivityForResult(cameraIntent, CAMERA_IMAGE);

	}

	public void fromPhotoSelectImage() {

		// The chosen image's Uri comes back as the result intent's data under SYSTEM_IMAGE.
		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, SYSTEM_IMAGE);

	}
	
	public void cutPhotoUri(Uri mUri) {
		// The crop screen receives the image as the intent's data Uri and answers under
		// REQUEST_CROP_PHOTO.
		Intent cropIntent = new Intent(s_instance, CropPhotoActivity.class);

		cropIntent.setData(mUri);
		startActivityForResult(cropIntent, REQUEST_CROP_PHOTO);
		overridePendingTransition(R.anim.push_left_in, R.anim.hold);
	}

	/**
	 * PNG is lossless, so the quality argument of 100 has no effect. The whole encoded image is
	 * held in memory and wrapped in a stream for the icon upload.
	 */
	public InputStream BitmapInputStream(Bitmap bm) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);

		return new ByteArrayInputStream(baos.toByteArray());

	}

	@Override
	public void onDestroyListener() {
		// Called when the editor fragment is destroyed, so the activity drops its reference and
		// re-enables the profile buttons.
		exitFragment();
	}
}
