/*
 * Lists either the followers or the followed users of the user whose ID arrives in the intent,
 * chosen by the isFans extra, with pull-to-refresh and paging. Each resume or refresh calls
 * requestFans, which resets FollowManager's cursor to 0 and loads the first page into
 * FollowListAdapter. Scrolling to the footer while that cursor is non-zero posts a message whose
 * handler runs loadMoreData to append the next page. Because FollowManager is a shared singleton,
 * pending requests are cancelled before a refresh or page load starts a new one.
 */
package com.brinedor.instapage.profile;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinedor.instapage.Utils.TCommUtil;
import com.brinedor.instapage.ProfileActivity;
import com.brinedor.instapage.R;
import com.brinedor.instapage.common.AsyncHttpRequestCallBack;
import com.brinedor.instapage.view.FollowBarView;
import com.brinedor.instapage.view.RefreshableView;
import com.loopj.android.http.RequestHandle;

import java.util.List;

/** 显示别人关注了哪些用户|别人的fans有哪些 */
public class FollowActivity extends ListActivity implements
		AbsListView.OnScrollListener, View.OnClickListener,
		FollowBarView.IFollowable, RefreshableView.PullToRefreshListener {

	private ListView mListView = null; // 展示视图
	private TextView mTitleTextView = null; // 标题文本框
	private View mReturn = null; // 后退按钮
	private RefreshableView mRefresh = null; // 刷新视图
	private ProgressBar mProgressBar = null; // 进度条
	private View mMoreView = null; // 加载更多视图
	private ImageView mNoData = null;// 无数据提示
	private FollowListAdapter mAdapter = null; // 适配器
	private boolean mIsFans = true; // 是否为了展示粉丝
	private boolean mIsRefresh = false; // 下拉刷新标识
	private String mUid = null; // 其他用户的ID
	/**
	 * Index of the last visible row, footer included; compared with mCount to detect the end of
	 * the list.
	 */
	private int mLastItem = 0; // 最后一个条目的位置
	private int mCount = 0; // 总共条目数
	/**
	 * Message 0 runs loadMoreData, so the page load happens after the scroll callback has
	 * returned.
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
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow);
		initView();
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Reloads from the first page on every resume while logged in; when not logged in nothing
		// is requested and the progress bar stays visible.
		if (UserManager.getInstance().isLoginSuccess())
			requestFans();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		super.onListItemClick(l, v, position, id);

		FollowManager.FollowInfo info = (FollowManager.FollowInfo) l
				.getAdapter().getItem(position);
		// 点击“加载更多”底部视图时没有对应的数据
		if (info == null)
			return;

		// The UID goes in a nested Bundle stored under "bundle", while the nickname is a top-level
		// extra.
		Intent intent = new Intent(this, ProfileActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("UID", info.getUid());
		intent.putExtra("bundle", bundle);
		intent.putExtra("nickName", info.getNickName());
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.hold);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 返回按钮
		case R.id.return_to_profile:
			finish();
			overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// The footer counts as a row, so with 20 users plus the footer the last index is 20, equal
		// to mCount, only when the footer is visible; a cursor of 0 stops further paging.
		if (mLastItem == mCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& FollowManager.getInstance().getCursor() != 0) {
			mMoreView.setVisibility(View.VISIBLE);
			mHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemmCount, int totalItemmCount) {
		mLastItem = firstVisibleItem + visibleItemmCount - 1; // 取最后一个可见条目的位置
	}

	@Override
	public void follow(String uid, final FollowBarView followBar) {

		// Only on success does the row switch its tip to followed.
		UserManager.getInstance().requestFollow(0, uid,
				new AsyncHttpRequestCallBack.BooleanCallBack() {
					@Override
					public void requestCompleted(boolean isSucess,
							RequestHandle handle) {
						if (isSucess)
							followBar.setOperateTip(true);
					}
				});
	}

	@Override
	public void onRefresh() {

		// Runs on the UI thread because it changes views.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mMoreView.setVisibility(View.GONE);
				if (UserManager.getInstance().isLoginSuccess()) {
					mIsRefresh = true;
					FollowManager.getInstance().cancelRequest();
					requestFans();
				} else {
					// Without a login the spinner is stopped at once, since no request callback
					// will stop it.
					mRefresh.finishRefreshing();
				}
			}
		});
	}

	@SuppressLint("InflateParams")
	private void initView() {
		mListView = getListView();
		mListView.setOnScrollListener(this);

		mTitleTextView = (TextView) findViewById(R.id.follow_title);
		mTitleTextView.setText(getIntent().getStringExtra("followTitle"));

		mReturn = findViewById(R.id.return_to_profile);
		mReturn.setOnClickListener(this);

		mIsFans = getIntent().getBooleanExtra("isFans", true);
		mUid = getIntent().getStringExtra("uid");

		mRefresh = (RefreshableView) findViewById(R.id.refreshable_view);
		mRefresh.setOnRefreshListener(this, 0);

		mProgressBar = (ProgressBar) findViewById(R.id.follow_progress);
		mProgressBar.setVisibility(View.VISIBLE);

		// As a footer it becomes the last row, which the paging check in onScrollStateChanged
		// relies on.
		mMoreView = LayoutInflater.from(this).inflate(R.layout.load, null);
		mListView.addFooterView(mMoreView);

		mNoData = (ImageView) findViewById(R.id.no_follow_data_img);
	}

	private void noDataHint(List<FollowManager.FollowInfo> fansInfoList) {

		if (fansInfoList == null || fansInfoList.size() == 0) {

			if (TCommUtil.WTIsSimpleChinese()) {
				mNoData.setImageResource(R.drawable.nocontents_friendslistcn);
			} else if (TCommUtil.WTIsTraditionalChinese()) {
				mNoData.setImageResource(R.drawable.nocontents_friendslistcn);
			} else {
				mNoData.setImageResource(R.drawable.nocontents_friendslisten);
			}

			mNoData.setVisibility(View.VISIBLE);
		} else {
			mNoData.setVisibility(View.GONE);
		}
	}

	private void requestFans() {

		// Resetting the cursor first means this always fetches the first page, whether on resume
		// or on pull-to-refresh.
		FollowManager.getInstance().setCursor(0);
		FollowManager.getInstance().setIsFans(mIsFans);
		FollowManager.getInstance().requestFollow(mUid,
				new FollowManager.IRequestMyFollowCallback() {
					@Override
					public void requestCompleted(
							List<FollowManager.FollowInfo> fansInfoList) {
						// The first response creates and installs the adapter and hides the
						// progress bar; later ones clear and refill it, relying on addItems to
						// notify the list after clearItems.
						if (mAdapter == null) {
							mAdapter = new FollowListAdapter(FollowActivity.this,
									fansInfoList, FollowActivity.this);
							mListView.setAdapter(mAdapter);
							mCount = mAdapter.getCount();
							mProgressBar.setVisibility(View.GONE);
						} else {
							mAdapter.clearItems();
							mAdapter.addItems(fansInfoList);
							mCount = mAdapter.getCount();
						}

						if (mIsRefresh) {
							mRefresh.finishRefreshing();
							mIsRefresh = false;
						}
						noDataHint(fansInfoList);
					}
				});
	}

	private void loadMoreData() {

		// Unlike requestFans, the cursor is not reset, so the request continues from
		// FollowManager's current position.
		FollowManager.getInstance().cancelRequest();
		FollowManager.getInstance().requestFollow(mUid,
				new FollowManager.IRequestMyFollowCallback() {
					@Override
					public void requestCompleted(
							List<FollowManager.FollowInfo> followList) {
						// The footer hides even when the page is null; only a non-null page is
						// appended and counted.
						mMoreView.setVisibility(View.GONE);
						if (followList != null) {
							mAdapter.addItems(followList);
							mCount = mAdapter.getCount();
						}
					}
				});
	}
}
