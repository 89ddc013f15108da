package com.brinedor.instapage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brinedor.instapage.commend.CommendAblumInfoList;
import com.brinedor.instapage.common.AsyncHttpRequestCallBack;
import com.brinedor.instapage.jscode.CommendAdapter;
import com.brinedor.instapage.jscode.CommendManager;
import com.brinedor.instapage.view.CommendHeadView;
import com.brinedor.instapage.view.CommendKeyBoard;
import com.brinedor.instapage.view.PopWindowDialog;
import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;

/**
 * 相册评论界面
 */
public class CommendActivity extends FullscreenActivity {

	private static final String TAG = "CommendActivity";

	/**
	 * Set in onCreate and used as the Context inside the listener and request callbacks.
	 */
	private CommendActivity s_instance;
	private CommendHeadView cHeadView;
	private ListView listView;
	private ProgressBar progressBar;
	private CommendKeyBoard commendKeyBoard;
	private CommendAdapter commendAdapter;

	private String contentid;
	/// 回复的评论id，"0"为直接评论
	private String recid = "0";
	private int lastItem;
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		s_instance = this;
		contentid = getIntent().getStringExtra("COMMTENT_ID");
		setContentView(R.layout.activity_commend);
		// The manager comes from getInstance, so it is pointed at this screen before the first
		// request.
		CommendManager.getInstance().setContext(this);
		initView();
		requestCommendData(true);
	}

	public void initView() {
		cHeadView = (CommendHeadView) findViewById(R.id.head_view);
		cHeadView.setShowBtn(CommendHeadView.LEFT, CommendHeadView.CENTER);
		cHeadView.setHeadCenterText(getResources().getString(R.string.commend_title));
		cHeadView.setListener(new CommendHeadView.HeadCallListener() {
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
		});

		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		listView = (ListView) findViewById(R.id.listview);
		commendAdapter = new CommendAdapter(s_instance, null);
		commendAdapter.attchActivity(s_instance);
		listView.setAdapter(commendAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CommendAblumInfoList info = (CommendAblumInfoList) commendAdapter.getItem(position);
				if (info == null) {
					return;
				}
				// isOwner为"1"：自己的评论
				if ("1".equals(info.isOwner)) {
					popupDeleteDialog(info);
				} else {
					replyCommend(info);
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The next page loads only when scrolling stops with the last row on screen and no
				// request is running. With rows 10 to 19 of 20 visible, lastItem is 20 and equals
				// the count.
				if (scrollState == SCROLL_STATE_IDLE && lastItem == commendAdapter.getCount() && !isLoading) {
					requestCommendData(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;
			}
		});

		commendKeyBoard = (CommendKeyBoard) findViewById(R.id.commend_keyboard);
		commendKeyBoard.resetHint();
		commendKeyBoard.setCommendListener(new CommendKeyBoard.SendCommendListener() {
			@Override
			public void sendCommendListener(String commendStr) {
				sendCommend(commendStr);
			}
		});
	}

	/// 获取评论，isRefresh为true时从第一页开始
	public void requestCommendData(final boolean isRefresh) {
		CommendManager manager = CommendManager.getInstance();
		if (isRefresh) {
			// A refresh resets the manager's paging state so the request starts at the first page.
			// A load-more keeps that state and continues from it.
			manager.cursor = 0;
			manager.total = 0;
			manager.mixid = 0;
		}
		// This is set before the request and cleared in the callback, so the scroll listener
		// starts no second load in between.
		isLoading = true;
		progressBar.setVisibility(View.VISIBLE);
		manager.requestCommendData(contentid, new CommendManager.requestOnlineDataCallback() {
			@Override
			public void requestOnlineDataCallback(ArrayList<CommendAblumInfoList> infoList) {
				isLoading = false;
				progressBar.setVisibility(View.GONE);
				// Old rows are dropped only when a list came back, so a refresh that returns null
				// leaves the shown comments in place.
				if (isRefresh && infoList != null) {
					commendAdapter.clearItems();
				}
				commendAdapter.setAddItemInfo(infoList);
			}
		});
	}

	public void sendCommend(String commendStr) {
		CommendManager.getInstance().sendCommendMessage(contentid, commendStr, recid, "", "", "",
				new AsyncHttpRequestCallBack.BooleanCallBack() {
					@Override
					public void requestCompleted(boolean isSuccess, RequestHandle requestHandle) {
						// On failure, recid and the typed text stay, so the same reply can be sent
						// again.
						if (!isSuccess) {
							Toast.makeText(s_instance, R.string.failure, Toast.LENGTH_SHORT).show();
							return;
						}
						// After a successful send, the next message is a direct comment again. The
						// list reloads from the first page to include the new comment.
						recid = "0";
						commendKeyBoard.clearText();
						commendKeyBoard.resetHint();
						hideKeyBoard();
						requestCommendData(true);
					}
				});
	}

	/// 回复某条评论
	public void replyCommend(CommendAblumInfoList info) {
		// The reply target holds until a send succeeds. Tapping another comment replaces it.
		recid = info.cid;
		commendKeyBoard.setTextHint(getResources().getString(R.string.reply) + " " + info.userinfo.uname + ":");
		commendKeyBoard.getEditText().requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(commendKeyBoard.getEditText(), InputMethodManager.SHOW_IMPLICIT);
	}

	public void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commendKeyBoard.getEditText().getWindowToken(), 0);
	}

	public void popupDeleteDialog(final CommendAblumInfoList info) {
		PopWindowDialog.Builder builder = new PopWindowDialog.Builder(this);
		builder.setButtonAtrr(getResources().getString(R.string.delete_commend), null);
		builder.setListener(new PopWindowDialog.ButtonListener() {
			@Override
			public void listenrCall(int index, Dialog dialog) {
				// The dialog closes for every button. Only the top button deletes.
				dialog.dismiss();
				if (index == PopWindowDialog.BUTTON_TOP) {
					deleteCommend(info);
				}
			}
		});
		PopWindowDialog popD = builder.create();
		popD.setCanceledOnTouchOutside(true);
		popD.show();
	}

	public void deleteCommend(final CommendAblumInfoList info) {
		CommendManager.getInstance().deleteCommend(info.cid, new AsyncHttpRequestCallBack.DeleteItemCall() {
			@Override
			public void deleteItemCall(Boolean isDelete) {
				if (isDelete) {
					// The row is removed locally, and no reload follows.
					commendAdapter.deleteSpecifyElement(info);
				} else {
					Toast.makeText(s_instance, R.string.failure, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/// 点击评论者头像，进入其主页
	public void customClick(CommendAblumInfoList info) {
		// A comment without user info opens nothing.
		if (info != null && info.userinfo != null) {
			Intent intent = new Intent(s_instance, ProfileActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("UID", info.userinfo.uid);
			bundle.putString("LOGIN_TYPE", "LOGINTYPE_CHECK_USER");
			intent.putExtra("bundle", bundle);
			intent.putExtra("nickName", info.userinfo.uname);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.hold);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.hold, R.anim.push_right_out);
	}
}
