/*
 * Applies an erode shader whose integer kernel size is passed as a uniform. The size comes from
 * setParameters or from the "kSize" key of the initialize map, the map winning when both are
 * given. The filter holds no GL resources of its own, so close only delegates, and drawing follows
 * the same bind, set-uniforms and draw steps as the colour lookup filter.
 */
package com.calmedex.piprender.renderengine.filters;

import android.content.Context;
import android.opengl.GLES20;

import java.util.HashMap;

public class ErodeImageFilter extends BaseImageFilter {
    /**
     * Stays 0 unless set; the shader receives whatever value is here at draw time.
     */
    protected int kSize;
    protected int erodeSizeUni;
    
    public ErodeImageFilter()
    {
        setName("Erode");
    }
    public void setParameters(int kSize) {
        this.kSize = kSize;
    }
    
    @Override
    public void initialize(Context context, HashMap<String, Object> parameters) {
        super.initialize(context, parameters);
        if (parameters != null) {
            if (parameters.containsKey("kSize")) {
                // A non-Integer value throws ClassCastException, and a null value throws
                // NullPointerException on unboxing.
                this.kSize = (Integer)parameters.get("kSize");
            }
        }
    }
    
    @Override
    public void close() {
        super.close();
    }
    
    protected void customUniformInit(int program) {
        erodeSizeUni = GLES20.glGetUniformLocation(program,"kSize");
    }
    
    public void render(int srcTextureId) {
        renderInBuffer(0, srcTextureId);
    }
    
    public void renderInBuffer(int dstFBO, int srcTextureId) {
         GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, dstFBO);
         GLES20.glUseProgram(getProgram());
     
         // Bind the source texture
         GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, srcTextureId);
         
         // pass 0 as the source texture is in texture unit #0
         GLES20.glUniform1i(videoFrame, 0);
         
         // Update the shader with the right variables
         GLES20.glUniform1f(width, renderWidth);
         GLES20.glUniform1f(height, renderHeight);
         GLES20.glUniform1i(erodeSizeUni, kSize);
         
         GLES20.glEnableVertexAttribArray(Attribute.RE_ATTRIB_VERTEX.ordinal());
         GLES20.glVertexAttribPointer(Attribute.RE_ATTRIB_VERTEX.ordinal(), 3, GLES20.GL_FLOAT, false, 0, squareVertices);
         
         GLES20.glEnableVertexAttribArray(Attribute.RE_ATTRIB_TEXTUREPOSITON.ordinal());
         GLES20.glVertexAttribPointer(Attribute.RE_ATTRIB_TEXTUREPOSITON.ordinal(), 2, GLES20.GL_FLOAT, false, 0, renderTextureVertices);
         
         // Four strip vertices cover the full quad in two triangles.
         GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
