// simple: passes the image through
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
    gl_FragColor = texture2D(videoFrame, textureCoordinate);
}
