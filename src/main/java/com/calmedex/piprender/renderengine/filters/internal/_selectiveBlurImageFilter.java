/*
 * One pass of an edge-preserving blur: it draws the input through the "selectiveblur" fragment
 * shader with a colour-difference threshold and a texel offset that gives the blur direction. The
 * setters only store values. render and renderInBuffer upload every uniform on each draw, so a
 * change takes effect at the next draw, and the setters need not run after initialize.
 */
package com.calmedex.piprender.renderengine.filters.internal;

import android.opengl.GLES20;

import com.calmedex.piprender.renderengine.filters.BaseImageFilter;

/**
 * 选择性模糊的一遍：沿texel偏移方向模糊，只取与中心颜色差小于阀值的像素，保留边缘
 */
public class _selectiveBlurImageFilter extends BaseImageFilter
{
    /**
     * Starts at 0.1 until setThreshold is called; both texel offsets start at 0 until they are
     * set.
     */
    private float threshold = 0.1f;
    private float texelWidthOffset;
    private float texelHeightOffset;

    private int thresholdUni;
    private int texelWidthOffsetUni;
    private int texelHeightOffsetUni;

    public _selectiveBlurImageFilter()
    {
        setName("selectiveblur");
    }

    public void setThreshold(float threshold)
    {
        this.threshold = threshold;
    }

    /**
     * The offsets are uploaded as given, with no scaling by renderWidth or renderHeight in this
     * class.
     */
    public void setTexelWidthOffset(float offset)
    {
        texelWidthOffset = offset;
    }

    public void setTexelHeightOffset(float offset)
    {
        texelHeightOffset = offset;
    }

    @Override
    protected void customUniformInit(int program)
    {
        thresholdUni = GLES20.glGetUniformLocation(program, "threshold");
        texelWidthOffsetUni = GLES20.glGetUniformLocation(program, "texelWidthOffset");
        texelHeightOffsetUni = GLES20.glGetUniformLocation(program, "texelHeightOffset");
    }

    @Override
    public void render(int sourceTex)
    {
        renderInBuffer(0, sourceTex);
    }

    @Override
    public void renderInBuffer(int frameBuffer, int sourceTex)
    {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glUseProgram(getProgram());
        // Binds to whichever texture unit is currently active and relies on that being unit 0, to
        // match videoFrame set to 0 below.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sourceTex);
        GLES20.glUniform1i(videoFrame, 0);
        GLES20.glUniform1f(width, renderWidth);
        GLES20.glUniform1f(height, renderHeight);
        GLES20.glUniform1f(thresholdUni, threshold);
        GLES20.glUniform1f(texelWidthOffsetUni, texelWidthOffset);
        GLES20.glUniform1f(texelHeightOffsetUni, texelHeightOffset);
        GLES20.glEnableVertexAttribArray(Attribute.RE_ATTRIB_VERTEX.ordinal());
        GLES20.glVertexAttribPointer(Attribute.RE_ATTRIB_VERTEX.ordinal(), 3, GLES20.GL_FLOAT, false, 0, squareVertices);
        GLES20.glEnableVertexAttribArray(Attribute.RE_ATTRIB_TEXTUREPOSITON.ordinal());
        GLES20.glVertexAttribPointer(Attribute.RE_ATTRIB_TEXTUREPOSITON.ordinal(), 2, GLES20.GL_FLOAT, false, 0, renderTextureVertices);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
