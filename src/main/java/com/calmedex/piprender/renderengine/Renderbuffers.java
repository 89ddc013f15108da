/*
 * Deletes the renderbuffer ids held in the inherited buffers, skipping any that are null. The
 * Offscreen array is deleted through its first two entries, so it must hold at least two non-null
 * buffers.
 */
package com.calmedex.piprender.renderengine;

import android.opengl.GLES20;

public class Renderbuffers extends BufferResource {

    @Override
    void close() {
        if (Onscreen != null) {
            GLES20.glDeleteRenderbuffers(1, Onscreen);
        }
        if (Offscreen != null) {
            GLES20.glDeleteRenderbuffers(1, Offscreen[0]);
            GLES20.glDeleteRenderbuffers(1, Offscreen[1]);
        }
        if (ForgroundPortail != null) {
            GLES20.glDeleteRenderbuffers(1, ForgroundPortail);
        }
        if (ForgroundLandscape != null) {
            GLES20.glDeleteRenderbuffers(1, ForgroundLandscape);
        }
    }

}
