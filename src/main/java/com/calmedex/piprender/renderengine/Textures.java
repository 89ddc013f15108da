/*
 * Deletes the texture ids held in the inherited buffers and in alphaMask, skipping null buffers
 * and ids of 0.
 */
package com.calmedex.piprender.renderengine;

import android.opengl.GLES20;

import java.nio.IntBuffer;

public class Textures extends BufferResource {
    public IntBuffer alphaMask;

    @Override
    void close() {
        // Each buffer is rewound before deletion because the GL call reads from its current
        // position. The zero check uses get(0), which ignores the position.
        if (Onscreen != null && Onscreen.get(0) != 0) {
            Onscreen.position(0);
            GLES20.glDeleteTextures(1, Onscreen);
        }
        if (Offscreen != null) {
            // Both Offscreen entries must be non-null whenever the array is set, as they are
            // rewound and read without checks.
            Offscreen[0].position(0);
            Offscreen[1].position(0);
            if (Offscreen[0].get(0) != 0) {
                GLES20.glDeleteTextures(1, Offscreen[0]);
            }
            if (Offscreen[1].get(0) != 0) {
                GLES20.glDeleteTextures(1, Offscreen[1]);
            }
        }
        if (ForgroundPortail != null && ForgroundPortail.get(0) != 0) {
            ForgroundPortail.position(0);
            GLES20.glDeleteTextures(1, ForgroundPortail);
        }
        if (ForgroundLandscape != null && ForgroundLandscape.get(0) != 0) {
            ForgroundLandscape.position(0);
            GLES20.glDeleteTextures(1, ForgroundLandscape);
        }
        if (alphaMask != null && alphaMask.get(0) != 0) {
            alphaMask.position(0);
            GLES20.glDeleteTextures(1, alphaMask);
        }
    }

}
