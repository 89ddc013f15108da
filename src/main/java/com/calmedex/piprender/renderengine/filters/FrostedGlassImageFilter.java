/*
 * Renders a frosted-glass pass. The source texture is drawn as a full-screen quad together with a
 * second, noise texture, and the shader gets three floats: two pixel offsets and a frequency.
 * Values come from setParameters or from the map passed to initialize. initialize then loads the
 * noise image once as a texture; renderInBuffer binds it on unit 1, beside the source on unit 0,
 * and close deletes it.
 */
package com.calmedex.piprender.renderengine.filters;

import android.content.Context;
import android.opengl.GLES20;

import com.calmedex.piprender.TextureHelper;

import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 毛玻璃效果filter
 */
public class FrostedGlassImageFilter extends BaseImageFilter {
    /**
     * 毛玻璃使用的噪声图的路径
     */
    protected String noiseImageAssetPath;
    /**
     * 毛玻璃效果，噪声图纹理id
     */
    protected int noiseTextId;
    /**
     * 毛玻璃效果，噪声图纹理对应的uniform位置
     */
    protected int noiseTexUni;
    /**
     * 毛玻璃效果像素偏移x
     */
    protected float pixelX;
    /**
     * 毛玻璃效果像素偏移y
     */
    protected float pixelY;
    /**
     * 毛玻璃效果频率
     */
    protected float freq;
    /**
     * 毛玻璃效果像素偏移x对应的uniform位置
     */
    protected int pixelXUni;
    /**
     * 毛玻璃效果像素偏移y对应的uniform位置
     */
    protected int pixelYUni;
    /**
     * 毛玻璃效果频率对应的uniform位置
     */
    protected int freqUni;

    /**
     * 构造函数
     */
    public FrostedGlassImageFilter() {
        setName("FrostedGlass");
    }

    /**
     * 设置参数
     *
     * @param noiseImg 毛玻璃效果使用的噪声图的路径
     * @param px       毛玻璃效果像素偏移x
     * @param py       毛玻璃效果像素偏移y
     * @param freq     毛玻璃效果频率
     */
    public void setParameters(String noiseImg, float px, float py, float freq) {
        noiseImageAssetPath = noiseImg;
        pixelX = px;
        pixelY = py;
        this.freq = freq;
    }

    @Override
    public void initialize(Context context, HashMap<String, Object> parameters) {
        super.initialize(context, parameters);
        if (parameters != null) {
            Iterator keyIterator = parameters.keySet().iterator();
            String key;
            while (keyIterator.hasNext()) {
                key = (String) keyIterator.next();
                // Keys match in any case, so "PixelX" and "pixelx" both apply; if both are
                // present, whichever the HashMap iterates last wins. Each float value must be a
                // boxed Float, because casting a Double or null here throws.
                if (key.equalsIgnoreCase("noiseImageAssetPath")) {
                    noiseImageAssetPath = (String) parameters.get(key);
                } else if (key.equalsIgnoreCase("pixelX")) {
                    pixelX = (float) parameters.get(key);
                } else if (key.equalsIgnoreCase("pixelY")) {
                    pixelY = (float) parameters.get(key);
                } else if (key.equalsIgnoreCase("freq")) {
                    freq = (float) parameters.get(key);
                }
            }
        }

        // The texture loads after the map is read, so a path from the map overrides one given to
        // setParameters. Calling setParameters after initialize changes the stored path but does
        // not reload this texture.
        noiseTextId = TextureHelper.loadTextureFromAsset(context, noiseImageAssetPath, false);
    }

    @Override
    public void close() {
        super.close();
        int textureIds[] = new int[1];
        textureIds[0] = noiseTextId;
        // Frees the noise texture; if it was never loaded the id is 0, which glDeleteTextures
        // ignores.
        GLES20.glDeleteTextures(1, IntBuffer.wrap(textureIds));
    }

    @Override
    protected void customUniformInit(int programHandle) {
        // A name missing from the linked shader gives -1, and GL silently ignores uniform calls at
        // location -1.
        noiseTexUni = GLES20.glGetUniformLocation(programHandle, "NoiseTex");
        pixelXUni = GLES20.glGetUniformLocation(programHandle, "PixelX");
        pixelYUni = GLES20.glGetUniformLocation(programHandle, "PixelY");
        freqUni = GLES20.glGetUniformLocation(programHandle, "Freq");
    }

    @Override
    public void render(int originTextId) {
        // Frame buffer 0 is the default, on-screen target.
        renderInBuffer(0, originTextId);
    }

    @Override
    public void renderInBuffer(int frameBuffer, int originTextId) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glUseProgram(getProgram());
        {//设置原始图像数据
            // The source goes on unit 0 and the noise on unit 1; these units must match the
            // sampler values 0 and 1 set below.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, originTextId);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, noiseTextId);
        }

        {
            GLES20.glUniform1i(videoFrame, 0);
        }

        {
            GLES20.glUniform1f(width, renderWidth);
            GLES20.glUniform1f(height, renderHeight);
        }

        {
            // Tells the NoiseTex sampler to read unit 1, where the noise texture was bound above.
            GLES20.glUniform1i(noiseTexUni, 1);
            GLES20.glUniform1f(pixelXUni, pixelX);
            GLES20.glUniform1f(pixelYUni, pixelY);
            GLES20.glUniform1f(freqUni, freq);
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
            // Four vertices drawn as a triangle strip form two triangles covering the quad.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }

        {
            // Leaves unit 0 active with no texture bound after the draw.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }

}
