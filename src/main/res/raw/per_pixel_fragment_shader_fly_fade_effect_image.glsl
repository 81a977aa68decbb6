precision mediump float;
varying vec2 v_texCoords;
uniform sampler2D u_texId;
uniform float viewAlpha[1];
void main() {
vec4 texture1 = texture2D(u_texId, v_texCoords);
texture1.a = texture1.a * viewAlpha[0];
gl_FragColor = texture1;
}
