// Bloom: adds the blurred bright parts, scaled by strength
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

varying vec2 textureCoordinate;
uniform sampler2D videoFrame;
uniform float width;
uniform float height;

uniform float strength;

const vec3 W = vec3(0.2125, 0.7154, 0.0721);

void main()
{
    vec2 texel = vec2(2.0 / width, 2.0 / height);
    vec4 color = texture2D(videoFrame, textureCoordinate);
    vec3 glow = vec3(0.0);
    for (int i = -2; i <= 2; i++) {
        for (int j = -2; j <= 2; j++) {
            vec3 s = texture2D(videoFrame, textureCoordinate + vec2(float(i), float(j)) * texel).rgb;
            glow += s * smoothstep(0.5, 1.0, dot(s, W));
        }
    }
    glow /= 25.0;
    gl_FragColor = vec4(min(color.rgb + glow * strength, 1.0), color.a);
}
