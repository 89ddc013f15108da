/*
 * Names a SimpleImageFilter "DreamVision"; all drawing comes from SimpleImageFilter.
 */
package com.calmedex.piprender.renderengine.filters;

public class DreamVisionImageFilter extends SimpleImageFilter {
    public DreamVisionImageFilter()
    {
        super();
        setName("DreamVision");
    }
}
