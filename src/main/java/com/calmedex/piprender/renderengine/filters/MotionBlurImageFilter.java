/*
 * Draws the source texture as a full-screen quad through a shader that receives four floats:
 * angle, distance, zoom and rotation. Values come from setParameters or from keys in the
 * initialize map, matched in any case. customUniformInit caches each uniform's location, and
 * renderInBuffer uploads all four on every draw into the framebuffer it binds.
 */
package com.calmedex.piprender.renderengine.filters;

import android.content.Context;
import android.opengl.GLES20;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 动态模糊
 */
public class MotionBlurImageFilter extends BaseImageFilter {
    /**
     * 动态模糊滤镜使用的参数
     */
    protected float angle;
    /**
     * Distance, zoom and rotation are also shader parameters; all four default to 0 until set.
     */
    protected float distance;
    protected float zoom;
    protected float rotation;

    /**
     * 动态模糊滤镜参数在着色器中对应的uniform位置
     */
    protected int angleUni;
    /**
     * Locations for distance, zoom and rotation, filled by customUniformInit; each is -1 where the
     * shader lacks that uniform.
     */
    protected int distanceUni;
    protected int zoomUni;
    protected int rotationUni;

    /**
     * 构造函数
     */
    public MotionBlurImageFilter() {
        setName("MotionBlur");
    }

    /**
     * 设置参数
     *
     * @param angle    :模糊方向
     * @param distance :模糊距离
     * @param zoom     :缩放
     * @param rotation :旋转
     */
    public void setParameters(float angle, float distance, float zoom, float rotation) {
        // Only stores the values; they reach the shader at the next renderInBuffer call.
        this.angle = angle;
        this.distance = distance;
        this.zoom = zoom;
        this.rotation = rotation;
    }

    @Override
    public void initialize(Context context, HashMap<String, Object> parameters) {
        super.initialize(context, parameters);
        if (parameters != null) {
            Iterator keyIterator = parameters.keySet().iterator();
            String key;
            while (keyIterator.hasNext()) {
                key = (String) keyIterator.next();
                // Keys match in any case, and a key that appears under two casings takes whichever
                // value the HashMap iterates last. Each value must be a boxed Float, since a
                // Double or null makes the cast throw. Unknown keys are ignored.
                if (key.equalsIgnoreCase("angle")) {
                    angle = (float) parameters.get(key);
                } else if (key.equalsIgnoreCase("distance")) {
                    distance = (float) parameters.get(key);
                } else if (key.equalsIgnoreCase("zoom")) {
                    zoom = (float) parameters.get(key);
                } else if (key.equalsIgnoreCase("rotation")) {
                    rotation = (float) parameters.get(key);
                }
            }
        }
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    protected void customUniformInit(int programHandle) {
        angleUni = GLES20.glGetUniformLocation(programHandle, "angle");
        distanceUni = GLES20.glGetUniformLocation(programHandle, "distance");
        zoomUni = GLES20.glGetUniformLocation(programHandle, "zoom");
        rotationUni = GLES20.glGetUniformLocation(programHandle, "rotation");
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
            // Binds to the active unit, which must be unit 0 because the sampler below reads unit
            // 0.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, originTextId);
        }

        {
            GLES20.glUniform1i(videoFrame, 0);
        }

        {
            GLES20.glUniform1f(width, renderWidth);
            GLES20.glUniform1f(height, renderHeight);
        }

        {
            // All four values are re-sent on every draw, so changes from setParameters show on the
            // next frame.
            GLES20.glUniform1f(angleUni, angle);
            GLES20.glUniform1f(distanceUni, distance);
            GLES20.glUniform1f(zoomUni, zoom);
            GLES20.glUniform1f(rotationUni, rotation);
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
            // Four strip vertices give two triangles covering the quad.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
    }

}
