/*
 * Plain holder of integer uniform locations, one field per shader uniform, grouped with a program
 * id by ProgramHandles.
 */
package com.calmedex.piprender.renderengine;

public class UniformHandles {
    public int Modelview;
    public int Projection;
    public int texture;
    public int alphaMask;
    public int width;
    public int height;
    public int cmatrix;
    public int curveTex;
    public int colorCurveAlpha;
    public int colorCurveBlendMode;
    public int matrixlength;
    public int blurSize;
    public int videoFrame;
}
