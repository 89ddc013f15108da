/*
 * Draws the second of the two blur passes that GaussianBlurImageFilter chains, taking the first
 * pass's output texture as input. It draws a full-screen quad with a blurSize uniform, which
 * starts at 1, can be set from the initialize map or setBlurSize, and is re-sent on every draw.
 */
package com.calmedex.piprender.renderengine.filters;

import android.content.Context;
import android.opengl.GLES20;

import java.util.HashMap;

/**
 * 高斯滤镜
 */
public class GaussianBlurVerImageFilter extends BaseImageFilter {
    /**
     * 高斯滤镜，模糊核大小
     */
    private float blurSize = 1;
    /**
     * 高斯滤镜，模糊核大小对应的uniform位置
     */
    private int blurSizeUni;

    /**
     * 构造函数
     */
    public GaussianBlurVerImageFilter() {
        setName("gaussianblurv");
    }

    @Override
    public void initialize(Context context, HashMap<String, Object> parameters) {
        super.initialize(context, parameters);
        // The key must be exactly "blurSize" (case-sensitive), and its value must be a boxed
        // Float. If the key is absent, the default of 1 or an earlier setBlurSize value stays.
        if (parameters != null && parameters.containsKey("blurSize")) {
            blurSize = (float) parameters.get("blurSize");
        }
    }

    @Override
    protected void customUniformInit(int programHandle) {
        // Returns -1 if the shader has no blurSize uniform, and glUniform1f then does nothing.
        blurSizeUni = GLES20.glGetUniformLocation(programHandle, "blurSize");
    }

    @Override
    public void render(int originTextId) {
        renderInBuffer(0, originTextId);
    }

    @Override
    public void renderInBuffer(int frameBuffer, int originTextId) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glUseProgram(getProgram());
        {//设置原始图像数据
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, originTextId);
        }

        {
            GLES20.glUniform1i(videoFrame, 0);
        }

        {
            GLES20.glUniform1f(width, renderWidth);
            GLES20.glUniform1f(height, renderHeight);
        }

        {
            // Sent on each draw, so setBlurSize applies from the next frame.
            GLES20.glUniform1f(blurSizeUni, blurSize);
        }

        {//设置要绘制多边形数据
            GLES20.glEnableVertexAttribArray(Attribute.RE_ATTRIB_VERTEX.ordinal());
            GLES20.glVertexAttribPointer(Attribute.RE_ATTRIB_VERTEX.ordinal(),
                    3, GLES20.GL_FLOAT, false, 0, squareVertices);
            GLES20.glEnableVertexAttribArray(Attribute.RE_ATTRIB_TEXTUREPOSITON.ordinal());
            GLES20.glVertexAttribPointer(Attribute.RE_ATTRIB_TEXTUREPOSITON.ordinal(),
                    2, GLES20.GL_FLOAT, false, 0, renderTextureVertices);
        }

        {
            // Four strip vertices give two triangles covering the quad.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
    }

    /**
     * 设置高斯滤镜的模糊核大小
     *
     * @param bs :模糊核大小
     */
    public void setBlurSize(float bs) {
        blurSize = bs;
    }
}
