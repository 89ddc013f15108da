/*
 * Sets up a filter group with five filters, added in this order: simple, desaturation, invert,
 * erode with kSize 1, and a color-dodge blend. These are the same filter types and settings that
 * _sketch1ImageFilter wires together by hand. Rendering, sizing and closing are not overridden
 * here and come from ImageFilerGroup.
 */
package com.calmedex.piprender.renderengine.filters.internal;

import android.content.Context;

import com.calmedex.piprender.renderengine.filters.BlendMode;
import com.calmedex.piprender.renderengine.filters.DesaturationImageFilter;
import com.calmedex.piprender.renderengine.filters.ErodeImageFilter;
import com.calmedex.piprender.renderengine.filters.ExBlendImageFilter;
import com.calmedex.piprender.renderengine.filters.ImageFilerGroup;
import com.calmedex.piprender.renderengine.filters.ImageFilterFactory;
import com.calmedex.piprender.renderengine.filters.InvertImageFilter;
import com.calmedex.piprender.renderengine.filters.SimpleImageFilter;

import java.util.HashMap;

public class _sketchImageFilter extends ImageFilerGroup 
{	
	public _sketchImageFilter()
	{
		this.setName("sketch");
	}
    @Override
	public void initialize(Context context, HashMap<String, Object> parameters)
	{
		// The group's own initialization runs before any filters are added to it.
		super.initialize(context, parameters);
		// simple, desaturation and invert share the caller's parameter map.
		SimpleImageFilter sm = (SimpleImageFilter)ImageFilterFactory.createImageFilter(context, ImageFilterFactory.TYPE.SIMPLE, parameters);
		addFilter(sm);
		
		DesaturationImageFilter di = (DesaturationImageFilter)ImageFilterFactory.createImageFilter(context, ImageFilterFactory.TYPE.DESATURATION, parameters);
		addFilter(di);
		
		InvertImageFilter invert = (InvertImageFilter)ImageFilterFactory.createImageFilter(context, ImageFilterFactory.TYPE.INVERT, parameters);
		addFilter(invert);
		
		// Erode gets a map of its own holding just kSize, as an Integer of value 1.
		HashMap<String, Object> erodeParam = new HashMap<String, Object>();
		erodeParam.put("kSize", 1);
		ErodeImageFilter erode = (ErodeImageFilter)ImageFilterFactory.createImageFilter(context, ImageFilterFactory.TYPE.ERODE, erodeParam);
		addFilter(erode);
		
		HashMap<String, Object> blendParam = new HashMap<String, Object>();
		blendParam.put("blendMode",BlendMode.COLORDODGE.ordinal());
		// Along with the color-dodge mode, stored as its ordinal, the blend gets blendSrcLocation
		// 0, the same values _sketch1ImageFilter passes.
		blendParam.put("blendSrcLocation", 0);
	    ExBlendImageFilter blendFilter = (ExBlendImageFilter)ImageFilterFactory.createImageFilter(context, ImageFilterFactory.TYPE.EXBLEND, blendParam);
	    addFilter(blendFilter);
	}
}
