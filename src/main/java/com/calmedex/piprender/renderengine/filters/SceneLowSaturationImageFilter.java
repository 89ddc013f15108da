/*
 * Reuses SimpleImageFilter rendering unchanged and only names the filter SceneLowSaturation.
 */
package com.calmedex.piprender.renderengine.filters;

public class SceneLowSaturationImageFilter extends SimpleImageFilter
{
    public SceneLowSaturationImageFilter()
    {
        setName("SceneLowSaturation");
    }
}
