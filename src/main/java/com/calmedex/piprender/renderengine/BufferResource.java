/*
 * Base for holders of GL buffer names stored in IntBuffers; subclasses free them in the
 * package-private close().
 */
package com.calmedex.piprender.renderengine;

import java.nio.IntBuffer;

/**
 * GL缓冲资源（纹理、渲染缓冲）的基类，close()释放所有资源
 */
public abstract class BufferResource {
    public IntBuffer Onscreen;
    public IntBuffer[] Offscreen;
    public IntBuffer ForgroundPortail;
    public IntBuffer ForgroundLandscape;

    abstract void close();
}
