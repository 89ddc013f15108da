/*
 * Creates an offscreen render target: a width x height RGBA texture attached as the colour buffer
 * of a new framebuffer, plus a 16-bit depth renderbuffer when one is asked for. Each generated id
 * is written at index 0 of the caller's IntBuffer, so the caller owns these objects and must
 * delete them. The check runs while the new framebuffer is still bound, and the method then resets
 * the framebuffer and texture bindings to 0.
 */
package com.calmedex.piprender.renderengine;

import android.opengl.GLES20;

import java.nio.IntBuffer;

public class FboHelper {

    /**
     * 创建一个以width x height纹理为颜色附件的帧缓冲，renderBuffer不为null时再附加深度缓冲
     *
     * @return 帧缓冲是否完整
     */
    public static boolean CreateFbo(IntBuffer frameBuffer, IntBuffer renderBuffer, IntBuffer texture, int width, int height) {
        // One scratch array serves every glGen call, so each id is copied into its IntBuffer
        // before the next call overwrites it.
        int[] ids = new int[1];

        GLES20.glGenTextures(1, ids, 0);
        texture.put(0, ids[0]);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        // Null pixel data allocates the storage without uploading anything, so the contents are
        // undefined until something is drawn into them.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Clamp-to-edge wrapping with non-mipmap filters keeps a non-power-of-two texture complete
        // in OpenGL ES 2.0.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        GLES20.glGenFramebuffers(1, ids, 0);
        frameBuffer.put(0, ids[0]);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ids[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture.get(0), 0);

        if (renderBuffer != null) {
            GLES20.glGenRenderbuffers(1, ids, 0);
            renderBuffer.put(0, ids[0]);
            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, ids[0]);
            GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
            GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
                    GLES20.GL_RENDERBUFFER, ids[0]);
        }

        // The status describes whichever framebuffer is bound, so it must be read before the
        // binding is reset below.
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        return status == GLES20.GL_FRAMEBUFFER_COMPLETE;
    }
}
