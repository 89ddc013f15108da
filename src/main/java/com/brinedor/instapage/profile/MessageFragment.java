/*
 * Shows the user's messages in a pull-to-refresh list with a loading footer, and opens a popup for
 * a tapped row. viewMyPage, deleteMyMessage and sendCommend carry out the per-message actions. All
 * data comes from the shared MessageManager. A first page is requested in onCreate, and
 * pull-to-refresh resets the manager's cursor and replaces the list. Scrolling to the footer while
 * idle appends the next page through mHandler. mCount mirrors the adapter's row count and
 * mLastItem the last visible row, and comparing the two is what triggers page loads.
 */
package com.brinedor.instapage.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brinedor.instapage.Utils.TCommUtil;
import com.brinedor.instapage.ProfileActivity;
import com.brinedor.instapage.R;
import com.brinedor.instapage.SelectPicPopupWindow;
import com.brinedor.instapage.jscode.JsWebActivity;
import com.brinedor.instapage.profile.MessageManager.IDeleteMyMessagesCallback;
import com.brinedor.instapage.profile.MessageManager.IPostMyMessageCallback;
import com.brinedor.instapage.profile.MessageManager.IRequestMyMessagesCallback;
import com.brinedor.instapage.profile.MessageManager.MessageInfo;
import com.brinedor.instapage.view.ProgressHUD;
import com.brinedor.instapage.view.RefreshableView;
import com.brinedor.instapage.view.RefreshableView.PullToRefreshListener;

import java.lang.reflect.Field;
import java.util.List;

public class MessageFragment extends Fragment implements OnScrollListener{

    private static final String TAG = "ProfileMessageFragment";

    private ImageView mHintImg = null;
    /**
     * Footer row shown while a page loads; every request callback hides it again.
     */
    private View mMoreView = null;
    private ProgressHUD mProgressHUD = null;

    private ListView mListView = null;
    private RefreshableView mRefreshableView = null;
    private ProgressHUD mHud = null;
    private ProgressBar mProgressBar = null;
    private MessageListAdapter mListAdapter = null;
    SelectPicPopupWindow dialog;
    /**
     * Adapter position of the bottom visible row, updated by onScroll; it can point at the footer.
     */
    private int mLastItem = 0;
    /**
     * Number of message rows in the adapter, not counting the footer; refreshed after each adapter
     * change.
     */
    private int mCount = 0;

