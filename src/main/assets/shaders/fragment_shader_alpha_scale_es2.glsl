precision mediump float;
uniform sampler2D uTexSampler;
uniform float uAlphaScale;
varying vec2 vTexCoord;
void main() {
  vec4 color = texture2D(uTexSampler, vTexCoord);
  gl_FragColor = vec4(color.rgb, color.a * uAlphaScale);
}
