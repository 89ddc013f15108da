/*
 * Creates GL 2D textures from a Bitmap or from an image in the app's assets, with linear filtering
 * and either repeat or clamp-to-edge wrapping. Both calls need the GL context current on the
 * calling thread. The asset variant decodes the image, uploads it through loadTexture and recycles
 * its bitmap, returning 0 when any step fails.
 */
package com.calmedex.piprender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class TextureHelper {
    private static final String TAG = "TextureHelper";

    /**
     * 读取assets中的图片生成纹理，须在GL线程调用
     *
     * @param assetPath:assets中图片的路径
     * @param repeat:纹理是否重复平铺
     * @return:纹理id，读取失败时为0
     */
    public static int loadTextureFromAsset(Context context, String assetPath, boolean repeat) {
        if (assetPath == null) {
            Log.e(TAG, "no asset path given");
            return 0;
        }
        Bitmap bitmap;
        try {
            // A failed open or read logs and returns 0; glGenTextures never hands out 0 as a name,
            // so callers can test for it.
            InputStream is = context.getAssets().open(assetPath);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            Log.e(TAG, "can't read " + assetPath, e);
            return 0;
        }
        // decodeStream returns null for data it cannot decode instead of throwing.
        if (bitmap == null) {
            Log.e(TAG, assetPath + " is not decoded!");
            return 0;
        }
        int textureId = loadTexture(bitmap, repeat);
        // The pixels now live in the texture, so the decoded bitmap is recycled; loadTexture
        // itself leaves a caller's bitmap alone.
        bitmap.recycle();
        return textureId;
    }

    /**
     * 由Bitmap生成纹理，须在GL线程调用
     */
    public static int loadTexture(Bitmap bitmap, boolean repeat) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // Texture parameters apply to the bound texture, so it is bound first.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);

        int wrap = repeat ? GLES20.GL_REPEAT : GLES20.GL_CLAMP_TO_EDGE;
        // Linear minification without mipmaps; a mipmap filter here would leave the texture
        // incomplete, as no mipmaps are built.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap);

        // Uploads level 0, with format and type taken from the bitmap.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

        // Unbinding keeps later texture calls from altering this texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textures[0];
    }
}
