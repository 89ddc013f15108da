package com.brinedor.instapage.music;

/**
 * Music play status
 */
public enum BTMuiscPlayStatus {
    BTMuiscPlayStatusPlaying,  // Playing
    /**
     * Every parser and reset method shown assigns this status.
     */
    BTMuiscPlayStatusStop,    // Stop playing
    BTMuiscPlayStatusLoading,  // Loading
    BTMuiscPlayStatusError     // Music play error
}
