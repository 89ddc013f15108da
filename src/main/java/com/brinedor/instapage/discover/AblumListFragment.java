/*
 * Shows discover albums, either the follow feed or the general feed, with pull-to-refresh, paging
 * when the footer scrolls into view, and a login view. Data comes from the shared
 * TDiscoverManager, whose cursor and mixid track paging: refresh and reload reset both to 0, while
 * loading more leaves them as they are. The count and lastItem fields tie the scroll callbacks to
 * the loaded rows. For the general feed with a logged-in user, ids of viewed albums are gathered
 * in allContentid and only new ones are sent back. onCreate and onCreateView must run before
 * requesetOnlineData, which uses the manager and the views they set.
 */
package com.brinedor.instapage.discover;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.brinedor.instapage.InstaPageApplication;
import com.brinedor.instapage.ProfileActivity;
import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.TCommUtil;
import com.brinedor.instapage.common.AsyncHttpRequestCallBack;
import com.brinedor.instapage.jscode.JsWebActivity;
import com.brinedor.instapage.profile.BTUserInfo;
import com.brinedor.instapage.profile.ProfileFragment;
import com.brinedor.instapage.profile.UserManager;
import com.brinedor.instapage.view.LoginView;
import com.brinedor.instapage.view.ProgressHUD;
import com.brinedor.instapage.view.RefreshableView;
import com.loopj.android.http.RequestHandle;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AblumListFragment extends Fragment implements AbsListView.OnScrollListener {
    private static final String TAG = "AblumListFragment";
    public static final String FOLLOW = "FOLLOW";
    public static final String IS_FOLLOW = "IS_FOLLOW";
    public static final String NOT_FOLLOW = "NOT_FOLLOW";

    /**
     * Set to this in onCreate; the follow flag is read and written through it.
     */
    private AblumListFragment s_instance;//fragment 实例
    private TDiscoverListAdapter adapter;
    private RefreshableView refreshableView;//下拉刷新
    private TDiscoverManager discoverManager;
    private TextView loadText;
    private ProgressBar loading;
    private View moreView;
    /**
     * Number of rows in the adapter, not counting the footer view, updated after each load.
     */
    private int count;
    protected ProgressBar loadingBar;//数据加载菊花
    private ListView listView;
    private TextView txtTitle;
    private ImageView hintImage;//当没有数据时的提示imageView
    private boolean isFollow;
    /**
     * Position of the last visible row, updated in onScroll. Because the footer sits right after
     * the data rows, this equals count exactly when the footer is on screen.
     */
    private int lastItem;
    /**
     * Last-visible position at which ids were last sent for a forward scroll. distinguishDirection
     * sends again once the list has moved more than 8 rows past it.
     */
    private int lastIndex = 0;
    /**
     * Last-visible position seen at the previous idle stop; a smaller value at the next stop
     * counts as scrolling back up.
     */
    private int upIndex = 4;
    private boolean isNeedUpdate = false;
    /**
     * Comma-separated ids already reported as viewed, with no trailing comma. getSendContenid
     * relies on this being a prefix of the adapter's browse-id string.
     */
    private String allContentid = "";
    ProfileFragment profileFragment;
    FragmentManager fragmentManager;
    protected LoginView loginView;
    /**
     * Handle of the current login request, kept so that cancelling the progress dialog can cancel
     * the request.
     */
    private RequestHandle requestHandle;
    private LoginView.LoginListener loginListener;
    private TDiscoverListAdapter.TDiscoverUserInfoListener userInfoListener;
    /**
     * Current user's id, filled lazily by resetUid and cleared on logout.
     */
    private String uid;
    /**
     * The progress dialog currently open, or null.
     */
    private ProgressHUD hud;

    /**
     * Message 0 runs loadMoreData from the message queue, after the scroll callback that posted it
     * has returned.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    loadMoreData();
                    break;
            }
        }
    };

    //获取实例
    public static AblumListFragment getInstance(String key, String value) {
        // Only the given key and value are stored in the arguments; no other setup happens until
        // onCreate.
        AblumListFragment instance = new AblumListFragment();
        Bundle args = new Bundle();
        args.putString(key, value);
        instance.setArguments(args);
        return instance;
    }

    /**
     * The manager is fetched here, before any view is built, so the scroll, refresh and login code
     * can use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        discoverManager = TDiscoverManager.instance();
        s_instance = this;
    }

    /**
     * Clears the support library's private child FragmentManager field by reflection on detach. If
     * the field is missing or cannot be set, every exception is swallowed and nothing changes.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // 清空子 FragmentManager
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
     * Seeds allContentid from the ids the manager saved, so those ids count as already reported.
     * Example: a saved list of "7" and "9" builds "7,9,", and the trailing comma is cut to give
     * "7,9". A null or empty list leaves the string unchanged.
     */
    public void initContenid() {
        List<String> contenidList = discoverManager.getSaveConList();
        if (contenidList == null) {
            contenidList = new ArrayList<String>();
        }
        for (int i = 0; i < contenidList.size(); i++) {
            allContentid += contenidList.get(i) + ",";
        }
        if (allContentid.endsWith(",")) {
            allContentid = allContentid.substring(0, allContentid.lastIndexOf(","));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final ViewGroup containView = (ViewGroup) inflater.inflate(R.layout.fragment_discover, container, false);

        loginView = (LoginView) containView.findViewById(R.id.login_view);
        loginView.setLoginListener(initLoginListener());
        loginView.onAttach(this);

        hintImage = (ImageView) containView.findViewById(R.id.hint_imag);

        loadingBar = (ProgressBar) containView.findViewById(R.id.progressbar);
        listView = (ListView) containView.findViewById(R.id.listview);
        // The footer holds the load-more spinner and the text that onScrollStateChanged switches.
        // Since it is the only footer, its position equals count.
        moreView = getLayoutInflater(savedInstanceState).inflate(R.layout.load, null);
        loadText = (TextView) moreView.findViewById(R.id.loadmore_text);
        loading = (ProgressBar) moreView.findViewById(R.id.progressBar2);
        listView.addFooterView(moreView);//添加底部"正在加载更多"的视图
        listView.setOnScrollListener(this);
        refreshableView = (RefreshableView) containView.findViewById(R.id.refreshable_view);

        return containView;
    }

    /**
     * Built once and reused; tapping a user opens that user's profile through disOtherUserUI.
     */
    public TDiscoverListAdapter.TDiscoverUserInfoListener initUserInfoListener() {
        if (userInfoListener == null) {
            userInfoListener = new TDiscoverListAdapter.TDiscoverUserInfoListener() {

                @Override
                public void onUserInfoClicked(BTUserInfo dicInfo) {
                    disOtherUserUI(dicInfo);
                }
            };
        }
        return userInfoListener;
    }

    /**
     * Built once and reused. Only a JSONObject result from the login view starts a third-party
     * login; any other object is ignored.
     */
    public LoginView.LoginListener initLoginListener() {
        if (loginListener == null) {
            loginListener = new LoginView.LoginListener() {
                @Override
                public void loginCallListener(Object object) {
                    if (object instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) object;
                        loginBythirdInfo(jsonObject);
                    }
                }
            };
        }
        return loginListener;
    }

    /**
     * 使用第三方登录
     *
     * @param info
     */
    public void loginBythirdInfo(JSONObject info) {

        // The returned handle is stored before the outcome is handled, so a later dialog cancel
        // targets this request. On success the list spinner is shown and a NOTICE_LOGIN_SUCCESS
        // broadcast is sent. On failure the login view's account is removed and a toast reports
        // the failure.
        UserManager.getInstance().loginBySnsInfo(info, new AsyncHttpRequestCallBack.BooleanCallBack() {
            @Override
            public void requestCompleted(boolean isSucess,  RequestHandle handle) {
                requestHandle = handle;
                if (isSucess) {
                    hideLoadingView();
                    loadingBar.setVisibility(View.VISIBLE);
                    Intent intent = new Intent("NOTICE_LOGIN_SUCCESS");
                    getActivity().sendBroadcast(intent);

                } else {
                    loginView.removeAccount();
                    hideLoadingView();
                    Toast.makeText(InstaPageApplication.context, R.string.login_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    public void showLoadingView(String loginMessage) {
        // Dismissing any earlier dialog first keeps hud pointing at the only open one.
        if (hud != null)
            hud.dismiss();
        // Cancelling the dialog cancels the stored login request if there is one, clears the login
        // view's account and drops the dialog.
        hud = ProgressHUD.show(getActivity(), loginMessage, true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (requestHandle != null)
                    requestHandle.cancel(true);
                loginView.removeAccount();
                hideLoadingView();
            }
        });

    }

    public void hideLoadingView() {
        // hud is reset only when it was showing; a dialog that is no longer showing stays
        // referenced until showLoadingView dismisses it.
        if (hud != null && hud.isShowing()) {
            hud.dismiss();
            hud = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only for the general feed, and only once an adapter exists, the adapter's content list
        // is handed to the manager before saveUser is called. Requests the manager still has open
        // are cancelled in every case.
        if (!s_instance.isFollow) {
            if (adapter != null) {
                discoverManager.setNeedSaveList(adapter.getConList());
                discoverManager.saveUser();
            }
        }
        discoverManager.cancelRequest();
    }

    /**
     * A new listener is made on each call. Tapping an album logs a Flurry event and opens
     * JsWebActivity with the album's fields as extras, sliding in from the right; a null album is
     * ignored.
     */
    private TDiscoverListAdapter.TDiscoverListAdapterLisener initItemLisener() {

        return new TDiscoverListAdapter.TDiscoverListAdapterLisener() {
            @Override
            public void onAblumInfoClicked(DiscoverAblumInfo dicInfo) {

                if (dicInfo != null) {
                    FlurryAgent.logEvent("ViewDiscoverAlbum");
                    String isLandscape = dicInfo.isLandscape;
                    String time = dicInfo.createdAt;
                    String title = dicInfo.title;
                    String url = dicInfo.url;
                    String albumid = dicInfo.albumid;
                    BTUserInfo objUserInfo = dicInfo.userInfo;
                    String commtentid = dicInfo.contentid;
                    Intent intent = new Intent(getActivity(), JsWebActivity.class);
                    intent.putExtra("IS_LANDSCAPE", isLandscape);
                    intent.putExtra("TIME", time);
                    intent.putExtra("URL", url);
                    intent.putExtra("TITLE", title);
                    intent.putExtra("COMMTENT_ID", commtentid);
                    intent.putExtra("ALBUM_ID", albumid);
                    intent.putExtra("USER_INFO", objUserInfo);
                    intent.putExtra("iconUrl", dicInfo.thumbImg);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
                }

            }
        };
    }


    protected void requesetOnlineData(boolean isfollow) {

        // The mode is stored first, so the callbacks below, the refresh handler and later paging
        // all use the feed just requested.
        s_instance.isFollow = isfollow;

        // While no adapter exists, the response builds one and the pull-to-refresh handler is
        // installed. Once an adapter exists, it is reused and the data is only reloaded.
        if (adapter == null) {
            refreshableView.setVisibility(View.GONE);

            //请求网络数据
            discoverManager.requestOnlineData(s_instance.isFollow, new TDiscoverManager.requestOnlineDataCallback() {

                @Override
                public void requestCompleted(ArrayList<DiscoverAblumInfo> ablumInfoArray) {

                    // The adapter is created only here, after the first page arrives. Until then
                    // adapter stays null and count stays 0.
                    adapter = new TDiscoverListAdapter(getActivity(), ablumInfoArray, initItemLisener());
                    adapter.setUserInfoListener(initUserInfoListener());
                    // The adapter receives the ids already reported, as built by initContenid.
                    adapter.setContenid(allContentid);
                    adapter.isFollow(s_instance.isFollow);
                    listView.setAdapter(adapter);
                    count = adapter.getCount();
                    loadingBar.setVisibility(View.GONE);
                    refreshableView.setVisibility(View.VISIBLE);
                    noDataHint(count);

                }
            });

            refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
                @Override
                public void onRefresh() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Before the list is reset, ids viewed since the last report are sent.
                            // This happens only for the general feed, with a logged-in user and an
                            // existing adapter. The contains test skips the send when nothing new
                            // has been viewed.
                            if (!s_instance.isFollow && UserManager.getInstance().isLoginSuccess() && adapter != null) {
                                String browseIds = adapter.getAllbrowseId();
                                if (!allContentid.contains(browseIds)) {
                                    getSendContenid(browseIds);
                                }
                            }
                            hintImage.setVisibility(View.GONE);
                            // Both paging fields go back to 0 before the first page is asked for
                            // again. onScrollStateChanged reads a cursor of 0 as having no further
                            // page.
                            discoverManager.cursor = 0;
                            discoverManager.mixid = 0;
                            discoverManager.requestOnlineData(s_instance.isFollow, new TDiscoverManager.requestOnlineDataCallback() {

                                @Override
                                public void requestCompleted(ArrayList<DiscoverAblumInfo> ablumInfoArray) {
                                    // Items are replaced only when a list arrives. The refresh
                                    // spinner is stopped in every case, including a null response.
                                    if (adapter != null && ablumInfoArray != null) {
                                        adapter.clearItems();
                                        adapter.setItemInfos(ablumInfoArray);
                                        count = adapter.getCount();
                                        noDataHint(count);

                                    }
                                    refreshableView.finishRefreshing();

                                }
                            });
                        }
                    });
                }
            }, 0);

        } else {
            // Reload with an existing adapter: paging is reset as in a refresh, and the list stays
            // hidden until the response arrives.
            refreshableView.setVisibility(View.GONE);
            //请求网络数据
            discoverManager.cursor = 0;
            discoverManager.mixid = 0;
            discoverManager.requestOnlineData(s_instance.isFollow, new TDiscoverManager.requestOnlineDataCallback() {

                @Override
                public void requestCompleted(ArrayList<DiscoverAblumInfo> ablumInfoList) {
                    loadingBar.setVisibility(View.GONE);
                    refreshableView.setVisibility(View.VISIBLE);

                    // A null response leaves the old rows and count as they were, but the list is
                    // still shown again.
                    if (ablumInfoList != null) {
                        adapter.setItemInfos(ablumInfoList);
                        count = adapter.getCount();
                        noDataHint(count);
                    }

                }
            });
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Example: with 10 data rows the footer is position 10, so first visible 5 with 6 visible
        // gives lastItem 10, equal to count. An idle stop there triggers the footer logic. A
        // non-zero cursor is taken as more pages being available; 0 shows the no-data text
        // instead.
        if (lastItem == count && scrollState == this.SCROLL_STATE_IDLE) {
            if (discoverManager.cursor != 0) {
                moreView.setVisibility(View.VISIBLE);
                loading.setVisibility(View.VISIBLE);
                hintImage.setVisibility(View.GONE);
                loadText.setText(R.string.loading_data);
                mHandler.sendEmptyMessage(0);
            } else {
                moreView.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
                hintImage.setVisibility(View.GONE);
                loadText.setText(R.string.nodata);
            }
        }

        // Viewed ids are tracked only for the general feed with a logged-in user, on every scroll
        // state change.
        if (!s_instance.isFollow) {
            if (UserManager.getInstance().isLoginSuccess()) {
                distinguishDirection(scrollState);
            }
        }
    }

    /**
     * Acts only when scrolling stops, and it reads the adapter, so it needs the first page to have
     * built one. Example: with lastIndex 0, stopping at last-visible 12 gives 12 - 0 > 8, so
     * lastIndex becomes 12 and new ids are sent. Stopping later at 3 with upIndex 12 counts as
     * scrolling up and sends again.
     */
    public void distinguishDirection(int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE://IDLE=0
                int downIndex = listView.getLastVisiblePosition();
                String browseIds = adapter.getAllbrowseId();
                // Any string contains the empty string, so nothing is sent while no ids have been
                // browsed. Nothing is sent either when the adapter's id string already appears in
                // allContentid.
                if (!allContentid.contains(browseIds)) {
                    if (downIndex - lastIndex > 8) {
                        lastIndex = downIndex;
                        getSendContenid(browseIds);
                    } else if (downIndex < upIndex) {
                        getSendContenid(browseIds);
                    }
                }
                // upIndex follows every idle stop, whether or not ids were sent.
                upIndex = downIndex;
                break;
        }
    }

    /**
     * Sends only the part of browseIds past the already-reported prefix, then records the full
     * string as reported. Example: allContentid "3,5" (length 3) and browseIds "3,5,8,9" (length
     * 7) give begin 4 and end 7, so "8,9" is sent and allContentid becomes "3,5,8,9". With
     * allContentid empty, begin stays 0 and the whole string is sent.
     */
    public void getSendContenid(String browseIds) {
        int begin = 0;
        int end = 0;
        if (allContentid.length() > 0) {
            begin = allContentid.length() + 1;
        }
        if (browseIds.length() > 0) {
            end = browseIds.length();
        }
        String sendData = browseIds.substring(begin, end);
        allContentid = browseIds;
        sendBrowseAblumInfo(sendData);
    }

    /**
     * The manager's result flag is ignored; the ids stay recorded in allContentid whether or not
     * the send succeeded.
     */
    public void sendBrowseAblumInfo(String contentids) {
        discoverManager.sendBrowseAblumInfo(contentids, new TDiscoverManager.sendBrowseAblumInfo() {

            @Override
            public void sendBrowseAblumInfo(boolean isSuccess) {
            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Last visible index, footer included; see lastItem.
        lastItem = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * No paging reset here, so the manager carries on from its current cursor in the stored feed
     * mode.
     */
    protected void loadMoreData() {
        discoverManager.requestOnlineData(s_instance.isFollow, new TDiscoverManager.requestOnlineDataCallback() {

            @Override
            public void requestCompleted(ArrayList<DiscoverAblumInfo> ablumInfoList) {

                // The footer is hidden after the load. The hint image ends visible only when the
                // adapter holds no rows, and it keeps whatever image it already had.
                loadingBar.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                moreView.setVisibility(View.GONE);
                adapter.setItemInfos(ablumInfoList);
                count = adapter.getCount();
                hintImage.setVisibility(View.VISIBLE);
                if (count > 0) {
                    hintImage.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * 进入其他用户界面
     */
    public void disOtherUserUI(BTUserInfo dicInfo) {

        // A null user is ignored. Otherwise the profile screen gets the uid inside a "bundle"
        // extra marked LOGINTYPE_CHECK_USER, with the nickname as a separate extra.
        if (dicInfo != null) {
            String uid = dicInfo.uid;
            Intent intent = new Intent(getActivity(), ProfileActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("UID", uid);
            bundle.putString("LOGIN_TYPE", "LOGINTYPE_CHECK_USER");
            intent.putExtra("bundle", bundle);
            intent.putExtra("nickName", dicInfo.uname);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.hold);
        }
    }

    public void resetUid() {
        // Keeps an existing uid and asks UserManager only when uid is null, so the id is fetched
        // once until refreshUIByUserLogout clears it.
        uid = uid == null ? UserManager.getInstance().getUserId() : uid;
    }

    /**
     * Brings back the login view and empties the list. Clearing uid lets resetUid fetch the next
     * user's id.
     */
    public void refreshUIByUserLogout() {
        loginView.setVisibility(View.VISIBLE);
        loginView.removeAccount();
        refreshableView.setVisibility(View.GONE);

        if (adapter != null) {
            adapter.clearItems();
        }
        hintImage.setVisibility(View.GONE);
        uid = null;
    }

    public void refreshUI() {
        // Does nothing when detached. The list shows only with a network connection and a
        // logged-in user; every other case shows the login view.
        if (getActivity() == null)
            return;
        boolean network = TCommUtil.checkNetWorkConnection(getActivity());
        if (network) {
            if (UserManager.getInstance().isLoginSuccess()) {
                loginView.setVisibility(View.GONE);
                refreshableView.setVisibility(View.VISIBLE);
            } else {
                loginView.setVisibility(View.VISIBLE);
                refreshableView.setVisibility(View.GONE);
            }
        } else {
            loginView.setVisibility(View.VISIBLE);
            refreshableView.setVisibility(View.GONE);
        }
    }

    private void noDataHint(int count) {
        // With no rows, the hint uses the Chinese image for simplified or traditional Chinese and
        // the English one otherwise. Any rows hide the hint.
        if(count==0){
            if (TCommUtil.WTIsSimpleChinese()) {

                hintImage.setImageResource(R.drawable.nocontents_friendslistcn);

            } else if (TCommUtil.WTIsTraditionalChinese()) {

                hintImage.setImageResource(R.drawable.nocontents_friendslistcn);

            } else {

                hintImage.setImageResource(R.drawable.nocontents_friendslisten);

            }
            hintImage.setVisibility(View.VISIBLE);
        }
        else{
            hintImage.setVisibility(View.GONE);
        }
    }
}
