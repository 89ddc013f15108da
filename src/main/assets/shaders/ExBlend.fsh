// ExBlend: blends the layer (blendTex) onto the base (videoFrame); blendMode = BlendMode ordinal
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

varying vec2 textureCoordinate;
uniform sampler2D videoFrame;
uniform float width;
uniform float height;

uniform sampler2D blendTex;
uniform int blendMode;

void main()
{
    vec4 base = texture2D(videoFrame, textureCoordinate);
    vec4 blend = texture2D(blendTex, textureCoordinate);
    vec3 result;
    if (blendMode == 0) {
        // LIGHTEN
        result = max(base.rgb, blend.rgb);
    } else {
        // COLORDODGE
        result = min(base.rgb / max(1.0 - blend.rgb, 0.0001), 1.0);
    }
    gl_FragColor = vec4(result, base.a);
}
