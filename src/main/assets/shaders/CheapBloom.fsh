// CheapBloom: screens a ready-made glow image (blurTexture) over the image
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

varying vec2 textureCoordinate;
uniform sampler2D videoFrame;
uniform float width;
uniform float height;

uniform sampler2D blurTexture;

void main()
{
    vec4 color = texture2D(videoFrame, textureCoordinate);
    vec3 glow = texture2D(blurTexture, textureCoordinate).rgb;
    gl_FragColor = vec4(1.0 - (1.0 - color.rgb) * (1.0 - glow), color.a);
}
