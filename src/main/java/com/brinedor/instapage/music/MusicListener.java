package com.brinedor.instapage.music;

/**
 * Music cell listener (play, stop and download of a music)
 */
public interface MusicListener {

    /**
     * @param whichFragment "FragmentSearchOnlineMusic" or "FragmentLocalMucic"
     */
    public void onPlayMusicClicked(BTMusicModel model, String whichFragment);

    public void onStopMusicClicked(BTMusicModel model, String whichFragment);

    public void onDownloadMusicClicked(BTMusicModel model);
}
