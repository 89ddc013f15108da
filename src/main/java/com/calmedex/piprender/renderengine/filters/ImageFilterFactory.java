/*
 * Maps a TYPE to a concrete filter class, then calls initialize on it with the caller's context
 * and parameters before returning it. Shaders are therefore compiled and uniforms looked up on the
 * calling thread's GL context at creation time. Among the current values, only SIMPLE has no case
 * of its own and falls to SimpleImageFilter through default.
 */
package com.calmedex.piprender.renderengine.filters;

import android.content.Context;

import com.calmedex.piprender.renderengine.filters.internal._sketch1ImageFilter;
import com.calmedex.piprender.renderengine.filters.internal._sketchImageFilter;

import java.util.HashMap;

/**
 * 滤镜工厂：创建并初始化滤镜（须在GL线程调用）
 */
public class ImageFilterFactory {

    /**
     * A value added here without a matching case below makes createImageFilter return a
     * SimpleImageFilter for it.
     */
    public enum TYPE {
        SIMPLE, ABAO, DESATURATION, DREAMVISION, INVERT, SCENELOWSATURATION, SHARPNESS,
        BLOOM, CHEAPBLOOM, COLORLOOKUP, ERODE, FROSTEDGLASS, GAMMACOLLECTION,
        GAUSSIANBLUR, GAUSSIANBLUR_HOR, GAUSSIANBLUR_VER, MOTIONBLUR, RIPPLE, THEMALVISION,
        SELECTIVEBLUR, AUTUMN, SKETCH, SKETCH1, EXBLEND
    }

    /**
     * 创建滤镜并用参数初始化
     *
     * @param context:上下文
     * @param type:滤镜类型
     * @param parameters:参数
     * @return:初始化好的滤镜
     */
    public static IImageFilter createImageFilter(Context context, TYPE type, HashMap<String, Object> parameters) {
        IImageFilter filter;
        // A null type throws NullPointerException, because a switch on an enum dereferences its
        // value.
        switch (type) {
            case ABAO:
                filter = new ABaoColorImageFilter();
                break;
            case DESATURATION:
                filter = new DesaturationImageFilter();
                break;
            case DREAMVISION:
                filter = new DreamVisionImageFilter();
                break;
            case INVERT:
                filter = new InvertImageFilter();
                break;
            case SCENELOWSATURATION:
                filter = new SceneLowSaturationImageFilter();
                break;
            case SHARPNESS:
                filter = new SharpnessImageFilter();
                break;
            case BLOOM:
                filter = new BloomImageFilter();
                break;
            case CHEAPBLOOM:
                filter = new CheapBloomImageFilter();
                break;
            case COLORLOOKUP:
                filter = new ColorLookupImageFilter();
                break;
            case ERODE:
                filter = new ErodeImageFilter();
                break;
            case FROSTEDGLASS:
                filter = new FrostedGlassImageFilter();
                break;
            case GAMMACOLLECTION:
                filter = new GammaCollectionImageFilter();
                break;
            case GAUSSIANBLUR:
                filter = new GaussianBlurImageFilter();
                break;
            case GAUSSIANBLUR_HOR:
                filter = new GaussianBlurHorImageFilter();
                break;
            case GAUSSIANBLUR_VER:
                filter = new GaussianBlurVerImageFilter();
                break;
            case MOTIONBLUR:
                filter = new MotionBlurImageFilter();
                break;
            case RIPPLE:
                filter = new RippleImageFilter();
                break;
            case THEMALVISION:
                filter = new ThemalVisionImageFilter();
                break;
            case SELECTIVEBLUR:
                filter = new SelectiveBlurImageFilter();
                break;
            case AUTUMN:
                filter = new AutumnImageFilter();
                break;
            case SKETCH:
                filter = new _sketchImageFilter();
                break;
            case SKETCH1:
                filter = new _sketch1ImageFilter();
                break;
            case EXBLEND:
                filter = new ExBlendImageFilter();
                break;
            default:
                filter = new SimpleImageFilter();
                break;
        }
        // parameters is passed on as given. Whether null is accepted depends on the filter;
        // ExBlendImageFilter, for example, checks for null and keeps its defaults.
        filter.initialize(context, parameters);
        return filter;
    }
}
