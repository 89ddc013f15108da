package com.brinedor.instapage.music;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.TCommUtil;
import com.brinedor.instapage.ablum.TAbluminfoList;
import com.brinedor.instapage.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Browses and searches online music. Creating the view fetches the default album-grouped list
 * through TMusicManager, or reuses defaultItems if they are already loaded, and shows it in a
 * PinnedHeaderListView. Tapping the empty search field switches the adapter to the history list
 * read from MusicManager in onCreate. It also slides the field left and fades in a cancel button.
 * The keyboard's search action sends a space-stripped query to TMusicManager.searchMusic and shows
 * the results. Clearing the text, or pressing cancel while the text is empty, restores the default
 * list. isSearchData shows or hides an empty-state image for whichever list is shown.
 */
public class FragmentSearchOnlineMusic extends Fragment {
    private static final String TAG = "FragmentSearchOnlineMusic_TAG";
    private LinearLayout title;
    private RelativeLayout top;
    private Context mContext;
    private PinnedHeaderListView listView;
    private ProgressBar progressBar;
    private MusicListAdapter listAdapter;
    private ArrayList<TAbluminfoList> defaultItems;
    private ArrayList<BTMusicModel> allHistoryMusicInfo;//History search record
    private TextView eSearch, titleText;
    private String songName, mid;
    private TMusicPlayManager musicPlayManager;
    private String curSelectMusicUrl = "";
    private MusicListener musicListener;
    private ImageView musicHint;
    private FrameLayout canelLayout;
    private ImageView ivDeleteText;

