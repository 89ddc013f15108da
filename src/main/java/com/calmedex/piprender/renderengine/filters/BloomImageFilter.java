/*
 * Draws the input texture as a quad through the base class's shader program, passing the frame
 * size and a single float strength uniform. The strength comes from setParameters or from a
 * "strength" entry in initialize. customUniformInit stores the uniform's location so that each
 * render only has to upload the value.
 */
package com.calmedex.piprender.renderengine.filters;

import android.content.Context;
import android.opengl.GLES20;

import java.util.HashMap;
import java.util.Iterator;

public class BloomImageFilter extends BaseImageFilter {


    /**
     * Uniform location, or -1 if the shader has no "strength" uniform, in which case the upload
     * does nothing.
     */
    protected int strengthUni;

    protected float strength;

    public BloomImageFilter() {
        super();
        this.setName("Bloom");
    }

    public void setParameters(float strength) {
        this.strength = strength;
    }

    @Override
    public void initialize(Context context, HashMap<String, Object> parameters) {

        super.initialize(context, parameters);

        if (parameters != null) {
            Iterator<String> iter = parameters.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();

                if (key.equalsIgnoreCase("strength")) {
                    // The key matches in any letter case. The value must be a Float, so a Double
                    // or Integer here throws ClassCastException. Without the key, strength keeps
                    // its earlier value.
                    this.strength = (Float) parameters.get(key);
                }
            }
        }
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    protected void customUniformInit(int program) {
        strengthUni = GLES20.glGetUniformLocation(program, "strength");
    }

    @Override
    public void render(int originalTexture) {
        renderInBuffer(0, originalTexture);
    }

    @Override
    public void renderInBuffer(int frameBuffer, int originalTexture) {

        // Frame buffer 0 draws to the default surface, which is the target render uses.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glUseProgram(getProgram());


        // Binds on whichever texture unit is currently active, while the sampler below reads unit
        // 0.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, originalTexture);

        GLES20.glUniform1i(videoFrame, 0);
        GLES20.glUniform1f(width, renderWidth);
        GLES20.glUniform1f(height, renderHeight);

        /** bloom params */
        GLES20.glUniform1f(strengthUni, strength);

        GLES20.glEnableVertexAttribArray(Attribute.RE_ATTRIB_VERTEX.ordinal());
        GLES20.glVertexAttribPointer(Attribute.RE_ATTRIB_VERTEX.ordinal(), 3, GLES20.GL_FLOAT, false, 0, squareVertices);

        GLES20.glEnableVertexAttribArray(Attribute.RE_ATTRIB_TEXTUREPOSITON.ordinal());
        GLES20.glVertexAttribPointer(Attribute.RE_ATTRIB_TEXTUREPOSITON.ordinal(), 2, GLES20.GL_FLOAT, false, 0, renderTextureVertices);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
