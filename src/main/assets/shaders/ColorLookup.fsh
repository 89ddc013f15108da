// ColorLookup: maps each channel through the curve image (curveTex, N x 1: r, g, b curves)
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

varying vec2 textureCoordinate;
uniform sampler2D videoFrame;
uniform float width;
uniform float height;

uniform sampler2D curveTex;

void main()
{
    vec4 color = texture2D(videoFrame, textureCoordinate);
    float r = texture2D(curveTex, vec2(color.r, 0.5)).r;
    float g = texture2D(curveTex, vec2(color.g, 0.5)).g;
    float b = texture2D(curveTex, vec2(color.b, 0.5)).b;
    gl_FragColor = vec4(r, g, b, color.a);
}
