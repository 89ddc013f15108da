// DreamVision: grey, diagonally smeared dream look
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
    vec2 uv = textureCoordinate;
    vec4 c = texture2D(videoFrame, uv);
    c += texture2D(videoFrame, uv + 0.001);
    c += texture2D(videoFrame, uv + 0.003);
    c += texture2D(videoFrame, uv + 0.005);
    c += texture2D(videoFrame, uv + 0.007);
    c += texture2D(videoFrame, uv + 0.009);
    c += texture2D(videoFrame, uv + 0.011);
    c += texture2D(videoFrame, uv - 0.001);
    c += texture2D(videoFrame, uv - 0.003);
    c += texture2D(videoFrame, uv - 0.005);
    c += texture2D(videoFrame, uv - 0.007);
    c += texture2D(videoFrame, uv - 0.009);
    c += texture2D(videoFrame, uv - 0.011);
    float grey = (c.r + c.g + c.b) / 3.0;
    gl_FragColor = vec4(vec3(grey / 9.5), 1.0);
}
