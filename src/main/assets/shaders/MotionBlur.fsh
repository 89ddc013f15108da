// MotionBlur: averages samples along a line (angle in degrees, distance in pixels), a zoom (zoom: scale spread) and a spin around the centre (rotation in degrees)
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

varying vec2 textureCoordinate;
uniform sampler2D videoFrame;
uniform float width;
uniform float height;

uniform float angle;
uniform float distance;
uniform float zoom;
uniform float rotation;

const int SAMPLES = 16;

void main()
{
    vec2 size = vec2(width, height);
    float a = radians(angle);
    vec2 direction = vec2(cos(a), sin(a)) * distance;
    vec2 p = (textureCoordinate - 0.5) * size;
    vec4 sum = vec4(0.0);
    for (int i = 0; i < SAMPLES; i++) {
        float t = float(i) / float(SAMPLES - 1) - 0.5;
        float r = radians(rotation) * t;
        vec2 q = mat2(cos(r), sin(r), -sin(r), cos(r)) * p * (1.0 + zoom * t) + direction * t;
        sum += texture2D(videoFrame, q / size + 0.5);
    }
    gl_FragColor = sum / float(SAMPLES);
}
