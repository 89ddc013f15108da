/*
 * Plays one background track at a time from an asset, a local file or a URL, reusing a single
 * MediaPlayer across tracks. playBackgroundMusic picks a creator by MUSICTYPE; each creator resets
 * the shared player, attaches the prepared and error listeners, sets the source and prepares it.
 * Playback starts only in the prepared listener, which checks isPathSame and the status set
 * through musicCurrentState. The pause, resume, stop and rewind methods work on that same player,
 * with mIsPaused linking pause to resume, and end releases the player and restores the defaults.
 * The singleton keeps the context from the first getInstance call.
 */
package com.brinedor.instapage.music;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Audio manager for ablum sounds and music.
 */
public class TMusicPlayManager {

	private static final String TAG = "AblumBackgroundMusic";

	private Context mContext;

	private MediaPlayer mBackgroundMediaPlayer;
    private String mCurrentPath;
	private boolean mIsPaused;
	private float mLeftVolume;
	private float mRightVolume;
	private MediaPlayer mediaPlayer;
	private static TMusicPlayManager backgroundMusic = null;
	private boolean isPathSame = false;
	private boolean isPrepareing;
 BTMuiscPlayStatus status = BTMuiscPlayStatus.BTMuiscPlayStatusPlaying;
	/**
	 * @param context
	 *            the context
	 */
	private TMusicPlayManager(Context context) {
		this.mContext = context;
		initData();
	}

	/**
	 * Only the first caller's context is stored; later calls ignore their argument.
	 */
	public static TMusicPlayManager getInstance(Context context) {
		if(backgroundMusic == null){
			backgroundMusic = new TMusicPlayManager(context);
		}
		return backgroundMusic;
	}
	
	/**
	 * Tears down only when a player exists and is playing. A paused or stopped player leaves both
	 * the singleton and its player in place.
	 */
	public static void destory() {
		if (backgroundMusic == null){
			return;
		}
		if (backgroundMusic.mBackgroundMediaPlayer != null && backgroundMusic.mBackgroundMediaPlayer.isPlaying()){
			backgroundMusic.mBackgroundMediaPlayer.stop();
			backgroundMusic.mBackgroundMediaPlayer.release();
			backgroundMusic.mBackgroundMediaPlayer = null;
			backgroundMusic = null;
		}
	}
	
	/**
	 * A newly made player is not stored here; playBackgroundMusic assigns the creator's return
	 * value to mBackgroundMediaPlayer.
	 */
	private MediaPlayer getInstance(){
		return mBackgroundMediaPlayer == null? new MediaPlayer():mBackgroundMediaPlayer;
	}
	
	/**
	 * Drops the player reference without releasing it, which is why end releases the player first.
	 */
	private void initData(){
		this.mLeftVolume = 0.5f;
		this.mRightVolume = 0.5f;
		this.mBackgroundMediaPlayer = null;
		this.mIsPaused = false;
		this.mCurrentPath = null;
	}

 /**
  * The prepared listener and pauseBackgroundMusic both read this status.
  */
 public void musicCurrentState(BTMuiscPlayStatus currentStatus){
	 status = currentStatus;
 }
	
	/**
	 * Play background music.
	 * 
	 * @param path
	 *            the path to music file
	 * @param loop
	 *            whether loop music or not
	 */
	public void playBackgroundMusic(String path, boolean loop,MUSICTYPE type) {

		// isPathSame is true on the first play and when the same path is played again, and false
		// when the path changes; the player is rebuilt in all three cases. For example, if the
		// first play happens while the status is Stop, the prepared listener resets the player
		// instead of starting it. A new path starts whatever the status is.
		if (mCurrentPath == null){
			this.mBackgroundMediaPlayer = createMediaPlayerByType(type,path);
			mCurrentPath = path;
			isPathSame = true;
		}else{
			if (!mCurrentPath.equals(path)){
				this.mBackgroundMediaPlayer = createMediaPlayerByType(type,path);
				mCurrentPath = path;
				isPathSame = false;
			}else{
				this.mBackgroundMediaPlayer = createMediaPlayerByType(type,path);
				mCurrentPath = path;
				isPathSame = true;
			}
		}

		// The field has already been overwritten, so a failed creation leaves no player, and the
		// later controls do nothing.
		if (this.mBackgroundMediaPlayer == null) {
			Log.e(TAG, "playBackgroundMusic: background media player is null");
			return;
		}

		// Looping comes from the completion listener restarting the player rather than from
		// setLooping.
		if (loop) {
			initOnCompletionListener(mBackgroundMediaPlayer);
		}
	}

