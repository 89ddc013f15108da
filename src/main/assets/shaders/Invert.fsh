// Invert: negative colours
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

varying vec2 textureCoordinate;
uniform sampler2D videoFrame;
uniform float width;
uniform float height;

void main()
{
    vec4 color = texture2D(videoFrame, textureCoordinate);
    gl_FragColor = vec4(1.0 - color.rgb, color.a);
}
