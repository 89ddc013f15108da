/*
 * Lists the music found on the device. Creating the view starts a SongMetadataReader, whose
 * callback adds each BTMusicModel to items. The end callback hides the progress bar, builds a
 * LocalMusicListAdapter over that same list, hands it the music listener and shows an empty-state
 * image if nothing was found. items is created in onCreate, so a read must not start before it.
 * onDestroy stops the reader and recycles the models' bitmaps. clearPlayingState and
 * notifyAdapterChanged let the host reset play status and redraw.
 */
package com.brinedor.instapage.music;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brinedor.instapage.Utils.TCommUtil;
import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.SongMetadataReader;

import java.util.ArrayList;
import java.util.List;

public class FragmentLocalMucic extends Fragment {
    private static final String TAG = "FragmentLocalMucic_TAG";
    private Activity mActivity;
    private ImageView musicHint;
    private ProgressBar progressBar;
    private ListView mListView;

    private ArrayList<BTMusicModel> items;
    private LocalMusicListAdapter listAdapter;
    private TMusicPlayManager musicPlayManager;
    private MusicListener musicListener;
    private RelativeLayout musicHintLayout;
    private SongMetadataReader songMetadataReader;

    /**
     * Stores one key/value string in the arguments bundle; nothing in this class reads it back.
     */
    public static FragmentLocalMucic getInstance(String key, String value) {
        FragmentLocalMucic f = new FragmentLocalMucic();
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        f.setArguments(bundle);
        return f;
    }

    /**
     * The listener reaches the adapter only when a read ends, so set it before then; a later
     * change applies only after the next requestLocalMusic.
     */
    public void setMusicListener(com.brinedor.instapage.music.MusicListener musicListener) {
        this.musicListener = musicListener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as the context for the metadata reader and the adapter, both created later.
        this.mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup containView = (ViewGroup) inflater.inflate(R.layout.fragment_local_music, container, false);
        mListView = (ListView) containView.findViewById(R.id.listview);
        progressBar = (ProgressBar) containView.findViewById(R.id.progressbar);
        musicHint = (ImageView) containView.findViewById(R.id.music_hint);
        musicHintLayout = (RelativeLayout) containView.findViewById(R.id.music_hint_layout);
        // Each view creation starts a fresh scan of local music.
        requestLocalMusic();
        return containView;
    }

    /**
     * Request local music data
     */
    public void requestLocalMusic() {
        // Needs onCreateView to have run, since it uses progressBar here and the list and hint
        // views when the read ends.
        progressBar.setVisibility(View.VISIBLE);
        // Emptied first so a repeated read does not append duplicates; any earlier adapter still
        // holds this same list instance.
        items.clear();
        // A new reader replaces the field, and onDestroy stops only the one held last.
        songMetadataReader = new SongMetadataReader(mActivity);
        songMetadataReader.readLocalMusicListener(new SongMetadataReader.ReadLocalMusic() {

            @Override
            public void readLocalMusic(BTMusicModel musicInfo) {
                // Null results from the reader are skipped rather than listed.
                if (musicInfo != null) {
                    items.add(musicInfo);
                }
            }

            @Override
            public void readLocalMusicEnd() {
                progressBar.setVisibility(View.GONE);
                // A new adapter is built for each completed read, over the same ArrayList the
                // callbacks filled.
                listAdapter = new LocalMusicListAdapter(mActivity);
                mListView.setAdapter(listAdapter);
                listAdapter.setCellLisener(musicListener);
                listAdapter.setItems(items);
                noLocalMusicHint();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The reader is null if the view was never created, so there is nothing to stop.
        if (songMetadataReader != null) {
            songMetadataReader.stopTask();
        }
        // Bitmaps are recycled only after the reader is stopped, so no further models arrive
        // during the loop.
        clearLocalData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Clear data release memory
     */
    public void clearLocalData() {
        // Models without a bitmap are skipped; the recycled models stay in the list and must not
        // be drawn again.
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                BTMusicModel musicInfo = items.get(i);
                if (musicInfo.bitmap != null) {
                    musicInfo.bitmap.recycle();
                }
            }
        }
    }

    /**
     * Reset all playing and loading status to original status
     */
    public void clearPlayingState() {
        if (listAdapter != null) {
            // Works on the adapter's list; the new status is shown only after
            // notifyAdapterChanged.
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
     * Refreshes the list adapter
     */
    public void notifyAdapterChanged() {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    private void noLocalMusicHint() {
        if (items == null || items.size() == 0) {
            // Both Chinese locales get the same image; every other locale gets the English one.
            if (TCommUtil.WTIsSimpleChinese()) {
                musicHint.setImageResource(R.drawable.nocontents_friendslistcn);
            } else if (TCommUtil.WTIsTraditionalChinese()) {
                musicHint.setImageResource(R.drawable.nocontents_friendslistcn);
            } else {
                musicHint.setImageResource(R.drawable.nocontents_friendslisten);
            }
            musicHintLayout.setVisibility(View.VISIBLE);
        }
    }


}