	private MediaPlayer createMediaPlayerByType(MUSICTYPE musictype,String path){
		MediaPlayer mdiaPlayer = null;
		if(musictype == MUSICTYPE.ASSET){
			mdiaPlayer = createMediaplayerFromAssets(path);
		}else if(musictype == MUSICTYPE.LOCAL){
			 mdiaPlayer = createMediaplayerFromFilePath(path);
		}else if(musictype == MUSICTYPE.ONLINE){
			mdiaPlayer = createMediaplayerFromUrl(path);
		}
		// A null type matches no branch and returns null.
		return mdiaPlayer;
	}

	public enum MUSICTYPE{
		ASSET,LOCAL,ONLINE
	}

	/**
	 * stop background music.
	 * 
	 */
	public void stopBackgroundMusic() {
		if (mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying()) {

			mBackgroundMediaPlayer.stop();
			mIsPaused = false;
		}
	}

	/**
	 * pause background music.
	 * 
	 */
	public void pauseBackgroundMusic() {
		if (mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying()) {
					mBackgroundMediaPlayer.pause();

					mIsPaused =true;
		} else if(mBackgroundMediaPlayer != null && status == BTMuiscPlayStatus.BTMuiscPlayStatusStop){
			mBackgroundMediaPlayer.reset();

		} else if (mBackgroundMediaPlayer == null){
			Log.e(TAG,"AblumBackgroundMusic::::::mBackgroundMediaPlayer::::NULL");
		}
	}

	/**
	 * resume playing background music.
	 * 
	 */
	public void resumeBackgroundMusic() {
		// Only a pause made by pauseBackgroundMusic sets mIsPaused. After a stop, resume does
		// nothing.
		if (mBackgroundMediaPlayer != null && mIsPaused) {
			mBackgroundMediaPlayer.start();			
			mIsPaused = false;
		}
	}

	/**
	 * rewind background music.
	 * 
	 */
	public void rewindBackgroundMusic() {
		if (mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying()) {
			// A stopped MediaPlayer must be prepared again before start. The prepare call here is
			// synchronous.
			mBackgroundMediaPlayer.stop();
			try {
				mBackgroundMediaPlayer.prepare();
				mBackgroundMediaPlayer.seekTo(0);
				mBackgroundMediaPlayer.start();
				mIsPaused = false;
			} catch (Exception e) {
				Log.e(TAG, "rewindBackgroundMusic: error state");
			}
		}
	}

	/**
	 * Check whether a background media player exists.
	 * 
	 * @return true : a player exists false : no player
	 */
	public boolean isBackgroundMusicPlaying() {
		// A paused, stopped or reset player still counts as existing.
		boolean ret = true;
		if (mBackgroundMediaPlayer == null) {
			ret = false;
		}
		return ret;
	}

