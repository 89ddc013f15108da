/*
 * lets the user pick background music from two pager tabs, online search and local files, and
 * returns the choice to the caller as a JSON string. both tab fragments get a MusicListener built
 * here: a play tap clears playing marks in both tabs, starts playback through TMusicPlayManager
 * and records the song's fields in the activity, while a stop tap pauses and clears the selected
 * url. the use button packs those fields into dic; online picks are saved and returned at once,
 * while local picks are uploaded through MusicManager, after a login if needed, and returned with
 * the uploaded url.
 */
package com.brinedor.instapage.music;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.brinedor.instapage.Utils.TCommUtil;
import com.brinedor.instapage.R;
import com.brinedor.instapage.common.AsyncHttpRequestCallBack;
import com.brinedor.instapage.profile.ProfileFragment;
import com.brinedor.instapage.profile.UserManager;
import com.brinedor.instapage.view.CircleStyleDialog;
import com.brinedor.json.JsonUtil;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicListActivity extends FragmentActivity {

	FragmentManager fragmentManager;

	/**
	 * these names must equal the whichFragment strings the fragments pass to the listener; the
	 * local adapter sends "FragmentLocalMucic".
	 */
	String fragmentSearchOnlineMusic = "FragmentSearchOnlineMusic";
	String fragmentLocalMucic = "FragmentLocalMucic";

	/**
	 * number of tabs; pager positions are taken modulo this.
	 */
	public static final int KPageCount = 2;

	private static final String TAG = "MusicListActivity";

	private TMusicPlayManager musicPlayManager;

	private FrameLayout btnUseMusic;
	private LibraryTabPageIndicatorAdapter mAdapter;

	private FragmentSearchOnlineMusic searchFragment;
	private FragmentLocalMucic localFragment;

	private String mid;
	private String songName;
	private String ablumName;

	private String dataSource;

	/**
	 * never changed here, so dic always carries historyMusic as true.
	 */
	private boolean isHistoryMusic = true;

	private String musicIcon;
	private String singerName;

	/**
	 * built when the use button is pressed; upLoad reads musicUrl from it and, on success,
	 * overwrites that key with the uploaded url.
	 */
	private JSONObject dic;

	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes; larger local files are refused before any upload.
	 */
	private static final long UP_LOAD_MAX = 10 * 1024 * 1024;

	private MusicListActivity s_instance;
	private ProfileFragment profileFragment;

	private int curPageIndex;

	private CircleStyleDialog dialog;
	private CircleStyleDialog.Builder builder;
	
	/**
	 * set by a play tap and cleared by a stop tap; the use button needs it non-empty.
	 */
	private  String curSelectMusicUrl;
	
	public static final String SELECTED_MUSIC_URL = "SELECTED_MUSIC_URL";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		s_instance = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.activity_music_list);
		fragmentManager = this.getSupportFragmentManager();

		Button btnBack = (Button) findViewById(R.id.btn_cancel);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btnUseMusic = (FrameLayout) findViewById(R.id.btn_use);
		btnUseMusic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// with no song selected, a hint is shown and the activity stays open; the canceled
				// result only reaches the caller if the activity finishes later.
				if (TextUtils.isEmpty(curSelectMusicUrl)) {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.please_select_one_music),
							Toast.LENGTH_SHORT).show();
				
					setResult(Activity.RESULT_CANCELED);
					
					return;
				}

				{

					// dic takes the fields captured at the last play tap; songName is written
					// under both songName and musicName.
					dic = new JSONObject();
					try {
						dic.put("mid", mid);
						dic.put("songName", songName);
						dic.put("musicUrl", curSelectMusicUrl);
						dic.put("ablumName", ablumName);
						dic.put("dataSource", dataSource);
						dic.put("musicName", songName);
						dic.put("icon", musicIcon);
						dic.put("singer", singerName);
						dic.put("historyMusic", isHistoryMusic);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				// local files must be uploaded first, which requires a login
				if (dataSource.equals("local")) {
					// without a login, the profile fragment is shown and its success callback runs
					// upLoad.
					if (UserManager.getInstance().isLoginSuccess()) {
						upLoad();
					} else {
						disPlayloginUI();
					}
				} else {
					// online pick: stop playback, store it through saveUserMusic, and return dic
					// under "selectedMusic" with result code 2028.
					closeKeyBoard();
					musicPlayManager.stopBackgroundMusic();
					saveUserMusic(dic);
					
					Intent intent = new Intent();
					intent.putExtra("selectedMusic", dic.toString());
			    	setResult(2028, intent);

					finish();
				}

			}
		});
		musicPlayManager = TMusicPlayManager.getInstance(this
				.getApplicationContext());

		loadUIListData();
		loginListener();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		closeKeyBoard();
		
		
		// the canceled result and slide-out animation are applied after the base back handling.
		this.setResult(Activity.RESULT_CANCELED);
		finish();
		overridePendingTransition(R.anim.hold, R.anim.slide_left_out);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// list statuses are reset and album styles saved while MusicManager is still alive, before
		// both managers are torn down.
		MusicManager.getInstance().restAllMusicStatus();
		MusicManager.getInstance().saveAblumStylesToDataFile();

		TMusicPlayManager.destory();
		MusicManager.getInstance().onDistory();
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// pager fragments restored after a recreation don't pass through getItem
		if (fragment instanceof FragmentSearchOnlineMusic) {
			searchFragment = (FragmentSearchOnlineMusic) fragment;
			searchFragment.setMusicListener(initAdapterLisener());
		} else if (fragment instanceof FragmentLocalMucic) {
			localFragment = (FragmentLocalMucic) fragment;
			localFragment.setMusicListener(initAdapterLisener());
		}
	}

	/**
	 * builds the two-tab pager; curPageIndex follows the selected tab, starting at 0.
	 */
	private void loadUIListData() {

		mAdapter = new LibraryTabPageIndicatorAdapter(
				getSupportFragmentManager());
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(mAdapter);

		this.curPageIndex = 0;

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);

		indicator.setViewPager(pager);

		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageScrollStateChanged(int state) {
			}

			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			public void onPageSelected(int position) {
				// with two pages, positions 0 and 1 map to themselves.
				MusicListActivity.this.curPageIndex = position % KPageCount;
			}
		});

	}

	/**
	 * each call returns a new listener, but every instance writes the same activity fields, so
	 * both tabs share one selection.
	 */
	private MusicListener initAdapterLisener() {
		return new MusicListener() {

			@Override
			public void onStopMusicClicked(BTMusicModel model,
					String whichFragment) {

				if (model == null) {
					return;
				}
				// clearing the url makes the use button refuse until another song is played.
				curSelectMusicUrl = "";
				model.playerStatus = BTMuiscPlayStatus.BTMuiscPlayStatusStop;
				// the player is told the new status, then paused rather than stopped.
				musicPlayManager.musicCurrentState(model.playerStatus);
				musicPlayManager.pauseBackgroundMusic();
				if (whichFragment.equals(fragmentSearchOnlineMusic)) {
					if (searchFragment != null) {

						searchFragment.notifyAdapterChanged();
					}
				} else if (whichFragment.equals(fragmentLocalMucic)) {
					if (localFragment != null) {

						localFragment.notifyAdapterChanged();
					}
				}

			}

			@Override
			public void onPlayMusicClicked(BTMusicModel model,
					String whichFragment) {

				if (model == null) {
					return;
				}

				String musicUrl = model.musicUrl;

				Log.v(TAG, "MusicListActivity onPlayMusicClicked :" + musicUrl);

				if (whichFragment.equals(fragmentSearchOnlineMusic)) {
					if (searchFragment != null) {
						// the online tab's history, default and playing marks are reset before the
						// tapped model is marked, so only it shows as playing; the local tab is
						// cleared afterwards.
						searchFragment.clearHistoryAndDefaultMusicStatus();
						searchFragment.clearPlayingState();
						// the status is set on the model object itself, which the adapters read
						// when they redraw.
						model.playerStatus = BTMuiscPlayStatus.BTMuiscPlayStatusPlaying;

						musicPlayManager
								.musicCurrentState(model.playerStatus);

						musicPlayManager.playBackgroundMusic(musicUrl, true,
								TMusicPlayManager.MUSICTYPE.ONLINE);
						searchFragment.notifyAdapterChanged();

						if (localFragment != null) {
							localFragment.clearPlayingState();
							localFragment.notifyAdapterChanged();
						}
					}

				} else if (whichFragment.equals(fragmentLocalMucic)) {
					if (localFragment != null) {
						localFragment.clearPlayingState();
						// local tap mirrors the online branch but plays with the LOCAL type and
						// clears the search tab afterwards.
						model.playerStatus = BTMuiscPlayStatus.BTMuiscPlayStatusPlaying;

						musicPlayManager
								.musicCurrentState(model.playerStatus);

						musicPlayManager.playBackgroundMusic(musicUrl, true,
								TMusicPlayManager.MUSICTYPE.LOCAL);
						localFragment.notifyAdapterChanged();

						if (searchFragment != null) {
							searchFragment.clearPlayingState();
							searchFragment.notifyAdapterChanged();
						}
					}
				}
							
				// these fields are recorded even when the matching fragment is null and no
				// playback started.
				curSelectMusicUrl = model.musicUrl;

				mid = model.musicId;
				songName = model.songName;

				ablumName = model.ablumName;

				dataSource = model.dataSource;

				musicIcon = model.iconUrl;
				singerName = model.singerName;
			}

			@Override
			public void onDownloadMusicClicked(BTMusicModel model) {
			}

		};
	}

	public void disPlayloginUI() {
		// overlays ProfileFragment on R.id.content with the music login type, without adding it to
		// the back stack.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.hold);

		Bundle bundle = new Bundle();
		bundle.putString("LOGIN_TYPE", "LOGINTYPE_MUSIC");
		profileFragment = ProfileFragment.getInstance(bundle);
		// a successful login runs upLoad with the dic already built.
		profileFragment.setLoginCallListener(loginListener());
		transaction.add(R.id.content, profileFragment);

		transaction.show(profileFragment);
		transaction.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// QQ, Facebook登录的结果交给登录的fragment
		if (profileFragment != null && (requestCode == 11101 || requestCode == 64206)) {
			profileFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	private ProfileFragment.LoginSuccessListener loginListener() {

		// success triggers upLoad; backing out of the login does nothing here.
		return new ProfileFragment.LoginSuccessListener() {

			@Override
			public void loginSuccessCall() {
				upLoad();
			}

			@Override
			public void backCallListener() {

			}
		};
	}

	public void upLoad() {

		// nothing to send until the use button has built dic.
		if (dic == null) {
			return;
		}

		// for a local pick, musicUrl holds a file path on the device.
		String path = JsonUtil.getJSONValue(dic, "musicUrl");
		File testFile = new File(path);
		if (testFile != null && testFile.exists()) {

			long lengToal = testFile.length();
			// e.g. a 12 MiB file is 12,582,912 bytes, above 10,485,760, so it is rejected with a
			// toast.
			if (lengToal > UP_LOAD_MAX) {
				Toast.makeText(this, R.string.fileForbidden, Toast.LENGTH_SHORT)
						.show();
				return;
			}
		} else {
			Toast.makeText(this, R.string.file_does_not_exist,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// playback stops and a progress dialog opens that a touch outside can't dismiss;
		// cancelling it, for example with the back key, cancels the MusicManager request.
		musicPlayManager.stopBackgroundMusic();
		builder = new CircleStyleDialog.Builder(this);
		builder.setText(getResources().getString(R.string.up_loading));

		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				MusicManager.getInstance().cancelClientRequest();

			}
		});
		// MusicManager is given this activity as context before the upload starts.
		MusicManager.getInstance().setContext(this);

		MusicManager.getInstance().upLoadMusicFileAttr(dic,
				new AsyncHttpRequestCallBack.UpLoadMusicCall() {

					@Override
					public void requestCompleted(boolean isSucces, String url) {

						// on success the local path in dic is replaced by the returned url and the
						// result is sent; unlike online picks, this path doesn't call
						// saveUserMusic.
						if (isSucces) {
							try {
								dic.put("musicUrl", url);

								
								Intent intent = new Intent();
								intent.putExtra("selectedMusic", dic.toString());
								setResult(2028, intent);
								
								hideDialog();
								finish();
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							// on failure only the dialog closes, so the activity stays open and
							// the user can press use again.
							hideDialog();

						}

					}

					@Override
					public void requestProgress(int progress) {

						if (builder != null) {
							// progress goes to the builder the dialog was created from.
							builder.setProgress(progress);
						}
					}
				});
	}

	public void closeKeyBoard() {
		// only the search tab has a keyboard to close.
		if (searchFragment != null) {
			searchFragment.closeKeyBoard();
		}
	}

	public void hideDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void saveUserMusic(JSONObject dic) {

		// a null dic is ignored; otherwise it is parsed into a BTMusicModel and handed to
		// MusicManager.
		if (dic != null) {
			BTMusicModel model = new BTMusicModel();
			model.parseHistoryMusic(dic);
			MusicManager.getInstance().saveUserMusic(model);
		}
	}

	/**
	 * fixed two-page adapter that reuses the fragment instances held by the activity.
	 */
	class LibraryTabPageIndicatorAdapter extends FragmentPagerAdapter {
		public LibraryTabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			Fragment fragment = null;
			Log.v(TAG, "MusicListActivityTabPageIndicatorAdapter getItem position:"+position);
			if(position%KPageCount == 0){
				// each tab fragment is created once and gets its listener here; fragments restored
				// by the system are wired in onAttachFragment instead.
				if(searchFragment == null){
					searchFragment = FragmentSearchOnlineMusic.getInstance("online", "search");
					searchFragment.setMusicListener(initAdapterLisener());
				}
				fragment = searchFragment;
			
			}else if(position%KPageCount == 1){
				if(localFragment == null){
					localFragment = FragmentLocalMucic.getInstance("local", "local_music");
					localFragment.setMusicListener(initAdapterLisener());
				}
				fragment = localFragment;
			}

			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			CharSequence title = "";

			// titles follow the device's Chinese variant and fall back to English.
			int positionModule = position % KPageCount;
			if (positionModule == 0) {
				title = "Online Music";
				if (TCommUtil.WTIsSimpleChinese()) {
					title = "推荐音乐";
				} else if (TCommUtil.WTIsTraditionalChinese()) {
					title = "推薦音樂";
				}
			} else if (positionModule == 1) {
				title = "Local Music";
				if (TCommUtil.WTIsSimpleChinese()) {
					title = "本地音乐";
				} else if (TCommUtil.WTIsTraditionalChinese()) {
					title = "本地音樂";
				}
			}else if (positionModule == 2) {
				title = "Local Music";
				if (TCommUtil.WTIsSimpleChinese()) {
					title = "本地音乐";
				} else if (TCommUtil.WTIsTraditionalChinese()) {
					title = "本地音樂";
				}
			}


			return title;
		}

		@Override
		public int getCount() {
			return KPageCount;
		}
	}

}
