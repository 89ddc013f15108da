/*
 * Inherits all rendering from SimpleImageFilter and only sets its filter name to "Invert".
 */
package com.calmedex.piprender.renderengine.filters;

/**
 * 反相滤镜，继承自SimpleImageFilter
 */
public class InvertImageFilter extends SimpleImageFilter {
    /**
     * 构造函数
     */
    public InvertImageFilter() {
        setName("Invert");
    }
}
