/*
 * Applies a colour lookup by drawing the source texture through the shader program with a second,
 * asset-loaded texture bound on unit 1. The asset path comes from setParameters or from the
 * "mapImageAssetPath" key of the initialize map, and the texture is loaded only inside initialize.
 * render draws to framebuffer 0, while renderInBuffer draws to a caller-chosen framebuffer, and
 * close frees the lookup texture.
 */
package com.calmedex.piprender.renderengine.filters;

import android.content.Context;
import android.opengl.GLES20;

import com.calmedex.piprender.TextureHelper;

import java.nio.IntBuffer;
import java.util.HashMap;

public class ColorLookupImageFilter extends BaseImageFilter {
    protected String mapImageAssetPath;
    /**
     * GL texture name of the lookup image; stays 0 when no path was known at initialize.
     */
    protected int curveTexId;
    protected int lookupTexUni;
    
    public ColorLookupImageFilter()
    {
        setName("ColorLookup");
    }
    /**
     * Has effect only if called before initialize, since that is where the texture loads; a map
     * entry overrides it.
     */
    public void setParameters(String assetPath) {
        this.mapImageAssetPath = assetPath;
    }
    @Override
    public void initialize(Context context, HashMap<String, Object> parameters) {
        super.initialize(context, parameters);
        if (parameters != null) {
            if (parameters.containsKey("mapImageAssetPath")) {
                // A non-String value here throws ClassCastException.
                this.mapImageAssetPath = (String)parameters.get("mapImageAssetPath");
            }
        }
        if (this.mapImageAssetPath != null) {
            this.curveTexId = TextureHelper.loadTextureFromAsset(context, mapImageAssetPath, false);
            
        }
    }
    @Override
    public void close() {
        super.close();
        // GL silently ignores deleting name 0, so this also runs harmlessly when no texture was
        // loaded.
        GLES20.glDeleteTextures(1, IntBuffer.wrap(new int[] {curveTexId}));
    }
    protected void customUniformInit(int program) {
        // The location stored here is what renderInBuffer later feeds unit 1 into.
        lookupTexUni = GLES20.glGetUniformLocation(program,"curveTex");
    }
    public void render(int srcTextureId) {
        // Framebuffer 0 is the default surface, so this draws on screen rather than into an FBO.
        renderInBuffer(0, srcTextureId);
    }
    public void renderInBuffer(int dstFBO, int srcTextureId) {
       
         GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, dstFBO);
         GLES20.glUseProgram(getProgram());
     
         // Bind the source texture to texture unit 0
         GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
         GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, srcTextureId);
    
         // Bind the lookup texture to texture unit 1
         GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
         GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, curveTexId);
         
         // pass 0 as the source texture is in texture unit #0
         GLES20.glUniform1i(videoFrame, 0);
         
         // Update the shader with the right variables
         GLES20.glUniform1f(width, renderWidth);
         GLES20.glUniform1f(height, renderHeight);
         GLES20.glUniform1i(lookupTexUni, 1); // pass 1 as the lookup texture is in texture unit #1
         
         GLES20.glEnableVertexAttribArray(Attribute.RE_ATTRIB_VERTEX.ordinal());
         GLES20.glVertexAttribPointer(Attribute.RE_ATTRIB_VERTEX.ordinal(), 3, GLES20.GL_FLOAT, false, 0, squareVertices);
         
         GLES20.glEnableVertexAttribArray(Attribute.RE_ATTRIB_TEXTUREPOSITON.ordinal());
         GLES20.glVertexAttribPointer(Attribute.RE_ATTRIB_TEXTUREPOSITON.ordinal(), 2, GLES20.GL_FLOAT, false, 0, renderTextureVertices);
         
         // Four strip vertices form two triangles covering the whole quad.
         GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
         
         // switch back to texture unit 0 and unbind its texture
         GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
         // Restoring unit 0 makes a later bind without glActiveTexture, as in ErodeImageFilter,
         // land on unit 0.
         GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

    }
}
