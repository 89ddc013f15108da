/*
 * Builds a blur from two internal selective-blur passes added to a filter group, one offset along
 * x and one along y. initialize must run before setThreshold or setSize, because both of those use
 * the two passes it creates. The optional threshold is shared by both passes. blurSize scales the
 * per-pass offset that setSize derives from the output size.
 */
package com.calmedex.piprender.renderengine.filters;

import android.content.Context;

import com.calmedex.piprender.renderengine.filters.internal._selectiveBlurImageFilter;

import java.util.HashMap;

// 由水平和垂直两遍选择性模糊组成的滤镜组
public class SelectiveBlurImageFilter extends ImageFilerGroup
{
    private _selectiveBlurImageFilter blurHor;
    private _selectiveBlurImageFilter blurVer;

    /**
     * Sample step measured in texels; 1.0 means a step of one texel.
     */
    private float blurSize = 1.0f;

    public SelectiveBlurImageFilter()
    {
        setName("simple");
    }

    // 设置初始配置
    public void initialize(Context context, HashMap<String, Object> parameters)
    {
        super.initialize(context, parameters);

        blurHor = new _selectiveBlurImageFilter();
        // The passes get no parameters of their own; the threshold is applied to them below, from
        // this filter's map.
        blurHor.initialize(context, null);
        blurVer = new _selectiveBlurImageFilter();
        blurVer.initialize(context, null);

        if (parameters != null && parameters.containsKey("threshold")) {
            // 阀值
            float threshold = (Float) parameters.get("threshold");
            blurHor.setThreshold(threshold);
            blurVer.setThreshold(threshold);
        }

        if (parameters != null && parameters.containsKey("blurSize")) {
            blurSize = (Float) parameters.get("blurSize");
        }

        addFilter(blurHor);
        addFilter(blurVer);
    }

    public void setThreshold(float threshold)
    {
        blurHor.setThreshold(threshold);
        blurVer.setThreshold(threshold);
    }

    // 设置输出窗口大小
    public void setSize(float width, float height)
    {
        // Example: blurSize 1.0 and width 640 give an x offset of 1/640, about 0.00156, and no y
        // offset; a width of 0 gives an infinite offset.
        blurHor.setTexelWidthOffset(blurSize / width);
        blurHor.setTexelHeightOffset(0.0f);

        blurVer.setTexelWidthOffset(0.0f);
        blurVer.setTexelHeightOffset(blurSize / height);

        super.setSize(width, height);
    }

    public float getBlurSize()
    {
        return blurSize;
    }

    /**
     * The value is only stored here; the pass offsets change at the next setSize call.
     */
    public void setBlurSize(float blurSize)
    {
        this.blurSize = blurSize;
    }
}
