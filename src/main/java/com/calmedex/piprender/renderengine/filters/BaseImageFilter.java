/*
 * Base for shader-based image filters. initialize reads the shared vertex shader and the fragment
 * shader named after the filter from the app's assets, links them with fixed attribute slots,
 * looks up the common uniforms and then lets the subclass fetch its own through customUniformInit.
 * A subclass must set its name in its constructor, because initialize builds the fragment shader
 * path from it. renderOffscreen asks the OffscreenFBOManager for a target, draws into it through
 * the subclass's renderInBuffer and returns the target's texture, so its result can be passed on
 * as the next filter's input. setOffscreenManager must therefore be called before renderOffscreen;
 * the other setters only store values read at draw time.
 */
package com.calmedex.piprender.renderengine.filters;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.calmedex.piprender.renderengine.OffscreenFBOManager;
import com.calmedex.piprender.renderengine.Shader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;

/**
 * 滤镜基类：按滤镜名从assets/shaders加载着色器程序（顶点着色器共用vertex.vsh，片元着色器为<名字>.fsh），
 * 用全屏四边形渲染输入纹理
 */
public abstract class BaseImageFilter implements IImageFilter {
    private static final String TAG = "BaseImageFilter";

    /**
     * 顶点属性位置
     */
    public enum Attribute {
        /**
         * The ordinals are bound as attribute locations before linking: 0 for position and 1 for
         * inputTextureCoordinate.
         */
        RE_ATTRIB_VERTEX, RE_ATTRIB_TEXTUREPOSITON
    }

    /**
     * Four clip-space corners in triangle-strip order (bottom-left, bottom-right, top-left,
     * top-right), which cover the whole viewport with two triangles.
     */
    private static final float squareVertexData[] = {
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f,
    };

    /**
     * One texture coordinate per corner above, in the same order, so the whole texture maps onto
     * the quad with (0,0) at the bottom-left.
     */
    private static final float textureVertexData[] = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * 滤镜名，也是片元着色器的名字
     */
    private String name;
    private Shader shader;
    private int program;

    /**
     * 输入纹理、渲染宽高在着色器里的uniform位置
     */
    protected int videoFrame;
    protected int width;
    protected int height;

    /**
     * renderer的width/height
     */
    protected float renderWidth;
    protected float renderHeight;

    /**
     * 原始图像纹理id
     */
    protected int originalTexture;

    /**
     * 帧缓冲管理器
     */
    protected OffscreenFBOManager ofm;

    protected FloatBuffer squareVertices;
    protected FloatBuffer renderTextureVertices;

    public BaseImageFilter() {
    }

    protected void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    protected int getProgram() {
        return program;
    }

    /**
     * 取得滤镜自己的uniform位置
     */
    protected abstract void customUniformInit(int program);

    @Override
    public void initialize(Context context, HashMap<String, Object> parameters) {
        shader = new Shader();
        shader.vert = loadShader(context, GLES20.GL_VERTEX_SHADER, "shaders/vertex.vsh");
        shader.frag = loadShader(context, GLES20.GL_FRAGMENT_SHADER, "shaders/" + getName() + ".fsh");

        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader.vert);
        GLES20.glAttachShader(program, shader.frag);
        // Locations bound with glBindAttribLocation take effect only at the next link, so these
        // calls must come before glLinkProgram.
        GLES20.glBindAttribLocation(program, Attribute.RE_ATTRIB_VERTEX.ordinal(), "position");
        GLES20.glBindAttribLocation(program, Attribute.RE_ATTRIB_TEXTUREPOSITON.ordinal(), "inputTextureCoordinate");
        GLES20.glLinkProgram(program);

        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // A failed link is only logged. The program id is still kept and used.
        if (status[0] == 0) {
            Log.e(TAG, getName() + " link failed: " + GLES20.glGetProgramInfoLog(program));
        }

        videoFrame = GLES20.glGetUniformLocation(program, "videoFrame");
        width = GLES20.glGetUniformLocation(program, "width");
        height = GLES20.glGetUniformLocation(program, "height");

        customUniformInit(program);

        // glVertexAttribPointer reads memory outside the Java heap, so the buffer must be direct
        // and in native byte order, at 4 bytes per float; position(0) rewinds the buffer after put
        // so GL reads from the first vertex.
        squareVertices = ByteBuffer.allocateDirect(squareVertexData.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        squareVertices.put(squareVertexData).position(0);
        renderTextureVertices = ByteBuffer.allocateDirect(textureVertexData.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        renderTextureVertices.put(textureVertexData).position(0);
    }

    /**
     * Reads the whole asset as UTF-8 text and compiles it. It returns 0 when the asset can't be
     * read; a compile error is only logged, and the shader id is still returned.
     */
    private int loadShader(Context context, int type, String assetPath) {
        String source;
        try {
            InputStream is = context.getAssets().open(assetPath);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            is.close();
            source = bos.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "can't read shader " + assetPath, e);
            return 0;
        }

        int shaderId = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shaderId, source);
        GLES20.glCompileShader(shaderId);

        int[] status = new int[1];
        GLES20.glGetShaderiv(shaderId, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, assetPath + " compile failed: " + GLES20.glGetShaderInfoLog(shaderId));
        }
        return shaderId;
    }

    /**
     * 渲染到帧缓冲管理器中未被输入纹理占用的帧缓冲，返回其纹理
     */
    @Override
    public int renderOffscreen(int originTextId) {
        int frameBuffer = ofm.getAvailableFrameIdByTextureId(originTextId);
        renderInBuffer(frameBuffer, originTextId);
        // The returned texture is the one now holding this filter's output.
        return ofm.getRelatedTextureIdByFrameId(frameBuffer);
    }

    @Override
    public void setSize(float width, float height) {
        renderWidth = width;
        renderHeight = height;
    }

    @Override
    public void setOffscreenManager(OffscreenFBOManager offscreenManager) {
        ofm = offscreenManager;
    }

    @Override
    public void setOriginalImageTexture(int oriTextId) {
        originalTexture = oriTextId;
    }

    @Override
    public void close() {
        if (shader != null) {
            shader.close();
            shader = null;
        }
        // Resetting the fields to 0 and null lets close be called again without deleting anything
        // twice.
        if (program > 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
