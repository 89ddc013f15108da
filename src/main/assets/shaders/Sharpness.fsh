// Sharpness: Laplacian sharpening over the 4 neighbours
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

varying vec2 textureCoordinate;
uniform sampler2D videoFrame;
uniform float width;
uniform float height;

const float sharpness = 0.5;

void main()
{
    vec2 dx = vec2(1.0 / width, 0.0);
    vec2 dy = vec2(0.0, 1.0 / height);
    vec4 color = texture2D(videoFrame, textureCoordinate);
    vec3 neighbours = texture2D(videoFrame, textureCoordinate - dx).rgb
            + texture2D(videoFrame, textureCoordinate + dx).rgb
            + texture2D(videoFrame, textureCoordinate - dy).rgb
            + texture2D(videoFrame, textureCoordinate + dy).rgb;
    vec3 c = color.rgb * (1.0 + 4.0 * sharpness) - neighbours * sharpness;
    gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);
}
