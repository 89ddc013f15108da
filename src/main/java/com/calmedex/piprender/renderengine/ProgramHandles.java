/*
 * Pairs a GL program id with its uniform locations, which start out empty.
 */
package com.calmedex.piprender.renderengine;

public class ProgramHandles {
    public int Program;
    public UniformHandles Uniforms;

    public ProgramHandles() {
        Uniforms = new UniformHandles();
    }
}
