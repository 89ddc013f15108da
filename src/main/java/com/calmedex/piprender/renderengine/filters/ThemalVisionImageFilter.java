/*
 * Draws a source texture through a shader program that takes an extra float uniform named
 * "scanline", filled from scanValue. The value comes from setParameters or from a "scanValue"
 * entry passed to initialize. customUniformInit looks up the uniform's location, and
 * renderInBuffer binds the target framebuffer, program and texture, uploads the uniforms and draws
 * one full quad.
 */
package com.calmedex.piprender.renderengine.filters;

import android.content.Context;
import android.opengl.GLES20;

import java.util.HashMap;
import java.util.Iterator;

public class ThemalVisionImageFilter extends BaseImageFilter
{
	/**
	 * Location of the "scanline" uniform, looked up in customUniformInit and read on every draw.
	 */
	protected int scanlineUni;
	/**
	 * Stays 0 until setParameters or initialize sets it.
	 */
	protected float scanValue;

	public ThemalVisionImageFilter()
	{
		setName("ThemalVision");
	}

	public void setParameters(float scanValue)
	{
		this.scanValue = scanValue;
	}
    @Override
	public void initialize(Context context, HashMap<String, Object> parameters)
	{
		super.initialize(context, parameters);

		// Keys are matched ignoring case, so "ScanValue" also counts; if several keys match, the
		// last one iterated wins.
		if (parameters != null)
		{
			Iterator<String> iter = parameters.keySet().iterator();
			while (iter.hasNext())
			{
				String key = iter.next();
				if (key.equalsIgnoreCase("scanValue"))
				{
					// The value must be a boxed Float: an Integer or Double causes a
					// ClassCastException, and a null value causes a NullPointerException on
					// unboxing.
					scanValue =  (Float)parameters.get(key);
				}
			}
		}
	}
    @Override
    public void close()
    {
        super.close();
    }
    @Override
	protected void customUniformInit(int program)
	{
		scanlineUni = GLES20.glGetUniformLocation(program, "scanline");
	}
    @Override
	public void render(int sourceTex)
	{
		// Framebuffer 0 is the default GLES framebuffer, so render draws straight to the display
		// surface.
		renderInBuffer(0, sourceTex);
	}
    @Override
	public void renderInBuffer(int frameBuffer, int sourceTex)
	{
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
		GLES20.glUseProgram(getProgram());
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sourceTex);
		// The sampler reads unit 0, and no glActiveTexture call is made here, so this only works
		// if unit 0 is the active unit.
		GLES20.glUniform1i(videoFrame, 0);
		GLES20.glUniform1f(width, renderWidth);
		GLES20.glUniform1f(height, renderHeight);
		GLES20.glUniform1f(scanlineUni, scanValue);
		GLES20.glEnableVertexAttribArray(Attribute.RE_ATTRIB_VERTEX.ordinal());
		GLES20.glVertexAttribPointer(Attribute.RE_ATTRIB_VERTEX.ordinal(), 3, GLES20.GL_FLOAT, false, 0, squareVertices);
		GLES20.glEnableVertexAttribArray(Attribute.RE_ATTRIB_TEXTUREPOSITON.ordinal());
		GLES20.glVertexAttribPointer(Attribute.RE_ATTRIB_TEXTUREPOSITON.ordinal(), 2, GLES20.GL_FLOAT, false, 0, renderTextureVertices);
		// Four vertices drawn as a triangle strip make the two triangles of one quad.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);	
	}
}
