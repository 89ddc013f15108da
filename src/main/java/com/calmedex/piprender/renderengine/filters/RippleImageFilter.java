/*
 * Draws a source texture through a shader program that has a float time uniform, either to the
 * screen or to a chosen framebuffer. initialize can read an optional "time" entry from the
 * parameter map, and setTime can change the value later. customUniformInit stores the location of
 * the time uniform for the program. Each renderInBuffer call then uploads the current time with
 * the size and texture uniforms before drawing.
 */
package com.calmedex.piprender.renderengine.filters;

import android.content.Context;
import android.opengl.GLES20;

import java.util.HashMap;
import java.util.Iterator;

public class RippleImageFilter extends BaseImageFilter
{
    /**
     * Sent to the shader on every render; it stays 0 until initialize or setTime sets it.
     */
    protected float time;

    /**
     * Filled by customUniformInit, so it holds a location only for the program passed there.
     */
    protected int timeUni; // time

    public RippleImageFilter()
    {
        setName("Ripple");
    }

    public void setTime(float time)
    {
        this.time = time;
    }

    // 设置初始配置
    public void initialize(Context context, HashMap<String, Object> parameters)
    {
        super.initialize(context, parameters);

        if (parameters != null) {
            Iterator iter = parameters.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                // The match ignores case, so "Time" also works; the value must be a Float or the
                // cast throws ClassCastException.
                if (key.equalsIgnoreCase("time")) {
                    time = (Float) parameters.get(key);
                }
            }
        }
    }

    // 清理资源
    public void close()
    {
        super.close();
    }

    protected void customUniformInit(int program)
    {
        timeUni = GLES20.glGetUniformLocation(program, "time");
    }

    // render 到全屏
    public void render(int sourceTexId)
    {
        // Framebuffer 0 is the default framebuffer of the current surface.
        renderInBuffer(0, sourceTexId);
    }

    // render 到指定的帧缓冲
    public void renderInBuffer(int outBuffer, int sourceTexId)
    {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outBuffer);

        GLES20.glUseProgram(getProgram());

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sourceTexId);

        // The sampler is pointed at unit 0, so the texture bound above is read only while unit 0
        // is active.
        GLES20.glUniform1i(videoFrame, 0);

        GLES20.glUniform1f(width, renderWidth);
        GLES20.glUniform1f(height, renderHeight);

        GLES20.glUniform1f(timeUni, time);

        // Load the vertex data
        GLES20.glEnableVertexAttribArray(Attribute.RE_ATTRIB_VERTEX.ordinal());
        GLES20.glVertexAttribPointer(Attribute.RE_ATTRIB_VERTEX.ordinal(), 3, GLES20.GL_FLOAT, false, 0, squareVertices);

        GLES20.glEnableVertexAttribArray(Attribute.RE_ATTRIB_TEXTUREPOSITON.ordinal());
        GLES20.glVertexAttribPointer(Attribute.RE_ATTRIB_TEXTUREPOSITON.ordinal(), 2, GLES20.GL_FLOAT, false, 0, renderTextureVertices);

        // Four strip vertices make two triangles that cover the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
