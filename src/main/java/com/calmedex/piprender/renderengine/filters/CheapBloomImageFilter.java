/*
 * Blends the input frame with a fixed blur image loaded from the app's assets, drawing a quad with
 * the input on texture unit 0 and the blur image on unit 1. The asset path must be set through
 * setParameters or a "blurImageAssetPath" entry before initialize runs. Initialize loads the
 * texture only once, so later changes to the path are ignored. Close deletes that texture.
 */
package com.calmedex.piprender.renderengine.filters;

import android.content.Context;
import android.opengl.GLES20;

import com.calmedex.piprender.TextureHelper;

import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Iterator;

public class CheapBloomImageFilter extends BaseImageFilter {

    protected int blurTexUni;
    protected String blurImagePath;
    /**
     * GL texture id created in initialize; this filter owns it and frees it in close.
     */
    protected int blurTextId;

    public CheapBloomImageFilter() {
        super();
        this.setName("CheapBloom");
    }

    public void setParameters(String blurImageAssetPath) {
        this.blurImagePath = blurImageAssetPath;
    }

    @Override
    public void initialize(Context context, HashMap<String, Object> parameters) {

        super.initialize(context, parameters);

        if (parameters != null) {
            Iterator<String> iter = parameters.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();

                if (key.equalsIgnoreCase("blurImageAssetPath")) {
                    // Overrides any path given through setParameters. The key matches in any
                    // letter case.
                    this.blurImagePath = (String) parameters.get(key);
                }
            }
        }

        blurTextId = TextureHelper.loadTextureFromAsset(context, blurImagePath, false);
    }

    @Override
    public void close() {
        super.close();
        GLES20.glDeleteTextures(1, IntBuffer.wrap(new int[]{this.blurTextId}));
    }

    @Override
    protected void customUniformInit(int program) {
        blurTexUni = GLES20.glGetUniformLocation(program, "blurTexture");
    }

    @Override
    public void render(int originalTexture) {
        renderInBuffer(0, originalTexture);
    }

    @Override
    public void renderInBuffer(int frameBuffer, int originalTexture) {

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glUseProgram(getProgram());

        // Each texture goes to its own unit so both samplers can read in a single draw.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, originalTexture);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, blurTextId);

        GLES20.glUniform1i(videoFrame, 0);
        GLES20.glUniform1f(width, renderWidth);
        GLES20.glUniform1f(height, renderHeight);

        GLES20.glUniform1i(blurTexUni, 1);

        GLES20.glEnableVertexAttribArray(Attribute.RE_ATTRIB_VERTEX.ordinal());
        GLES20.glVertexAttribPointer(Attribute.RE_ATTRIB_VERTEX.ordinal(), 3, GLES20.GL_FLOAT, false, 0, squareVertices);

        GLES20.glEnableVertexAttribArray(Attribute.RE_ATTRIB_TEXTUREPOSITON.ordinal());
        GLES20.glVertexAttribPointer(Attribute.RE_ATTRIB_TEXTUREPOSITON.ordinal(), 2, GLES20.GL_FLOAT, false, 0, renderTextureVertices);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Leaves unit 0 active with nothing bound, so later code that binds on the active unit
        // does not touch unit 1, which still holds the blur texture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
}
