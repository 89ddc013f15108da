// Ripple: circular waves from the centre, moving with time (seconds)
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

varying vec2 textureCoordinate;
uniform sampler2D videoFrame;
uniform float width;
uniform float height;

uniform float time;

void main()
{
    vec2 aspect = vec2(width / height, 1.0);
    vec2 p = (textureCoordinate - 0.5) * aspect;
    float len = length(p);
    vec2 direction = len > 0.0 ? p / len : vec2(0.0);
    vec2 uv = textureCoordinate + direction / aspect * cos(len * 40.0 - time * 4.0) * 0.006;
    gl_FragColor = texture2D(videoFrame, uv);
}
