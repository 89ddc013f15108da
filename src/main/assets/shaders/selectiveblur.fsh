// selectiveblur: one pass of an edge-preserving blur along (texelWidthOffset, texelHeightOffset); only taps whose colour is within threshold of the centre count
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

varying vec2 textureCoordinate;
uniform sampler2D videoFrame;
uniform float width;
uniform float height;

uniform float texelWidthOffset;
uniform float texelHeightOffset;
uniform float threshold;

vec4 center;
vec4 sum;
float total;

void addTap(vec2 offset, float weight)
{
    vec4 s = texture2D(videoFrame, textureCoordinate + offset);
    if (distance(s.rgb, center.rgb) <= threshold) {
        sum += s * weight;
        total += weight;
    }
}

void main()
{
    vec2 offset = vec2(texelWidthOffset, texelHeightOffset);
    center = texture2D(videoFrame, textureCoordinate);
    sum = center * 0.18;
    total = 0.18;
    addTap(-offset, 0.15);
    addTap(offset, 0.15);
    addTap(-2.0 * offset, 0.12);
    addTap(2.0 * offset, 0.12);
    addTap(-3.0 * offset, 0.09);
    addTap(3.0 * offset, 0.09);
    addTap(-4.0 * offset, 0.05);
    addTap(4.0 * offset, 0.05);
    gl_FragColor = sum / total;
}
