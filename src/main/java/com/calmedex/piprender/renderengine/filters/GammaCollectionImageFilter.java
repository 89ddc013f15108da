/*
 * Applies a single gamma value in one shader pass: the source texture is drawn as a full-screen
 * quad, and the float gamma is uploaded on every draw. gamma is set either by setParameters or by
 * the "gamma" key of the initialize map, matched in any case. customUniformInit caches the uniform
 * location, and renderInBuffer uses it.
 */
package com.calmedex.piprender.renderengine.filters;

import android.content.Context;
import android.opengl.GLES20;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Gamma滤镜
 */
public class GammaCollectionImageFilter extends BaseImageFilter {
    /**
     * gamma滤镜使用的参数
     */
    protected float gamma;

    /**
     * gamma滤镜参数在着色器里的uniform位置
     */
    protected int gammaUni;

    /**
     * 构造函数
     */
    public GammaCollectionImageFilter() {
        setName("GammaCollection");
    }

    /***
     * 设置gamma滤镜使用的参数
     * @param gamma:gamma参数
     */
    public void setParameters(float gamma) {
        this.gamma = gamma;
    }

    @Override
    public void initialize(Context context, HashMap<String, Object> parameters) {
        super.initialize(context, parameters);
        if (parameters != null) {
            Iterator keyIterator = parameters.keySet().iterator();
            String key;
            while (keyIterator.hasNext()) {
                key = (String) keyIterator.next();
                // Matches "gamma" in any case, and the value must be a boxed Float or the cast
                // throws. Without the key, gamma keeps its earlier value, which is 0 if it was
                // never set.
                if (key.equalsIgnoreCase("gamma")) {
                    gamma = (float) parameters.get(key);
                }
            }


        }
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    protected void customUniformInit(int programHandle) {
        gammaUni = GLES20.glGetUniformLocation(programHandle, "gamma");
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
            // Binds to whatever unit is currently active; the sampler below reads unit 0, so unit
            // 0 must be active here.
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
            // Uploaded on every draw, so a setParameters call takes effect at the next frame
            // without re-initializing.
            GLES20.glUniform1f(gammaUni, gamma);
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
            // Draws the quad as two triangles into the framebuffer bound at the top.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
    }

}
