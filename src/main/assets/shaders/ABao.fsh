// ABao: warm colour tone with a soft S-curve contrast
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
    vec4 color = texture2D(videoFrame, textureCoordinate);
    vec3 c = color.rgb * vec3(1.08, 1.02, 0.90) + vec3(0.03, 0.02, 0.0);
    c = clamp(c, 0.0, 1.0);
    c = mix(c, c * c * (3.0 - 2.0 * c), 0.4);
    gl_FragColor = vec4(c, color.a);
}
