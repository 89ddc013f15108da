// FrostedGlass: displaces each pixel by the noise image (NoiseTex, tiled Freq times) up to PixelX/PixelY pixels
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

varying vec2 textureCoordinate;
uniform sampler2D videoFrame;
uniform float width;
uniform float height;

uniform sampler2D NoiseTex;
uniform float PixelX;
uniform float PixelY;
uniform float Freq;

void main()
{
    vec2 noise = texture2D(NoiseTex, fract(textureCoordinate * Freq)).xy;
    vec2 offset = (noise - 0.5) * 2.0 * vec2(PixelX / width, PixelY / height);
    gl_FragColor = texture2D(videoFrame, textureCoordinate + offset);
}
