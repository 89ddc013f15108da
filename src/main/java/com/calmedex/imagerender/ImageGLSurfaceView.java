/*
 * Runs image filters off screen on this view's GL thread. fastProcessImage and
 * fastProcessGaussianImage choose a filter type and its parameters, and processImage queues the
 * work with queueEvent. renderBitmap uploads the bitmap as a texture, renders the filter into a
 * temporary framebuffer of the same size, reads the RGBA pixels back into a new bitmap and frees
 * the GL objects it made. The result, or null for an unknown filter name, reaches the caller's
 * Handler as obj of a message with what 0. The view's own renderer only clears the surface to
 * transparent.
 */
package com.calmedex.imagerender;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;

import com.calmedex.piprender.TextureHelper;
import com.calmedex.piprender.renderengine.OffscreenFBOManager;
import com.calmedex.piprender.renderengine.filters.IImageFilter;
import com.calmedex.piprender.renderengine.filters.ImageFilterFactory;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 用GL滤镜离屏处理图片：在GL线程把Bitmap按滤镜渲染到与其同样大小的帧缓冲，读回结果，
 * 以Message.obj把结果Bitmap交给调用者的Handler（滤镜名未知时为null）
 */
public class ImageGLSurfaceView extends GLSurfaceView {
    private static final String TAG = "ImageGLSurfaceView";

    /**
     * 滤镜链使用的帧缓冲管理器
     */
    private OffscreenFBOManager mOffscreenManager = new OffscreenFBOManager();

    public ImageGLSurfaceView(Context context) {
        super(context);
        // A GLES 2.0 context must be requested before setRenderer; render-when-dirty draws frames
        // only on request, so the GL thread mostly runs queued events.
        setEGLContextClientVersion(2);
        setRenderer(new ImageRenderer());
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * 用名字对应的滤镜处理图片
     *
     * @param bitmap:原图
     * @param filterName:滤镜名（ImageFilterFactory.TYPE的名字，不分大小写）
     * @param handler:接收结果的Handler
     */
    public void fastProcessImage(Bitmap bitmap, String filterName, Handler handler) {
        ImageFilterFactory.TYPE type = null;
        try {
            // Names match the enum case-insensitively, e.g. "sketch" becomes SKETCH, and Locale.US
            // keeps the upper-casing independent of the device language; an unknown name leaves
            // type null, and the handler then gets a null result.
            type = ImageFilterFactory.TYPE.valueOf(filterName.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "unknown filter " + filterName);
        }
        processImage(bitmap, type, filterParameters(type), handler);
    }

    /**
     * 高斯模糊处理图片
     *
     * @param radius:模糊核大小
     */
    public void fastProcessGaussianImage(Bitmap bitmap, float radius, Handler handler) {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        // The radius is stored as a Float under blurSize, the same key the default GAUSSIANBLUR
        // parameters use.
        parameters.put("blurSize", radius);
        processImage(bitmap, ImageFilterFactory.TYPE.GAUSSIANBLUR, parameters, handler);
    }

    private void processImage(final Bitmap bitmap, final ImageFilterFactory.TYPE type,
                              final HashMap<String, Object> parameters, final Handler handler) {
        // queueEvent runs the work on the GL thread, where the context needed for textures and
        // framebuffers is current; the bitmap has to stay usable until then.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                Bitmap result = null;
                if (type != null) {
                    result = renderBitmap(bitmap, type, parameters);
                }
                // The message is sent from the GL thread; the handler's looper decides which
                // thread receives it.
                handler.sendMessage(handler.obtainMessage(0, result));
            }
        });
    }

    // GL线程
    private Bitmap renderBitmap(Bitmap bitmap, ImageFilterFactory.TYPE type, HashMap<String, Object> parameters) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // The source texture is clamped at the edges, not repeated.
        int srcTexture = TextureHelper.loadTexture(bitmap, false);
        // The manager is sized to the image before the filter is created and handed it.
        mOffscreenManager.setTextureSize(w, h);
        OffscreenFBOManager.FBO outFbo = OffscreenFBOManager.requestTempFBO(w, h);

        IImageFilter filter = ImageFilterFactory.createImageFilter(getContext(), type, parameters);
        filter.setOffscreenManager(mOffscreenManager);
        filter.setSize(w, h);
        filter.setOriginalImageTexture(srcTexture);

        // The viewport must cover the whole target buffer, or only part of the image would be
        // rendered.
        GLES20.glViewport(0, 0, w, h);
        filter.renderInBuffer(outFbo.frameId(), srcTexture);

        // 4 bytes per pixel for RGBA; e.g. a 1000x800 image needs 3,200,000 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outFbo.frameId());
        // The output framebuffer is bound just for the read and unbound afterwards, so later
        // drawing goes to the default surface.
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // copyPixelsFromBuffer starts copying at the buffer's position, so it is set to 0 first.
        pixels.position(0);
        result.copyPixelsFromBuffer(pixels);

        // Each GL object made for this call is closed or deleted here: the filter, the temporary
        // framebuffer and the source texture; only the result bitmap is kept.
        filter.close();
        outFbo.close();
        GLES20.glDeleteTextures(1, new int[]{srcTexture}, 0);
        return result;
    }

    /**
     * 按名字使用的滤镜的参数
     */
    private static HashMap<String, Object> filterParameters(ImageFilterFactory.TYPE type) {
        // A fresh map per call; a null type gets an empty one, and processImage builds no filter
        // for it.
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        if (type == null) {
            return parameters;
        }
        switch (type) {
            case BLOOM:
                parameters.put("strength", 0.6f);
                break;
            case CHEAPBLOOM:
                parameters.put("blurImageAssetPath", "filter/blur.png");
                break;
            case COLORLOOKUP:
            case AUTUMN:
                parameters.put("mapImageAssetPath", "filter/lookup.png");
                break;
            case ERODE:
            case SKETCH:
            case SKETCH1:
                parameters.put("kSize", 1);
                break;
            case FROSTEDGLASS:
                parameters.put("noiseImageAssetPath", "filter/noise.png");
                parameters.put("pixelX", 4.0f);
                parameters.put("pixelY", 4.0f);
                parameters.put("freq", 10.0f);
                break;
            case GAMMACOLLECTION:
                parameters.put("gamma", 0.8f);
                break;
            case GAUSSIANBLUR:
                parameters.put("blurSize", 4.0f);
                break;
            case MOTIONBLUR:
                parameters.put("angle", 0.0f);
                parameters.put("distance", 12.0f);
                parameters.put("zoom", 0.0f);
                parameters.put("rotation", 0.0f);
                break;
            case SELECTIVEBLUR:
                parameters.put("blurSize", 2.0f);
                break;
            case THEMALVISION:
                parameters.put("scanValue", 1.0f);
                break;
            // Types not listed run with an empty parameter map.
            default:
                break;
        }
        return parameters;
    }

    private static class ImageRenderer implements GLSurfaceView.Renderer {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // Keeps the viewport matched to the surface size for this renderer's own frames.
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // Each requested frame is cleared to transparent black; filter results are read back
            // in renderBitmap rather than drawn here.
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
    }
}
