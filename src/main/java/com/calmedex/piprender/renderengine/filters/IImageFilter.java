package com.calmedex.piprender.renderengine.filters;

import android.content.Context;

import com.calmedex.piprender.renderengine.OffscreenFBOManager;

import java.util.HashMap;

/**
 * Common contract for single filters and groups. renderOffscreen returns a texture id that the
 * next filter can take as input, which is what lets filters be chained.
 */
public interface IImageFilter{
    /**
     * 初始化
     *
     * @param context:上下文
     * @param parameters:参数
     */
    public void initialize(Context context, HashMap<String, Object> parameters);


    /**
     * 渲染图片到默认的frameBuffer
     *
     * @param originTextId:原始图像纹理id
     */
    public void render(int originTextId);

    /**
     * 渲染图片,结果输出到用户的frameBuffer
     *
     * @param frameBuffer:用户的frameBuffer
     * @param originTextId:原始图像纹理id
     */
    public void renderInBuffer(int frameBuffer, int originTextId);

    /**
     * 渲染图片,结果输出到自己的frameBuffer，并返回结果纹理
     *
     * @param originTextId:原始图像纹理id
     * @return:输出纹理id
     */
    public int renderOffscreen(int originTextId);

    /**
     * 设置渲染区域尺寸
     *
     * @param width
     * @param height
     */
    public void setSize(float width, float height);

    /**
     * 释放所有资源
     */
    public void close();

    /**
     * 获取filter的名字
     *
     * @return:filter的名字
     */
    public String getName();

    /**
     * 设置FBO管理器
     *
     * @param offscreenManager:FBO管理器
     */
    public void setOffscreenManager(OffscreenFBOManager offscreenManager);

    /**
     * 设置原始图像纹理id
     *
     * @param oriTextId:原始图像纹理id
     */
    public void setOriginalImageTexture(int oriTextId);
}
