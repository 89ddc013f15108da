/*
 * Reads the device's music from MediaStore on a background thread and reports each track, then the
 * end, to a listener on the UI thread. The volatile isStop flag is shared by both threads. The
 * reader checks it between rows, and post checks it again on the UI thread, so after stopTask no
 * further callback runs, including the end callback.
 */
package com.brinedor.instapage.Utils;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.brinedor.instapage.music.BTMuiscPlayStatus;
import com.brinedor.instapage.music.BTMusicModel;

/**
 * Reads the local music of the device from the MediaStore, off the UI thread
 */
public class SongMetadataReader {

    private static final String TAG = "SongMetadataReader";

    private Activity mActivity;
    /**
     * Written by stopTask and readLocalMusicListener on the calling thread, read by the reader
     * thread and by UI-thread callbacks; volatile makes each side see the other's writes.
     */
    private volatile boolean isStop = false;
    private Thread readThread;

    public interface ReadLocalMusic {
        public void readLocalMusic(BTMusicModel info);

        public void readLocalMusicEnd();
    }

    public SongMetadataReader(Activity activity) {
        mActivity = activity;
    }

    /**
     * Starts reading; every music and the end are reported on the UI thread
     */
    public void readLocalMusicListener(final ReadLocalMusic listener) {
        // Cleared before the thread starts, so a reader stopped earlier can be started again.
        isStop = false;
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    String[] projection = new String[]{
                            MediaStore.Audio.Media._ID,
                            MediaStore.Audio.Media.TITLE,
                            MediaStore.Audio.Media.ARTIST,
                            MediaStore.Audio.Media.ALBUM,
                            MediaStore.Audio.Media.ALBUM_ID,
                            MediaStore.Audio.Media.DATA};
                    // Only rows flagged IS_MUSIC, ordered by title.
                    cursor = mActivity.getContentResolver().query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                            MediaStore.Audio.Media.IS_MUSIC + " != 0", null,
                            MediaStore.Audio.Media.TITLE);
                    // A null cursor or a stop request ends the loop. The end callback is still
                    // posted after the finally block, so the listener hears the end even when the
                    // query fails or finds nothing.
                    while (cursor != null && cursor.moveToNext() && !isStop) {
                        final BTMusicModel model = new BTMusicModel();
                        // Column indexes follow the projection order above, so reordering the
                        // projection changes which column fills which field.
                        model.musicId = String.valueOf(cursor.getLong(0));
                        model.songName = cursor.getString(1);
                        model.singerName = cursor.getString(2);
                        // MediaStore's unknown-artist marker is shown as an empty singer name.
                        if (MediaStore.UNKNOWN_STRING.equals(model.singerName)) {
                            model.singerName = "";
                        }
                        model.ablumName = cursor.getString(3);
                        model.musicAlbumId = String.valueOf(cursor.getLong(4));
                        model.musicUrl = cursor.getString(5);
                        model.dataSource = "local";
                        model.playerStatus = BTMuiscPlayStatus.BTMuiscPlayStatusStop;
                        // model is final and new for each row, so each posted callback delivers
                        // its own track.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.readLocalMusic(model);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e(TAG, "read local music error: " + e.toString());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.readLocalMusicEnd();
                    }
                });
            }
        });
        readThread.start();
    }

    private void post(final Runnable runnable) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked when the callback runs, not when it is posted, so callbacks already
                // queued are dropped after stopTask.
                if (!isStop) {
                    runnable.run();
                }
            }
        });
    }

    public void stopTask() {
        isStop = true;
    }
}
