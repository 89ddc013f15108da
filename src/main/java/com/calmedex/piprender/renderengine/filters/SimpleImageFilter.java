/*
 * Renders a source texture through the filter's shader program, setting only the sampler and the
 * render width and height. customUniformInit looks up nothing, so a subclass that needs no extra
 * uniforms can use this drawing as it is. render targets the default framebuffer, and
 * renderInBuffer targets any framebuffer passed to it.
 */
package com.calmedex.piprender.renderengine.filters;

import android.opengl.GLES20;

public class SimpleImageFilter extends BaseImageFilter
{

    public SimpleImageFilter()
    {
        setName("simple");
    }

    protected void customUniformInit(int program)
    {
        // nothing to init
    }

    // render 到全屏
    public void render(int sourceTexId)
    {
        // Framebuffer 0 is the default framebuffer of the current surface.
        renderInBuffer(0, sourceTexId);
    }

    // 渲染到一个离屏纹理中返回
    public int renderOffscreen(int sourceTexId)
    {
        return super.renderOffscreen(sourceTexId);
    }

    // render 到指定的帧缓冲
    public void renderInBuffer(int outBuffer, int sourceTexId)
    {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outBuffer);

        GLES20.glUseProgram(getProgram());

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sourceTexId);

        // The sampler reads unit 0, so the bound texture is used only while unit 0 is active.
        GLES20.glUniform1i(videoFrame, 0);

        GLES20.glUniform1f(width, renderWidth);
        GLES20.glUniform1f(height, renderHeight);

        // Load the vertex data
        GLES20.glEnableVertexAttribArray(Attribute.RE_ATTRIB_VERTEX.ordinal());
        // Positions are three floats and texture coordinates two floats per vertex, tightly packed
        // because the stride is 0.
        GLES20.glVertexAttribPointer(Attribute.RE_ATTRIB_VERTEX.ordinal(), 3, GLES20.GL_FLOAT, false, 0, squareVertices);

        GLES20.glEnableVertexAttribArray(Attribute.RE_ATTRIB_TEXTUREPOSITON.ordinal());
        GLES20.glVertexAttribPointer(Attribute.RE_ATTRIB_TEXTUREPOSITON.ordinal(), 2, GLES20.GL_FLOAT, false, 0, renderTextureVertices);

        // Four strip vertices make two triangles that cover the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
