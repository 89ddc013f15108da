// Erode: minimum over the (2 kSize + 1)^2 neighbourhood (kSize up to 3)
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

varying vec2 textureCoordinate;
uniform sampler2D videoFrame;
uniform float width;
uniform float height;

uniform int kSize;

const int MAX_SIZE = 3;

void main()
{
    vec4 color = texture2D(videoFrame, textureCoordinate);
    vec3 m = color.rgb;
    float k = float(kSize);
    for (int i = -MAX_SIZE; i <= MAX_SIZE; i++) {
        for (int j = -MAX_SIZE; j <= MAX_SIZE; j++) {
            if (abs(float(i)) <= k && abs(float(j)) <= k) {
                vec2 offset = vec2(float(i) / width, float(j) / height);
                m = min(m, texture2D(videoFrame, textureCoordinate + offset).rgb);
            }
        }
    }
    gl_FragColor = vec4(m, color.a);
}
