attribute vec4 aFramePosition;
uniform mat4 uTransformationMatrix;
uniform mat4 uTexTransformationMatrix;
varying vec2 vTexCoord;
void main() {
  gl_Position = uTransformationMatrix * aFramePosition;
  // Quad corners (-1..1) map to texture coordinates (0..1).
  vTexCoord = (uTexTransformationMatrix * vec4(aFramePosition.xy * 0.5 + 0.5, 0.0, 1.0)).xy;
}
