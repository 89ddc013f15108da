/*
 * Builds its effect from child filters: it desaturates the source, inverts and erodes that grey
 * image, then color-dodge blends the result against a copy of the grey image. initialize must run
 * first, because setOffscreenManager, setSize and close all call the children and would fail on
 * nulls. setSize must run before rendering, because it is what allocates tempFBO.
 */
package com.calmedex.piprender.renderengine.filters.internal;

import android.content.Context;

import com.calmedex.piprender.renderengine.OffscreenFBOManager;
import com.calmedex.piprender.renderengine.filters.BaseImageFilter;
import com.calmedex.piprender.renderengine.filters.BlendMode;
import com.calmedex.piprender.renderengine.filters.DesaturationImageFilter;
import com.calmedex.piprender.renderengine.filters.ErodeImageFilter;
import com.calmedex.piprender.renderengine.filters.ExBlendImageFilter;
import com.calmedex.piprender.renderengine.filters.ImageFilterFactory;
import com.calmedex.piprender.renderengine.filters.InvertImageFilter;
import com.calmedex.piprender.renderengine.filters.SimpleImageFilter;

import java.util.HashMap;

public class _sketch1ImageFilter extends BaseImageFilter 
{
	private SimpleImageFilter simple;
	private  DesaturationImageFilter desaturation;
	private  InvertImageFilter invert;
	private  ErodeImageFilter erode;
	private  ExBlendImageFilter blendFilter1;

	/**
	 * Owned buffer that keeps the desaturated frame, which the blend uses as its original image;
	 * it is sized in setSize.
	 */
	private OffscreenFBOManager.FBO tempFBO;

	public _sketch1ImageFilter()
	{
		this.setName("_sketch");
	}
    @Override
	public void initialize(Context context, HashMap<String, Object> parameters)
	{
	    // simple, desaturation and invert share the caller's map, while erode and the blend get
	    // maps of their own.
	    simple = (SimpleImageFilter) ImageFilterFactory.createImageFilter(context, ImageFilterFactory.TYPE.SIMPLE, parameters);
	    desaturation = (DesaturationImageFilter)ImageFilterFactory.createImageFilter(context, ImageFilterFactory.TYPE.DESATURATION, parameters);
	    invert = (InvertImageFilter)ImageFilterFactory.createImageFilter(context, ImageFilterFactory.TYPE.INVERT, parameters);
		HashMap<String, Object> erodeParam = new HashMap<String, Object>();
		erodeParam.put("kSize", 1);
	    erode = (ErodeImageFilter)ImageFilterFactory.createImageFilter(context, ImageFilterFactory.TYPE.ERODE, erodeParam);

	    HashMap<String, Object> blendParam = new HashMap<String, Object>();
		// The mode is stored as the enum's ordinal int, not as the enum itself.
		blendParam.put("blendMode",BlendMode.COLORDODGE.ordinal());
	    blendParam.put("blendSrcLocation", 0);
	    blendFilter1 =  (ExBlendImageFilter)ImageFilterFactory.createImageFilter(context, ImageFilterFactory.TYPE.EXBLEND, blendParam);
	}
    @Override
	protected void customUniformInit(int program) 
	{
	}
    @Override
	public void render(int sourceTex)
	{
		renderInBuffer(0, sourceTex);
	}
    @Override
	public void renderInBuffer(int frameBuffer, int sourceTex) 
	{
		int tex1 = desaturation.renderOffscreen(sourceTex);
		
		// Copies the grey image into tempFBO, a buffer this filter owns and that the manager does
		// not hand out.
		simple.renderInBuffer(tempFBO.frameId(), tex1);
		
		blendFilter1.setOriginalImageTexture(tempFBO.textureId());
		
		// Invert reads tex1, the desaturated result, not the copy in tempFBO.
		int tex2 = invert.renderOffscreen(tex1);
		
		int tex3 = erode.renderOffscreen(tex2);

		// 输入纹理所在的帧缓冲与目标帧缓冲相同时，先拷贝到另一个帧缓冲
		int targetFrameBuffer=ofm.getRelatedFrameIdByTextureId(tex3);
		// Sampling a texture while drawing into the framebuffer it is attached to is a GLES
		// feedback loop with undefined results.
		if (targetFrameBuffer == frameBuffer)
		{
			int tempFrameBuffer = ofm.getAvailableFrameIdByTextureId(tex3);
			simple.renderInBuffer(tempFrameBuffer, tex3);
			// The blend reads the copy in the other buffer and writes into the requested
			// frameBuffer.
			blendFilter1.renderInBuffer(frameBuffer, ofm.getRelatedTextureIdByFrameId(tempFrameBuffer));
		}
		else
		{
			blendFilter1.renderInBuffer(frameBuffer, tex3);
		}
	}
    @Override
	public void setOffscreenManager(OffscreenFBOManager fm)
	{
		super.setOffscreenManager(fm);
		// Each child keeps its own reference, so all of them must receive the same manager.
		simple.setOffscreenManager(fm);
		desaturation.setOffscreenManager(fm);
		invert.setOffscreenManager(fm);
		erode.setOffscreenManager(fm);
		blendFilter1.setOffscreenManager(fm);
	}
    @Override
	public void setSize(float width , float height)
	{
		super.setSize(width , height);
		simple.setSize(width, height);
		desaturation.setSize(width , height);
	 	invert.setSize(width , height);
	 	erode.setSize(width , height);
	 	blendFilter1.setSize(width, height);

	 	// The old buffer is closed first so that a resize does not hold onto a buffer of the old
	 	// size.
	 	if (tempFBO != null)
	 	{
	 		tempFBO.close();
	 		tempFBO = null;
	 	}
		// The float size is cast down, so a width of 640.7 gives a 640-pixel buffer.
		tempFBO = OffscreenFBOManager.requestTempFBO((int)width, (int)height);
	}
    @Override
	public void close()
	{
    	super.close();
    	
    	simple.close();
    	
    	desaturation.close();
    	
    	invert.close();
    	
    	erode.close();
    	
    	blendFilter1.close();
    	
    	// The null check lets close run before setSize, or twice in a row.
    	if (tempFBO != null)
    	{
    		tempFBO.close();
    		tempFBO = null;
    	}
	}
}
