// ThemalVision: thermal-camera colours (blue, yellow, red by luminance) above the scan line (scanline: 0 top .. 1 bottom)
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

varying vec2 textureCoordinate;
uniform sampler2D videoFrame;
uniform float width;
uniform float height;

uniform float scanline;

void main()
{
    vec4 color = texture2D(videoFrame, textureCoordinate);
    if (textureCoordinate.y < scanline) {
        float lum = dot(color.rgb, vec3(0.30, 0.59, 0.11));
        vec3 cold = vec3(0.0, 0.0, 1.0);
        vec3 warm = vec3(1.0, 1.0, 0.0);
        vec3 hot = vec3(1.0, 0.0, 0.0);
        color.rgb = lum < 0.5 ? mix(cold, warm, lum * 2.0) : mix(warm, hot, (lum - 0.5) * 2.0);
    }
    gl_FragColor = color;
}
