/*
 * Keeps a pair of same-sized offscreen framebuffers, each with its own texture, so one can be
 * drawn into while the other's texture is read. It also hands out temporary framebuffers that it
 * does not track. setTextureSize must run with a nonzero size before any lookup, because the
 * lookups read the array without null checks. The lookups map between a framebuffer id and its
 * texture id by scanning both slots, and clear deletes both and resets the stored size.
 */
package com.calmedex.piprender.renderengine;

import android.opengl.GLES20;

import java.nio.IntBuffer;

public class OffscreenFBOManager {

    /**
     * Owns one framebuffer id and one texture id, each in a single-slot IntBuffer so it can be
     * passed straight to GL calls.
     */
    public static class FBO {
        public IntBuffer frameBuffer = IntBuffer.allocate(1);
        public IntBuffer textureBuffer = IntBuffer.allocate(1);

        private FBO() {
        }

        public static FBO createFBO(int width, int height) {
            FBO fbo = new FBO();

            FboHelper.CreateFbo(fbo.frameBuffer, null, fbo.textureBuffer, width, height);

            return fbo;
        }

        public int frameId() {
            return frameBuffer.get(0);
        }

        public int textureId() {
            return textureBuffer.get(0);
        }

        /**
         * Each buffer is rewound before deletion because the GL call reads ids from the buffer's
         * current position.
         */
        public void close() {
            if (frameBuffer != null) {
                frameBuffer.position(0);
                GLES20.glDeleteFramebuffers(1, frameBuffer);
                frameBuffer.clear();
            }
            if (textureBuffer != null) {
                textureBuffer.position(0);
                GLES20.glDeleteTextures(1, textureBuffer);
                textureBuffer.clear();
            }
        }

    }

    private static int FBO_COUNT = 2;
    private FBO[] OffscreenFbos = new FBO[FBO_COUNT];
    private int textureWidth;
    private int textureHeight;

    // Returns the frame of an offscreen FBO whose texture is not the given one,
    // so it can be rendered into while the given texture is read.
    public int getAvailableFrameIdByTextureId(int textureid) {
        // Starts from the first slot, and the loop keeps the last slot whose texture differs. With
        // textures 5 and 7, passing 5 gives slot 1's frame, passing 7 gives slot 0's, and an
        // unknown id gives slot 1's.
        int frameid = OffscreenFbos[0].frameId();
        for (int i = 0; i < FBO_COUNT; i++) {
            if (textureid != OffscreenFbos[i].textureId()) {
                frameid = OffscreenFbos[i].frameId();
            }
        }
        return frameid;
    }

    public int getRelatedFrameIdByTextureId(int textureid) {
        // Returns 0 when no slot holds the texture; if several match, the last one wins.
        int frameid = 0;
        for (int i = 0; i < FBO_COUNT; i++) {
            if (textureid == OffscreenFbos[i].textureId()) {
                frameid = OffscreenFbos[i].frameId();
            }
        }
        return frameid;
    }

    public int getRelatedTextureIdByFrameId(int frameid) {
        int textureid = 0;
        for (int i = 0; i < FBO_COUNT; i++) {
            if (frameid == OffscreenFbos[i].frameId()) {
                textureid = OffscreenFbos[i].textureId();
            }
        }
        return textureid;
    }

    public void setTextureSize(int width, int height) {
        // Rebuilds only when the size changes. The stored size starts at 0, so the first nonzero
        // call creates both slots, while a first call with 0 by 0 creates none.
        if (width != this.textureWidth || height != this.textureHeight) {
            for (int i = 0; i < FBO_COUNT; i++) {
                if (OffscreenFbos[i] != null) {
                    OffscreenFbos[i].close();
                    OffscreenFbos[i] = null;
                }
                OffscreenFbos[i] = FBO.createFBO(width, height);
            }
            this.textureWidth = width;
            this.textureHeight = height;
        }
    }

    /**
     * Returns null only when both sides are 0. The result is not kept in the array, so the caller
     * must close it.
     */
    public static FBO requestTempFBO(int width, int height) {
        if (width == 0 && height == 0) {
            return null;
        }
        return FBO.createFBO(width, height);
    }

    public void clear() {
        for (int i = 0; i < FBO_COUNT; i++) {
            if (OffscreenFbos[i] != null) {
                OffscreenFbos[i].close();
                OffscreenFbos[i] = null;
            }
        }
        textureWidth = 0;
        textureHeight = 0;
    }

}