    /**
     * Offsets are in dp and go through TCommUtil.dip2px; for example, from -30 to 0 slides the
     * view 30dp right, back to its resting place. Needs an attached activity.
     */
    public void playMove(View view, int fromDistance, int toDistance, int time) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationX",
                TCommUtil.dip2px(getActivity(), fromDistance),
                TCommUtil.dip2px(getActivity(), toDistance));
        anim.setDuration(time);
        anim.start();
    }

    /**
     * Animates the view's alpha between the two values over time milliseconds.
     */
    public void playAlpha(View view, float FromAlpha, float ToAlpha, int time) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(view, "alpha", FromAlpha, ToAlpha);
        oa.setDuration(time);
        oa.start();
    }

    /**
     * Stores one key/value string in the arguments bundle; nothing in this class reads it back.
     */
    public static FragmentSearchOnlineMusic getInstance(String key, String value) {
        FragmentSearchOnlineMusic f = new FragmentSearchOnlineMusic();
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        f.setArguments(bundle);
        return f;
    }

    /**
     * The listener reaches the adapter in onCreateView, so it must be set before the view is
     * created.
     */
    public void setMusicListener(MusicListener musicListener) {
        this.musicListener = musicListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // History is read once per fragment creation; entries added later do not appear until the
        // fragment is recreated.
        allHistoryMusicInfo = MusicManager.getInstance().getAllLocalMusicInfo();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup containView = (ViewGroup) inflater.inflate(R.layout.fragment_music_search, container, false);
        title = (LinearLayout) containView.findViewById(R.id.ly_title);
        titleText = (TextView) containView.findViewById(R.id.title_text);
        top = (RelativeLayout) containView.findViewById(R.id.top);
        eSearch = (EditText) containView.findViewById(R.id.etSearch);
        musicHint = (ImageView) containView.findViewById(R.id.music_hint);
        listView = (PinnedHeaderListView) containView.findViewById(R.id.listview);
        progressBar = (ProgressBar) containView.findViewById(R.id.progressbar);
        listAdapter = new MusicListAdapter(getActivity());
        listAdapter.setCellLisener(musicListener);
        listView.setAdapter(listAdapter);
        // The adapter also receives the list's scroll events.
        listView.setOnScrollListener(listAdapter);
        listView.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(
                R.layout.view_ablumstyle_head, listView, false));
        canelLayout = (FrameLayout) containView.findViewById(R.id.canel_layout);
        // The cancel button starts hidden at alpha 0, matching the starting value of the fade-in
        // in the field's click handler.
        canelLayout.setAlpha(0);
        canelLayout.setVisibility(View.GONE);
        canelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes the field's click animation, sliding it from -30dp back to 0, only while
                // cancel is showing.
                if (canelLayout.getVisibility() == View.VISIBLE) {
                    playMove(eSearch, -30, 0, 1000);
                    playMove(ivDeleteText, -30, 0, 1000);
                    playAlpha(canelLayout, 1f, 0f, 500);
                    canelLayout.setVisibility(View.GONE);
                }
                // With empty text it leaves the history view for the default list; with text, the
                // current results stay.
                String s = eSearch.getText().toString();
                if (s != null && s.length() == 0) {
                    ivDeleteText.setVisibility(View.GONE);
                    title.setVisibility(View.GONE);
                    if (listAdapter != null) {
                        listAdapter.setItemInfos(defaultItems);
                        isSearchData(defaultItems);
                    }
                }
                closeKeyBoard();
            }

        });
        ivDeleteText = (ImageView) containView.findViewById(R.id.ivDeleteText);
        ivDeleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which restores the default list and
                // hides the keyboard.
                eSearch.setText("");
            }
        });
        top.setVisibility(View.VISIBLE);
        initSeachEditTextAction();

        // Loads or reuses the default list on every view creation.
        requestOnline();
        return containView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Request online music data
     */
    private void requestOnline() {
        // If offline, a toast is shown, the progress bar is hidden and the list is left as is.
        progressBar.setVisibility(View.VISIBLE);
        boolean isNetWorkConnect = TCommUtil.checkNetWorkConnection(getActivity());
        if (!isNetWorkConnect) {
            Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE);
        } else {
            // defaultItems lives on the fragment instance, so a recreated view reuses it without a
            // new request.
            if (defaultItems == null) {
                TMusicManager.instance().requestOnlineData(new TMusicManager.requestOnlineDataCallback() {
                    @Override
                    public void requestCompleted(ArrayList<TAbluminfoList> items) {
                        // A result that arrives after detach is dropped; defaultItems stays null,
                        // so the next requestOnline asks again.
                        if (getActivity() != null) {
                            defaultItems = items;
                            listAdapter.setItemInfos(defaultItems);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                listAdapter.setItemInfos(defaultItems);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set input search method callback
     */
    private void initSeachEditTextAction() {
        // Makes the keyboard show a search key, whose action id is checked below.
        eSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        eSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Removes every space, not only the ends; for example "red hot" becomes
                    // "redhot", and "   " becomes empty.
                    String search = eSearch.getText().toString().replaceAll(" ", "");
                    // A blank or spaces-only query shows the default list instead of searching.
                    if (search.equalsIgnoreCase("")) {// Empty query, show the default list
                        if (listAdapter != null) {
                            title.setVisibility(View.GONE);
                            listAdapter.setItemInfos(defaultItems);
                            isSearchData(defaultItems);
                        }
                    } else
                        searchOnlineMusic(search);
                }
                // Returns false, so the event is not marked as consumed.
                return false;
            }
        });
        eSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap opens history only while the field is empty.
                String s = eSearch.getText().toString();
                if (s != null && s.length() == 0) {
                    ivDeleteText.setVisibility(View.GONE);
                    title.setVisibility(View.VISIBLE);
                    titleText.setText(getActivity().getResources().getText(R.string.history_record)
                            .toString());
                    // Runs the slide and fade only when cancel is not already showing, so repeated
                    // taps do not replay them.
                    if (canelLayout.getVisibility() != View.VISIBLE) {
                        playMove(eSearch, 0, -30, 500);
                        playMove(ivDeleteText, 0, -30, 1000);
                        playAlpha(canelLayout, 0f, 1f, 1000);
                        canelLayout.setVisibility(View.VISIBLE);
                    }
                    if (listAdapter != null) {
                        listAdapter
                                .setHistoryAndSearchItemInfos(allHistoryMusicInfo);
                        isSearchData(allHistoryMusicInfo);
                    }
                }
            }
        });
        eSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text restores the default list and hides the keyboard; any other text
                // shows the delete icon.
                if (s.length() == 0) {
                    ivDeleteText.setVisibility(View.GONE);
                    title.setVisibility(View.GONE);
                    if (listAdapter != null) {
                        listAdapter.setItemInfos(defaultItems);
                        hideSoftKeyborad(eSearch);
                        isSearchData(defaultItems);
                    }
                } else {
                    ivDeleteText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * search online music
     */
    private void searchOnlineMusic(String searchText) {
        // The keyboard is hidden before the request; the result replaces the adapter data and sets
        // the search title.
        progressBar.setVisibility(View.VISIBLE);
        hideSoftKeyborad(eSearch);
        TMusicManager.instance().searchMusic(searchText,
                new TMusicManager.requestOnlineSearchDataCallBack() {
                    @Override
                    public void requestCompleted(ArrayList<BTMusicModel> items) {
                        // The empty state is judged on the returned list before the adapter is
                        // updated.
                        isSearchData(items);
                        if (listAdapter != null) {
                            title.setVisibility(View.VISIBLE);
                            titleText.setText(R.string.search_record);
                            listAdapter.setHistoryAndSearchItemInfos(items);
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Reset all playing status to original status
     */
    public void clearPlayingState() {
        // Touches only the list the adapter is showing now; the default and history lists are
        // reset by clearHistoryAndDefaultMusicStatus.
        if (listAdapter != null) {
            List<BTMusicModel> items = listAdapter.getDataList();
            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    BTMusicModel model = items.get(i);
                    model.playerStatus = BTMuiscPlayStatus.BTMuiscPlayStatusStop;
                }
            }
        }
    }

    /**
     * Reset default and history record to original status
     */
    public void clearHistoryAndDefaultMusicStatus() {
        // Walks the musicItems of every album group, then the history list, so lists that are not
        // on screen also return to the stopped state.
        if (defaultItems != null && defaultItems.size() > 0) {
            for (int i = 0; i < defaultItems.size(); i++) {
                TAbluminfoList infoList = defaultItems.get(i);
                if (infoList.musicItems != null && infoList.musicItems.size() > 0) {
                    for (int j = 0; j < infoList.musicItems.size(); j++) {
                        BTMusicModel btMusicModel = infoList.musicItems.get(j);
                        btMusicModel.playerStatus = BTMuiscPlayStatus.BTMuiscPlayStatusStop;
                    }
                }
            }
        }
        if (allHistoryMusicInfo != null && allHistoryMusicInfo.size() > 0) {
            for (int i = 0; i < allHistoryMusicInfo.size(); i++) {
                BTMusicModel btMusicModel = allHistoryMusicInfo.get(i);
                btMusicModel.playerStatus = BTMuiscPlayStatus.BTMuiscPlayStatusStop;
            }
        }
    }

    /**
     * Hide the soft keyboard
     *
     * @param view view whose window token is used
     */
    public void hideSoftKeyborad(View view) {
        if (view != null) {
            // Needs an attached activity to get the input method service.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Close the keyboard of the search field
     */
    public void closeKeyBoard() {
        if (eSearch != null) {
            hideSoftKeyborad(eSearch);
        }
    }

    /**
     * Redraws rows after their play status has changed.
     */
    public void notifyAdapterChanged() {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Show the empty hint when there is no data
     */
    private void isSearchData(ArrayList<?> items) {
        // Null and empty lists both show the hint; for example, going back to the default list
        // before its request finishes passes null.
        if ((items != null && items.size() == 0) || (items == null)) {
            if (TCommUtil.WTIsSimpleChinese()) {
                musicHint.setImageResource(R.drawable.nocontents_friendslistcn);
            } else if (TCommUtil.WTIsTraditionalChinese()) {
                musicHint.setImageResource(R.drawable.nocontents_friendslistcn);
            } else {
                musicHint.setImageResource(R.drawable.nocontents_friendslisten);
            }
            musicHint.setVisibility(View.VISIBLE);
        } else {
            musicHint.setVisibility(View.GONE);
        }
    }
}
