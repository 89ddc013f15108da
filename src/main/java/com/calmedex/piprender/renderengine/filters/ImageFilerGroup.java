/*
 * Chains several filters into one. renderOffscreen feeds each child's output texture into the next
 * child, and renderInBuffer draws the last result into a target framebuffer through a helper
 * filter of type SIMPLE. setSize, close, setOffscreenManager and setOriginalImageTexture are
 * forwarded only to the children present when they are called, so children must be added before
 * these calls to receive them.
 */
package com.calmedex.piprender.renderengine.filters;

import android.content.Context;

import com.calmedex.piprender.renderengine.OffscreenFBOManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 滤镜组
 */
public class ImageFilerGroup implements IImageFilter {
    /**
     * 滤镜组内所有具体的滤镜
     */
    private List<IImageFilter> filters;
    /**
     * 滤镜组名
     */
    private String name;
    /**
     * renderer的width
     */
    protected float renderWidth;
    /**
     * renderer的height
     */
    protected float renderHeight;
    /**
     * 用于将处理结果输出给用户的filter
     */
    protected IImageFilter simpleFilter;
    /**
     * 帧缓冲管理器
     */
    protected OffscreenFBOManager ofm;

    /**
     * 构造函数
     */
    public ImageFilerGroup() {
    }

    @Override
    public void initialize(Context context, HashMap<String, Object> parameters) {
        // Must be called before addFilter or any render call, because until then the list is null.
        filters = new ArrayList<IImageFilter>();
        // Created with no parameters; it is the filter that writes the group's result to the
        // caller's framebuffer.
        simpleFilter = ImageFilterFactory.createImageFilter(context, ImageFilterFactory.TYPE.SIMPLE, null);
    }

    /***
     * 添加具体的滤镜
     * @param filter:具体的滤镜
     */
    public void addFilter(IImageFilter filter) {
        filters.add(filter);
    }


    @Override
    public void render(int originTextId) {
        renderInBuffer(0, originTextId);
    }

    @Override
    public int renderOffscreen(int originTextId) {
        IImageFilter filter;
        // Example: with children A then B and input 5, A returns x, B gets x and returns y, and y
        // is returned. With no children, the input id comes back unchanged.
        int outTextId = originTextId;
        // Every child and simpleFilter is given the chain's first input, whatever texture they are
        // fed in the loop below.
        setOriginalImageTexture(originTextId);
        for (int i = 0; i < filters.size(); i++) {
            filter = filters.get(i);
            outTextId = filter.renderOffscreen(outTextId);
        }
        return outTextId;
    }

    @Override
    public void renderInBuffer(int frameBuffer, int originTextId) {
        int outTextId = renderOffscreen(originTextId);
        simpleFilter.renderInBuffer(frameBuffer, outTextId);
    }

    @Override
    public void setSize(float width, float height) {
        IImageFilter filter;
        renderHeight = height;
        renderWidth = width;
        for (int i = 0; i < filters.size(); i++) {
            filter = filters.get(i);
            filter.setSize(width, height);
        }
        // The stored size reaches only children already added; a child added later keeps whatever
        // size it had.
        simpleFilter.setSize(width, height);
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void close() {
        IImageFilter filter;
        for (int i = 0; i < filters.size(); i++) {
            filter = filters.get(i);
            filter.close();
        }
        simpleFilter.close();
    }

    @Override
    public void setOffscreenManager(OffscreenFBOManager ofm) {
        this.ofm = ofm;
        IImageFilter filter;
        for (int i = 0; i < filters.size(); i++) {
            filter = filters.get(i);
            filter.setOffscreenManager(ofm);
        }
    }

    @Override
    public void setOriginalImageTexture(int oriTextId) {
        IImageFilter filter;
        for (int i = 0; i < filters.size(); i++) {
            filter = filters.get(i);
            filter.setOriginalImageTexture(oriTextId);
        }
        simpleFilter.setOriginalImageTexture(oriTextId);
    }


}
