/*
 * Blends, in one pass, the texture passed to render with the original image set through
 * setOriginalImageTexture. initialize first runs the base setup and then reads the optional
 * integer parameters "blendMode" and "blendSrcLocation"; a missing key leaves that value at 0.
 * render draws to the default framebuffer. renderInBuffer binds the base image to texture unit 0
 * and the blend layer to unit 1, sets the uniforms and draws the full-screen quad.
 */
package com.calmedex.piprender.renderengine.filters;

import android.content.Context;
import android.opengl.GLES20;

import java.util.HashMap;

/**
 * 将输入图像与原始图像按BlendMode混合
 * blendSrcLocation为0时输入图像作混合层、原始图像作底图；为1时原始图像作混合层、输入图像作底图
 */
public class ExBlendImageFilter extends BaseImageFilter {
    protected int blendMode;
    protected int blendSrcLocation;

    protected int blendTexUni;
    protected int blendModeUni;

    public ExBlendImageFilter() {
        setName("ExBlend");
    }

    @Override
    public void initialize(Context context, HashMap<String, Object> parameters) {
        super.initialize(context, parameters);
        if (parameters != null) {
            if (parameters.containsKey("blendMode")) {
                // The value must be a boxed Integer: another type throws ClassCastException, and a
                // null value throws NullPointerException on unboxing.
                blendMode = (Integer) parameters.get("blendMode");
            }
            if (parameters.containsKey("blendSrcLocation")) {
                blendSrcLocation = (Integer) parameters.get("blendSrcLocation");
            }
        }
    }

    @Override
    protected void customUniformInit(int program) {
        blendTexUni = GLES20.glGetUniformLocation(program, "blendTex");
        blendModeUni = GLES20.glGetUniformLocation(program, "blendMode");
    }

    @Override
    public void render(int originTextId) {
        renderInBuffer(0, originTextId);
    }

    @Override
    public void renderInBuffer(int frameBuffer, int originTextId) {
        // Any blendSrcLocation other than 0 keeps this default (input as base, original as blend
        // layer), so 1 and 2 behave the same.
        int baseTex = originTextId;
        int blendTex = originalTexture;
        if (blendSrcLocation == 0) {
            baseTex = originalTexture;
            blendTex = originTextId;
        }

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glUseProgram(getProgram());

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, baseTex);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, blendTex);

        GLES20.glUniform1i(videoFrame, 0);
        GLES20.glUniform1i(blendTexUni, 1);
        // The value is sent without a range check.
        GLES20.glUniform1i(blendModeUni, blendMode);
        GLES20.glUniform1f(width, renderWidth);
        GLES20.glUniform1f(height, renderHeight);

        GLES20.glEnableVertexAttribArray(Attribute.RE_ATTRIB_VERTEX.ordinal());
        GLES20.glVertexAttribPointer(Attribute.RE_ATTRIB_VERTEX.ordinal(), 3, GLES20.GL_FLOAT, false, 0, squareVertices);

        GLES20.glEnableVertexAttribArray(Attribute.RE_ATTRIB_TEXTUREPOSITON.ordinal());
        GLES20.glVertexAttribPointer(Attribute.RE_ATTRIB_TEXTUREPOSITON.ordinal(), 2, GLES20.GL_FLOAT, false, 0, renderTextureVertices);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Unbinds unit 1 and leaves unit 0 active, so a filter that binds its input without
        // calling glActiveTexture, such as _selectiveBlurImageFilter, binds it to the unit its
        // videoFrame sampler reads.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }
}
