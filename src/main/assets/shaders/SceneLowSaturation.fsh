// SceneLowSaturation: halves the saturation
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

varying vec2 textureCoordinate;
uniform sampler2D videoFrame;
uniform float width;
uniform float height;

const vec3 W = vec3(0.2125, 0.7154, 0.0721);

void main()
{
    vec4 color = texture2D(videoFrame, textureCoordinate);
    float lum = dot(color.rgb, W);
    gl_FragColor = vec4(mix(vec3(lum), color.rgb, 0.5), color.a);
}