    /**
     * Wraps value in an outer arguments bundle under key.
     */
    public static MessageFragment getInstance(String key, Bundle value) {
        MessageFragment pf = new MessageFragment();
        Bundle bundle = new Bundle();
        bundle.putBundle(key, value);
        pf.setArguments(bundle);
        return pf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "ProfileMessageFragmentonCreate");
        // Starts loading before any view exists. The callback later uses mMoreView, mListView and
        // mProgressBar, which onCreateView builds.
        requestMyMessages();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears Fragment's private child fragment manager field by reflection when detaching.
            // Any failure, including the field not existing, is silently ignored.
            Field childFragmentManager = Fragment.class.
                    getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        } catch (Exception e){
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent so it can be attached to the list as a footer view.
        mMoreView = getLayoutInflater(savedInstanceState).inflate(
                R.layout.load, null);
        ViewGroup containView = (ViewGroup) inflater.inflate(
                R.layout.fragment_message, container, false);

        mListView = (ListView) containView.findViewById(R.id.listview);

        // Added here, before requestMyMessages sets any adapter, which keeps it working on
        // platform versions that reject footers added after setAdapter.
        mListView.addFooterView(mMoreView);
        mListView.setOnScrollListener(this);

        mHintImg = (ImageView) containView.findViewById(R.id.no_message_data_img);
        mRefreshableView = (RefreshableView) containView.findViewById(R.id.refreshable_view);

        mProgressBar = (ProgressBar) containView.findViewById(R.id.message_progress);
        // The spinner stays visible until the first response creates the adapter.
        mProgressBar.setVisibility(View.VISIBLE);

        return containView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void hidemLoadingView() {
        if (mHud != null && mHud.isShowing()) {
            mHud.dismiss();
            mHud = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hidemLoadingView();
    }

    /**
     * 请求我的消息
     *
     */
    public void requestMyMessages() {
        // Resets the manager's cursor so the request fetches the first page.
        MessageManager.getInstance(getActivity()).setCursor(0);
        MessageManager.getInstance(getActivity()).requsetMyMessages(
                new MessageManager.IRequestMyMessagesCallback() {

                    @Override
                    public void requestCompleted(List<MessageInfo> items) {

                        mMoreView.setVisibility(View.GONE);
                        // The first response builds the adapter and installs the click and refresh
                        // listeners once; later calls clear and refill the same adapter.
                        if (mListAdapter == null) {
                            mListAdapter = new MessageListAdapter(getActivity(), items);
                            mListView.setAdapter(mListAdapter);
                            mCount = mListAdapter.getCount();
                            initAdapterLiserner();

                            mProgressBar.setVisibility(View.GONE);
                        } else {
                            mListAdapter.clearItems();
                            mListAdapter.setDataItems(items);
                            mCount = mListAdapter.getCount();
                        }
                        noDataHint(items);
                    }
                });
    }

    private void noDataHint(List<MessageInfo> items) {
        if (items == null || items.size() == 0) {
            // Simplified and traditional Chinese share one image; every other locale gets the
            // other one.
            if (TCommUtil.WTIsSimpleChinese()) {
                mHintImg.setImageResource(R.drawable.nocontents_friendslistcn);
            } else if (TCommUtil.WTIsTraditionalChinese()) {
                mHintImg.setImageResource(R.drawable.nocontents_friendslistcn);
            } else {
                mHintImg.setImageResource(R.drawable.nocontents_friendslisten);
            }
            mHintImg.setVisibility(View.VISIBLE);
        } else {
            mHintImg.setVisibility(View.GONE);
        }
    }

    private void initAdapterLiserner() {

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                    long id) {
                List<MessageInfo> datas = mListAdapter.getDataList();

                // The footer's position equals the list size, so this bound also ignores taps on
                // the loading row. Example: with 5 messages the footer sits at 5, and 5 < 5 fails.
                if (datas != null && position >= 0 && position < datas.size()) {
                    MessageInfo messageInfo = datas.get(position);

                    // The popup receives this fragment and the tapped message, and is anchored to
                    // the tapped row view.
                    dialog = new SelectPicPopupWindow(getActivity(), MessageFragment.this,
                            messageInfo, R.style.MyDialogStyleBottom);
                    dialog.setSelectedView(view);
                    dialog.show();
                }
            }
        });

        mRefreshableView.setOnRefreshListener(new PullToRefreshListener() {

            @Override
            public void onRefresh() {
                // Runs the reset and reload on the main thread, since they change views and the
                // adapter.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mHintImg.setVisibility(View.GONE);
                        // The cursor is reset and any request in flight is cancelled, so the
                        // reload starts again from the first page.
                        MessageManager.getInstance(getActivity()).setCursor(0);
                        MessageManager.getInstance(getActivity()).cancelRequest();

                        MessageManager.getInstance(getActivity()).requsetMyMessages(
                                new IRequestMyMessagesCallback() {

                                    @Override
                                    public void requestCompleted(List<MessageInfo> items) {
                                        Log.v(TAG,
                                                "ProfileMessageFragment__requestCompleted  items:"
                                                        + items);
                                        // This path assumes the adapter already exists, which
                                        // holds because the listener is installed only after the
                                        // adapter is created.
                                        if (mListView != null) {
                                            mMoreView.setVisibility(View.GONE);
                                            mListAdapter.clearItems();
                                            mListAdapter.setDataItems(items);
                                            mCount = mListAdapter.getCount();
                                        }
                                        noDataHint(items);
                                        // Ends the pull animation whether or not any items
                                        // arrived.
                                        mRefreshableView.finishRefreshing();
                                    }
                                });

                    }
                });
            }
        }, 0);
    }

    public void viewMyPage(MessageInfo messageInfo) {
        if (messageInfo != null) {
            // Only "addfans" messages open the sender's profile. Every other action opens the
            // related album page in a web view, with its details passed as extras.
            if (messageInfo.getAction().equals("addfans")) {

                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                Bundle bundle = new Bundle();
                // ProfileActivity gets the uid inside a nested bundle under "bundle", while the
                // nickname is a top-level extra.
                bundle.putString("UID", messageInfo.getUserId());
                intent.putExtra("bundle", bundle);
                intent.putExtra("nickName", messageInfo.getUserName());

                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.hold);

            } else {

                Intent intent = new Intent(getActivity(), JsWebActivity.class);
                intent.putExtra("URL", messageInfo.getAlbumUrl());
                intent.putExtra("TITLE", messageInfo.getAlbumTitle());
                intent.putExtra("IS_LANDSCAPE", messageInfo.getLandscape());
                intent.putExtra("COMMTENT_ID", messageInfo.getContentId());
                intent.putExtra("iconUrl", messageInfo.getAlbumIcon());
                intent.putExtra("TIME", messageInfo.getAlbumTime());
                intent.putExtra("USER_INFO", messageInfo.getUserInfo());

                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
            }
        }
    }

    public void deleteMyMessage(MessageInfo messageInfo) {
        if (messageInfo != null) {
            String messageid = messageInfo.getMessageId();
            // A message without an id is neither removed nor sent to the server.
            if (!TextUtils.isEmpty(messageid)) {
                mProgressHUD = ProgressHUD.show(getActivity(), getActivity().getResources()
                        .getString(R.string.processing_tip), true, true, null);
                if (mListAdapter != null) {
                    // The row is removed locally before the server answers. A failed delete only
                    // shows a toast, and the row stays removed.
                    mListAdapter.delteLocalItemId(messageid);
                }
                MessageManager.getInstance(getActivity()).deletetMyMessage(messageid,
                        new IDeleteMyMessagesCallback() {

                            @Override
                            public void deleteMessageCompleted(boolean isSuccess) {
                                if (mProgressHUD != null) {
                                    mProgressHUD.dismiss();
                                }
                                if (!isSuccess) {
                                    Toast.makeText(getActivity(), R.string.failure, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        }
    }

    @SuppressLint("ShowToast")
    public void sendCommend(String content, MessageInfo message) {
        // Whitespace-only content sends nothing; content itself must not be null, because trim is
        // called on it.
        if (!TextUtils.isEmpty(content.trim())) {

            // Argument order is the callback first, then the replied-to message, then the text.
            MessageManager.getInstance(getActivity()).postMyMessages(
                    new IPostMyMessageCallback() {

                        @Override
                        public void postMessageCompleted(boolean isSuccess) {
                            if (isSuccess) {

                                Toast.makeText(getActivity(), R.string.reply_success, Toast.LENGTH_SHORT)
                                        .show();
                            } else {

                                Toast.makeText(getActivity(), R.string.reply_fail, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }, message, content);
        }
    }

    /**
     * Created on the thread that constructs the fragment, so loadMoreData runs on that thread's
     * looper; message 0 asks for a page load.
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
        // Loads the next page when scrolling stops with the footer as the last visible row.
        // Example: 10 messages put the footer at position 10, and showing rows 3 to 10 gives
        // mLastItem 10, equal to mCount. A manager cursor of 0 blocks the load.
        if (mLastItem == mCount
                && scrollState == OnScrollListener.SCROLL_STATE_IDLE
                && MessageManager.getInstance(getActivity()).getCursor() != 0) {
            mMoreView.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessage(0);
        }
    }

    private void loadMoreData() {
        // Any request still in flight is cancelled before the next page is asked for.
        MessageManager.getInstance(getActivity()).cancelRequest();
        MessageManager.getInstance(getActivity()).requsetMyMessages(new IRequestMyMessagesCallback() {

            @Override
            public void requestCompleted(List<MessageInfo> items) {
                mMoreView.setVisibility(View.GONE);
                if (items != null) {
                    // setDataItems appends, so each page lands after the existing rows; a null
                    // result leaves the list as it was.
                    mListAdapter.setDataItems(items);
                    mCount = mListAdapter.getCount();
                }
            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Example: firstVisibleItem 3 with 8 visible rows gives 10.
        mLastItem = firstVisibleItem + visibleItemCount - 1;
    }
}
