// gaussianblurh: horizontal 9-tap Gaussian, taps blurSize pixels apart
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

varying vec2 textureCoordinate;
uniform sampler2D videoFrame;
uniform float width;
uniform float height;

uniform float blurSize;

void main()
{
    vec2 offset = vec2(blurSize / width, 0.0);
    vec4 sum = texture2D(videoFrame, textureCoordinate) * 0.18;
    sum += texture2D(videoFrame, textureCoordinate - offset) * 0.15;
    sum += texture2D(videoFrame, textureCoordinate + offset) * 0.15;
    sum += texture2D(videoFrame, textureCoordinate - 2.0 * offset) * 0.12;
    sum += texture2D(videoFrame, textureCoordinate + 2.0 * offset) * 0.12;
    sum += texture2D(videoFrame, textureCoordinate - 3.0 * offset) * 0.09;
    sum += texture2D(videoFrame, textureCoordinate + 3.0 * offset) * 0.09;
    sum += texture2D(videoFrame, textureCoordinate - 4.0 * offset) * 0.05;
    sum += texture2D(videoFrame, textureCoordinate + 4.0 * offset) * 0.05;
    gl_FragColor = sum;
}
