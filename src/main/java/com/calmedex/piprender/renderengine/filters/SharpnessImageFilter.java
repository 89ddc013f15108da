/*
 * Reuses SimpleImageFilter rendering unchanged and only names the filter Sharpness.
 */
package com.calmedex.piprender.renderengine.filters;

public class SharpnessImageFilter extends SimpleImageFilter
{
    public SharpnessImageFilter()
    {
        setName("Sharpness");
    }
}
