/*
 * Two modes, with LIGHTEN as 0 and COLORDODGE as 1.
 */
package com.calmedex.piprender.renderengine.filters;

/**
 * ExBlendImageFilter的混合模式，序号即着色器里blendMode的值
 */
public enum BlendMode {
    LIGHTEN, COLORDODGE
}