	public void end() {
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.release();
			
		}
		// After this the reference is null, so the next play creates a fresh MediaPlayer.
		this.initData();
	}

	/**
	 * Getter of background sound volume.
	 * 
	 * @return Current background sound volume.
	 */
	public float getBackgroundVolume() {
		if (mBackgroundMediaPlayer != null) {
			// The mean of both channels; 0.5 and 0.5 give 0.5. With no player this returns 0 even
			// after a volume was set.
			return (mLeftVolume + mRightVolume) / 2;
		}
		return 0.0f;
	}

	/**
	 * Setter of background sound volume.
	 * 
	 * @param volume
	 *            The new background sound volume.
	 */
	public void setBackgroundVolume(float volume) {
		// The volume is stored even with no player, and each creator applies it after preparing
		// the next source.
		this.mRightVolume = this.mLeftVolume = volume;
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.setVolume(mLeftVolume, mRightVolume);
		}
	}

	
	/**
	 * Create mediaplayer from assets directory.
	 * 
	 * @param fileName
	 *            The file name
	 * @return The mediaplayer
	 */
	private MediaPlayer createMediaplayerFromAssets(String fileName) {
		MediaPlayer mediaPlayer = null;
		try {
			AssetFileDescriptor assetFileDescritor = this.mContext.getAssets().openFd(fileName);
			mediaPlayer = getInstance();
			// reset puts a reused player back in the idle state so that setDataSource is accepted.
			mediaPlayer.reset();
			initPrepareLisener(mediaPlayer);
			initErrorListener(mediaPlayer);
			// The offset and length pick this asset's slice out of the packed file that the
			// descriptor points to.
			mediaPlayer.setDataSource(assetFileDescritor.getFileDescriptor(), assetFileDescritor.getStartOffset(),
					assetFileDescritor.getLength());
			mediaPlayer.prepare();
			mediaPlayer.setVolume(mLeftVolume, mRightVolume);
		} catch (Exception e) {
			mediaPlayer = null;
			Log.e(TAG, "AblumBackgroundMusicerror: " + e.getMessage(), e);
		}
		return mediaPlayer;
	}

	/**
	 * Create mediaplayer from file path.
	 * 
	 * @param path
	 *            The absolute path
	 * @return The mediaplayer, or null if the file does not exist
	 */
	private MediaPlayer createMediaplayerFromFilePath(String path) {
		FileInputStream fis ;
		MediaPlayer oldPlayer = null;
		try {

			File audioFile = new File(path);

			// A missing file leaves oldPlayer null, so playBackgroundMusic logs and clears the
			// player.
			if(audioFile.exists()){
				File file = new File(path);
				fis = new FileInputStream(file);
				oldPlayer = getInstance();
				oldPlayer.reset();
				initPrepareLisener(oldPlayer);
				initErrorListener(oldPlayer);
				oldPlayer.setDataSource(fis.getFD());
				oldPlayer.prepare();
				oldPlayer.setVolume(mLeftVolume, mRightVolume);
			}
		} catch(IllegalStateException e){
				oldPlayer.reset();
				Log.e(TAG, "AblumBackgroundMusicerror: " + e.getMessage(), e);
			} catch (Exception e) {
				Log.e(TAG, "AblumBackgroundMusicerror: " + e.getMessage(), e);
		}
		return oldPlayer;
	}

	private MediaPlayer createMediaplayerFromUrl(String url){
		MediaPlayer oldPlayer = null;
		if (TextUtils.isEmpty(url)){
			oldPlayer = null;
		}else{
			try {
				oldPlayer = getInstance();
				oldPlayer.reset();
				initPrepareLisener(oldPlayer);
				initErrorListener(oldPlayer);
				oldPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				oldPlayer.setDataSource(url);
				// prepareAsync returns at once, and the prepared listener starts playback when the
				// stream is ready.
				oldPlayer.prepareAsync();
				oldPlayer.setVolume(mLeftVolume, mRightVolume);

			}  catch (IllegalStateException e){
				// Returns the existing player, or a new one, even though setup failed.
				oldPlayer = getInstance();
				Log.e(TAG, "AblumBackgroundMusicerror: " + e.getMessage(), e);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return oldPlayer;
	}


    private void initPrepareLisener(MediaPlayer mediaPlayer){
        if (mediaPlayer != null){
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
					if (isPathSame){
						if(status == BTMuiscPlayStatus.BTMuiscPlayStatusPlaying){
							// The player is rewound before start so that a reused player plays
							// from the beginning.
							mBackgroundMediaPlayer.seekTo(0);
							mBackgroundMediaPlayer.start();
						} else {

							mBackgroundMediaPlayer.reset();
						}
					} else {
						mBackgroundMediaPlayer.seekTo(0);
						mBackgroundMediaPlayer.start();
					}

                }
            });
        }
    }

	private void initErrorListener(MediaPlayer mediaPlayer){
		if (mediaPlayer != null){
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mBackgroundMediaPlayer.reset();
					// Returning false lets MediaPlayer also call the completion listener when one
					// is set.
					return false;
				}
			});
		}
	}

	private void initOnCompletionListener(MediaPlayer mediaPlayer){
		if (mediaPlayer != null){
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (mBackgroundMediaPlayer != null){
						// Restarting after the end gives looping for plays that asked for loop.
						mBackgroundMediaPlayer.start();
					}
				}
			});
		}
	}

}
