/*
 * Composes a blur from two child passes run in order, this file's first-pass filter and then the
 * second-pass filter, each fed the previous pass's output by the group's chaining.
 */
package com.calmedex.piprender.renderengine.filters;

import android.content.Context;

import java.util.HashMap;

public class GaussianBlurImageFilter extends ImageFilerGroup {
    /**
     * 分离出来的水平滤镜
     */
    private GaussianBlurHorImageFilter gaussianBlurHor;

    /**
     * 分离出来的垂直滤镜
     */
    private GaussianBlurVerImageFilter gaussianBlurVer;

    /**
     * 构造函数
     */
    public GaussianBlurImageFilter() {
        setName("simple");
    }

    public void initialize(Context context, HashMap<String, Object> parameters) {
        // Must run first, because it creates the filter list that addFilter appends to. Both
        // children get the same map, so one blurSize entry sets both passes.
        super.initialize(context, parameters);
        gaussianBlurHor = (GaussianBlurHorImageFilter) ImageFilterFactory.createImageFilter(context, ImageFilterFactory.TYPE.GAUSSIANBLUR_HOR, parameters);
        addFilter(gaussianBlurHor);
        gaussianBlurVer = (GaussianBlurVerImageFilter) ImageFilterFactory.createImageFilter(context, ImageFilterFactory.TYPE.GAUSSIANBLUR_VER, parameters);
        addFilter(gaussianBlurVer);
    }

    /**
     * 设置模糊核大小
     *
     * @param bs :模糊核大小
     */
    public void setBlurSize(float bs) {
        // Valid only after initialize; before it, both children are null.
        gaussianBlurHor.setBlurSize(bs);
        gaussianBlurVer.setBlurSize(bs);
    }
}
