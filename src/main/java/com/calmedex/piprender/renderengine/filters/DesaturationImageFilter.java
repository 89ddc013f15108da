/*
 * Names a SimpleImageFilter "Desaturation"; all drawing comes from SimpleImageFilter.
 */
package com.calmedex.piprender.renderengine.filters;

public class DesaturationImageFilter extends SimpleImageFilter {
    public DesaturationImageFilter()
    {
        super();
        setName("Desaturation");
    }
}
