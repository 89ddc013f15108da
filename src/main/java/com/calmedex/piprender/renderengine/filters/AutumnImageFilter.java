/*
 * Produces the Autumn effect by chaining two filters built in initialize. A color lookup renders
 * the input offscreen, then an ExBlend filter in lighten mode combines that result with the
 * untouched original and draws into the target framebuffer. The offscreen manager, size and close
 * calls are forwarded to both children. Initialize must therefore run before any of those calls,
 * or the child fields are still null.
 */
package com.calmedex.piprender.renderengine.filters;

import android.content.Context;

import com.calmedex.piprender.renderengine.OffscreenFBOManager;

import java.util.HashMap;

public class AutumnImageFilter extends BaseImageFilter {

    private ColorLookupImageFilter lookupFilter;

    private ExBlendImageFilter blendFilter;

    public AutumnImageFilter() {
        super();
        this.setName("Autumn");
    }

    @Override
    public void initialize(Context context, HashMap<String, Object> parameters) {
        /** step1. color look up */
        this.lookupFilter = (ColorLookupImageFilter) ImageFilterFactory.createImageFilter(context, ImageFilterFactory.TYPE.COLORLOOKUP, parameters);

        /** step2. lighten blend mode */
        HashMap<String, Object> dicParams = new HashMap<String, Object>();
        // The mode is stored as its ordinal int, not as the enum value itself.
        dicParams.put("blendMode", BlendMode.LIGHTEN.ordinal());
        dicParams.put("blendSrcLocation", 1);

        this.blendFilter = (ExBlendImageFilter) ImageFilterFactory.createImageFilter(context, ImageFilterFactory.TYPE.EXBLEND, dicParams);
    }

    @Override
    protected void customUniformInit(int program) {
        return;
    }

    @Override
    public void render(int originalTexture) {
        renderInBuffer(0, originalTexture);
    }

    @Override
    public void renderInBuffer(int frameBuffer, int originalTexture) {

        // This is set before drawing so the blend has the unfiltered frame alongside the lookup
        // output that is passed in below.
        this.blendFilter.setOriginalImageTexture(originalTexture);

        // Returns the id of an offscreen texture that holds the color-graded frame.
        int tempTexId = this.lookupFilter.renderOffscreen(originalTexture);

        this.blendFilter.renderInBuffer(frameBuffer, tempTexId);
    }

    @Override
    public void setOffscreenManager(OffscreenFBOManager fboManager) {
        super.setOffscreenManager(fboManager);

        this.lookupFilter.setOffscreenManager(fboManager);
        this.blendFilter.setOffscreenManager(fboManager);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);

        this.lookupFilter.setSize(width, height);
        this.blendFilter.setSize(width, height);
    }

    @Override
    public void close() {
        super.close();
        this.lookupFilter.close();
        this.blendFilter.close();
    }
}
