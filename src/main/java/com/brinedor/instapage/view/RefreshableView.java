/*
 * Pull-to-refresh wrapper around the first ListView child: a header inflated at index 0 is hidden
 * by a negative top margin and pulled into sight as the list is dragged down from its top. Touches
 * on the list move a state machine through STATUS_START_PULL and STATUS_RELEASE_TO_REFRESH. On
 * release, RefreshingTask scrolls the header to margin 0, sets STATUS_REFRESHING and calls the
 * listener on its worker thread, or HideHeaderTask scrolls it back out. Callers end a refresh with
 * finishRefreshing. onLayout must run before touches, as it finds the ListView and records the
 * header height.
 */
package com.brinedor.instapage.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinedor.instapage.R;

/**
 * Desc: 下拉刷新控件, 包着一个ListView: 列表在顶部时下拉露出头部, 松开后在子线程回调onRefresh,
 * 刷新完调用finishRefreshing收起头部
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {

	/// 释放立即刷新状态
	public static final int STATUS_RELEASE_TO_REFRESH = 1;
	/// 正在刷新状态
	public static final int STATUS_REFRESHING = 2;
	/// 刷新完成或未刷新状态
	public static final int STATUS_REFRESH_FINISHED = 3;
	/// 开始下拉状态(下拉距离还不够刷新)
	public static final int STATUS_START_PULL = 4;

	/// 头部回滚的速度
	public static final int SCROLL_SPEED = -20;

	private PullToRefreshListener mListener;
	private View header;
	private ListView listView;
	private ProgressBar progressBar;
	private TextView description;
	private MarginLayoutParams headerLayoutParams;
	/// 头部完全隐藏时的topMargin
	private int hideHeaderHeight;
	/**
	 * currentStatus drives the header; lastStatus holds the status whose text is shown, so
	 * updateHeaderView rewrites it only on a change.
	 */
	private int currentStatus = STATUS_REFRESH_FINISHED;
	private int lastStatus = currentStatus;
	/**
	 * Raw Y where the current pull started; the distance in ACTION_MOVE is measured from it.
	 */
	private float yDown;
	private int touchSlop;
	/**
	 * loadOnce makes the onLayout setup run once; ableToPull is recomputed on every touch by
	 * setIsAbleToPull.
	 */
	private boolean loadOnce;
	private boolean ableToPull;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The header becomes child 0 of this vertical layout, so the ListView declared in XML sits
		// below it.
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, null, true);
		progressBar = (ProgressBar) header.findViewById(R.id.progress_bar);
		description = (TextView) header.findViewById(R.id.description);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOrientation(VERTICAL);
		addView(header, 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed && !loadOnce) {
			// The header height is known only after the first layout; its negative becomes the top
			// margin that hides it, e.g. a 60 px header gives -60.
			hideHeaderHeight = -header.getHeight();
			headerLayoutParams = (MarginLayoutParams) header.getLayoutParams();
			headerLayoutParams.topMargin = hideHeaderHeight;
			header.setLayoutParams(headerLayoutParams);
			// The first ListView among the children is the one that gets this touch listener.
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) instanceof ListView) {
					listView = (ListView) getChildAt(i);
					break;
				}
			}
			listView.setOnTouchListener(this);
			loadOnce = true;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Runs first on every event: it decides from the list's scroll position whether this
		// gesture may pull the header, and resets yDown when pulling becomes possible mid-gesture.
		setIsAbleToPull(event);
		if (ableToPull) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				yDown = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				int distance = (int) (event.getRawY() - yDown);
				// 向上滑动且头部已隐藏时交给ListView
				if (distance <= 0 && headerLayoutParams.topMargin <= hideHeaderHeight) {
					return false;
				}
				// Downward moves shorter than the touch slop still go to the list, so taps and
				// small jitters don't start a pull.
				if (distance < touchSlop) {
					return false;
				}
				// While refreshing, moves neither change the status nor move the header.
				if (currentStatus != STATUS_REFRESHING) {
					// The status is judged from the margin before this move: once the header was
					// fully out (margin above 0), a release will refresh.
					if (headerLayoutParams.topMargin > 0) {
						currentStatus = STATUS_RELEASE_TO_REFRESH;
					} else {
						currentStatus = STATUS_START_PULL;
					}
					// 下拉距离的一半作为头部的偏移
					headerLayoutParams.topMargin = (distance / 2) + hideHeaderHeight;
					// E.g. dragging 200 px with a 60 px header sets the margin to 200 / 2 - 60 =
					// 40, so the next move switches to STATUS_RELEASE_TO_REFRESH.
					header.setLayoutParams(headerLayoutParams);
				}
				break;
			case MotionEvent.ACTION_UP:
			// Every action other than DOWN and MOVE, including UP and CANCEL, counts as a release:
			// a long enough pull refreshes, a short one hides the header again.
			default:
				if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
					new RefreshingTask().execute();
				} else if (currentStatus == STATUS_START_PULL) {
					new HideHeaderTask().execute();
				}
				break;
			}
			// Returning true during a pull consumes the event so the list doesn't scroll along; in
			// other states the list handles it.
			if (currentStatus == STATUS_START_PULL || currentStatus == STATUS_RELEASE_TO_REFRESH) {
				updateHeaderView();
				// 下拉中让ListView失去焦点, 被点击的条目不会一直处于选中状态
				listView.setPressed(false);
				listView.setFocusable(false);
				listView.setFocusableInTouchMode(false);
				lastStatus = currentStatus;
				return true;
			}
		}
		return false;
	}

	/**
	 * 注册下拉刷新的监听, onRefresh在子线程中调用
	 *
	 * @param listener
	 * @param id 区分不同界面的下拉刷新
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
	}

	/**
	 * 刷新完成, 收起头部
	 */
	public void finishRefreshing() {
		// Setting the status here ends the STATUS_REFRESHING block on moves right away;
		// HideHeaderTask sets it again once the header is hidden.
		currentStatus = STATUS_REFRESH_FINISHED;
		// 还没有布局过(如不可见)时头部本来就是隐藏的
		if (loadOnce) {
			new HideHeaderTask().execute();
		}
	}

	public int getCurrentStatus() {
		return currentStatus;
	}

	/// ListView滚到顶部时才可以下拉
	private void setIsAbleToPull(MotionEvent event) {
		// An empty list has no first child and allows pulling.
		View firstChild = listView.getChildAt(0);
		if (firstChild != null) {
			int firstVisiblePos = listView.getFirstVisiblePosition();
			// Pulling is allowed only when item 0 is visible and its top is flush with the list's
			// top.
			if (firstVisiblePos == 0 && firstChild.getTop() == 0) {
				if (!ableToPull) {
					// Resetting yDown when the list first reaches its top measures the pull from
					// there, not from where the finger went down.
					yDown = event.getRawY();
				}
				ableToPull = true;
			} else {
				// When the list is scrolled away from the top, a partly shown header snaps back to
				// hidden.
				if (headerLayoutParams.topMargin != hideHeaderHeight) {
					headerLayoutParams.topMargin = hideHeaderHeight;
					header.setLayoutParams(headerLayoutParams);
				}
				ableToPull = false;
			}
		} else {
			ableToPull = true;
		}
	}

	private void updateHeaderView() {
		// Text and spinner change only when the status differs from the last one shown, not on
		// every move event; STATUS_REFRESH_FINISHED leaves them as they are.
		if (lastStatus != currentStatus) {
			if (currentStatus == STATUS_START_PULL) {
				description.setText(getResources().getString(R.string.pull_to_refresh));
				progressBar.setVisibility(View.GONE);
			} else if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
				description.setText(getResources().getString(R.string.release_to_refresh));
				progressBar.setVisibility(View.GONE);
			} else if (currentStatus == STATUS_REFRESHING) {
				description.setText(getResources().getString(R.string.refreshing));
				progressBar.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 头部滚回到刚好露出的位置, 然后在子线程回调onRefresh
	 */
	class RefreshingTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a background thread: the margin moves 20 px toward 0 every 10 ms and each
			// step goes to the UI thread through publishProgress; e.g. from 45 it posts 25 and 5,
			// then stops at 0.
			int topMargin = headerLayoutParams.topMargin;
			while (true) {
				topMargin = topMargin + SCROLL_SPEED;
				if (topMargin <= 0) {
					topMargin = 0;
					break;
				}
				publishProgress(topMargin);
				sleep(10);
			}
			// The status is set before publishing 0, so the last onProgressUpdate shows the
			// refreshing text and spinner along with the final position.
			currentStatus = STATUS_REFRESHING;
			publishProgress(0);
			if (mListener != null) {
				// onRefresh runs on this worker thread, not on the UI thread.
				mListener.onRefresh();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... topMargin) {
			// Runs on the UI thread, where the header text and layout params can be changed.
			updateHeaderView();
			headerLayoutParams.topMargin = topMargin[0];
			header.setLayoutParams(headerLayoutParams);
		}
	}

	/**
	 * 头部滚回隐藏的位置
	 */
	class HideHeaderTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			int topMargin = headerLayoutParams.topMargin;
			while (true) {
				topMargin = topMargin + SCROLL_SPEED;
				// Scrolls until the margin reaches hideHeaderHeight; e.g. from 0 with a 60 px
				// header it posts -20 and -40 and returns -60.
				if (topMargin <= hideHeaderHeight) {
					topMargin = hideHeaderHeight;
					break;
				}
				publishProgress(topMargin);
				sleep(10);
			}
			return topMargin;
		}

		@Override
		protected void onProgressUpdate(Integer... topMargin) {
			headerLayoutParams.topMargin = topMargin[0];
			header.setLayoutParams(headerLayoutParams);
		}

		@Override
		protected void onPostExecute(Integer topMargin) {
			// The final hidden margin is applied here because the loop does not publish it, and
			// the status is reset only after the header is fully hidden.
			headerLayoutParams.topMargin = topMargin;
			header.setLayoutParams(headerLayoutParams);
			currentStatus = STATUS_REFRESH_FINISHED;
		}
	}

	/**
	 * An interrupt only cuts the current wait short; the scroll loop carries on.
	 */
	private void sleep(int time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public interface PullToRefreshListener {
		void onRefresh();
	}
}
