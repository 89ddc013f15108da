/*
 * Shows the user's albums in a pull-to-refresh list with a "load more" footer, and reopens a
 * chosen album for editing. editAlbum asks UserManager for the album's saved configuration, then
 * downloadImageData fetches each page image (and its filtered variant) into a fresh swap folder
 * through TRecoverDataDownloadManager, counting outstanding downloads in totalCount. A Timer polls
 * every 500 ms: once the failure flag is set it stops, and once the count reaches zero it launches
 * JSEnvActivity with the rewritten configuration. The state for this flow (timer, counters, album
 * info) is reached through s_instance, which onCreate sets to this fragment.
 */
package com.brinedor.instapage.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.trinea.android.common.util.JSONUtils;

import com.brinedor.instapage.Utils.TCommUtil;
import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.file.FileUtil;
import com.brinedor.instapage.common.AsyncHttpRequestCallBack;
import com.brinedor.instapage.jscode.JSEnvActivity;
import com.brinedor.instapage.jscode.JsWebActivity;
import com.brinedor.instapage.view.ProgressHUD;
import com.brinedor.instapage.view.RefreshableView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileAlbumFragment extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener {

	public static final int KPageCount = 2;
	/**
	 * Matched against RefreshableView.getCurrentStatus() in onItemLongClick to tell whether a pull
	 * has just started.
	 */
	public static final int STATUS_START_PULL = 4;

	private ProgressHUD hud;
	private AlbumListAdapter listAdapter;
	private View moreView;// 加载更多视图

	private TextView loadText;// 加载更多文本提示
	private ProgressBar loading;// 加载更多构件

	private ImageView hintImg; // 当是发现页面没有数据的时候显示提供的

	/**
	 * Index of the last visible row, kept current by onScroll and compared with count to detect
	 * the bottom of the list.
	 */
	private int lastItem;
	private ListView listView;

	private static final String TAG = "ProfileAlbumFragment";

	private RefreshableView refreshableView;
	private RequestHandle requestHandle;

	/**
	 * fragment 创建自己实例
	 *
	 * @param key
	 * @param value
	 * @return
	 */
	public static ProfileAlbumFragment getInstance(String key, Bundle value) {
		// The value bundle is nested under key inside the arguments, so a reader must call
		// getArguments().getBundle(key) rather than read the arguments directly.
		ProfileAlbumFragment pf = new ProfileAlbumFragment();
		Bundle bundle = new Bundle();
		bundle.putBundle(key, value);
		pf.setArguments(bundle);
		return pf;
	}

	private ProgressHUD progressHUD = null;
	private JSONObject curSelectedObject = null;
	public boolean isSetPrivate = false;
	public boolean isPrivate = false;
	private AsyncHttpClient client;
	private RequestParams postParams;
	private String albumInfo = null;
	/**
	 * Album id returned by the edit request, passed to JSEnvActivity as "contentid".
	 */
	private String webid;
	private int count;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, TAG + "onCreate");
		client = new AsyncHttpClient();
		postParams = new RequestParams();
		// editAlbum, downloadImageData and the timer task all dereference s_instance, so it must
		// be set before any of them run.
		s_instance = this;
		requestMyAlbums();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// 分离后清空子 FragmentManager 的引用
		try {
			// Reaches the support Fragment's private child manager by reflection and nulls it
			// after detach; if the field is absent or inaccessible the exception is swallowed and
			// detach proceeds normally.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		} catch (Exception e) {

		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent so it can be handed to addFooterView; the footer's visibility
		// and text are later changed from onScrollStateChanged.
		moreView = getLayoutInflater(savedInstanceState).inflate(R.layout.load, null);// 给动态移除提供对象

		loadText = (TextView) moreView.findViewById(R.id.loadmore_text);
		loading = (ProgressBar)  moreView.findViewById(R.id.progressBar2);

		ViewGroup containView = (ViewGroup) inflater.inflate(R.layout.fragment_profile_album, container, false);

		hintImg = (ImageView) containView.findViewById(R.id.no_album_data_img);

		listView = (ListView) containView.findViewById(R.id.listview);
		// On older Android versions a footer must be added before an adapter is set on the
		// ListView.
		listView.addFooterView(moreView);// 设置页脚
		listView.setOnScrollListener(this);
		listView.setOnItemLongClickListener(this);

		refreshableView = (RefreshableView) containView.findViewById(R.id.refreshable_view);

		return containView;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// 判断是否处于开始下拉状态
		return refreshableView.getCurrentStatus() == STATUS_START_PULL;
	}

	@Override
	public void onDestroy() {
		// Stops the polling task so it cannot fire after destruction, when getActivity() would
		// return null.
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}

	private void hideLoadingView() {
		if (hud != null && hud.isShowing()) {
			hud.dismiss();
			hud = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		hideLoadingView();
	}

	private void requestMyAlbums() {

	}

	private ProfileAlbumFragment s_instance;

	/**
	 * On pull-to-refresh, hides the empty-state image, resets UserManager's cursor to -1 and
	 * cancels its pending request, doing all of this on the UI thread.
	 */
	private void initAdapterLiserner() {

		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {

				ProfileAlbumFragment.this.getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						hintImg.setVisibility(View.GONE);
						UserManager.getInstance().cursor = -1;
						UserManager.getInstance().cancelRequest();
					}
				});

			}
		}, 0);
	}

	/**
	 * A null or empty list shows the localized empty-state image; simplified and traditional
	 * Chinese share one drawable and every other locale gets the English one.
	 */
	private void noDataHint(ArrayList<JSONObject> fotoalbumArr) {
		if (fotoalbumArr == null || fotoalbumArr.size() == 0) {
			if (TCommUtil.WTIsSimpleChinese()) {// 如果是zh-hans

				hintImg.setImageResource(R.drawable.nocontents_friendslistcn);

			} else if (TCommUtil.WTIsTraditionalChinese()) {

				hintImg.setImageResource(R.drawable.nocontents_friendslistcn);

			} else {
				// en,de等使用英文
				hintImg.setImageResource(R.drawable.nocontents_friendslisten);
			}
			hintImg.setVisibility(View.VISIBLE);
		} else {
			hintImg.setVisibility(View.GONE); // 当数据加载出来隐藏空布局状态
		}
	}

	public void editAlbum(JSONObject jsonObject) {
		if (jsonObject != null) {
			String albumid = JSONUtils.getString(jsonObject, "webId", "");

			// Resets the previous run's timer, failure flag and counter so leftover state cannot
			// end or fail a new edit.
			if (s_instance.timer != null)
				s_instance.timer.cancel();
			s_instance.isFailed = false;
			s_instance.totalCount = 0;

			// An empty webId does nothing at all: no progress dialog and no request.
			if (!TextUtils.isEmpty(albumid)) {
				// The dialog is cancellable; cancelling stops the polling timer and sets isFailed
				// so the download loop skips its remaining images.
				progressHUD = ProgressHUD.show(getActivity(), getActivity().getResources().getString(R.string.processing_tip), true,
						true, new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								// 取消时停止检查任务
								if (s_instance.checktask != null) {
									s_instance.checktask.cancel();
									s_instance.timer.cancel();
								}
								s_instance.isFailed = true;
							}
						});

				UserManager.getInstance().editMyAlbum(albumid, new AsyncHttpRequestCallBack.JsonCallback() {

					@Override
					public void requestCompleted(JSONObject object) {
						if (object != null) {
							try {
								// The response must hold data.params (the album configuration as a
								// JSON string) and data.webid; a missing key or a null response
								// just dismisses the dialog.
								JSONObject data = object.getJSONObject("data");
								s_instance.albumInfo = data.getString("params");
								s_instance.webid = data.getString("webid");

								s_instance.downloadImageData();
							} catch (JSONException e) {
								e.printStackTrace();
								if (progressHUD != null)
									progressHUD.dismiss();
							}
						} else {
							if (progressHUD != null)
								progressHUD.dismiss();
						}
					}
				});
			}
		}
	}

	private String swapPath;

	private Timer timer;
	private TimerTask checktask;
	private int totalCount;
	private boolean isFailed;

	private void downloadImageData() {

		// Each run starts from an empty swap folder, so images from an earlier edit never mix with
		// this one.
		swapPath = this.createSwapPath();

		// Finished downloads decrement totalCount and any failure sets isFailed; the polling task
		// reads both to decide when to stop.
		s_instance.downloadListener = new TRecoverDataDownloadManager.TRecoverDataDownloadManagerLisener() {

			@Override
			public void downloadStart() {

			}

			@Override
			public void downloadProgress() {

			}

			@Override
			public void downloadFinished() {
				s_instance.totalCount--;
			}

			@Override
			public void downloadFailed() {
				s_instance.isFailed = true;

			}
		};

		try {
			// Kept in a field because openJSEnvActivity later reads it, after the downloads have
			// rewritten its image entries to local paths.
			infos = new JSONObject(s_instance.albumInfo);

			JSONArray pageArray = infos.getJSONArray("page");

			for (int i = 0; i < pageArray.length(); i++) {

				JSONObject pageObject = pageArray.getJSONObject(i);
				JSONArray imageArray = pageObject.getJSONArray("image");

				for (int j = 0; j < imageArray.length(); j++) {
					// Once a failure is flagged, the loop still runs to the end but starts no
					// further downloads.
					if (!s_instance.isFailed) {
						JSONObject imageJSON = imageArray.getJSONObject(j);

						String filterType = imageJSON.getString("filterType");
						String url = imageJSON.getString("fileUrl");

						// The key is preset to the remote URL; the download handler compares the
						// finished request's URL with it to decide which key receives the local
						// file path.
						imageJSON.put("fileName", url);

						TRecoverDataDownloadManager.instance().downloadImageFile(url, imageJSON, swapPath, s_instance.downloadListener);

						// Counted once the download is queued; an image with a non-empty
						// filterType adds 2 to the count, one without adds 1.
						s_instance.totalCount++;

						if (!filterType.equalsIgnoreCase("")) {
							url = imageJSON.getString("filterFileUrl");

							imageJSON.put("filterFileName", url);

							TRecoverDataDownloadManager.instance().downloadImageFile(url, imageJSON, swapPath, s_instance.downloadListener);

							s_instance.totalCount++;
						}
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed configuration marks failure so the first timer tick closes the dialog.
			s_instance.isFailed = true;
		}

		// First check after 500 ms, then every 500 ms; failure is tested before completion, so a
		// failed run never opens the editor. An album with no images leaves the count at 0 and
		// opens at once.
		timer = new Timer();
		checktask = new TimerTask() {

			@Override
			public void run() {

				if (s_instance.isFailed) {
					if (progressHUD != null)
						progressHUD.dismiss();

					s_instance.checktask.cancel();
					s_instance.timer.cancel();
				} else if (totalCount == 0) {
					if (progressHUD != null)
						progressHUD.dismiss();

					s_instance.checktask.cancel();
					s_instance.timer.cancel();

					// TimerTask runs on the timer's own thread, so starting the activity is posted
					// to the UI thread.
					s_instance.getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							openJSEnvActivity();

						}
					});
				}
			}
		};

		timer.schedule(checktask, 500, 500);
	}

	private JSONObject infos;

	/**
	 * Copies the album and music fields out of infos and also passes the whole of infos, now
	 * holding local file paths, as "configs"; any missing key aborts the launch with only a stack
	 * trace.
	 */
	private void openJSEnvActivity() {
		try {
			JSONObject musicInfo = infos.getJSONObject("music");

			Intent intent = new Intent(getActivity(), JSEnvActivity.class);
			intent.putExtra("albumName", infos.getString("albumName"));
			intent.putExtra("albumId", infos.getString("albumId"));
			intent.putExtra("albumType", infos.getString("layerType"));

			intent.putExtra("musicId", musicInfo.getString("musicId"));
			intent.putExtra("musicName", musicInfo.getString("fileName"));
			intent.putExtra("isMusicNative", musicInfo.getString("isNative"));
			intent.putExtra("musicUrl", musicInfo.getString("musicUrl"));

			intent.putExtra("isRecoverData", true);
			intent.putExtra("contentid", s_instance.webid);

			intent.putExtra("configs", infos.toString());

			intent.putExtra("isRecoverData", true);
			intent.putExtra("isEditAgain", true);

			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.hold);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private TRecoverDataDownloadManager.TRecoverDataDownloadManagerLisener downloadListener;

	/**
	 * Opens the album's web page; missing keys become empty strings through the JSONUtils
	 * defaults.
	 */
	private void viewMyAlbum(JSONObject jsonObject) {

		if (jsonObject != null) {
			String albumId = JSONUtils.getString(jsonObject, "albumid", "");
			String ablumTitle = JSONUtils.getString(jsonObject, "title", "");
			String url = JSONUtils.getString(jsonObject, "url", "");
			String time = JSONUtils.getString(jsonObject, "createdAt", "");

			Intent intent = new Intent(getActivity(), JsWebActivity.class);
			intent.putExtra("URL", url);
			intent.putExtra("TITLE", ablumTitle);
			intent.putExtra("ALBUM_ID", albumId);
			intent.putExtra("TIME", time);

			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.hold);

		}
	}

	/**
	 * Message 0, posted when the list stops at its bottom, runs loadMoreData on the main thread.
	 */
	private Handler mHandler = new Handler() {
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

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动到底部并停止时，判断是否还有数据可加载
		if (lastItem == count && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

			// A cursor of 0 is treated as the end of the list: the footer shows the no-data text
			// without a spinner; any other value shows the spinner and posts the load message.
			if (UserManager.getInstance().cursor != 0) {
				moreView.setVisibility(View.VISIBLE);
				loading.setVisibility(View.VISIBLE);
				loadText.setText(R.string.loading_data);

				mHandler.sendEmptyMessage(0);
			} else {
				moreView.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				loadText.setText(R.string.nodata);

			}

		}
	}

	private void loadMoreData() {
		UserManager.getInstance().cancelRequest();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, first visible row 3 with 5 rows on screen gives lastItem 7.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * Returns <filesDir>/swap after deleting any existing folder there and recreating it empty.
	 */
	private String createSwapPath() {

		String swapPath = s_instance.getActivity().getFilesDir() + "/swap";

		File file = new File(swapPath);

		if (file.exists()) {
			FileUtil.DeleteFolder(swapPath);
		}

		file.mkdirs();

		return swapPath;

	}

}
